/*
 * Gives the rest of the code one shared writable database and key/value style operations on the
 * helper's tables: insert, existence check, full read, update, insert-or-update and delete. Two
 * record shapes are accepted: a RecordEntity, which is written through its own serializer, and a
 * Record, whose mId and mContent are written as they are. Every database error is caught and
 * printed, and then passed to onExceptionOccur, which reopens the connection if the database file
 * has disappeared. Callers therefore see false, 0, -1 or an empty list instead of an exception.
 * Only the two delete methods take the shared static lock.
 */
package com.alvilin.plugincenter.misc.statistic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvilin.plugincenter.misc.statistic.entity.RecordEntity;
import com.alvilin.plugincenter.misc.statistic.entity.TvPlayRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatisticIO {

    private static final String TAG = "StatisticIO";

    /**
     * Lazily created on the first getInstance call; the context given then is the one held for all
     * later work.
     */
    private static StatisticIO sInstance;

    private Context mContext;
    private StatisticDBHelpler mHelper;
    /**
     * The single connection used by every method; onExceptionOccur may replace it.
     */
    private SQLiteDatabase mDb;

    /**
     * Static lock held by deleteRecords and deleteRecord only, so two deletions never run at the
     * same time.
     */
    private static Object mUpdateChannelUrlTableLock = new Object();

    /**
     * If opening fails here, mDb stays null, and every later database call then fails inside its
     * own try block and reports failure.
     */
    private StatisticIO(Context contect) {
        try {
            mContext = contect;
            mHelper = StatisticDBHelpler.getInstance(contect);
            mDb = mHelper.getWritableDatabase();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static StatisticIO getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticIO(context);
        }

        return sInstance;
    }

    /**
     * If the file still exists, this only logs; reopening happens only when the file is gone, and
     * the old handle is closed first so that it is not left open.
     */
    private void onExceptionOccur() {
        try {
            /*
             * 当发生异常时，检查数据库文件是否存在，不存在，则重新实例化数据库
             */
            File dbFile = mContext.getDatabasePath(StatisticDBHelpler.DATABASE_NAME);
            if (dbFile != null) {
                if (!dbFile.exists()) {
                    if (mDb != null) {
                        mDb.close();
                    }
                    mDb = mHelper.getWritableDatabase();
                }
            }
            Log.i(TAG, "on data base exception occur >>>>");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses a plain INSERT, so an id already in the table breaks the primary key and the method
     * returns false; addOrUpdateRecord handles that case. tableName is joined into the SQL text,
     * so it must be a valid table name.
     */
    public boolean insertRecordToTable(String tableName, RecordEntity entity) {
        boolean result = true;
        try {
            // Only a TvPlayRecord written to the TV real-time table is stored with
            // realtimeRecord2String; the same object in any other table uses record2String.
            if (entity instanceof TvPlayRecord && StatisticDBHelpler.TABLE_TV_REAL_TIME.equals(tableName)) {
                mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", 
                        new Object[] { 
                        entity.getId(), ((TvPlayRecord)entity).realtimeRecord2String()
                });
            } else {
                mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", 
                        new Object[] { 
                        entity.getId(), entity.record2String()
                });
            }
            Log.i(TAG, "insert entity :" + entity + " to table :" + tableName);
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
            onExceptionOccur();
        }
        return result;
    }

    /**
     * The Record overload stores mId and mContent unchanged, with no special case for any table.
     */
    public boolean insertRecordToTable(String tableName, Record entity) {
        boolean result = true;
        try {
            mDb.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", 
                    new Object[] { 
                    entity.mId, entity.mContent
            });
            Log.i(TAG, "insert entity :" + entity + " to table :" + tableName);
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
            onExceptionOccur();
        }
        return result;
    }

    /**
     * A null or empty id or table name returns false without running a query; a query error also
     * returns false, so addOrUpdateRecord then falls back to an insert.
     */
    public boolean isRecordExists(String tableName, String id) {
        if (isEmptyString(id) || isEmptyString(tableName)) {
            return false;
        }

        boolean exists = false;
        Cursor c = null;

        try {
            String sql = "SELECT * FROM " + tableName + " WHERE " 
                    + StatisticDBHelpler.FIELD_ID + " = ?";

            c = mDb.rawQuery(sql, new String[] { id });
            if (c.getCount() > 0) {
                exists = true;
                Log.i(TAG, "id " + id + " is exists in table " + tableName);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            exists = false;
            onExceptionOccur();
        } finally {
            closeCursor(c);
        }

        return exists;
    }
    
    /**
     * Returns rows as Record objects in cursor order; on an error partway through, the rows read
     * before the failure are still returned.
     */
    public List<Record> queryRecordsFromTable(String tableName) {
        List<Record> entityList = new ArrayList<Record>();

        Cursor c = null;

        try {
            String sql = "SELECT * FROM " + tableName;

            c = mDb.rawQuery(sql, null);
            while (c.moveToNext()) {
                Record r = new Record();
                // Columns are looked up by name, so this does not depend on the order of the
                // columns in the table.
                r.mId = c.getString(c.getColumnIndex(StatisticDBHelpler.FIELD_ID));
                r.mContent = c.getString(c.getColumnIndex(StatisticDBHelpler.FIELD_CONTENT));
                
                entityList.add(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        } finally {
            closeCursor(c);
        }

        return entityList;
    }

    /**
     * A null where clause deletes every row; the count is the number of rows removed, and 0 on
     * failure.
     */
    public int deleteAllRecordFromTable(String tableName) {
        int count = 0;
        try {
            count = mDb.delete(tableName, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        }

        return count;
    }

    /**
     * true means the update ran without an exception; the number of matched rows is not checked,
     * so an id that is not in the table still gives true.
     */
    public boolean updateRecord(String tableName, RecordEntity entity) {
        boolean result = false;
        if (entity == null) {
            return result;
        }
        try {
            ContentValues cv = new ContentValues();
            // Uses the same serializer choice as insertRecordToTable, so an updated row keeps the
            // format it was inserted with.
            if (entity instanceof TvPlayRecord && StatisticDBHelpler.TABLE_TV_REAL_TIME.equals(tableName)) {
                cv.put(StatisticDBHelpler.FIELD_CONTENT, ((TvPlayRecord)entity).realtimeRecord2String());
            } else {
                cv.put(StatisticDBHelpler.FIELD_CONTENT, entity.record2String());
            }
            mDb.update(tableName, cv, StatisticDBHelpler.FIELD_ID + " = ?", 
                    new String[] { 
                    entity.getId()
            });
            Log.i(TAG, "update entity " + entity + " in table " + tableName + " success .");
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        }
        return result;
    }

    public boolean updateRecord(String tableName, Record entity) {
        boolean result = false;
        if (entity == null) {
            return result;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(StatisticDBHelpler.FIELD_CONTENT, entity.mContent);
            mDb.update(tableName, cv, StatisticDBHelpler.FIELD_ID + " = ?", 
                    new String[] { 
                    entity.mId
            });
            Log.i(TAG, "update entity " + entity + " in table " + tableName + " success .");
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
            onExceptionOccur();
        }
        return result;
    }

    /**
     * entity must not be null, because getId is called before any try block; the call checks and
     * then writes, and it does not hold the lock.
     */
    public boolean addOrUpdateRecord(String tableName, RecordEntity entity) {
        if (isRecordExists(tableName, entity.getId())) {
            return updateRecord(tableName, entity);
        } else {
            return insertRecordToTable(tableName, entity);
        }
    }

    public boolean addOrUpdateRecord(String tableName, Record entity) {
        if (isRecordExists(tableName, entity.mId)) {
            return updateRecord(tableName, entity);
        } else {
            return insertRecordToTable(tableName, entity);
        }
    }

    /**
     * Returns the total number of rows deleted; ids that are not present add 0. Example: ids [a,
     * b, c] with b absent gives 2. A null or empty list gives 0. Any error gives -1, and because
     * the transaction is then never marked successful, endTransaction rolls back every deletion in
     * the batch.
     */
    public int deleteRecords(List<String> idList, String tableName) {
        int count = 0;
        if (idList == null || idList.size() <= 0) {
            return count;
        }
        synchronized (mUpdateChannelUrlTableLock) {
            try {
                mDb.beginTransaction();

                for (int i = 0; i < idList.size(); i++) {
                    String recordId = idList.get(i);

                    if (isRecordExists(tableName, recordId)) {
                        count += mDb.delete(tableName, StatisticDBHelpler.FIELD_ID + " = ?", 
                                new String[] { 
                                recordId
                        });
                    }
                }

                mDb.setTransactionSuccessful();
            } catch (Throwable t) {
                t.printStackTrace();
                onExceptionOccur();
                count = -1;
            } finally {
                // endTransaction has its own try, so a failure while closing the transaction does
                // not replace the count already worked out.
                try {
                    mDb.endTransaction();
                } catch (Exception e) {
                    onExceptionOccur();
                }
            }
        }

        return count;
    }

    /**
     * Failures are only printed; the caller gets no result.
     */
    public void deleteRecord(String recordId, String tableName) {
        synchronized (mUpdateChannelUrlTableLock) {
            try {
                if (isRecordExists(tableName, recordId)) {
                    mDb.delete(tableName, StatisticDBHelpler.FIELD_ID + " = ?", 
                            new String[] {
                            recordId
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onExceptionOccur();
            }
        }
    }

    private void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    private static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

}
