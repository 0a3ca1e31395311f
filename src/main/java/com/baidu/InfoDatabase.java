/*
 * Keeps one shared writable handle to the "info" table, holding one row per role. All writes and
 * the close go through a single-thread executor. saveInfo upserts one column for a role: inside
 * its queued task it first reads the row with queryInfo, then inserts or updates it. getInfoField
 * reads on the caller's thread and does not wait for queued writes.
 */
package com.baidu;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InfoDatabase {
    private SQLiteDatabase database;
    private ExecutorService executor;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile InfoDatabase instance;

    public static InfoDatabase getInstance() {
        if (null == instance) {
            synchronized (InfoDatabase.class) {
                if (null == instance) {
                    instance = new InfoDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * The database opens as soon as the instance is built, so AppContext.getApplication must
     * return a value before the first getInstance call. The single-thread executor runs saveInfo
     * and close tasks one at a time in submission order.
     */
    private InfoDatabase() {
        this.database = new InfoDbHelper(AppContext.getApplication()).getWritableDatabase();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void saveInfo(final String field, final String value, final String role) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(field, value);
                values.put("role", role);

                // The lookup and the write run in the same task on the one executor thread, so two
                // saveInfo calls for one role cannot both see no row. Example: saveInfo("mobile",
                // m, "home") inserts a row, and a later saveInfo("email", e, "home") updates only
                // the email column of that row.
                PersonalInfo info = queryInfo(role);
                if (null == info) {
                    database.insert("info", null, values);
                } else {
                    // Only the given field and "role" are written, so the row's other columns keep
                    // their values.
                    database.update("info", values, "role = ?", new String[] { role });
                }
            }
        });
    }

    /**
     * Returns the column from the first row matching the role, or null when no row matches or the
     * query throws.
     */
    public String getInfoField(String field, String role) {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "info",
                    new String[] { field },
                    "role = ?",
                    new String[] { role },
                    null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String value = cursor.getString(cursor.getColumnIndex(field));
                cursor.close();
                return value;
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    private PersonalInfo queryInfo(String role) {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "info",
                    null,
                    "role = ?",
                    new String[] { role },
                    null, null, null);
            // Only the first matching row is read. Any exception is caught and yields null, which
            // saveInfo treats as "no row" and answers with an insert.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                PersonalInfo info = new PersonalInfo();
                info.role = role;
                info.id = cursor.getInt(cursor.getColumnIndex("id"));
                info.officeAddress = cursor.getString(cursor.getColumnIndex("officeaddress"));
                info.homeAddress = cursor.getString(cursor.getColumnIndex("homeaddress"));
                info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                info.qq = cursor.getString(cursor.getColumnIndex("qq"));
                info.weixin = cursor.getString(cursor.getColumnIndex("weixin"));
                info.email = cursor.getString(cursor.getColumnIndex("email"));
                cursor.close();
                return info;
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The close is queued behind every pending saveInfo task, so earlier writes finish first. The
     * isOpen check lets repeated close calls pass without error.
     */
    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (database.isOpen()) {
                    database.close();
                }
            }
        });
    }
}
