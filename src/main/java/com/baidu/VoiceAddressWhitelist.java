/*
 * Holds cloud-delivered rules that decide whether the reported editor (whitelist name, editor info
 * type, input type) counts as an address field, and serves as the registry service for
 * "wl_voice_address". onParamsUpdated passes a version to updateVersion; when it exceeds the one
 * stored under key 261, the config is fetched, written as text to a private file, the version is
 * stored and the registry is asked to load the service. onRefresh reloads that file,
 * Base64-decodes it and parses it with Gson into a map from name to rule list. createMatcher,
 * reached through apply, returns a rule whose matches call records its outcome in matched, which
 * isMatched returns later.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.common.whitelist.rule.WLRule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceAddressWhitelist extends SugMatcher implements MapFunction, ConfigListener {
    private final String filePath;

    /**
     * Keyed by whitelist name; parseRules replaces the map object instead of filling the cleared
     * one.
     */
    private Map<String, List<AddressRule>> whitelistRules;
    /**
     * Outcome of the latest matches call; volatile so isMatched can read it on another thread
     * without the lock.
     */
    private volatile boolean matched;
    private volatile long appliedVersion;
    private volatile long pendingVersion;

    public VoiceAddressWhitelist() {
        filePath = PathManager.getInstance().getPrivateFilesPath("voice_address_whitelist");
        // 用来判断云控是否需要更新，0 为初始值
        appliedVersion = PrefsHolder.cloudSettings.getLong(261, 0L);
    }

    @Override
    public Object getData() {
        // May be null before the first load, or after an empty decoded file.
        return getRules();
    }

    @Override
    public Object apply(Object response) throws Exception {
        return createMatcher((Map) response);
    }

    /**
     * 加载缓存中的json数据
     */
    private synchronized void loadRules() {
        // Cleared first, so a missing file or a failed parse leaves an empty map.
        if (whitelistRules == null) {
            whitelistRules = new HashMap<>();
        }
        whitelistRules.clear();

        byte[] data = BaseFileUtils.readBytes(filePath);
        parseRules(data);
    }

    /**
     * 解析缓存中的json数据
     */
    private void parseRules(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            String src = new String(data);
            // The file holds the Base64 text that writeRules wrote with println.
            String content = Base64Encoder.B64Decode(src, "UTF-8");
            if (content != null) {
                Gson parser = new Gson();
                Type type = new TypeToken<Map<String, List<AddressRule>>>() {}.getType();
                // Gson returns null for an empty string, which leaves the map null; any decode or
                // JSON exception is swallowed and keeps the cleared map.
                whitelistRules = (Map) parser.fromJson(content, type);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 命中规则，内部使用会使用锁，会阻塞调用线程
     */
    private synchronized boolean matches(String wlName, int editorInfoType, int inputType) {
        // Reset first so an unknown name or an absent map reports false.
        matched = false;

        if (wlName != null && whitelistRules != null) {
            if (whitelistRules.containsKey(wlName)) {
                // The reported input type is passed as matchRule's inputFlags and the editor info
                // type as its inputType.
                return matched = (matchRule(whitelistRules.get(wlName),
                        inputType, editorInfoType, null) != null);
            }
        }
        return matched;
    }

    /**
     * 是否命中白名单
     */
    public boolean isMatched() {
        return matched;
    }

    /**
     * 白名单匹配逻辑
     */
    private AddressRule matchRule(List<AddressRule> rules, int inputFlags, int inputType, CharSequence sequence) {
        // Example: inputFlags 0x21 gives varType 0x20 and low nibble 0x1; inputType 0x1234 gives
        // maskedType 0x34.
        int varType = (inputFlags & 0xff0);
        int maskedType = (inputType & 0xff);
        // An excluded combination returns null before any rule is tried.
        if (isExcludedKey(varType, inputFlags & 0xf)) {
            return null;
        }
        // The first rule in list order whose matchType result equals its own match type wins.
        for (AddressRule item : rules) {
            int t = item.getMatchType();

            // An empty keyword passes no word array; otherwise the keyword goes in as a
            // one-element array, with the sequence always null from matches.
            if (TextUtils.isEmpty(item.getKeyword())) {
                if (matchType(t, maskedType, varType, sequence, null) == t) {
                    return item;
                }
            } else {
                String[] words = {item.getKeyword()};
                if (matchType(t, maskedType, varType, sequence, words) == t) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 清除缓存的白名单规则
     */
    private void clearRules() {
        // 记录当前的白名单版本，0为初始值
        appliedVersion = 0L;
        // Storing 0 means the next onParamsUpdated with any positive version fetches again.
        PrefsHolder.cloudSettings.putLongAt(261, 0L).apply();
        // 删除缓存文件
        BaseFileUtils.delete(new File(filePath));
        // 重置白名单规则
        if (whitelistRules != null) {
            // Cleared in place, so a caller holding the map from getRules also sees it empty.
            whitelistRules.clear();
        }
    }

    /**
     * 更新白名单版本号，version 大于上次记录的数值就会更新云控数据
     */
    private void updateVersion(long version) {
        pendingVersion = version;

        // Same rule as the long-voice list: only a version above the applied one triggers a fetch.
        if (appliedVersion < pendingVersion) {
            CloudApi.getConfigList().observeOn(ThreadPools.getPoolExecutor())
                    .subscribe(new Callback() {
                        @Override
                        public void onSuccess(Object result) {
                            writeRules((ResponseBean) result);
                        }

                        // 保存云控数据到缓存中
                        public void writeRules(ResponseBean<String> response) {
                            // A null response or payload writes nothing and keeps the old version.
                            if (response == null || response.data == null) {
                                return;
                            }
                            PrintWriter writer = null;
                            try {
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    BaseFileUtils.createFile(file);
                                }
                                writer = new PrintWriter(filePath);
                                writer.println(response.data);
                                // PrintWriter hides write failures, so checkError is how they are
                                // found; on an error or exception the version is not advanced and
                                // no reload is requested.
                                if (writer.checkError()) {
                                    return;
                                }
                            } catch (Exception e) {
                                return;
                            } finally {
                                if (writer != null) {
                                    writer.close();
                                }
                            }

                            // The version is persisted after a successful write, then the registry
                            // is asked to reload the service.
                            appliedVersion = pendingVersion;
                            PrefsHolder.cloudSettings.putLongAt(261, appliedVersion).apply();

                            // Asks the registry to load this service by name once the new file is
                            // on disk.
                            DataRegistryFacade.load("wl_voice_address");
                        }

                        @Override
                        public void onFailure(int error, String reason) {
                            // ignore
                        }
                    });
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Deletes the cache file and resets the stored version to 0, so the next update downloads
        // again.
        clearRules();
    }

    /**
     * 解析整型，出错就返回0
     */
    private int parseInt(String v) {
        // Example: "12" gives 12, while null or "abc" gives 0.
        int result = 0;

        try {
            result = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            // ignore
        }

        return result;
    }

    public RegistryRule createMatcher(Map data) {
        return new RegistryRule() {
            @Override
            public boolean matches(Object dataItem) {
                return matchMap((Map) dataItem);
            }

            @Override
            public Object matchResult(Object dataItem) {
                return buildRule((Map) dataItem);
            }
            
            public boolean matchMap(Map<String, ?> data) {
                // These keys and string values match what
                // VoiceAddressWhitelistManager.reportEditorInfo puts in its map.
                String name = (String) data.get("wl_name");
                int type = parseInt((String) data.get("editor_info_type"));
                int inputType = parseInt((String) data.get("input_type"));
                // Goes through the outer instance's synchronized matches, which also updates
                // matched.
                return VoiceAddressWhitelist.this.matches(name, type, inputType);
            }

            public WLRule.Entry buildRule(Map<String, ?> data) {
                // No result object is produced; only the matched flag carries the outcome.
                return null;
            }
        };
    }

    @Override
    public void onRefresh(boolean hasNoData) {
        // 更新白名单规则
        loadRules();
    }

    @Override
    public void onParamsUpdated(Map params) {
        // 更新云控
        long version = 0L;
        if (params != null) {
            // Unboxing a missing "wl_param_version" value would throw; the manager always sends
            // one.
            long v = (Long)params.get("wl_param_version");
            version = v;
        }
        // With null params this passes 0, which fetches only if the stored version is below 0.
        updateVersion(version);
    }

    public Map<String, List<AddressRule>> getRules() {
        return whitelistRules;
    }

}
