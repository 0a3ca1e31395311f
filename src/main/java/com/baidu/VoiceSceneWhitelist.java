/*
 * Maps editor package names to ordered rule lists and picks the rule that decides which voice
 * scene applies to the current editor. onRefresh rebuilds the map from a downloaded base64 file
 * once a version has been applied (preference slot 260), otherwise from a list bundled as an
 * asset. As a MapFunction, apply wraps this into a RegistryRule whose matchResult runs
 * matchVoiceScene on a context map with the keys WhitelistRuleStore.queryRule builds.
 * onParamsUpdated starts a download of a newer list and, on success, asks WhitelistRuleStore to
 * load. loadWhitelist and matchVoiceScene both lock this instance, so a lookup waits for a reload
 * in progress.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.text.TextUtils;

import com.baidu.input.common.whitelist.rule.WLRule;
import com.baidu.util.Base64Encoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoiceSceneWhitelist extends SugMatcher implements MapFunction, ConfigListener {

    private final String voicePidWhitelistKey;
    /**
     * Null until the first onRefresh; keys are editor package names, values the rule lists from
     * parseRules, sorted by ctrId.
     */
    private HashMap<String, List<WhitelistRuleStore.WhitelistRule>> whitelistMap;
    private volatile long pendingVersion;
    private volatile long appliedVersion;

    public VoiceSceneWhitelist() {
        voicePidWhitelistKey = PathManager.getInstance().getPrivateFilesPath("voice_pid_whitelist");
        // Zero means no list has been downloaded, so loadWhitelist falls back to the bundled
        // asset.
        appliedVersion = PrefsHolder.prefs.getLong(260, 0L);
    }

    @Override
    public Object getData() {
        // Can be null if no refresh has run yet.
        return getWhitelistMap();
    }

    @Override
    public Object apply(Object data) throws Exception {
        return createRuleMatcher((Map) data);
    }

    /**
     * The map is cleared and refilled in place under the lock rather than replaced.
     */
    private synchronized void loadWhitelist() {
        if(whitelistMap == null) {
            whitelistMap = new HashMap<>();
        } else {
            whitelistMap.clear();
        }
        if(appliedVersion != 0L) {
            // a downloaded, base64 encoded list is present
            byte[] data = BaseFileUtils.readFileBytes(voicePidWhitelistKey);
            parseBase64Whitelist(data);
        } else {
            // fall back to the list bundled with the app
            byte[] data = AssetReader.readAsset(InputCoreManager.getApplication(), "voice_scene_white_list");
            parseWhitelist(data);
        }
    }

    /**
     * The file's "data" field is base64 text of a JSON object mapping package names to rule-array
     * strings. A package whose rules parse to null is skipped; an exception ends the loop but
     * keeps the packages already added.
     */
    private void parseBase64Whitelist(byte[] bytes) {
        try {
            String result = new JSONObject(new String(bytes)).optString("data");
            String jsonText = Base64Encoder.B64Decode(result, "UTF-8");
            if (jsonText != null) {
                JSONObject base64Data = new JSONObject(jsonText);
                Iterator<String> keys = base64Data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = base64Data.optString(key);
                    List<WhitelistRuleStore.WhitelistRule> whitelistRules = WhitelistRuleStore.getInstance().parseRules(value);
                    if(whitelistRules!=null) {
                        whitelistMap.put(key, whitelistRules);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same shape as the downloaded file, except that "data" holds the JSON object text directly
     * with no base64 layer.
     */
    private void parseWhitelist(byte[] bytes) {
        try {
            String result = new JSONObject(new String(bytes)).optString("data");
            if (result != null) {
                JSONObject data = new JSONObject(result);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = data.optString(key);
                    List<WhitelistRuleStore.WhitelistRule> whitelistRules = WhitelistRuleStore.getInstance().parseRules(value);
                    if(whitelistRules!=null) {
                        whitelistMap.put(key, whitelistRules);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The order of checks decides the result: with DictCleaner disabled, its default rule; for a
     * listed package whose rules match, that rule, except that a pid from 0 to 99 becomes nluRule
     * (pid 42 gives nluRule, pid 605 gives the rule itself); otherwise longVoiceRule if ASR is
     * enabled, else the default rule.
     */
    private synchronized WhitelistRuleStore.WhitelistRule matchVoiceScene(int editorType, int inputType,
                                                                          CharSequence hintText) {
        if (!DictCleaner.getInstance().isEnabled()) {
            return DictCleaner.getInstance().getDefaultRule();
        } else {
            String editorPackage = InputCoreManager.getEditorPackage();
            if(editorPackage != null && whitelistMap!=null && whitelistMap.containsKey(editorPackage)) {
                final List<WhitelistRuleStore.WhitelistRule> list = whitelistMap.get(editorPackage);
                WhitelistRuleStore.WhitelistRule matchedRule = findMatchingRule(list, inputType, editorType, hintText);
                if(matchedRule!=null) {
                    if(matchedRule.getPid()>=0 && matchedRule.getPid() < 100) {
                        return WhitelistRuleStore.WhitelistRule.nluRule;
                    }
                    return matchedRule;
                }
            }
            if (!DictCleaner.getInstance().isEnabled() || !AsrConfig.isAsrEnabled()) {
                return DictCleaner.getInstance().getDefaultRule();
            } else {
                return WhitelistRuleStore.WhitelistRule.longVoiceRule;
            }
        }
    }

    private WhitelistRuleStore.WhitelistRule findMatchingRule(List<WhitelistRuleStore.WhitelistRule> list,
                                                            int inputType,
                                                            int editorType,
                                                            CharSequence hintText) {
        // Keeps bits 4 to 11 of the input type and the low byte of the editor type: inputType 0x21
        // gives 0x20, editorType 0x1F3 gives 0xF3.
        final int type = inputType & (255<<4);
        final int editorInfo = editorType & 255;
        for (WhitelistRuleStore.WhitelistRule rule : list) {
            int ctrId = rule.getCtrId();
            String replyText = rule.getReplyText();
            String[] splitWords = null;
            // An empty reply text leaves splitWords null; otherwise it is split on single spaces.
            if(!TextUtils.isEmpty(replyText)) {
                splitWords = rule.getReplyText().split(" ");
            }
            // A rule is chosen when matchType returns its own ctrId; because the list is sorted
            // ascending, the first match has the smallest ctrId.
            if (ctrId == matchType(ctrId, editorInfo, type, hintText, splitWords)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Same download flow as the blacklist: it runs only when the announced version exceeds the
     * applied one, and a failed download changes nothing.
     */
    private void updateVersion(long version) {
        this.pendingVersion = version;
        if(appliedVersion < pendingVersion) {
            CloudApi.getHotList().observeOn(ThreadPools.getPoolExecutor())
                    .flatMap(new MapFunction() {
                        @Override
                        public Object apply(Object data) throws Exception {
                            return download((ResponseBody) data);
                        }
                        public TaskChain<Boolean> download(ResponseBody responseBody) {
                            return StreamDownloader.downloadAsync(responseBody, voicePidWhitelistKey);
                        }
                    })
                    .subscribe(new Callback() {
                @Override
                public void onFailure(int errorCode, String msg) {

                }

                @Override
                public void onSuccess(Object data) {
                    handleResult((Boolean) data);
                }

                public void handleResult(Boolean data) {
                    if(data) {
                        appliedVersion = pendingVersion;
                        PrefsHolder.prefs.putLongAt(260, appliedVersion).apply();
                        // Only records the version and asks the store to load; the map here is
                        // rebuilt only when onRefresh runs.
                        WhitelistRuleStore.getInstance().load(null);
                    }
                }
            });
        }
    }

    /**
     * The map argument is not used; the returned rule never reports a match through matches and
     * only produces a result.
     */
    public RegistryRule createRuleMatcher(Map map) {
        return new RegistryRule() {
            @Override
            public boolean matches(Object data) {
                return isMatched((Map) data);
            }

            @Override
            public Object matchResult(Object data) {
                return buildResult((Map) data);
            }

            public WLRule.RuleResult buildResult(Map<String, ?> contextMap) {
                // Both values arrive as decimal strings, which queryRule creates with
                // String.valueOf; a missing or non-numeric value throws from parseInt.
                int editorType = Integer.parseInt((String)contextMap.get("editor_info_type"));
                int inputType = Integer.parseInt((String)contextMap.get("input_type"));
                Object hintText = contextMap.get("hint_text");
                final WhitelistRuleStore.WhitelistRule rule;
                // A null hint falls to the second branch and reaches matchVoiceScene as a null
                // String.
                if(hintText instanceof CharSequence) {
                    CharSequence cs = (CharSequence) hintText;
                    rule = matchVoiceScene(editorType, inputType, cs);
                } else {
                    String str = (String) hintText;
                    rule = matchVoiceScene(editorType, inputType, str);
                }
                final Map<String, Object> hashmap = new HashMap<>();
                // The chosen rule travels under the "result" key, which queryRule reads back.
                hashmap.put("result", rule);
                return new WLRule.RuleResult(WLRule.Optional.RESULT, hashmap);
            }

            public boolean isMatched(Map<String, ?> contextMap) {
                return false;
            }
        };
    }

    @Override
    public void onRefresh(boolean force) {
        loadWhitelist();
    }

    @Override
    public void onParamsUpdated(Map params) {
        // Null params give version 0, which starts no download unless appliedVersion is negative.
        long version = params != null ? ((Long) params.get("wl_param_version")).longValue() : 0L;
        updateVersion(version);
    }

    public HashMap<String, List<WhitelistRuleStore.WhitelistRule>> getWhitelistMap() {
        return whitelistMap;
    }
}
