/*
 * Keeps two SQLite tables in one database file. history rows hold a search word in the unique
 * "date" column and the time it was last added. settings rows each hold one indexed preference.
 * search fills the settings table lazily on its first call, walking the PAGES XML inside a single
 * transaction, then matches titles with LIKE. Adding a word again replaces its row, which moves it
 * to the top of queryHistory.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * The settings search store: an index of the settings of every settings page, built from the
 * pages' R.xml.pref_* files the first time it is searched, and the history of search words (kept
 * in the column "date", newest first).
 */
public class SettingsSearchDao extends SQLiteOpenHelper {

    /**
     * The android: namespace; every attribute lookup in the preference XML goes through it.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Joins the items of an entries or entryValues array into one text column, so readers must
     * split on this same string.
     */
    private static final String SEPARATOR = "<--#->";

    /** Settings pages and their SettingsPreferenceController types. */
    private static final int[][] PAGES = {
            {R.xml.pref_general, 1}, {R.xml.pref_virtual, 2}, {R.xml.pref_hard, 3}, {R.xml.pref_ciku, 5},
            {R.xml.pref_advance, 7}, {R.xml.pref_help, 9}, {R.xml.pref_phrase, 11},
            {R.xml.pref_local_ciku, 12}, {R.xml.pref_float, 15}, {R.xml.pref_cloud, 16},
            {R.xml.pref_notification, 17}, {R.xml.pref_game_board, 20}, {R.xml.pref_sound_vibrate, 39}};

    /**
     * Kept so resources can be read when the index is first built, which may be long after
     * construction.
     */
    private final Context context;

    public SettingsSearchDao(Context context) {
        super(context, "settings_search.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on date lets addHistory's CONFLICT_REPLACE turn a repeated word into one fresh
        // row with the new time instead of a duplicate.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT UNIQUE, time INTEGER)");
        // related_keys is always written empty, and target_class stays null for a preference with
        // no intent child.
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, pref_key TEXT,"
                + " entries TEXT, entry_values TEXT, default_value TEXT, value_type TEXT, screen_type INTEGER,"
                + " related_keys TEXT, required_value TEXT, target_class TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The search words, newest first. */
    public Cursor queryHistory() {
        // Only the word column comes back; ordering by time DESC puts the most recently added word
        // first.
        return getReadableDatabase().query("history", new String[] {"date"}, null, null, null, null, "time DESC");
    }

    public void addHistory(String word) {
        // Null or empty words return before the database is opened.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("date", word);
        values.put("time", System.currentTimeMillis());
        // Replace deletes the old row of the same word and inserts a new one, so both its _id and
        // time change.
        getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The settings whose title holds the query. */
    public Cursor search(String query) {
        // Writable because the first search may have to insert the whole index.
        SQLiteDatabase db = getWritableDatabase();
        // An empty table means no index has been committed yet, so a search after a rolled-back
        // build tries again.
        if (android.database.DatabaseUtils.queryNumEntries(db, "settings") == 0) {
            buildIndex(db);
        }
        // The query is wrapped in % on both sides, so "sound" matches any title containing it.
        // Results come in _id order, which is PAGES order and then XML order.
        return db.query("settings", null, "title LIKE ?", new String[] {"%" + query + "%"}, null, null, "_id");
    }

    private void buildIndex(SQLiteDatabase db) {
        Resources res = context.getResources();
        db.beginTransaction();
        try {
            for (int[] page : PAGES) {
                indexPage(db, res, page[0], page[1]);
            }
            // Reached only after every page is indexed; an exception skips it, so endTransaction
            // rolls back the rows of earlier pages too.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // a page that can't be read stays out of the index
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds one row per element that has both key and title. The row stays pending until the next
     * start tag, so a nested intent child can still add its target class.
     */
    private void indexPage(SQLiteDatabase db, Resources res, int xmlId, int screenType) throws Exception {
        XmlResourceParser parser = res.getXml(xmlId);
        try {
            ContentValues current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // An intent fills the pending row; when the parent had no key or title, nothing is
                // pending and the intent is ignored.
                if ("intent".equals(parser.getName())) {
                    if (current != null) {
                        current.put("target_class", parser.getAttributeValue(ANDROID_NS, "targetClass"));
                    }
                    continue;
                }
                // Any other start tag, such as a category after a preference, closes the pending
                // row.
                if (current != null) {
                    db.insert("settings", null, current);
                    current = null;
                }
                String key = text(res, parser, "key");
                String title = text(res, parser, "title");
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(title)) {
                    continue;
                }
                current = new ContentValues();
                current.put("title", title);
                current.put("pref_key", key);
                current.put("entries", joined(res, parser, "entries"));
                current.put("entry_values", joined(res, parser, "entryValues"));
                current.put("default_value", text(res, parser, "defaultValue"));
                current.put("value_type", valueType(parser.getName()));
                current.put("screen_type", screenType);
                current.put("related_keys", "");
            }
            // The last pending row has no following tag to close it, so it is inserted here.
            if (current != null) {
                db.insert("settings", null, current);
            }
        } finally {
            // Runs even when an insert throws, so the parser is always released.
            parser.close();
        }
    }

    private static String valueType(String tag) {
        // Matching by suffix also catches fully qualified custom tags: "x.y.SwitchPreference"
        // gives "boolean", "ListPreference" gives "string", "Preference" gives "none".
        if (tag.endsWith("CheckBoxPreference") || tag.endsWith("SwitchPreference")) {
            return "boolean";
        }
        if (tag.endsWith("ListPreference") || tag.endsWith("CustListPref") || tag.endsWith("FileListPref")) {
            return "string";
        }
        return "none";
    }

    private static String text(Resources res, XmlResourceParser parser, String name) {
        // A resource reference yields its id, while literal text yields 0 and falls through to the
        // raw value.
        int id = parser.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (id != 0) {
            try {
                return res.getString(id);
            } catch (Resources.NotFoundException e) {
                // A dangling reference gives null, so a key or title read this way leaves the
                // element out of the index.
                return null;
            }
        }
        return parser.getAttributeValue(ANDROID_NS, name);
    }

    private static String joined(Resources res, XmlResourceParser parser, String name) {
        // Only resource arrays are read; a literal attribute value yields null.
        int id = parser.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (id == 0) {
            return null;
        }
        try {
            return TextUtils.join(SEPARATOR, res.getTextArray(id));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
