/*
 * Acts as the entry point for voice-rule lookups and for loading and resetting the "wl_voice_pid"
 * data set. load asks the registry to load it at most once until resetWithVersion clears the
 * static flag and sends the new version, which VoiceSceneWhitelist.onParamsUpdated receives as its
 * parameter map. queryRule packs the editor type, input type and hint text into a map, invokes the
 * registry and unwraps the rule stored under "result", falling back to DictCleaner's default rule.
 * parseRules turns a JSON array string into WhitelistRule objects sorted by ctrId.
 */
package com.baidu;

import com.baidu.input.common.whitelist.rule.WLRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that routes voice rule queries through DataRegistryFacade under "wl_voice_pid" and
 * parses rule arrays.
 */
public class WhitelistRuleStore {

    private static volatile WhitelistRuleStore instance;
    /**
     * Static and shared by every caller; it is set true before the registry load starts, and only
     * resetWithVersion sets it back to false.
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);

    private WhitelistRuleStore() {
    }

    public static WhitelistRuleStore getInstance() {
        if (instance == null) {
            synchronized (WhitelistRuleStore.class) {
                if (instance == null) {
                    instance = new WhitelistRuleStore();
                }
            }
        }
        return instance;
    }

    public static boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Only the first call after a reset passes its callback to the registry; later calls skip
     * loading and report true at once to a non-null callback.
     */
    public void load(ResultCallback<Boolean> callback) {
        if (!loaded.get()) {
            loaded.set(true);
            DataRegistryFacade.loadWithCallback("wl_voice_pid", true, callback);
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Clearing the flag first lets the next load call reload the data set after the new version is
     * sent.
     */
    public void resetWithVersion(long version) {
        loaded.set(false);
        final Map<String, Long> singletonMap = new HashMap<>();
        singletonMap.put("wl_param_version", version);
        DataRegistryFacade.send("wl_voice_pid", singletonMap);
    }

    /**
     * The two integers are sent as strings, and the VoiceSceneWhitelist matcher parses them back;
     * a null result or result map gives DictCleaner's default rule.
     */
    public WhitelistRule queryRule(int editorInfoType, int inputType, CharSequence text) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("editor_info_type", String.valueOf(editorInfoType));
        hashMap.put("input_type", String.valueOf(inputType));
        hashMap.put("hint_text", text);
        WLRule.RuleResult ruleResult = (WLRule.RuleResult) DataRegistryFacade.invoke("wl_voice_pid", hashMap);
        if(ruleResult != null && ruleResult.getResultMap()!=null) {
            return (WhitelistRule) ruleResult.getResultMap().get("result");
        }
        return DictCleaner.getInstance().getDefaultRule();
    }

    /**
     * Throws if the content is not a JSON array; non-object elements are skipped, and missing
     * fields become 0 or an empty string. Collections.sort is stable, so ctrIds 7, 3, 7 end as 3,
     * 7, 7 with the two 7s kept in file order.
     */
    public List<WhitelistRule> parseRules(String content) throws Exception {
        JSONArray jsonArray = new JSONArray(content);
        List<WhitelistRule> result = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject ruleJson = jsonArray.optJSONObject(i);
            if(ruleJson!=null) {
                WhitelistRule rule = new WhitelistRule();
                rule.ctrId = ruleJson.optInt("ctrid");
                rule.replyText = ruleJson.optString("r_text");
                rule.pid = ruleJson.optInt("api");
                rule.key = ruleJson.optString("nluKey");
                result.add(rule);
            }
        }
        Collections.sort(result, new Comparator<WhitelistRule>() {
            @Override
            public int compare(WhitelistRule o1, WhitelistRule o2) {
                if(o1.ctrId < o2.ctrId) {
                    return -1;
                } else if(o1.ctrId == o2.ctrId) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return result;
    }


    /**
     * Holds ctrId, replyText, pid and key; the predefined constants set only pid and key, so their
     * ctrId is 0 and replyText is null (nluRule has pid 597).
     */
    public static class WhitelistRule {
        private int ctrId;
        private String replyText;
        private int pid;
        private String key;
        private static final WhitelistRule cantoneseRule = new WhitelistRule(593, "com.baidu.input_cantonese");
        public static final WhitelistRule nluRule = new WhitelistRule(597, "com.baidu.input_nlu");
        private static final WhitelistRule englishRule = new WhitelistRule(591, "com.baidu.input_en");
        public static final WhitelistRule japaneseRule = new WhitelistRule(601, "com.baidu.input.japanese");
        public static final WhitelistRule longVoiceRule = new WhitelistRule(605, "com.baidu.input.long");

        /**
         * Used only by parseRules, which fills the fields directly.
         */
        private WhitelistRule() {
        }

        public WhitelistRule(int pid, String key) {
            this.pid = pid;
            this.key = key;
        }

        public int getPid() {
            return pid;
        }

        public String getKey() {
            return key;
        }

        public int getCtrId() {
            return ctrId;
        }

        public String getReplyText() {
            return replyText;
        }
    }
}
