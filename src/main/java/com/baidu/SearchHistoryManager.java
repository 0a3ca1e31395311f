/*
 * Stores search history in a SQLite table named history, where each row holds a name, a tab type,
 * an update time and an upload count, and notifies registered DataSetObservers when rows change.
 * Each public method opens its own database from the helper, closes it in a finally block, and on
 * an exception returns an empty list, zero or -1 instead of throwing. Tab filtering always goes
 * through buildTabTypeSelection, so type 1 queries also see type 0 rows. recordUpload inserts or
 * bumps a row and then trims the table to the 50 newest entries, while getUploadedHistories and
 * clearUploadedCounts read and then zero the upload counters.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DataSetObservable so views can register for changes. deleteByTabType fires
 * notifyInvalidated; the other writes fire notifyChanged.
 */
public final class SearchHistoryManager extends DataSetObservable {
    private static volatile SearchHistoryManager instance = null;
    private SearchHistoryDbHelper dbHelper;

    private SearchHistoryManager(Context context) {
        this.dbHelper = new SearchHistoryDbHelper(context);
    }

    /**
     * Double-checked locking on the volatile field creates a single shared instance. Only the
     * context passed on the first call reaches the helper; later contexts are ignored.
     */
    public static SearchHistoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 本地搜索记录
     *
     * @param count      记录条数
     * @param tabType 标签类型
     */
    public List<String> getRecentNames(int count, int tabType) {
        // Passing a null prefix skips the name filter, leaving only the tab filter, the
        // newest-first order and the count limit.
        return queryNames(null, count, tabType);
    }

