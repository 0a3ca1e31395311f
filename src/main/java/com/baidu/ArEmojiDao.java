/*
 * Stores AR emoji records in the ar_emoji SQLite table and reads them back as ArResourceInfo
 * objects. Each insert, query, update and delete method calls ensureDatabase first, which opens
 * the writable database lazily through ArEmojiDbHelper and keeps it in the database field until
 * close(). Queries pass their cursor to readEmojis, which also prunes records whose files are
 * gone. Query results arrive through a ListResultCallback rather than a return value. Writes
 * return nothing and do nothing on empty input or when the database cannot be opened.
 */
package com.baidu;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ArEmojiDao {
  private Context mContext;
  private SQLiteDatabase database;
  private ArEmojiDbHelper dbHelper;

  public ArEmojiDao(Context context) {
    this.mContext = context;
    dbHelper = new ArEmojiDbHelper(mContext);
  }

  /**
   * Adds one row; a null info or a database that cannot be opened makes this a no-op.
   */
  public void insert(ArResourceInfo info) {
    if (info == null){
      return;
    }
    if (!ensureDatabase(null)){
      return;
    }

    String sql = String
        .format(
            "insert into %1$s( %2$s, %3$s, %4$s, %5$s, %6$s, %7$s, %8$s, %9$s, %10$s, %11$s, %12$s) values(?,?,?,?,?,?,?,?,?,?,?);",
                "ar_emoji", "name",
                "url", "icon_url",
                "share_icon_url", "key",
                "fight", "submit",
                "time_stamp", "width",
                "height", "type");

    // Argument order must follow the column list: icon_url holds localPath, share_icon_url holds
    // thumbnailUrl, fight holds the encrypted flag and submit holds extra, the same mapping
    // readEmojis uses when reading rows back.
    database.execSQL(sql, new Object[] { info.name, info.url, info.localPath, info.thumbnailUrl, info.key,
        info.encrypted, info.extra, info.timestamp, info.width, info.height, info.type });
  }

  /**
   * Picks up to three rows whose fight column equals 1, in random order through SQLite's random().
   */
  public void queryRandomFight(ListResultCallback<ArResourceInfo> callback) {
    if (callback == null){
      return;
    }
    if (!ensureDatabase(callback)){
      return;
    }
    String sql = String.format("select * from %1$s where %2$s = ? order by random() limit 3;",
        "ar_emoji", "fight");
    Cursor c = database.rawQuery(sql, new String[] { "1" });
    List<ArResourceInfo> emojiList = readEmojis(c);
    c.close();
    callback.onResult(emojiList);
  }

  /**
   * Returns every row newest first by time_stamp, after readEmojis has dropped rows whose files
   * are missing.
   */
  public void queryAllByTime(ListResultCallback<ArResourceInfo> callback) {
    if (callback == null){
      return;
    }
    if (!ensureDatabase(callback)){
      return;
    }
    String sql = String.format("select * from %1$s order by %2$s desc;",
        "ar_emoji", "time_stamp");
    Cursor c = database.rawQuery(sql, null);
    List<ArResourceInfo> emojiList = readEmojis(c);
    c.close();
    callback.onResult(emojiList);
  }

  public void queryByName(String name, ListResultCallback<ArResourceInfo> callback) {
    // An empty name or a null callback returns without ever invoking the callback.
    if (callback == null || TextUtils.isEmpty(name)){
      return;
    }
    if (!ensureDatabase(callback)){
      return;
    }
    String sql = String.format("select * from %1$s where %2$s = ? order by %3$s desc;",
        "ar_emoji", "name",
        "time_stamp");
    Cursor c = database.rawQuery(sql, new String[] { name });
    List<ArResourceInfo> emojiList = readEmojis(c);
    c.close();
    callback.onResult(emojiList);
  }

  /**
   * Matches keyword as a whole segment of the '|'-joined key column: the four arguments cover a
   * key equal to keyword, ending with it, starting with it, or holding it between two bars. With
   * keyword "dog", a key "cat|dog|fox" matches through "%|dog|%", while a key "hotdog" matches
   * none of the patterns. limit is written straight into the SQL text.
   */
  public void queryByKey(int limit, String keyword, ListResultCallback<ArResourceInfo> callback) {
    if (callback == null || TextUtils.isEmpty(keyword)){
      return;
    }
    if (!ensureDatabase(callback)){
      return;
    }
    String sql = String
        .format(
            "select * from %1$s where %2$s = ? or %3$s like ? or %4$s like ? or %5$s like ? order by %6$s desc limit %7$s;",
            "ar_emoji", "key",
            "key", "key",
            "key", "time_stamp",
            String.valueOf(limit));
    // keys are stored joined by '|'
    String[] args = { keyword, "%|" + keyword, keyword + "|%",
        "%|" + keyword + "|%" };
    // Unlike the other queries, a failing query here is caught and reported as a null result.
    try {
      Cursor c = database.rawQuery(sql, args);
      List<ArResourceInfo> emojiList = removeHidden(readEmojis(c));
      c.close();
      callback.onResult(emojiList);
    } catch (Exception exception) {
      callback.onResult(null);
    }

  }

  /**
   * Keeps only entries whose isHidden() is false, and returns null instead of an empty list when
   * ArrayUtils.isEmpty reports the input empty, so queryByKey's callback can receive null when
   * nothing matched.
   */
  private List<ArResourceInfo> removeHidden(List<ArResourceInfo> emojiList) {
    if (ArrayUtils.isEmpty(emojiList)){
      return null;
    }
    List<ArResourceInfo> resultList = new ArrayList<>();
    for (ArResourceInfo aResourceInfo : emojiList) {
      if (!aResourceInfo.isHidden()){
        resultList.add(aResourceInfo);
      }
    }
    return resultList;
  }

  /**
   * Without WRITE_EXTERNAL_STORAGE granted, it returns an empty list without reading the cursor.
   * Otherwise a row becomes an ArResourceInfo marked local only when the files at both its url and
   * icon_url paths exist.
   */
  private List<ArResourceInfo> readEmojis(Cursor cursor) {
    List<ArResourceInfo> emojiList = new ArrayList<>();
    if (!PermissionUtil
        .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
      return emojiList;
    }
    while (cursor.moveToNext()) {
      String name = cursor.getString(cursor.getColumnIndex("name"));
      String url = cursor.getString(cursor.getColumnIndex("url"));
      String localPath = cursor
          .getString(cursor.getColumnIndex("icon_url"));
      String shareIconUrl = cursor.getString(
          cursor.getColumnIndex("share_icon_url"));
      if (BaseFileUtils.exists(url) && BaseFileUtils.exists(localPath)) {
        String key = cursor.getString(cursor.getColumnIndex("key"));
        boolean fight = cursor.getInt(cursor.getColumnIndex("fight"))
            == 1;
        String template = cursor
            .getString(cursor.getColumnIndex("submit"));
        long timeStamp = cursor
            .getLong(cursor.getColumnIndex("time_stamp"));
        int width = cursor
            .getInt(cursor.getColumnIndex("width"));
        int height = cursor
            .getInt(cursor.getColumnIndex("height"));
        int type = cursor
            .getInt(cursor.getColumnIndex("type"));
        ArResourceInfo info = new ArResourceInfo.Builder()
            .setName(name)
            .setUrl(url)
            .setLocalPath(localPath)
            .setThumbnailUrl(shareIconUrl)
            .setKey(key)
            .setEncrypted(fight)
            .setExtra(template)
            .setTimestamp(timeStamp)
            .setLocal(true)
            .setWidth(width)
            .setHeight(height)
            .setType(type)
            .build();
        emojiList.add(info);
      } else {
        // files are missing: drop the leftovers and the record
        BaseFileUtils.delete(shareIconUrl);
        BaseFileUtils.delete(url);
        BaseFileUtils.delete(localPath);
        // Removes every row carrying this name, not only the current one.
        deleteByName(name);
      }
    }
    return emojiList;
  }

  /**
   * Collects the raw distinct key strings, still '|'-joined, with neither the permission check nor
   * the file check that readEmojis applies.
   */
  public void queryDistinctKeys(ListResultCallback<String> callback) {
    if (callback == null){
      return;
    }
    if (!ensureDatabase(callback)){
      return;
    }
    List<String> keys = new ArrayList<>();
    String sql = String.format("select distinct %1$s from %2$s;", "key",
        "ar_emoji");
    Cursor c = database.rawQuery(sql, new String[] {});
    while (c.moveToNext()) {
      keys.add(c.getString(c.getColumnIndex("key")));
    }
    c.close();
    callback.onResult(keys);
  }

  /**
   * Ignored for an empty name or a stamp of zero or less; otherwise updates every row with that
   * name.
   */
  public void updateTimeStamp(String name, long stamp) {
    if (TextUtils.isEmpty(name) || stamp <= 0){
      return;
    }
    if (!ensureDatabase(null)){
      return;
    }
    String sql = String
        .format("update %1$s set %2$s =? where %3$s =?;", "ar_emoji",
            "time_stamp", "name");
    database.execSQL(sql, new Object[] { stamp, name });
  }

  /**
   * Does nothing unless both values are non-empty; changes every row with that name.
   */
  public void updateShareIconUrl(String name, String shareIconUrl) {
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(shareIconUrl)){
      return;
    }
    if (!ensureDatabase(null)){
      return;
    }
    String sql = String
        .format("update %1$s set %2$s =? where %3$s =?;", "ar_emoji",
            "share_icon_url", "name");
    database.execSQL(sql, new Object[] { shareIconUrl, name });

  }

  public void deleteByName(String name) {
    if (TextUtils.isEmpty(name)){
      return;
    }
    if (!ensureDatabase(null)){
      return;
    }
    String sql = String
        .format("delete from %1$s where %2$s = ?;", "ar_emoji", "name");
    database.execSQL(sql, new Object[] { name });
  }

  /**
   * Later calls reopen the database, because ensureDatabase checks isOpen.
   */
  public void close() {
    if (database != null && database.isOpen()) {
      database.close();
    }
  }

  private void logError(Exception exception) {
    EventTraceLog.log(1803, exception.getMessage());
  }

  /**
   * Opens the database only when the handle is null or closed, so repeated calls reuse one handle.
   * On failure it logs the exception, gives a non-null callback an empty list so the caller still
   * gets a result, and returns false; the callers then return without calling the callback again.
   */
  private <T> boolean ensureDatabase(ListResultCallback<T> callback) {
    boolean accessible = true;
    try {
      if (database == null || !database.isOpen()) {
        database = dbHelper.getWritableDatabase();
      }
    } catch (Exception exception) {
      logError(exception);
      accessible = false;
      if (callback != null) {
        callback.onResult(new ArrayList<>());
      }
    }
    return accessible;
  }
}
