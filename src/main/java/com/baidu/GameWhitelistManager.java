/*
 * Answers whitelist questions for the game keyboard using two loaders that DataRegistryFacade
 * holds under "wl_game_keyboard" and "wl_harmony_corpus". The singleton is created lazily with
 * double-checked locking, and its constructor looks up both loaders once. Membership checks read
 * the value registered in DataRegistry or the corpus loader. send and invokeCheck pass data back
 * through the facade under the same names.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 白名单管理类
 */
public class GameWhitelistManager {
    /**
     * Looked up by name from DataRegistryFacade and null when not registered. initData checks for
     * that before use.
     */
    private GameKeyboardCorpusLoader gameKeyboardStore;
    /**
     * Loader for the replacement-word corpus. It is looked up the same way and may also be null.
     */
    private HarmonyCorpusLoader harmonyCorpusStore;

    private GameWhitelistManager() {
        gameKeyboardStore = (GameKeyboardCorpusLoader) DataRegistryFacade.findService("wl_game_keyboard");
        harmonyCorpusStore = (HarmonyCorpusLoader) DataRegistryFacade.findService("wl_harmony_corpus");
    }

    private static GameWhitelistManager instance;

    public static GameWhitelistManager getInstance() {
        if (instance == null) {
            synchronized (GameWhitelistManager.class) {
                if (instance == null) {
                    instance = new GameWhitelistManager();
                }
            }
        }
        return instance;
    }

    public void initData() {
        // Does nothing unless both loaders were found. Otherwise each loader reports its missing
        // corpus.
        if (gameKeyboardStore == null || harmonyCorpusStore == null) {
            return;
        }
        gameKeyboardStore.reportMissingCorpus();
        harmonyCorpusStore.reportMissingCorpus();
    }

    public boolean saveWhitelistEntry(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Map map = new HashMap<>();
        map.put("wl_name", key);
        // Passes the key under "wl_name" and returns the facade's result. An empty key is rejected
        // with false.
        return DataRegistryFacade.invokeCheck("wl_game_keyboard", map);
    }

    public boolean isWhitelistPrefix(String key) {
        if(DataRegistry.find("wl_game_keyboard") == null){
            return false;
        }
        List list = (List) DataRegistry.find("wl_game_keyboard").getValue();
        // Only the first element's type is checked before every entry is cast to GameCorpusBean.
        if(list == null || list.isEmpty()|| !(list.get(0) instanceof GameCorpusBean)){
            return false;
        }
        if (list!=null){
            for (int i = 0; i < list.size(); i++) {
                // Case-insensitive prefix test: key "Com.X.Game" matches a whitelist key "com.x".
                // Entries with empty keys are skipped.
                if(!TextUtils.isEmpty(((GameCorpusBean)list.get(i)).getKey()) && key.toLowerCase().startsWith(((GameCorpusBean)list.get(i)).getKey().toLowerCase())){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isGameEnabled(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // While the boolean in prefs slot 72 is false, only the fixed comma-separated list here
        // counts, which holds one package name.
        if (!PrefsHolder.prefs.getBoolean(72, false)) {//默认配置
            String[] array = "com.tencent.tmgp.sgame".split(",");
            if(array.length==0){
                return false;
            }
            for (String item : array) {
                if (key.equals(item)) {
                    return true;
                }
            }
            return false;
        }
        if(gameKeyboardStore == null){
            return false;
        }
        // Otherwise the first corpus entry whose key equals the given key, ignoring case, decides
        // through its enabled flag. No match gives false.
        List<GameCorpusBean> corpusList = gameKeyboardStore.getCorpus();
        if (corpusList != null) {
            for (int i = 0; i < corpusList.size(); i++) {
                if (key.equalsIgnoreCase(corpusList.get(i).getKey())) {
                    return corpusList.get(i).isEnabled();
                }
            }
        }
        return false;
    }

    public void clearGameKeyboardCache() {
        DataRegistryFacade.send("wl_game_keyboard", null);
    }

    public void updateHarmonyTimestamp(long timestamp) {
        if (harmonyCorpusStore == null) {
            return;
        }
        long localTimestamp = getHarmonyTimestamp();
        // Only a newer timestamp is stored and followed by a send under "wl_harmony_corpus". Equal
        // or older timestamps are ignored.
        if (timestamp > localTimestamp) {
            harmonyCorpusStore.setTimeStamp(timestamp);
            DataRegistryFacade.send("wl_harmony_corpus", null);
        }
    }

    public long getHarmonyTimestamp() {
        if (harmonyCorpusStore == null) {
            // Reports 0 when the loader was not found.
            return 0;
        }
        return harmonyCorpusStore.getTimeStamp();
    }
}
