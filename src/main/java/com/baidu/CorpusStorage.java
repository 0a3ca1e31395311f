/*
 * Reads and writes the game keyboard's JSON files: per-game suggestion word lists, a
 * Base64-wrapped list of replacement rules, the added-game list and the whitelist. Each public
 * parse method passes the text from readFileText to a Gson step. readFileText gives null for an
 * empty path, a missing file or a failed read, and the Gson step gives null instead of throwing on
 * bad JSON. Save methods serialize with Gson and hand the text to writeText. Folder paths come
 * from PathManager.getPrivateExternalFilesPath with a fixed subfolder name, and buildCorpusPath
 * appends a file name to one of them.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.util.Base64Encoder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CorpusStorage {

    /** 读取联想词文件并解析为对象。 */
    public static GameCorpusBean parseCorpus(String path) {
        // A missing file gives null text, and Gson returns null for null input, so callers get
        // null rather than an exception.
        return parseCorpusJson(readFileText(path));
    }

    /** 读取敏感词文件并解析为替换规则列表。 */
    public static List<ReplaceWordList> parseHarmonyCorpus(String path) {
        return parseHarmonyJson(readFileText(path));
    }

    /** 读取已接入游戏列表文件。 */
    public static List<String> parseAddedGames(String path) {
        return parseAddedGamesJson(readFileText(path));
    }

    private static GameCorpusBean parseCorpusJson(String json) {
        GameCorpusBean corpus = null;
        try {
            // Only JSON syntax failures are caught. They are logged under event 3073 with
            // InputCoreManager.cachedValueH appended, and the result stays null.
            corpus = new Gson().fromJson(json, GameCorpusBean.class);
        } catch (JsonSyntaxException e) {
            EventTraceLog.log(3073, "gameKeyboard: parserCorpusInfo " + e.getMessage() + " | " + InputCoreManager.cachedValueH);
        }
        return corpus;
    }

    private static List<String> parseAddedGamesJson(String json) {
        List<String> value = null;
        try {
            // The TypeToken gives Gson the generic List<String> type, so each element is read as a
            // string.
            value = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        } catch (JsonSyntaxException e) {
            EventTraceLog.log(3073, "gameKeyboard: parserAddedGameList " + e.getMessage() + " | " + InputCoreManager.cachedValueH);
        }
        return value;
    }

    private static List<ReplaceWordList> parseHarmonyJson(String json) {
        List<ReplaceWordList> value = null;
        try {
            // The file holds Base64 text, which is decoded as UTF-8 into the JSON array that Gson
            // then reads.
            String text = Base64Encoder.B64Decode(json, "UTF-8");
            value = new Gson().fromJson(text, new TypeToken<List<ReplaceWordList>>() {}.getType());
        } catch (JsonSyntaxException e2) {
            EventTraceLog.log(3073, "gameKeyboard: parserSensitiveInfo " + e2.getMessage() + " | " + InputCoreManager.cachedValueH);
        }
        return value;
    }

    /** 序列化已接入游戏列表。 */
    public static String toJson(List<String> gameList) {
        try {
            // Any serialization error yields null. addPersistedGame stores this string in prefs.
            return new Gson().toJson(gameList, new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** 解析已接入游戏列表。 */
    public static List<String> parseAddedGamePrefs(String json) {
        // A prefs slot with nothing stored yields null, and addPersistedGame then starts a new
        // list.
        if (json == null) {
            return null;
        }
        try {
            return (List<String>) new Gson().fromJson(new String(json), new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** 解析游戏白名单清单。 */
    public static List<GameCorpusBean> parseWhitelistBytes(byte[] whitelistBytes) {
        try {
            // Bytes are decoded with the platform default charset. Any failure, including null
            // input, gives null.
            return (List<GameCorpusBean>) new Gson().fromJson(new String(whitelistBytes), new TypeToken<List<GameCorpusBean>>() {}
                    .getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** 保存单个游戏联想词文件。 */
    public static boolean saveCorpusFile(GameCorpusBean bean, String corpusPath) {
        Gson parserInfo = new Gson();
        // The bean is serialized whole and replaces any existing file content.
        String jsonContext = parserInfo.toJson(bean);
        return writeText(corpusPath, jsonContext);
    }

    /** 保存已接入游戏列表文件。 */
    public static boolean saveAddedGames(List<String> addedGames, String addedPath) {
        Gson parserInfo = new Gson();
        String jsonContext = parserInfo.toJson(addedGames);
        return writeText(addedPath, jsonContext);
    }

    public static String buildCorpusPath(String name, boolean fileClass){
        // An empty name falls back to the current editor package, and fileClass picks the folder.
        // For example, name "g" with fileClass false gives the history folder path followed by
        // "g".
        String fileName=TextUtils.isEmpty(name)?InputCoreManager.getEditorPackage():name;
        return (fileClass?getCorpusDir():getHistoryDir())+fileName;
    }
    public static String getCorpusDir() {
        return PathManager.getInstance().getPrivateExternalFilesPath("gamecorpus/");
    }

    public static String getHistoryDir() {
        return PathManager.getInstance().getPrivateExternalFilesPath("gamehistory/");
    }

    public static String getAddedGamesDir() {
        return PathManager.getInstance().getPrivateExternalFilesPath("addedgames/");
    }

    private static String readFileText(String filePath) {
        // Returns null for an empty path, for a missing file (after warnMissingFile) or for a read
        // failure.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            warnMissingFile(filePath);
            return null;
        }
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = new FileInputStream(filePath);
            // The buffer is sized by available() and filled by one read call. An exception there
            // resets the result to null.
            buffer = new byte[is.available()];
            is.read(buffer);
        } catch(Exception ex) {
            buffer = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        if (buffer == null) {
            return null;
        } else {
            // Bytes are turned into text with the platform default charset.
            return new String(buffer);
        }
    }

    private static void warnMissingFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Only the part after the last '/' is compared. For example, ".../gamecorpus/abc" gives
        // "abc", which is matched against the keys of the list held by GameCorpusManager.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        List<GameCorpusBean> corpusList = GameCorpusManager.getInstance().getCorpusList();
        // A missing file is logged under event 3074 only when its name is a key in the loaded
        // corpus list, and the break keeps it to one log entry.
        if (!corpusList.isEmpty()) {
            for (GameCorpusBean bean : GameCorpusManager.getInstance().getCorpusList()) {
                if (bean != null && TextUtils.equals(bean.getKey(), fileName)) {
                    EventTraceLog.log(3074, "gameKeyboard: " + filePath + " is not exists ");
                    break;
                }
            }
        }
    }

    public static boolean writeText(String filePath, String fileContext) {
        // Empty or null content is never written and reports false, which leaves any existing file
        // untouched.
        if (TextUtils.isEmpty(fileContext)) {
            return false;
        }
        OutputStream os = null;
        try {
            // FileOutputStream truncates an existing file, and the text is encoded with the
            // platform default charset.
            os = new FileOutputStream(new File(filePath));
            os.write(fileContext.getBytes());
            os.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    // A failure while closing replaces the earlier true with false.
                    return false;
                }
            }
        }
    }
}
