/*
 * SQLite helper for the statistics store: it creates eight tables that all share the same layout,
 * a text id primary key plus a text content column, so any record can be stored as an id and a
 * serialized string. A single instance is shared by the whole process through getInstance.
 * onUpgrade adds the tables that later schema versions introduced, so an older file ends up with
 * the same set of tables that onCreate builds.
 */
package com.alvilin.plugincenter.misc.statistic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticDBHelpler extends SQLiteOpenHelper {
    
    /** 数据库名称 */
    public static final String DATABASE_NAME = "statistic.db";

    /** 数据库版本 */
    private static final int DATABASE_VERSION = 3;
    
    public static final String TABLE_VIDEO_URL_PARSE = "videoparsedata";
    public static final String TABLE_VIDEO_PLAY = "videoplaydata";
    public static final String TABLE_VIDEO_STUCK = "videostuckdata";
    public static final String TABLE_VIDEO_REAL_TIME = "videorealtimedata";
    public static final String TABLE_TV_PLAY = "tvplaydata";
    public static final String TABLE_TV_REAL_TIME = "tvrealtimedata";
    public static final String TABLE_TEMP = "tempdata";
    public static final String TABLE_CLICK_EVENT = "clickdata";
    
    /**
     * Column names shared by every table; because id is the primary key, a second plain INSERT
     * with an existing id fails instead of adding a row.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTENT = "content";
    
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StatisticDBHelpler sInstance;
    
    private StatisticDBHelpler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Synchronized, so concurrent first calls cannot build two helpers; the context passed on the
     * first call is the one kept, and later contexts are ignored.
     */
    public synchronized static StatisticDBHelpler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticDBHelpler(context);
        }
        return sInstance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes each statement harmless when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_URL_PARSE + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_PLAY + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_STUCK + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_REAL_TIME + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TV_PLAY + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TV_REAL_TIME + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLICK_EVENT + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEMP + "("
                + FIELD_ID + " TEXT PRIMARY KEY,"
                + FIELD_CONTENT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The missing break after case 1 is what lets an old file catch up step by step:
        // oldVersion 1 creates the click table and then the temp table, oldVersion 2 creates only
        // the temp table, and any other value changes nothing.
        switch (oldVersion) {
        case 1:
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLICK_EVENT + "("
                    + FIELD_ID + " TEXT PRIMARY KEY,"
                    + FIELD_CONTENT + " TEXT)");
        case 2:
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEMP + "("
                    + FIELD_ID + " TEXT PRIMARY KEY,"
                    + FIELD_CONTENT + " TEXT)");
            break;
        default:
            break;
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws; this empty body instead lets a file with a
     * higher stored version open without any schema change.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
}
