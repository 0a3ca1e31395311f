/*
 * Backs up and restores input-method settings through the inherited server-file machinery. On
 * backup, fillPrefs copies preference values into a JSON object and copyPubValues mirrors 23 of
 * them under PUB_* names. buildBackupJson then packs whichever of the prefs JSON, the pub JSON and
 * the exported phrase file changed into numbered slots, with a manifest under "key". On restore,
 * restoreBackup imports the cached phrase file, merges pub.conf into android.conf through
 * mergeFromPub, and applySettings writes each validated key back. getInstance fills the paired key
 * tables both directions read; release clears inherited state and deletes the cached files.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the private constructor means every caller goes through getInstance.
 */
public class SettingsBackup
  extends ServerFileInfo
{
  public static boolean enabled = true;
  /**
   * Created on the first getInstance call and set back to null by release; nothing else assigns
   * it.
   */
  private static SettingsBackup instance;
  /**
   * Preference key names paired by index with pubKeys: entry i here is the value that ends up
   * under pubKeys[i] in the pub JSON. The field is static but filled by the constructor, so it
   * stays null until getInstance has run once.
   */
  private static String[] prefKeys;
  /**
   * PUB_* names used in the pub JSON. copyPubValues and mergeFromPub do nothing unless its length
   * equals prefKeys.length; both tables are filled with 23 entries.
   */
  private static String[] pubKeys;
  
  private SettingsBackup()
  {
    super("settingsbackup");
    // Resources are initialised only when the service already exists; construction still completes
    // without it.
    if (InputCoreManager.imeService != null) {
      ResourceStrings.initResources(InputCoreManager.imeService, true);
    }
    // Order matters: each position must match the same position in prefKeys, e.g. PUB_MOHU pairs
    // with key 16 and PUB_KEYHANDMODE with key 156. Adding an entry to only one table turns off
    // both copy directions.
    pubKeys = new String[] { "PUB_MOHU", "PUB_MOHU_CONFIG", "PUB_CORRECTED", "PUB_MIXENCN", "PUB_YUNSHURU", "PUB_WORDASSCO", "PUB_EMOJIINPUT", "PUB_ZICIFREQ", "PUB_BHCUT", "PUB_BIG5", "PUB_WBPY", "PUB_ADDSPACE", "PUB_DRAGLINE", "PUB_SOFTINPUT", "PUB_HWCOLOR", "PUB_KEYHANDMODE", "PUB_CIKUAUTOIMPORT", "PUB_SHUANGPIN", "PUB_TYPETOUCHEFFECT", "PUB_SPACE2LX", "PUB_YUNSHURU_FORECAST", "PUB_SEARCHINPUTHINT", "PUB_SMARTREPLY" };
    // Every key listed here is one that fillPrefs writes, so each pub value has a source in a
    // fully filled prefs JSON.
    prefKeys = new String[] { PreferenceKeys.getInstance().getKey(16), PreferenceKeys.getInstance().getKey(150), PreferenceKeys.getInstance().getKey(38), PreferenceKeys.getInstance().getKey(40), PreferenceKeys.getInstance().getKey(43), PreferenceKeys.getInstance().getKey(12), PreferenceKeys.getInstance().getKey(151), PreferenceKeys.getInstance().getKey(10), PreferenceKeys.getInstance().getKey(11), PreferenceKeys.getInstance().getKey(37), PreferenceKeys.getInstance().getKey(42), PreferenceKeys.getInstance().getKey(56), PreferenceKeys.getInstance().getKey(66), PreferenceKeys.getInstance().getKey(68), PreferenceKeys.getInstance().getKey(48), PreferenceKeys.getInstance().getKey(156), PreferenceKeys.getInstance().getKey(83), PreferenceKeys.getInstance().getKey(91), PreferenceKeys.getInstance().getKey(152), PreferenceKeys.getInstance().getKey(72), PreferenceKeys.getInstance().getKey(242), PreferenceKeys.getInstance().getKey(258), PreferenceKeys.getInstance().getKey(288) };
  }
  
  /**
   * Resets the inherited pendingState, storedState and listener, and removes the three cached
   * backup files, so nothing local is left for a later instance.
   */
  private final void clear()
  {
    this.pendingState = null;
    this.storedState = null;
    this.listener = null;
    deleteBackupFiles();
  }
  
  /**
   * Converts seconds since the epoch to "year-MM-dd" in the default time zone; month and day are
   * zero-padded to two digits, so month 3 and day 7 end as "-03-07".
   */
  public static final String formatDate(int seconds)
  {
    Calendar localCalendar = Calendar.getInstance();
    // Multiplying by the long 1000L widens before the product, so large second counts do not
    // overflow int.
    localCalendar.setTimeInMillis(seconds * 1000L);
    int year = localCalendar.get(Calendar.YEAR);
    // MONTH counts from 0, so 1 is added.
    int month = 1 + localCalendar.get(Calendar.MONTH);
    int day = localCalendar.get(Calendar.DAY_OF_MONTH);
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(year).append('-');
    if (month < 10) {
      localStringBuilder.append('0');
    }
    localStringBuilder.append(month).append('-');
    if (day < 10) {
      localStringBuilder.append('0');
    }
    localStringBuilder.append(day);
    return localStringBuilder.toString();
  }
  
  /**
   * Lazily creates the singleton. After release(), the next call builds a new instance, and its
   * constructor refills the static key tables.
   */
  public static SettingsBackup getInstance()
  {
    if (instance == null) {
      instance = new SettingsBackup();
    }
    return instance;
  }
  
  /**
   * Reads a whole file from the private cache directory and parses it as UTF-8 JSON. Any failure
   * returns null, whether the file is missing, reading fails or the text is not a JSON object;
   * restoreBackup treats that null as "no file of this kind".
   */
  public static final JSONObject readJsonFile(String fileName)
  {
    String path = PathManager.getInstance().getPrivateCachePath(fileName);
    File localFile = new File(path);
    try
    {
      FileInputStream localFileInputStream = new FileInputStream(localFile);
      byte[] arrayOfByte = new byte[localFileInputStream.available()];
      localFileInputStream.read(arrayOfByte);
      localFileInputStream.close();
      String jsonText = new String(arrayOfByte, "UTF-8");
      return new JSONObject(jsonText);
    }
    catch (Exception localException)
    {
      return null;
    }
  }
  
  /**
   * Clears the inherited state, deletes the cached backup files and forgets the instance. When no
   * instance exists, only the null assignment runs.
   */
  public static void release()
  {
    if (instance != null) {
      instance.clear();
    }
    instance = null;
  }
  
  /**
   * Builds the upload payload: slot names "0", "1", "2" map to file bytes, and "key" maps to a
   * JSON manifest giving each used slot its name and digest. Returns null when nothing changed, no
   * file qualifies, or encoding or JSON fails. prefsJson and pubJson must be non-null objects: the
   * fill methods replace a null argument only locally, so a null here stays null and leads to a
   * null result.
   */
  public final HashMap<String, byte[]> buildBackupJson(Context paramContext, JSONObject prefsJson, JSONObject pubJson)
  {
    if (paramContext == null) {
      return null;
    }
    // isChanged comes from ServerFileInfo and is asked separately for each of the three cached
    // file names.
    boolean androidConfChanged = isChanged("android.conf");
    boolean pubConfChanged = isChanged("pub.conf");
    boolean phraseChanged = isChanged("PUB_PHRASE.RES");
    if ((!androidConfChanged) && (!pubConfChanged) && (!phraseChanged)) {
      return null;
    }
    // The pub JSON is derived from the prefs values, so fillPrefs runs even when only pub.conf
    // changed.
    if ((androidConfChanged) || (pubConfChanged))
    {
      fillPrefs(paramContext, prefsJson);
      if (prefsJson == null) {
        return null;
      }
      copyPubValues(pubJson, prefsJson);
      if (pubJson == null) {
        return null;
      }
    }
    HashMap<String, byte[]> localHashMap = new HashMap<>();
    try
    {
      JSONObject manifest = new JSONObject();
      // Slots are numbered densely in the order prefs, pub, phrase, so a skipped file leaves no
      // gap. For example, if only pub.conf and the phrase file changed, pub goes to "0" and the
      // phrase file to "1".
      int slot = 0;
      byte[] prefsBytes;
      if (androidConfChanged) {
        prefsBytes = prefsJson.toString().getBytes("UTF-8");
      } else {
        prefsBytes = null;
      }
      byte[] prefsKey;
      JSONObject entry;
      // A file is included only if it is at least 8 bytes long and buildEncryptedDigest returns a
      // digest; the digest, read as UTF-8 text, becomes the manifest entry's "key".
      if ((prefsBytes != null) && (prefsBytes.length >= 8) && ((prefsKey = buildEncryptedDigest(prefsBytes)) != null))
      {
        // The bytes are re-encoded from prefsJson and equal prefsBytes.
        localHashMap.put(String.valueOf(0), prefsJson.toString().getBytes("UTF-8"));
        entry = new JSONObject();
        entry.put("name", ServerFileInfo.ServerFileType.getAndroidConfPath());
        entry.put("key", new String(prefsKey, "UTF-8"));
        manifest.put(String.valueOf(0), entry);
        slot = 1;
      }
      else
      {
        entry = null;
      }
      byte[] pubBytes;
      if (pubConfChanged) {
        pubBytes = pubJson.toString().getBytes("UTF-8");
      } else {
        pubBytes = null;
      }
      // Same rule as for the prefs file; slot advances only after a successful add.
      if ((pubBytes != null) && (pubBytes.length >= 8))
      {
        byte[] pubKey = buildEncryptedDigest(pubBytes);
        if (pubKey != null)
        {
          localHashMap.put(String.valueOf(slot), pubJson.toString().getBytes("UTF-8"));
          entry = new JSONObject();
          entry.put("name", ServerFileInfo.ServerFileType.getPubConfPath());
          entry.put("key", new String(pubKey, "UTF-8"));
          manifest.put(String.valueOf(slot), entry);
          slot++;
        }
      }
      byte[] phraseBytes;
      if (phraseChanged) {
        phraseBytes = exportPhraseFile();
      } else {
        phraseBytes = null;
      }
      // The phrase file is the last candidate, so slot is not advanced after it is added.
      if ((phraseBytes != null) && (phraseBytes.length >= 8))
      {
        byte[] phraseKey = buildEncryptedDigest(phraseBytes);
        if (phraseKey != null)
        {
          localHashMap.put(String.valueOf(slot), phraseBytes);
          entry = new JSONObject();
          entry.put("name", ServerFileInfo.ServerFileType.getPubPhraseResPath());
          entry.put("key", new String(phraseKey, "UTF-8"));
          manifest.put(String.valueOf(slot), entry);
        }
      }
      // entry becomes non-null only when a slot is added, so this holds exactly when at
      // least one file was included.
      if ((localHashMap.size() > 0) && (entry != null))
      {
        // The manifest sits beside the numbered slots under the non-numeric name "key", so a full
        // payload has at most four map entries.
        localHashMap.put("key", manifest.toString().getBytes("UTF-8"));
        return localHashMap;
      }
      return null;
    }
    catch (UnsupportedEncodingException | JSONException localException)
    {
      return null;
    }
  }
  
  /**
   * Snapshots the current PrefsHolder.prefs values into paramJSONObject under the same key names.
   * Choice settings stored as digit strings are written as small numbers, and a few keys are
   * written as constant true rather than read. Returns quietly when the context or store is null.
   * A JSONException abandons the remaining keys and leaves the object partly filled.
   */
  private final void fillPrefs(Context paramContext, JSONObject paramJSONObject)
  {
    if (paramContext == null) {
      return;
    }
    PreferenceStore localPreferenceStore = PrefsHolder.prefs;
    if (localPreferenceStore == null) {
      return;
    }
    try
    {
      // This rebinds only the local parameter; the caller's reference is unchanged, so callers
      // must pass an existing object to receive anything.
      if (paramJSONObject == null) {
        paramJSONObject = new JSONObject();
      }
      String key16 = PreferenceKeys.getInstance().getKey(16);
      paramJSONObject.put(key16, localPreferenceStore.getBoolean(key16, false));
      paramJSONObject.put(PreferenceKeys.getInstance().getKey(150), encodeFlags(localPreferenceStore));
      // Key 38, like keys 41 and 10 below, is always exported as true, whatever is stored.
      paramJSONObject.put(PreferenceKeys.getInstance().getKey(38), true);
      String key39 = PreferenceKeys.getInstance().getKey(39);
      paramJSONObject.put(key39, localPreferenceStore.getBoolean(key39, false));
      String key40 = PreferenceKeys.getInstance().getKey(40);
      paramJSONObject.put(key40, localPreferenceStore.getBoolean(key40, false));
      paramJSONObject.put(PreferenceKeys.getInstance().getKey(41), true);
      String key43 = PreferenceKeys.getInstance().getKey(43);
      // Subtracting 48 ('0') turns the first character into its digit value, so a stored "2" is
      // written as 2. Only the first character is read: "12" would give 1.
      paramJSONObject.put(key43, (byte) (localPreferenceStore.getString(key43, String.valueOf(0)).charAt(0) - 48));
      String key242 = PreferenceKeys.getInstance().getKey(242);
      paramJSONObject.put(key242, localPreferenceStore.getBoolean(key242, true));
      String key44 = PreferenceKeys.getInstance().getKey(44);
      paramJSONObject.put(key44, (byte) (localPreferenceStore.getString(key44, "1").charAt(0) - 48));
      String key296 = PreferenceKeys.getInstance().getKey(296);
      paramJSONObject.put(key296, (byte) (localPreferenceStore.getString(key296, "2").charAt(0) - 48));
      String key329 = PreferenceKeys.getInstance().getKey(329);
      paramJSONObject.put(key329, (byte) (localPreferenceStore.getString(key329, "0").charAt(0) - 48));
      String key181 = PreferenceKeys.getInstance().getKey(181);
      paramJSONObject.put(key181, (byte) (localPreferenceStore.getString(key181, "2").charAt(0) - 48));
      String key12 = PreferenceKeys.getInstance().getKey(12);
      paramJSONObject.put(key12, (byte) (localPreferenceStore.getString(key12, "1").charAt(0) - 48));
      // three-digit flag string: two stored switches followed by a fixed "0"
      String str13 = localPreferenceStore.getBoolean(PreferenceKeys.getInstance().getKey(13), true) ? "1" : "0";
      // Example: key 13 on and key 14 off give "1" + "0" + "0" = "100".
      String str151 = new StringBuilder().append(str13).append(localPreferenceStore.getBoolean(PreferenceKeys.getInstance().getKey(14), true) ? "1" : "0").toString() + "0";
      paramJSONObject.put(PreferenceKeys.getInstance().getKey(151), str151);
      paramJSONObject.put(PreferenceKeys.getInstance().getKey(10), true);
      String key11 = PreferenceKeys.getInstance().getKey(11);
      paramJSONObject.put(key11, localPreferenceStore.getBoolean(key11, false));
      String key37 = PreferenceKeys.getInstance().getKey(37);
      paramJSONObject.put(key37, localPreferenceStore.getBoolean(key37, false));
      String key42 = PreferenceKeys.getInstance().getKey(42);
      paramJSONObject.put(key42, localPreferenceStore.getBoolean(key42, false));
      String key55 = PreferenceKeys.getInstance().getKey(55);
      paramJSONObject.put(key55, localPreferenceStore.getBoolean(key55, true));
      String key56 = PreferenceKeys.getInstance().getKey(56);
      paramJSONObject.put(key56, localPreferenceStore.getBoolean(key56, false));
      String key58 = PreferenceKeys.getInstance().getKey(58);
      // Key 58 is parsed whole with Byte.parseByte instead of the first-character trick, so
      // multi-digit values up to 127 keep their full value.
      paramJSONObject.put(key58, Byte.parseByte(localPreferenceStore.getString(key58, String.valueOf(0))));
      String key63 = PreferenceKeys.getInstance().getKey(63);
      paramJSONObject.put(key63, localPreferenceStore.getBoolean(key63, true));
      String key64 = PreferenceKeys.getInstance().getKey(64);
      paramJSONObject.put(key64, (byte) (localPreferenceStore.getString(key64, "1").charAt(0) - 48));
      String key65 = PreferenceKeys.getInstance().getKey(65);
      paramJSONObject.put(key65, localPreferenceStore.getBoolean(key65, true));
      String key66 = PreferenceKeys.getInstance().getKey(66);
      paramJSONObject.put(key66, localPreferenceStore.getBoolean(key66, true));
      String key67 = PreferenceKeys.getInstance().getKey(67);
      paramJSONObject.put(key67, localPreferenceStore.getBoolean(key67, true));
      String key68 = PreferenceKeys.getInstance().getKey(68);
      paramJSONObject.put(key68, localPreferenceStore.getBoolean(key68, true));
      String key70 = PreferenceKeys.getInstance().getKey(70);
      paramJSONObject.put(key70, localPreferenceStore.getInt(key70, 0));
      String key152 = PreferenceKeys.getInstance().getKey(152);
      paramJSONObject.put(key152, localPreferenceStore.getInt(key152, 0));
      String key72 = PreferenceKeys.getInstance().getKey(72);
      paramJSONObject.put(key72, localPreferenceStore.getBoolean(key72, false));
      String key73 = PreferenceKeys.getInstance().getKey(73);
      paramJSONObject.put(key73, localPreferenceStore.getBoolean(key73, false));
      String key74 = PreferenceKeys.getInstance().getKey(74);
      paramJSONObject.put(key74, localPreferenceStore.getBoolean(key74, true));
      String key75 = PreferenceKeys.getInstance().getKey(75);
      // The default depends on lite mode: the key reads as true when SystemInfo.isLiteMode() is
      // false and nothing is stored.
      paramJSONObject.put(key75, localPreferenceStore.getBoolean(key75, !SystemInfo.isLiteMode()));
      String key45 = PreferenceKeys.getInstance().getKey(45);
      byte raw45 = (byte) (localPreferenceStore.getString(key45, "1").charAt(0) - 48);
      // Digits outside 0..2 fall back to the default: a stored "5" gives 5, which is out of range,
      // so 1 is used.
      byte value45 = raw45 < 0 || raw45 > 2 ? (byte) 1 : raw45;
      // When EmojiInitializer.isFullVersion() is false, the stored value is ignored and 1 is
      // exported.
      paramJSONObject.put(key45, !EmojiInitializer.isFullVersion() ? 1 : (int) value45);
      String key46 = PreferenceKeys.getInstance().getKey(46);
      byte raw46 = (byte) (localPreferenceStore.getString(key46, "0").charAt(0) - 48);
      // Same clamp as key 45 but with fallback 0; the non-full-version override is still 1.
      byte value46 = raw46 < 0 || raw46 > 2 ? (byte) 0 : raw46;
      paramJSONObject.put(key46, !EmojiInitializer.isFullVersion() ? 1 : (int) value46);
      String key47 = PreferenceKeys.getInstance().getKey(47);
      paramJSONObject.put(key47, localPreferenceStore.getInt(key47, 2));
      String key48 = PreferenceKeys.getInstance().getKey(48);
      byte colorIndex = (byte) (localPreferenceStore.getString(key48, "0").charAt(0) - 48);
      // The value must index InputCoreManager.handwritingColors; anything outside that array,
      // including a negative digit, is exported as 0.
      paramJSONObject.put(key48, colorIndex < 0 || colorIndex >= InputCoreManager.handwritingColors.length ? 0 : (int) colorIndex);
      String key49 = PreferenceKeys.getInstance().getKey(49);
      paramJSONObject.put(key49, localPreferenceStore.getInt(key49, 2));
      String key155 = PreferenceKeys.getInstance().getKey(155);
      // Key 155 is exported from key 50 on tablets and from key 51 otherwise, each with its own
      // default; applySettings uses the same test to choose where to write it back.
      if (EmojiInitializer.isTablet()) {
        paramJSONObject.put(key155, localPreferenceStore.getBoolean(PreferenceKeys.getInstance().getKey(50), true));
      } else {
        paramJSONObject.put(key155, localPreferenceStore.getBoolean(PreferenceKeys.getInstance().getKey(51), false));
      }
      String key156 = PreferenceKeys.getInstance().getKey(156);
      paramJSONObject.put(key156, localPreferenceStore.getInt(key156, 2));
      String key53 = PreferenceKeys.getInstance().getKey(53);
      paramJSONObject.put(key53, localPreferenceStore.getBoolean(key53, false));
      String key54 = PreferenceKeys.getInstance().getKey(54);
      paramJSONObject.put(key54, (byte) (localPreferenceStore.getString(key54, "2").charAt(0) - 48));
      String key294 = PreferenceKeys.getInstance().getKey(294);
      paramJSONObject.put(key294, localPreferenceStore.getBoolean(key294, false));
      String key258 = PreferenceKeys.getInstance().getKey(258);
      paramJSONObject.put(key258, localPreferenceStore.getBoolean(key258, true));
      String key83 = PreferenceKeys.getInstance().getKey(83);
      paramJSONObject.put(key83, localPreferenceStore.getBoolean(key83, true));
      String key106 = PreferenceKeys.getInstance().getKey(106);
      paramJSONObject.put(key106, localPreferenceStore.getBoolean(key106, true));
      String key108 = PreferenceKeys.getInstance().getKey(108);
      paramJSONObject.put(key108, localPreferenceStore.getBoolean(key108, true));
      String key87 = PreferenceKeys.getInstance().getKey(87);
      String str87 = localPreferenceStore.getString(key87, String.valueOf(0));
      // Parsed with Integer.parseInt and narrowed to byte. A non-numeric string keeps 0, and
      // values outside byte range wrap: "200" becomes -56.
      byte value87 = 0;
      try {
        value87 = (byte) Integer.parseInt(str87);
      } catch (Exception localException) {}
      paramJSONObject.put(key87, value87);
      String key121 = PreferenceKeys.getInstance().getKey(121);
      paramJSONObject.put(key121, localPreferenceStore.getBoolean(key121, true));
      // Phrase group open states are embedded as a JSON string built by exportPhraseGroupStates.
      paramJSONObject.put(PreferenceKeys.getInstance().getKey(159), exportPhraseGroupStates());
      String key125 = PreferenceKeys.getInstance().getKey(125);
      paramJSONObject.put(key125, (byte) (localPreferenceStore.getString(key125, "3").charAt(0) - 48));
      String key91 = PreferenceKeys.getInstance().getKey(91);
      paramJSONObject.put(key91, localPreferenceStore.getBoolean(key91, false));
      String key157 = PreferenceKeys.getInstance().getKey(157);
      paramJSONObject.put(key157, localPreferenceStore.getInt(key157, -1));
      String key158 = PreferenceKeys.getInstance().getKey(158);
      paramJSONObject.put(key158, localPreferenceStore.getInt(key158, -1));
      String key182 = PreferenceKeys.getInstance().getKey(182);
      paramJSONObject.put(key182, localPreferenceStore.getBoolean(key182, false));
      String key57 = PreferenceKeys.getInstance().getKey(57);
      paramJSONObject.put(key57, localPreferenceStore.getBoolean(key57, false));
      String key59 = PreferenceKeys.getInstance().getKey(59);
      paramJSONObject.put(key59, localPreferenceStore.getBoolean(key59, true));
      String key60 = PreferenceKeys.getInstance().getKey(60);
      paramJSONObject.put(key60, localPreferenceStore.getBoolean(key60, true));
      String key264 = PreferenceKeys.getInstance().getKey(264);
      paramJSONObject.put(key264, localPreferenceStore.getBoolean(key264, true));
      String key267 = PreferenceKeys.getInstance().getKey(267);
      paramJSONObject.put(key267, localPreferenceStore.getBoolean(key267, true));
      String key109 = PreferenceKeys.getInstance().getKey(109);
      paramJSONObject.put(key109, localPreferenceStore.getBoolean(key109, true));
      String key97 = PreferenceKeys.getInstance().getKey(97);
      paramJSONObject.put(key97, localPreferenceStore.getInt(key97, 0));
      String key126 = PreferenceKeys.getInstance().getKey(126);
      paramJSONObject.put(key126, localPreferenceStore.getBoolean(key126, true));
      String key129 = PreferenceKeys.getInstance().getKey(129);
      paramJSONObject.put(key129, localPreferenceStore.getBoolean(key129, true));
      String key127 = PreferenceKeys.getInstance().getKey(127);
      paramJSONObject.put(key127, localPreferenceStore.getBoolean(key127, false));
      String key128 = PreferenceKeys.getInstance().getKey(128);
      // Key 128 is kept as a string, with the text "false" as its default, not as a boolean.
      paramJSONObject.put(key128, localPreferenceStore.getString(key128, String.valueOf(false)));
      String key201 = PreferenceKeys.getInstance().getKey(201);
      paramJSONObject.put(key201, localPreferenceStore.getBoolean(key201, false));
      String key307 = PreferenceKeys.getInstance().getKey(307);
      paramJSONObject.put(key307, localPreferenceStore.getBoolean(key307, false));
      String key306 = PreferenceKeys.getInstance().getKey(306);
      paramJSONObject.put(key306, localPreferenceStore.getBoolean(key306, false));
      String key202 = PreferenceKeys.getInstance().getKey(202);
      // Keys 202, 304 and 305 share the default 204.
      paramJSONObject.put(key202, localPreferenceStore.getInt(key202, 204));
      String key304 = PreferenceKeys.getInstance().getKey(304);
      paramJSONObject.put(key304, localPreferenceStore.getInt(key304, 204));
      String key305 = PreferenceKeys.getInstance().getKey(305);
      paramJSONObject.put(key305, localPreferenceStore.getInt(key305, 204));
      String key203 = PreferenceKeys.getInstance().getKey(203);
      paramJSONObject.put(key203, localPreferenceStore.getBoolean(key203, true));
      String key209 = PreferenceKeys.getInstance().getKey(209);
      paramJSONObject.put(key209, localPreferenceStore.getBoolean(key209, true));
      String key288 = PreferenceKeys.getInstance().getKey(288);
      paramJSONObject.put(key288, localPreferenceStore.getBoolean(key288, false));
      String key223 = PreferenceKeys.getInstance().getKey(223);
      paramJSONObject.put(key223, localPreferenceStore.getBoolean(key223, true));
      String key192 = PreferenceKeys.getInstance().getKey(192);
      paramJSONObject.put(key192, localPreferenceStore.getBoolean(key192, true));
    }
    catch (JSONException localJSONException) {}
  }
  
  /**
   * Fills pubJson from prefsJson through the paired key tables. Key 156 becomes a boolean that is
   * true unless the value is 2, key 151 keeps only its first two characters, and every other value
   * is copied as is. The first missing or mistyped prefs key ends the whole copy, so later pairs
   * are left out.
   */
  private final void copyPubValues(JSONObject pubJson, JSONObject prefsJson)
  {
    // As in fillPrefs, a replacement object made here is never seen by the caller.
    if (pubJson == null) {
      pubJson = new JSONObject();
    }
    if (prefsJson != null)
    {
      int length = pubKeys.length;
      if (length == prefKeys.length)
      {
        int i = 0;
        while (i < length)
        {
          try
          {
            String pubKey = pubKeys[i];
            String prefKey = prefKeys[i];
            if (prefKey.equals(PreferenceKeys.getInstance().getKey(156))) {
              // Example: a stored 2 gives false; 0 or 1 give true.
              pubJson.put(pubKey, prefsJson.getInt(prefKey) != 2);
            } else if (prefKey.equals(PreferenceKeys.getInstance().getKey(151))) {
              String str = prefsJson.getString(prefKey);
              // A value that is not exactly three characters is skipped without ending the loop.
              if (str != null && str.length() == 3) {
                pubJson.put(pubKey, str.substring(0, 2));
              }
            } else {
              pubJson.put(pubKey, prefsJson.get(prefKey));
            }
            i++;
          }
          catch (JSONException localJSONException)
          {
            return;
          }
        }
      }
    }
  }
  
  /**
   * Builds one '0' or '1' per FuzzyOptions.items entry from the booleans "MH0", "MH1" and so on.
   * Indices 0, 1, 2, 6, 7 and 8 default to on and the rest to off; 14 and 15 are always written as
   * '0'. With 16 items and nothing stored, the result is "1110001110000000". Returns null when
   * FuzzyOptions.items is null.
   */
  private final String encodeFlags(PreferenceStore paramPreferenceStore)
  {
    if (FuzzyOptions.items != null)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      // A byte counter covers the loop only while items has fewer than 128 entries.
      for (byte i = 0; i < FuzzyOptions.items.length; i++)
      {
        boolean defaultOn = true;
        if (i != 0 && i != 1 && i != 2 && i != 6 && i != 7 && i != 8) {
          defaultOn = false;
        }
        if (i != 14 && i != 15) {
          localStringBuilder.append(paramPreferenceStore.getBoolean("MH" + i, defaultOn) ? 1 : 0);
        } else {
          localStringBuilder.append(0);
        }
      }
      return localStringBuilder.toString();
    }
    return null;
  }
  
  /**
   * Reverse of encodeFlags: a character above '0' sets the matching "MH" flag true, and '0' or
   * lower sets it false. Positions 14 and 15 are never written back, and characters beyond
   * FuzzyOptions.items.length are ignored. A shorter string leaves the later flags unchanged, a
   * null string changes nothing, and the result is false in every case.
   */
  private final boolean decodeFlags(String paramString, PreferenceStore paramPreferenceStore)
  {
    if (paramString != null)
    {
      char[] arrayOfChar = paramString.toCharArray();
      int length = arrayOfChar.length;
      if (length > FuzzyOptions.items.length) {
        length = FuzzyOptions.items.length;
      }
      for (int i = 0; i < length; i++) {
        if (i != 14 && i != 15) {
          if (arrayOfChar[i] - 48 > 0) {
            paramPreferenceStore.putBoolean("MH" + i, true);
          } else {
            paramPreferenceStore.putBoolean("MH" + i, false);
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Has the input core export the phrases to a temporary "cphrase.ini" in global external storage,
   * reads it into memory and deletes it. Returns null without storage permission, when the export
   * produced no file, or when reading fails.
   */
  private final byte[] exportPhraseFile()
  {
    String path;
    try
    {
      path = PathManager.getInstance().getGlobalExternalPath("cphrase.ini");
    }
    catch (StoragePermissionException localStoragePermissionException)
    {
      return null;
    }
    File localFile = new File(path);
    // An old file is removed first, so a failed export shows up as a missing file rather than as
    // stale content.
    if (localFile.exists()) {
      localFile.delete();
    }
    // The export runs while holding the inputCore monitor, as do the phrase import and the
    // per-group reads further down.
    synchronized (InputCoreManager.inputCore)
    {
      InputCoreManager.inputCore.PlPhraseExport(path, 0);
    }
    File exportFile = new File(path);
    if (exportFile.exists())
    {
      byte[] arrayOfByte;
      try
      {
        FileInputStream localFileInputStream = new FileInputStream(exportFile);
        arrayOfByte = new byte[localFileInputStream.available()];
        localFileInputStream.read(arrayOfByte);
        localFileInputStream.close();
      }
      catch (Exception localException)
      {
        return null;
      }
      finally
      {
        // The finally block removes the temporary file on both the success and the failure path.
        exportFile.delete();
      }
      return arrayOfByte;
    }
    return null;
  }
  
  /**
   * Maps each phrase group's word to its is_open flag, so a closed group with word A yields
   * {"A":false}. Groups sharing a word collapse to the last one read. Returns null when there are
   * no groups or a put fails.
   */
  private final String exportPhraseGroupStates()
  {
    ArrayList<PhraseGPInfo> localArrayList = loadPhraseGroups();
    if (localArrayList != null && localArrayList.size() > 0)
    {
      try
      {
        JSONObject localJSONObject = new JSONObject();
        for (PhraseGPInfo info : localArrayList)
        {
          if (info == null) {
            continue;
          }
          localJSONObject.put(info.word, info.is_open);
        }
        return localJSONObject.toString();
      }
      catch (JSONException localJSONException)
      {
        return null;
      }
    }
    return null;
  }
  
  /**
   * Returns a fixed manifest naming all three backup files in slots "0" to "2". It carries no
   * digests and ignores which files changed, unlike buildBackupJson, which compacts slots.
   */
  public final String describeBackups()
  {
    JSONObject manifest = new JSONObject();
    try
    {
      JSONObject androidConfEntry = new JSONObject();
      androidConfEntry.put("name", ServerFileInfo.ServerFileType.getAndroidConfPath());
      manifest.put(String.valueOf(0), androidConfEntry);
      JSONObject pubConfEntry = new JSONObject();
      pubConfEntry.put("name", ServerFileInfo.ServerFileType.getPubConfPath());
      manifest.put(String.valueOf(1), pubConfEntry);
      JSONObject phraseEntry = new JSONObject();
      phraseEntry.put("name", ServerFileInfo.ServerFileType.getPubPhraseResPath());
      manifest.put(String.valueOf(2), phraseEntry);
      return manifest.toString();
    }
    catch (JSONException localJSONException) {}
    return null;
  }
  
  /**
   * Removes the cached android.conf, pub.conf and PUB_PHRASE.RES from the private cache; a file
   * that does not exist is skipped.
   */
  public final void deleteBackupFiles()
  {
    File androidConfFile = new File(PathManager.getInstance().getPrivateCachePath("android.conf"));
    if (androidConfFile.exists()) {
      androidConfFile.delete();
    }
    File pubConfFile = new File(PathManager.getInstance().getPrivateCachePath("pub.conf"));
    if (pubConfFile.exists()) {
      pubConfFile.delete();
    }
    File phraseFile = new File(PathManager.getInstance().getPrivateCachePath("PUB_PHRASE.RES"));
    if (phraseFile.exists()) {
      phraseFile.delete();
    }
  }
  
  /**
   * Writes a settings JSON back into PrefsHolder.prefs, storing each key only if it is present and
   * accepted by isValidValue. Settings that fillPrefs read from digit strings are stored back as
   * strings, so 2 becomes "2". On success it calls apply(), raises
   * InputCoreManager.settingsRestored and refreshes the ClipStore. A JSONException, such as a
   * boolean key holding a number, returns false before apply() is reached, after the earlier puts
   * have already been made on the store.
   */
  public final boolean applySettings(JSONObject paramJSONObject, Context paramContext)
  {
    if (paramJSONObject == null) {
      return false;
    }
    PreferenceStore localPreferenceStore = PrefsHolder.prefs;
    if (localPreferenceStore == null) {
      return false;
    }
    try
    {
      String key16 = PreferenceKeys.getInstance().getKey(16);
      if (isValidValue(paramJSONObject, 16)) {
        localPreferenceStore.putBoolean(key16, paramJSONObject.getBoolean(key16));
      }
      String key150 = PreferenceKeys.getInstance().getKey(150);
      if (isValidValue(paramJSONObject, 150)) {
        // decodeFlags spreads the flag string over the individual "MH" preferences.
        decodeFlags(paramJSONObject.getString(key150), localPreferenceStore);
      }
      String key38 = PreferenceKeys.getInstance().getKey(38);
      if (isValidValue(paramJSONObject, 38)) {
        // Presence is enough: key 38, like keys 41 and 10, is stored as true whatever its value,
        // matching fillPrefs, which always exports true.
        localPreferenceStore.putBoolean(key38, true);
      }
      String key39 = PreferenceKeys.getInstance().getKey(39);
      if (isValidValue(paramJSONObject, 39)) {
        localPreferenceStore.putBoolean(key39, paramJSONObject.getBoolean(key39));
      }
      String key40 = PreferenceKeys.getInstance().getKey(40);
      if (isValidValue(paramJSONObject, 40)) {
        localPreferenceStore.putBoolean(key40, paramJSONObject.getBoolean(key40));
      }
      String key41 = PreferenceKeys.getInstance().getKey(41);
      if (isValidValue(paramJSONObject, 41)) {
        localPreferenceStore.putBoolean(key41, true);
      }
      String key43 = PreferenceKeys.getInstance().getKey(43);
      if (isValidValue(paramJSONObject, 43)) {
        localPreferenceStore.putString(key43, String.valueOf(paramJSONObject.getInt(key43)));
      }
      String key44 = PreferenceKeys.getInstance().getKey(44);
      if (isValidValue(paramJSONObject, 44)) {
        localPreferenceStore.putString(key44, String.valueOf(paramJSONObject.getInt(key44)));
      }
      String key296 = PreferenceKeys.getInstance().getKey(296);
      if (isValidValue(paramJSONObject, 296)) {
        localPreferenceStore.putString(key296, String.valueOf(paramJSONObject.getInt(key296)));
      }
      String key329 = PreferenceKeys.getInstance().getKey(329);
      if (isValidValue(paramJSONObject, 329)) {
        localPreferenceStore.putString(key329, String.valueOf(paramJSONObject.getInt(key329)));
      }
      String key181 = PreferenceKeys.getInstance().getKey(181);
      if (isValidValue(paramJSONObject, 181)) {
        localPreferenceStore.putString(key181, String.valueOf(paramJSONObject.getInt(key181)));
      }
      String key12 = PreferenceKeys.getInstance().getKey(12);
      if (isValidValue(paramJSONObject, 12)) {
        localPreferenceStore.putString(key12, String.valueOf(paramJSONObject.getInt(key12)));
      }
      String key151 = PreferenceKeys.getInstance().getKey(151);
      if (isValidValue(paramJSONObject, 151))
      {
        String flags151 = paramJSONObject.getString(key151);
        if ((flags151 != null) && (flags151.length() == 3))
        {
          char[] arrayOfChar = flags151.toCharArray();
          // Only the first two characters are read back into keys 13 and 14; the fixed third
          // character is ignored.
          localPreferenceStore.putBoolean(PreferenceKeys.getInstance().getKey(13), arrayOfChar[0] - 48 > 0);
          localPreferenceStore.putBoolean(PreferenceKeys.getInstance().getKey(14), arrayOfChar[1] - 48 > 0);
        }
      }
      String key10 = PreferenceKeys.getInstance().getKey(10);
      if (isValidValue(paramJSONObject, 10)) {
        localPreferenceStore.putBoolean(key10, true);
      }
      String key11 = PreferenceKeys.getInstance().getKey(11);
      if (isValidValue(paramJSONObject, 11)) {
        localPreferenceStore.putBoolean(key11, paramJSONObject.getBoolean(key11));
      }
      String key37 = PreferenceKeys.getInstance().getKey(37);
      if (isValidValue(paramJSONObject, 37)) {
        localPreferenceStore.putBoolean(key37, paramJSONObject.getBoolean(key37));
      }
      String key42 = PreferenceKeys.getInstance().getKey(42);
      if (isValidValue(paramJSONObject, 42)) {
        localPreferenceStore.putBoolean(key42, paramJSONObject.getBoolean(key42));
      }
      String key55 = PreferenceKeys.getInstance().getKey(55);
      if (isValidValue(paramJSONObject, 55)) {
        localPreferenceStore.putBoolean(key55, paramJSONObject.getBoolean(key55));
      }
      String key56 = PreferenceKeys.getInstance().getKey(56);
      if (isValidValue(paramJSONObject, 56)) {
        localPreferenceStore.putBoolean(key56, paramJSONObject.getBoolean(key56));
      }
      String key58 = PreferenceKeys.getInstance().getKey(58);
      if (isValidValue(paramJSONObject, 58)) {
        localPreferenceStore.putString(key58, String.valueOf(paramJSONObject.getInt(key58)));
      }
      String key63 = PreferenceKeys.getInstance().getKey(63);
      if (isValidValue(paramJSONObject, 63)) {
        localPreferenceStore.putBoolean(key63, paramJSONObject.getBoolean(key63));
      }
      String key64 = PreferenceKeys.getInstance().getKey(64);
      if (isValidValue(paramJSONObject, 64)) {
        localPreferenceStore.putString(key64, String.valueOf(paramJSONObject.getInt(key64)));
      }
      String key65 = PreferenceKeys.getInstance().getKey(65);
      if (isValidValue(paramJSONObject, 65)) {
        localPreferenceStore.putBoolean(key65, paramJSONObject.getBoolean(key65));
      }
      String key66 = PreferenceKeys.getInstance().getKey(66);
      if (isValidValue(paramJSONObject, 66)) {
        localPreferenceStore.putBoolean(key66, paramJSONObject.getBoolean(key66));
      }
      String key67 = PreferenceKeys.getInstance().getKey(67);
      if (isValidValue(paramJSONObject, 67)) {
        localPreferenceStore.putBoolean(key67, paramJSONObject.getBoolean(key67));
      }
      String key68 = PreferenceKeys.getInstance().getKey(68);
      if (isValidValue(paramJSONObject, 68)) {
        localPreferenceStore.putBoolean(key68, paramJSONObject.getBoolean(key68));
      }
      String key70 = PreferenceKeys.getInstance().getKey(70);
      if (isValidValue(paramJSONObject, 70)) {
        localPreferenceStore.putInt(key70, paramJSONObject.getInt(key70));
      }
      String key152 = PreferenceKeys.getInstance().getKey(152);
      if (isValidValue(paramJSONObject, 152)) {
        localPreferenceStore.putInt(key152, paramJSONObject.getInt(key152));
      }
      String key72 = PreferenceKeys.getInstance().getKey(72);
      if (isValidValue(paramJSONObject, 72)) {
        localPreferenceStore.putBoolean(key72, paramJSONObject.getBoolean(key72));
      }
      String key73 = PreferenceKeys.getInstance().getKey(73);
      if (isValidValue(paramJSONObject, 73)) {
        localPreferenceStore.putBoolean(key73, paramJSONObject.getBoolean(key73));
      }
      // Key 74 is set to true on every restore, whether or not the JSON contains it.
      localPreferenceStore.putBoolean(PreferenceKeys.getInstance().getKey(74), true);
      String key75 = PreferenceKeys.getInstance().getKey(75);
      if (isValidValue(paramJSONObject, 75)) {
        localPreferenceStore.putBoolean(key75, paramJSONObject.getBoolean(key75));
      }
      String key45 = PreferenceKeys.getInstance().getKey(45);
      if (isValidValue(paramJSONObject, 45)) {
        localPreferenceStore.putString(key45, String.valueOf(paramJSONObject.getInt(key45)));
      }
      String key46 = PreferenceKeys.getInstance().getKey(46);
      if (isValidValue(paramJSONObject, 46)) {
        localPreferenceStore.putString(key46, String.valueOf(paramJSONObject.getInt(key46)));
      }
      String key47 = PreferenceKeys.getInstance().getKey(47);
      if (isValidValue(paramJSONObject, 47)) {
        localPreferenceStore.putInt(key47, paramJSONObject.getInt(key47));
      }
      String key48 = PreferenceKeys.getInstance().getKey(48);
      if (isValidValue(paramJSONObject, 48)) {
        localPreferenceStore.putString(key48, String.valueOf(paramJSONObject.getInt(key48)));
      }
      String key49 = PreferenceKeys.getInstance().getKey(49);
      if (isValidValue(paramJSONObject, 49)) {
        localPreferenceStore.putInt(key49, paramJSONObject.getInt(key49));
      }
      String key155 = PreferenceKeys.getInstance().getKey(155);
      if (isValidValue(paramJSONObject, 155))
      {
        // The tablet test picks the key for the current device, so a value backed up from key 51
        // on a phone lands in key 50 when restored on a tablet.
        if (EmojiInitializer.isTablet()) {
          localPreferenceStore.putBoolean(PreferenceKeys.getInstance().getKey(50), paramJSONObject.getBoolean(key155));
        } else {
          localPreferenceStore.putBoolean(PreferenceKeys.getInstance().getKey(51), paramJSONObject.getBoolean(key155));
        }
      }
      String key156 = PreferenceKeys.getInstance().getKey(156);
      if (isValidValue(paramJSONObject, 156)) {
        localPreferenceStore.putInt(key156, paramJSONObject.getInt(key156));
      }
      String key53 = PreferenceKeys.getInstance().getKey(53);
      if (isValidValue(paramJSONObject, 53)) {
        localPreferenceStore.putBoolean(key53, paramJSONObject.getBoolean(key53));
      }
      String key54 = PreferenceKeys.getInstance().getKey(54);
      if (isValidValue(paramJSONObject, 54)) {
        localPreferenceStore.putString(key54, String.valueOf(paramJSONObject.getInt(key54)));
      }
      String key294 = PreferenceKeys.getInstance().getKey(294);
      if (isValidValue(paramJSONObject, 294)) {
        localPreferenceStore.putBoolean(key294, paramJSONObject.getBoolean(key294));
      }
      String key258 = PreferenceKeys.getInstance().getKey(258);
      if (isValidValue(paramJSONObject, 258)) {
        localPreferenceStore.putBoolean(key258, paramJSONObject.getBoolean(key258));
      }
      String key242 = PreferenceKeys.getInstance().getKey(242);
      if (isValidValue(paramJSONObject, 242)) {
        localPreferenceStore.putBoolean(key242, paramJSONObject.getBoolean(key242));
      }
      String key288 = PreferenceKeys.getInstance().getKey(288);
      if (isValidValue(paramJSONObject, 288)) {
        localPreferenceStore.putBoolean(key288, paramJSONObject.getBoolean(key288));
      }
      String key83 = PreferenceKeys.getInstance().getKey(83);
      if (isValidValue(paramJSONObject, 83)) {
        localPreferenceStore.putBoolean(key83, paramJSONObject.getBoolean(key83));
      }
      String key106 = PreferenceKeys.getInstance().getKey(106);
      if (isValidValue(paramJSONObject, 106)) {
        localPreferenceStore.putBoolean(key106, paramJSONObject.getBoolean(key106));
      }
      String key108 = PreferenceKeys.getInstance().getKey(108);
      if (isValidValue(paramJSONObject, 108)) {
        localPreferenceStore.putBoolean(key108, paramJSONObject.getBoolean(key108));
      }
      String key87 = PreferenceKeys.getInstance().getKey(87);
      if (isValidValue(paramJSONObject, 87)) {
        localPreferenceStore.putString(key87, String.valueOf(paramJSONObject.getInt(key87)));
      }
      String key121 = PreferenceKeys.getInstance().getKey(121);
      if (isValidValue(paramJSONObject, 121)) {
        localPreferenceStore.putBoolean(key121, paramJSONObject.getBoolean(key121));
      }
      String key125 = PreferenceKeys.getInstance().getKey(125);
      if (isValidValue(paramJSONObject, 125)) {
        localPreferenceStore.putString(key125, String.valueOf(paramJSONObject.getInt(key125)));
      }
      String key91 = PreferenceKeys.getInstance().getKey(91);
      if (isValidValue(paramJSONObject, 91)) {
        localPreferenceStore.putBoolean(key91, paramJSONObject.getBoolean(key91));
      }
      String key157 = PreferenceKeys.getInstance().getKey(157);
      if (isValidValue(paramJSONObject, 157)) {
        localPreferenceStore.putInt(key157, paramJSONObject.getInt(key157));
      }
      String key158 = PreferenceKeys.getInstance().getKey(158);
      if (isValidValue(paramJSONObject, 158)) {
        localPreferenceStore.putInt(key158, paramJSONObject.getInt(key158));
      }
      String key182 = PreferenceKeys.getInstance().getKey(182);
      if (isValidValue(paramJSONObject, 182)) {
        localPreferenceStore.putBoolean(key182, paramJSONObject.getBoolean(key182));
      }
      String key159 = PreferenceKeys.getInstance().getKey(159);
      if (isValidValue(paramJSONObject, 159)) {
        // Phrase group states from a backup can only close groups; see applyPhraseStates.
        applyPhraseStates(paramJSONObject.getString(key159));
      }
      String key57 = PreferenceKeys.getInstance().getKey(57);
      if (isValidValue(paramJSONObject, 57)) {
        localPreferenceStore.putBoolean(key57, paramJSONObject.getBoolean(key57));
      }
      String key59 = PreferenceKeys.getInstance().getKey(59);
      if (isValidValue(paramJSONObject, 59)) {
        localPreferenceStore.putBoolean(key59, paramJSONObject.getBoolean(key59));
      }
      String key60 = PreferenceKeys.getInstance().getKey(60);
      if (isValidValue(paramJSONObject, 60)) {
        localPreferenceStore.putBoolean(key60, paramJSONObject.getBoolean(key60));
      }
      String key264 = PreferenceKeys.getInstance().getKey(264);
      if (isValidValue(paramJSONObject, 264)) {
        localPreferenceStore.putBoolean(key264, paramJSONObject.getBoolean(key264));
      }
      String key267 = PreferenceKeys.getInstance().getKey(267);
      if (isValidValue(paramJSONObject, 267)) {
        localPreferenceStore.putBoolean(key267, paramJSONObject.getBoolean(key267));
      }
      String key109 = PreferenceKeys.getInstance().getKey(109);
      if (isValidValue(paramJSONObject, 109)) {
        localPreferenceStore.putBoolean(key109, paramJSONObject.getBoolean(key109));
      }
      String key97 = PreferenceKeys.getInstance().getKey(97);
      if (isValidValue(paramJSONObject, 97)) {
        localPreferenceStore.putInt(key97, paramJSONObject.getInt(key97));
      }
      String key126 = PreferenceKeys.getInstance().getKey(126);
      if (isValidValue(paramJSONObject, 126)) {
        localPreferenceStore.putBoolean(key126, paramJSONObject.getBoolean(key126));
      }
      String key127 = PreferenceKeys.getInstance().getKey(127);
      if (isValidValue(paramJSONObject, 127)) {
        localPreferenceStore.putBoolean(key127, paramJSONObject.getBoolean(key127));
      }
      String key128 = PreferenceKeys.getInstance().getKey(128);
      if (isValidValue(paramJSONObject, 128)) {
        localPreferenceStore.putString(key128, paramJSONObject.getString(key128));
      }
      String key129 = PreferenceKeys.getInstance().getKey(129);
      if (isValidValue(paramJSONObject, 129)) {
        localPreferenceStore.putBoolean(key129, paramJSONObject.getBoolean(key129));
      }
      String key201 = PreferenceKeys.getInstance().getKey(201);
      if (isValidValue(paramJSONObject, 201)) {
        localPreferenceStore.putBoolean(key201, paramJSONObject.getBoolean(key201));
      }
      String key307 = PreferenceKeys.getInstance().getKey(307);
      if (isValidValue(paramJSONObject, 307)) {
        localPreferenceStore.putBoolean(key307, paramJSONObject.getBoolean(key307));
      }
      String key306 = PreferenceKeys.getInstance().getKey(306);
      if (isValidValue(paramJSONObject, 306)) {
        localPreferenceStore.putBoolean(key306, paramJSONObject.getBoolean(key306));
      }
      String key202 = PreferenceKeys.getInstance().getKey(202);
      if (isValidValue(paramJSONObject, 202)) {
        localPreferenceStore.putInt(key202, paramJSONObject.getInt(key202));
      }
      String key304 = PreferenceKeys.getInstance().getKey(304);
      if (isValidValue(paramJSONObject, 304)) {
        localPreferenceStore.putInt(key304, paramJSONObject.getInt(key304));
      }
      String key305 = PreferenceKeys.getInstance().getKey(305);
      if (isValidValue(paramJSONObject, 305)) {
        localPreferenceStore.putInt(key305, paramJSONObject.getInt(key305));
      }
      String key203 = PreferenceKeys.getInstance().getKey(203);
      if (isValidValue(paramJSONObject, 203)) {
        localPreferenceStore.putBoolean(key203, paramJSONObject.getBoolean(key203));
      }
      String key209 = PreferenceKeys.getInstance().getKey(209);
      if (isValidValue(paramJSONObject, 209)) {
        localPreferenceStore.putBoolean(key209, paramJSONObject.getBoolean(key209));
      }
      String key223 = PreferenceKeys.getInstance().getKey(223);
      if (isValidValue(paramJSONObject, 223)) {
        localPreferenceStore.putBoolean(key223, paramJSONObject.getBoolean(key223));
      }
      String key192 = PreferenceKeys.getInstance().getKey(192);
      if (isValidValue(paramJSONObject, 192)) {
        localPreferenceStore.putBoolean(key192, paramJSONObject.getBoolean(key192));
      }
      // apply() runs once after all puts, so a failure partway through skips it.
      localPreferenceStore.apply();
      InputCoreManager.settingsRestored = true;
      // The clip store is refreshed only after the preferences are committed.
      ClipStore.getInstance(paramContext).refresh();
      return true;
    }
    catch (JSONException localJSONException)
    {
      return false;
    }
  }
  
  /**
   * Loads the inherited stored state and formats its ctime, in seconds, with formatDate. Returns
   * null when no state is loaded or ctime is missing or not positive; optInt gives 0 for a missing
   * key.
   */
  public final String getBackupDate()
  {
    String date = null;
    loadStoredState();
    if (this.storedState != null)
    {
      int ctime = this.storedState.optInt("ctime");
      if (ctime > 0) {
        date = formatDate(ctime);
      }
    }
    return date;
  }
  
  /**
   * Checks that a key index is in range, names a non-empty key present in the JSON and, for some
   * indices, that the value lies in an allowed set. Other indices pass on presence alone, so a
   * type mismatch surfaces later as a JSONException in applySettings. Example: key 43 holding 2
   * passes, 3 fails, and 12 fails for having two characters.
   */
  public final boolean isValidValue(JSONObject paramJSONObject, int paramInt)
  {
    if ((paramInt < 0) || (paramInt >= PreferenceKeys.getInstance().length())) {
      return false;
    }
    if (paramJSONObject == null) {
      return false;
    }
    String key = PreferenceKeys.getInstance().getKey(paramInt);
    if (TextUtils.isEmpty(key)) {
      return false;
    }
    if (!paramJSONObject.has(key)) {
      return false;
    }
    try
    {
      switch (paramInt)
      {
      default: 
        return true;
      case 12: 
      case 43: 
      case 45: 
      case 46: 
      case 54: 
      case 58: 
      case 64: 
      case 181: 
        // getString returns the text form of a numeric value, so a stored 2 is checked as "2".
        return isDigitBelow(paramJSONObject.getString(key), 3);
      case 44: 
      case 316: 
        return isDigitBelow(paramJSONObject.getString(key), 2);
      case 48: 
        return isArrayIndexValid(R.array.CLRINDEX, paramJSONObject.getInt(key));
      case 125: 
        return isArrayIndexValid(R.array.CPIDXVALUE, paramJSONObject.getInt(key));
      case 152: 
        String value = paramJSONObject.getString(key);
        if ((TextUtils.isEmpty(value)) || (value.length() != 1)) {
          return false;
        }
        // A single character cannot be a negative number; a "-" or a letter throws, and the catch
        // turns that into false.
        return Integer.parseInt(value) < 5;
      }
    }
    catch (Exception localException)
    {
      return false;
    }
  }
  
  /**
   * True for a one-character string holding a digit in 0..limit-1. A non-digit character throws
   * NumberFormatException, which isValidValue catches.
   */
  private final boolean isDigitBelow(String text, int limit)
  {
    if (text != null && text.length() == 1)
    {
      int value = Integer.parseInt(text);
      if (value >= 0 && value < limit) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True when index falls inside the string-array resource arrayId. It needs
   * InputCoreManager.imeService; without it, keys 48 and 125 are never accepted and so are not
   * restored.
   */
  private final boolean isArrayIndexValid(int arrayId, int index)
  {
    if (InputCoreManager.imeService != null)
    {
      String[] arrayOfString = InputCoreManager.imeService.getResources().getStringArray(arrayId);
      if (arrayOfString != null && index >= 0 && index < arrayOfString.length) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Restores from the cached backup files and requires both the inherited storedState, after
   * loadStoredState, and pendingState. The phrase file is imported first, and a failed import
   * stops before any preference is touched. Once that step passes, the result is true whatever
   * applySettings returns; any exception gives false.
   */
  public final boolean restoreBackup(Context paramContext)
  {
    loadStoredState();
    if (this.storedState != null && this.pendingState != null)
    {
      try
      {
        if (!importPhraseFile(PathManager.getInstance().getPrivateCachePath("PUB_PHRASE.RES"))) {
          return false;
        }
        JSONObject prefsJson = readJsonFile("android.conf");
        JSONObject pubJson = readJsonFile("pub.conf");
        // Without a cached android.conf, the current preferences are snapshotted, so the pub.conf
        // values merge onto them and everything else is written back unchanged.
        if (prefsJson == null)
        {
          prefsJson = new JSONObject();
          fillPrefs(InputCoreManager.imeService, prefsJson);
        }
        // mergeFromPub reads key 151's third character from prefsJson, so prefsJson must be filled
        // before this call.
        mergeFromPub(prefsJson, pubJson);
        applySettings(prefsJson, paramContext);
        return true;
      }
      catch (Exception localException)
      {
        return false;
      }
    }
    return false;
  }
  
  /**
   * Reverse of copyPubValues: copies each PUB_* value back under its paired preference key. Key
   * 156 is set to 2 only when the pub value is false; true keeps the existing prefs value, because
   * copyPubValues folded every non-2 value into true. A missing or mistyped pub key skips just
   * that pair, unlike copyPubValues, which stops.
   */
  private final void mergeFromPub(JSONObject prefsJson, JSONObject pubJson)
  {
    if (pubJson == null) {
      return;
    }
    int length = pubKeys.length;
    if (length != prefKeys.length) {
      return;
    }
    for (int i = 0; i < length; i++)
    {
      String pubKey = pubKeys[i];
      try
      {
        Object value = pubJson.get(pubKey);
        String prefKey = prefKeys[i];
        if (prefKey.equals(PreferenceKeys.getInstance().getKey(156))) {
          if (!pubJson.getBoolean(pubKey)) {
            prefsJson.put(prefKey, 2);
          }
        } else if (prefKey.equals(PreferenceKeys.getInstance().getKey(151))) {
          String str = value.toString();
          if (str != null && str.length() == 2) {
            String current = prefsJson.getString(prefKey);
            if (current != null && current.length() == 3) {
              // Example: pub "10" with current "011" gives "10" + "1" = "101".
              prefsJson.put(prefKey, str + current.charAt(2));
            }
          }
        } else {
          prefsJson.put(prefKey, value);
        }
      }
      catch (JSONException localJSONException) {}
    }
  }
  
  /**
   * Imports a phrase file into the input core under its monitor. A missing file counts as success;
   * an existing file fails when PlPhraseImport returns zero or less.
   */
  private final boolean importPhraseFile(String path)
  {
    boolean exists = new File(path).exists();
    boolean result = true;
    if (exists)
    {
      synchronized (InputCoreManager.inputCore)
      {
        if (InputCoreManager.inputCore.PlPhraseImport(path, true) <= 0) {
          result = false;
        }
        return result;
      }
    }
    return true;
  }
  
  /**
   * Reads every phrase group from the input core into PhraseGPInfo objects, setting index to each
   * group's position. The count is read before the lock is taken and the per-group reads run under
   * it. Returns null, not an empty list, when there are no groups.
   */
  private static final ArrayList<PhraseGPInfo> loadPhraseGroups()
  {
    ArrayList<PhraseGPInfo> localArrayList = new ArrayList<>();
    int count = InputCoreManager.inputCore.getPhraseGroupCount();
    if (count > 0)
    {
      synchronized (InputCoreManager.inputCore)
      {
        for (int i = 0; i < count; i++)
        {
          PhraseGPInfo info = new PhraseGPInfo();
          InputCoreManager.inputCore.PlPhraseGPGetInfo(info, i);
          info.index = i;
          localArrayList.add(info);
        }
        return localArrayList;
      }
    }
    return null;
  }
  
  /**
   * Applies backed-up open states to the current phrase groups, matched by word. Only closing is
   * done: a group marked false is set closed and the core is notified, while groups marked true or
   * not listed stay as they are. Returns false for an empty string, no groups or invalid JSON, and
   * true otherwise.
   */
  private final boolean applyPhraseStates(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      ArrayList<PhraseGPInfo> localArrayList = loadPhraseGroups();
      if (localArrayList == null) {
        return false;
      }
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        for (PhraseGPInfo info : localArrayList)
        {
          // Skips null entries, words absent from the backup and groups the backup marks open.
          if (info == null || !localJSONObject.has(info.word) || localJSONObject.getBoolean(info.word)) {
            continue;
          }
          info.is_open = false;
          InputCoreManager.inputCore.editPhraseGroupNotify(info, (byte) 1, false);
        }
        return true;
      }
      catch (JSONException localJSONException)
      {
        return false;
      }
    }
    return false;
  }
  
  /**
   * Sets the md5 of an existing entry in the stored state, sets its mtime to 0 and saves the whole
   * state. Does nothing if no state is loaded or the named entry is absent, so it never creates
   * entries.
   */
  public final void setEntryMd5(String name, String md5)
  {
    loadStoredState();
    if (this.storedState == null) {
      return;
    }
    JSONObject localObject = this.storedState;
    JSONObject localJSONObject = localObject.optJSONObject(name);
    if (localJSONObject == null) {
      return;
    }
    try
    {
      localJSONObject.put("md5", md5);
      localJSONObject.put("mtime", 0);
      localObject.put(name, localJSONObject);
      saveStoredState(localObject);
      return;
    }
    catch (JSONException localJSONException) {}
  }
  
  /**
   * Stores the change listener in the inherited field; clear() resets it to null.
   */
  public void setListener(ServerFileInfo.ChangeListener paramChangeListener)
  {
    this.listener = paramChangeListener;
  }
  
  /**
   * Saves a new stored state built from server metadata JSON: ctime and, when a "pub" object
   * exists, the PUB_PHRASE.RES mtime and md5. A missing ctime, or a "pub" object without a
   * complete PUB_PHRASE.RES entry, throws JSONException and nothing is saved. Null input is
   * ignored.
   */
  public final void syncMetadata(String json)
  {
    if (json == null) {
      return;
    }
    try
    {
      JSONObject metadata = new JSONObject(json);
      // The saved object holds only what is built here, not entries from the earlier state.
      JSONObject state = new JSONObject();
      state.put("ctime", metadata.getInt("ctime"));
      JSONObject localPub = metadata.optJSONObject("pub");
      if (localPub != null)
      {
        JSONObject localPhrase = localPub.getJSONObject("PUB_PHRASE.RES");
        JSONObject phraseEntry = new JSONObject();
        phraseEntry.put("mtime", localPhrase.getInt("mtime"));
        phraseEntry.put("md5", localPhrase.getString("md5"));
        state.put("PUB_PHRASE.RES", phraseEntry);
      }
      saveStoredState(state);
    }
    catch (JSONException localJSONException) {}
  }
  
  /**
   * Re-exports the phrase file and records its MD5, from EmojiInitializer.md5, on the
   * PUB_PHRASE.RES entry through setEntryMd5, which also zeroes its mtime. Does nothing when the
   * export returns null or the entry is absent.
   */
  public final void updatePhraseChecksum()
  {
    byte[] arrayOfByte = exportPhraseFile();
    if (arrayOfByte != null)
    {
      char[] arrayOfChar = EmojiInitializer.md5(arrayOfByte);
      setEntryMd5("PUB_PHRASE.RES", new String(arrayOfChar));
    }
  }
}
