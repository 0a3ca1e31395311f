/*
 * Lazily created singleton that registers each whitelist and config module under string keys. For
 * most modules one object is registered both as the plain listener and, with itself as source,
 * through registerWithHandler. The voice entry config is the listener for its own key and for four
 * scene keys, each using a different handler field.
 */
package com.baidu;

public class ModuleRegistrar {
    private ModuleRegistrar() {

    }

    /**
     * The instance is built once, when getInstance first touches Holder.
     */
    static class Holder {
        private static final ModuleRegistrar INSTANCE = new ModuleRegistrar();
    }

    public static final ModuleRegistrar getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Registers each module under its key. This must run before DataRegistryFacade load, send or
     * invoke calls for these keys, which otherwise do nothing or return false or null.
     */
    public void install() {
        registerGameKeyboard();
        registerVoiceAddress();
        registerVoicePid();
        registerVoiceEntry();
        registerSmartReply();
        registerAcsTouch();
    }

    private void registerAcsTouch() {
        AcsWhiteList manager = new AcsWhiteList();
        DataRegistryFacade.register("wl_acs_touch", manager);
        // The same object serves as listener and MapFunction source under one key.
        DataRegistryFacade.registerWithHandler("wl_acs_touch", manager, manager);
    }

    private void registerSmartReply() {
        SmartReplyWhiteList manager = new SmartReplyWhiteList();
        DataRegistryFacade.register("wl_smart_reply", manager);
        DataRegistryFacade.registerWithHandler("wl_smart_reply", manager, manager);
    }

    private void registerVoicePid() {
        VoiceSceneWhitelist manager = new VoiceSceneWhitelist();
        DataRegistryFacade.register("wl_voice_pid", manager);
        DataRegistryFacade.registerWithHandler("wl_voice_pid", manager, manager);
    }

    private void registerVoiceAddress() {
        VoiceAddressWhitelist manager = new VoiceAddressWhitelist();
        DataRegistryFacade.register("wl_voice_address", manager);
        DataRegistryFacade.registerWithHandler("wl_voice_address", manager, manager);
    }

    private void registerGameKeyboard() {
        GameKeyboardCorpusLoader loader = new GameKeyboardCorpusLoader();
        HarmonyCorpusLoader loader2 = new HarmonyCorpusLoader();
        DataRegistryFacade.register("wl_game_keyboard", loader);
        DataRegistryFacade.register("wl_harmony_corpus", loader2);
        DataRegistryFacade.registerWithHandler("wl_game_keyboard", loader, loader);
        DataRegistryFacade.registerWithHandler("wl_harmony_corpus", loader2, loader2);
    }

    private void registerVoiceEntry() {
        VoiceEntryConfig config = new VoiceEntryConfig();
        DataRegistryFacade.register("ds_voice_entry", config);
        // Each scene key shares the config as listener but uses its own handler, so findService on
        // any of them returns the same config.
        DataRegistryFacade.registerWithHandler("WL_VOICE_ENTRY_BAR_SCENE", config, config.barSceneHandler);
        DataRegistryFacade.registerWithHandler("WL_VOICE_ENTRY_MEETING_ENTRY", config, config.meetingEntryHandler);
        DataRegistryFacade.registerWithHandler("WL_VOICE_ENTRY_TINY_VOICE", config, config.tinyVoiceHandler);
        DataRegistryFacade.registerWithHandler("WL_VOICE_ENTRY_SPACE_VOICE", config, config.spaceVoiceHandler);
    }
}
