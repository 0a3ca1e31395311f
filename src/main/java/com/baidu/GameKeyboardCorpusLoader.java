/*
 * Keeps the game keyboard whitelist corpus in step with the cloud. onUpdate runs the base update
 * and then asks for a remote timestamp. A newer value is held in pendingTimeStamp and triggers a
 * fetch of the corpus bytes. Those bytes are parsed as JSON into GameCorpusBean items, written to
 * filePath and handed to GameCorpusManager, and only then is the pending timestamp committed.
 * initSettings must run first so that filePath and timeStamp are set before any fetch or timestamp
 * comparison.
 */
package com.baidu;

import okhttp3.ResponseBody;
import com.baidu.input.common.whitelist.rule.WLRule;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GameKeyboardCorpusLoader extends CorpusLoader<GameCorpusBean> {

    /**
     * Volatile so that the value written in the timestamp callback is seen when the data callback
     * later reads it to commit.
     */
    private volatile long pendingTimeStamp;

    @Override
    public void initSettings() {
        String parentPath = PathManager.getInstance().getPrivateExternalFilesPath("game/");
        filePath = parentPath + "game_keyboard_whitelist";
        // The stored timestamp is 0 when nothing was saved yet, so any positive remote value
        // counts as newer.
        timeStamp = PrefsHolder.primaryPrefs.getLong(308, 0L);
    }

    @Override
    public void reportMissingCorpus() {
        super.reportMissingCorpus();
        // After the base report, a corpus still null triggers a registry load of the game keyboard
        // whitelist.
        if (corpus == null) {//未下载到本地
            DataRegistryFacade.loadWithCallback("wl_game_keyboard", true, null);
        }
    }

    public void listenTimeStamp() {
        CloudApi.getFlag().request(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    long timeStampNew = Long.parseLong(body.string());
                    // Only a strictly newer value fetches data. Equal or older values, and bodies
                    // that are not a long, are ignored. The timestamp is saved only after the
                    // fetched data is handled, so a failed fetch is retried on a later update.
                    if (timeStampNew > timeStamp) {
                        pendingTimeStamp = timeStampNew;
                        listenCorpusData();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }

    private void listenCorpusData() {
        CloudApi.getShareInfo().request(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    byte[] content = body.bytes();
                    // A null parse result, from empty or invalid JSON, replaces the previous
                    // corpus. The manager calls below are then skipped, but the raw bytes are
                    // still written and the timestamp still advances.
                    corpus = parseCorpus(content);
                    File parent = new File(filePath);
                    if (!parent.getParentFile().exists()) {
                        parent.getParentFile().mkdirs();
                    }
                    GameCorpusManager.getInstance().writeFileAsync(filePath, content);
                    if (corpus != null) {
                        GameCorpusManager.getInstance().setCorpusList(corpus);
                        GameCorpusManager.getInstance().saveAllCorpus(corpus);
                    }
                    PrefsHolder.secondaryPrefs.putBoolean(72, true);
                    setTimeStamp(pendingTimeStamp);
                } catch (Exception e) {
                    // Any exception from reading, parsing or writing ends up here, which skips the
                    // timestamp commit above.
                    ErrorLogger.logError(3073, InputCoreManager.logPrefix + "|" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public List<GameCorpusBean> parseCorpus(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            Gson parser = new Gson();
            Type type = new TypeToken<List<GameCorpusBean>>() {
            }.getType();
            // The bytes are decoded with the platform default charset before Gson reads them as a
            // list.
            return parser.fromJson(new String(content), type);
        } catch (Exception e) {
            ErrorLogger.logError(3073, InputCoreManager.logPrefix + "|" + e.getMessage());
            return null;
        }
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        // Sets the in-memory value and persists it under primary key 308, the same key
        // initSettings reads back.
        this.timeStamp = timeStamp;
        PrefsHolder.primaryPrefs.putLong(308, timeStamp).apply();
    }

    @Override
    public BaseRule buildRule(List<GameCorpusBean> beanList) {
        WLRule rule = new WLRule(new RuleMatcher() {
            @Override
            public boolean match(Map<String, ?> args) {
                // The argument must be a String or absent; any other type makes this cast throw.
                String wlName = (String) args.get("wl_name");//在该名单库里
                return GameWhitelistManager.getInstance().isWhitelistPrefix(wlName);
            }
        });
        return new RuleList(Arrays.asList(rule));
    }

    @Override
    public void onUpdate(Map args) {
        super.onUpdate(args);
        // Base update first, then the remote timestamp check that may start a new download.
        listenTimeStamp();
    }
}