    /**
     * 本地搜索记录
     *
     * @param prefix     name中包含的文字
     * @param count      记录条数
     * @param tabType 标签类型
     */
    public List<String> queryNames(String prefix, int count, int tabType) {
        List<String> nameList = new ArrayList<String>();
        String[] columns = {"name"};
        Cursor cursor = null;
        // A count of zero or less gives a null limit, so every matching row is returned.
        String limit = count > 0 ? String.valueOf(count) : null;
        String selection = buildTabTypeSelection(tabType);
        String[] selectionArgs = null;
        // The text may appear anywhere in the name: "ab" becomes the pattern %ab% and matches
        // "cab". It is bound through the ? argument rather than pasted into the SQL.
        if (!TextUtils.isEmpty(prefix)) {
            selection += " and name like ?";
            selectionArgs = new String[]{"%" + prefix + "%"};
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Sorted newest first by update_time, so with count 10 the ten most recently recorded
            // names come back.
            cursor = db.query("history", columns, selection, selectionArgs, null, null, "update_time desc", limit);
            while (cursor.moveToNext()) {
                nameList.add(cursor.getString(0));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return nameList;
    }


    /**
     * Returns the number of rows removed, or 0 on error. For tab type 1 the selection also removes
     * type 0 rows.
     */
    public int deleteByTabType(int tabType) {
        int result;
        String selection = buildTabTypeSelection(tabType);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            result = db.delete("history", selection, null);
            if (result > 0) {
                notifyInvalidated();
            }
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * tabType is an int, so it is concatenated straight into the SQL. For example, 3 gives
     * "tab_type = 3" and 1 gives "(tab_type = 0 or tab_type = 1)". Values outside 0 to 5 fall to
     * default and get the same single equality as the listed cases.
     */
    private String buildTabTypeSelection(int tabType){
        String selection = "";
        switch (tabType) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                selection = "tab_type = " + tabType;
                break;
            case 1:
                // 类型1同时包含类型0的记录
                selection = "(" + "tab_type = " + 0 + " or " + "tab_type = " + tabType + ")";
                break;
            default:
                selection = "tab_type = " + tabType;
                break;
        }
        return selection;
    }

    public int deleteByName(String name, int tabType) {
        int result;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String selection = "name = ? " + " and " + buildTabTypeSelection(tabType);
            result = db.delete("history", selection, new String[]{name});
            if (result > 0) {
                notifyChanged();
            }
        } catch (Exception e) {
            result = 0;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;

    }

    /**
     * Synchronized on the singleton, so two concurrent calls for the same name cannot both find no
     * row and both insert one.
     */
    public synchronized long recordUpload(String name, int tabType) {

        long id = -1;
        String[] columns = {"uploaded_count", "_id"};
        String selection = "name = ? and " + buildTabTypeSelection(tabType);
        String[] args = {name};

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("history", columns, selection, args, null, null, null);
            ContentValues values = new ContentValues();
            // For an existing row, the count goes up by one, the time is refreshed, and the row's
            // _id is returned. The update reuses the lookup selection, so with tab type 1 a type 0
            // row and a type 1 row of the same name are both updated.
            if (cursor.moveToNext()) {
                values.put("update_time", System.currentTimeMillis());
                values.put("uploaded_count", cursor.getInt(0) + 1);
                id = cursor.getInt(1);
                if (db.update("history", values, selection, args) > 0) {
                    notifyChanged();
                }
            } else {
                // A new row starts with count 1. If the insert fails it returns -1, which is
                // passed back unchanged and skips the notification.
                values.put("name", name);
                values.put("update_time", System.currentTimeMillis());
                values.put("uploaded_count", 1);
                values.put("tab_type", tabType);
                id = db.insert("history", "_id", values);
                // Trimming runs only after an insert, since an update never adds a row.
                trimHistory(db, 50);

                if (-1 != id) {
                    notifyChanged();
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return id;
    }


    /**
     * Returns an empty list on failure, so callers can iterate without a null check.
     */
    public List<UploadedHistoryItem> getUploadedHistories(int limit) {
        SQLiteDatabase db = null;
        List<UploadedHistoryItem> result;
        try {
            db = dbHelper.getReadableDatabase();
            result = queryUploadedHistories(limit, db);
        } catch (Exception e) {
            result = new ArrayList<UploadedHistoryItem>();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }


    private List<UploadedHistoryItem> queryUploadedHistories(int limit, SQLiteDatabase db) {
        List<UploadedHistoryItem> result = new ArrayList<UploadedHistoryItem>();
        String[] columns = {"name", "uploaded_count"};
        Cursor cursor = null;
        try {
            // Only rows with a positive count are returned, highest count first and ties newest
            // first. For example, counts 3, 1 and 3 come back as the newer 3, the older 3, then
            // the 1.
            cursor = db.query("history", columns, "uploaded_count >  0", null, null, null, "uploaded_count desc , update_time desc", String.valueOf(limit));
            while (cursor.moveToNext()) {
                result.add(new UploadedHistoryItem(cursor.getString(0), cursor.getInt(1)));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Zeroes counters by name alone, so a name is reset under every tab type. This is meant to
     * follow getUploadedHistories, which returns the items to pass here.
     */
    public void clearUploadedCounts(List<UploadedHistoryItem> items) {
        if (ArrayUtils.isEmpty(items)) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            List<String> names = new ArrayList<String>();
            for (UploadedHistoryItem item : items) {
                names.add(item.getName());
            }
            resetUploadedCount(names, db);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private int resetUploadedCount(List<String> names, SQLiteDatabase db) {
        if (ArrayUtils.isEmpty(names)) {
            return 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("( ");
        String[] args = new String[names.size()];
        int index = 0;
        for (String name : names) {
            stringBuilder.append("?");
            stringBuilder.append(",");
            args[index++] = String.valueOf(name);
        }
        // Removes the trailing comma, so three names give the clause "name in ( ?,?,? )" with one
        // bound argument per name.
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        stringBuilder.append(" )");
        String selection = "name in " + stringBuilder.toString();
        int result;
        try {
            ContentValues values = new ContentValues();
            values.put("uploaded_count", 0);
            result = db.update("history", values, selection, args);
            if (result > 0) {
                notifyChanged();
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    // 只保留最近更新的maxEntries条记录
    private void trimHistory(SQLiteDatabase db, int maxEntries) {
        // Deletes only when the row count exceeds maxEntries, and then removes every row older
        // than the maxEntries-th newest update_time. With 51 rows and a maximum of 50, the single
        // oldest row goes. Rows that share the cutoff time are all kept.
        String trimQuery = String.format("delete from %2$s where (select count(%1$s) from %2$s )> %3$d and %4$s < (select min(%4$s) from (select %4$s from %2$s order by %4$s desc limit %3$d))",
                "_id",
                "history",
                maxEntries,
                "update_time");
        db.execSQL(trimQuery);
    }

    /**
     * An immutable pair of a name and its upload count, built by queryUploadedHistories.
     */
    public static class UploadedHistoryItem {

        private final int count;
        private final String name;

        UploadedHistoryItem(String name, int count) {
            this.count = count;
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "UploadedHistoryBean [name=" + name + ", count=" + count + "]";
        }
    }

}
