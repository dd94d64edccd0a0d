/*
 * Caches report entries that failed to send in one SQLite table. Each entry is a row holding an
 * auto-increment id and the entry's key/value map serialised as JSON text. addRecord stores an
 * entry, getAllRecord reads all rows back as maps keyed by id, and removeRecord deletes one row by
 * that id. All access goes through one synchronized singleton.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import pi.Log;

/**
 * 上报失败的数据缓存在 SQLite 里, 每条一行(key/value 存成 JSON), 上报成功后重发并删除
 */
public class ReportLogDB extends SQLiteOpenHelper {
	private static final String FILE_NAME = "ReportLogDB.java";
	private static final String TAG = "ReportLogDB";
	private static final String DB_NAME = "report_log.db";
	/**
	 * Raising this runs onUpgrade, which discards every cached row.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "report_log";
	private static final String COL_ID = "id";
	private static final String COL_DATA = "data";

	/**
	 * Created on first getInstance and shared afterwards.
	 */
	private static ReportLogDB mInstance = null;

	public static synchronized ReportLogDB getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context, so the singleton holds no Activity.
			mInstance = new ReportLogDB(context.getApplicationContext());
		}
		return mInstance;
	}

	private ReportLogDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps deleted ids from being reused, so an id from getAllRecord names only
		// its own row.
		db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_DATA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cached rows are dropped, not migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized boolean addRecord(HashMap<String, String> record) {
		try {
			ContentValues values = new ContentValues();
			// The whole map becomes one JSON string in the data column.
			values.put(COL_DATA, new JSONObject(record).toString());
			// insert returns -1 on failure, which becomes false.
			return getWritableDatabase().insert(TABLE, null, values) != -1;
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 10, TAG, "addRecord failed: " + e.toString());
			return false;
		}
	}

	// id -> 缓存的 key/value
	public synchronized HashMap<Integer, HashMap<String, String>> getAllRecord() {
		HashMap<Integer, HashMap<String, String>> records = new HashMap<Integer, HashMap<String, String>>();
		Cursor cursor = null;
		try {
			// Rows are read in id order; column 0 is the id and column 1 the JSON.
			cursor = getReadableDatabase().query(TABLE, new String[] { COL_ID, COL_DATA }, null, null, null, null, COL_ID);
			while (cursor.moveToNext()) {
				// A row that fails to parse ends the loop; the result keeps the rows read before
				// it.
				JSONObject json = new JSONObject(cursor.getString(1));
				HashMap<String, String> record = new HashMap<String, String>();
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// The isNull check turns a JSON null back into a Java null instead of the
					// string "null".
					record.put(key, json.isNull(key) ? null : json.getString(key));
				}
				records.put(cursor.getInt(0), record);
			}
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 10, TAG, "getAllRecord failed: " + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Empty map when the table is empty or the read failed.
		return records;
	}

	public synchronized void removeRecord(int id) {
		try {
			// Deleting an id that is absent changes nothing.
			getWritableDatabase().delete(TABLE, COL_ID + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.printTag(FILE_NAME, 0, 10, TAG, "removeRecord failed: " + e.toString());
		}
	}
}
