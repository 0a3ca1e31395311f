/*
 * Singleton front end that reaches the voice-address whitelist service through DataRegistryFacade
 * under the name "wl_voice_address". init loads the service once, until notifyVersionChanged
 * clears the flag and sends the new version as "wl_param_version". reportEditorInfo sends editor
 * data as strings for the service to match, and isWhitelisted and release look up the registered
 * service and delegate to it.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceAddressWhitelistManager {
    // singleton
    private VoiceAddressWhitelistManager() {}

    private static volatile VoiceAddressWhitelistManager instance;

    public static VoiceAddressWhitelistManager getInstance() {
        if (instance == null) {
            synchronized (VoiceAddressWhitelistManager.class) {
                if (instance == null) {
                    instance = new VoiceAddressWhitelistManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so the flag is shared by every caller regardless of instance.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 判断是否初始化过
     */
    public boolean isInit() {
        return initialized.get();
    }

    /**
     * 初始化
     */
    public void init(ResultCallback callback) {
        // Once initialized, the callback gets true immediately and nothing is loaded.
        if (initialized.get()) {
            // 之前初始化过
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // Set before loading, so later calls skip loading even while this load is still running.
        initialized.set(true);
        DataRegistryFacade.loadWithCallback("wl_voice_address", true, callback);
    }

    /**
     * 汇报数据
     */
    public void reportEditorInfo(String wlName, int editorInfoType, int inputType) {
        Map<String, Object> data = new HashMap<>();
        data.put("wl_name", wlName);
        // Sent as strings because the matcher parses them back with parseInt, turning bad values
        // into 0.
        data.put("editor_info_type", String.valueOf(editorInfoType));
        data.put("input_type", String.valueOf(inputType));
        DataRegistryFacade.invokeCheck("wl_voice_address", data);
    }

    /**
     * 更新 version
     */
    public void notifyVersionChanged(long version) {
        // 置为未初始化
        initialized.set(false);
        // 发送事件
        Map<String, Object> data = new HashMap<>();
        // Cleared flag plus this event let the next init load the service again with the newer
        // data.
        data.put("wl_param_version", version);
        DataRegistryFacade.send("wl_voice_address", data);
    }

    /**
     * 是否命中
     */
    public boolean isWhitelisted() {
        // No registered service, or one of another type, gives false.
        if (getWhitelistHandler() != null) {
            return getWhitelistHandler().isMatched();
        }
        return false;
    }

    /**
     * 释放
     */
    public void release() {
        if (getWhitelistHandler() != null) {
            getWhitelistHandler().release();
        }
    }

    /**
     * 获取{@link VoiceAddressWhitelist}实例
     */
    private VoiceAddressWhitelist getWhitelistHandler() {
        // Returns null when the registry holds a listener that is not a VoiceAddressWhitelist.
        ConfigListener listener = DataRegistryFacade.findService("wl_voice_address");
        if (listener instanceof VoiceAddressWhitelist) {
            return (VoiceAddressWhitelist)listener;
        }
        return null;
    }

}
