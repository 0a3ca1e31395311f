/*
 * Keeps per-package voice-entry rules for four scenes and works out which rule, if any, fits a
 * given editor in each scene. The rules come from a private file holding encoded JSON whose
 * top-level keys 1 to 4 fill the four maps of one shared ResponseLists object, and loadWhitelist
 * rebuilds those maps under the two ImeSettings flags. onConfigChanged compares a pushed version
 * with the one saved in preferences and, when it is newer, downloads the file, saves it and
 * reloads. Each public MapFunction handler wraps one matchX method, so a caller can pass editor
 * details as a map and get a SceneMatch back.
 */
package com.baidu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.text.TextUtils;

import com.baidu.util.Base64Encoder;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as a config listener: onConfigChanged drives downloads, and getConfigData hands out
 * the live rule holder.
 */
public class VoiceEntryConfig extends SugMatcher implements ConfigListener {

    /**
     * Private file holding the downloaded rules exactly as received, still encoded; loadWhitelist
     * reads this path and the download callback writes it.
     */
    private final String whitelistFile;
    /**
     * Set only after a load has finished, so onConfigChanged can tell whether the rule maps have
     * been filled yet.
     */
    private AtomicBoolean initialized;
    /**
     * Version of the file on disk, kept in preferences key 259; 0 means nothing is stored, so any
     * positive pushed version starts a fetch.
     */
    private volatile long savedVersion;
    /**
     * Most recent version pushed through onConfigChanged; volatile because the download callback
     * may read it on another thread.
     */
    private volatile long latestVersion;

    /**
     * Single holder for the four scene maps. It is never replaced, only its maps are swapped, so
     * the reference returned by getConfigData stays current.
     */
    private final ResponseLists whitelistData;

    /**
     * Scene 1 adapter. Because isRejected returns false, the returned rule's matches is false for
     * every map, while matchResult unpacks the editor map and delegates to matchBarScene against
     * this instance's maps.
     */
    public MapFunction<ResponseLists, RegistryRule> barSceneHandler = new MapFunction() {

        @Override
        public Object apply(Object o) throws Exception {
            return createMatcher((ResponseLists) o);
        }

        public RegistryRule createMatcher(ResponseLists data) {
            return new RegistryRule() {
                @Override
                public boolean matches(Object o) {
                    return isRejected((Map) o);
                }

                @Override
                public Object matchResult(Object o) {
                    return toSceneMatch((Map) o);
                }

                public boolean isRejected(Map<String, ?> map) {
                    return false;
                }

                public SceneMatch toSceneMatch(Map<String, ?> param) {
                    // editor_info_type and input_type must be present as Integer values; a missing
                    // key makes the unboxing cast throw NullPointerException.
                    int editorInfoType = (int) param.get("editor_info_type");
                    int inputType = (int) param.get("input_type");
                    CharSequence hint = (CharSequence) param.get("hint_text");
                    String pkg = (String) param.get("package");
                    return matchBarScene(editorInfoType, inputType, hint, pkg);
                }
            };
        }
    };

    /**
     * Scene 4 adapter, built the same way as the scene 1 one but routed to matchSpaceVoice.
     */
    public MapFunction<ResponseLists, RegistryRule> spaceVoiceHandler = new MapFunction() {
        @Override
        public Object apply(Object o) throws Exception {
            return createMatcher((ResponseLists) o);
        }

        public RegistryRule createMatcher(ResponseLists data) {
            return new RegistryRule() {
                @Override
                public boolean matches(Object o) {
                    return isRejected((Map) o);
                }

                @Override
                public Object matchResult(Object o) {
                    return toSceneMatch((Map) o);
                }

                public boolean isRejected(Map<String, ?> map) {
                    return false;
                }

                public SceneMatch toSceneMatch(Map<String, ?> param) {
                    int editorInfoType = (int) param.get("editor_info_type");
                    int inputType = (int) param.get("input_type");
                    CharSequence hint = (CharSequence) param.get("hint_text");
                    String pkg = (String) param.get("package");
                    return matchSpaceVoice(editorInfoType, inputType, hint, pkg);
                }
            };
        }
    };

    /**
     * Scene 2 adapter; only the hint text and package are read, since scene 2 rules match on
     * orientation and hint prefix rather than on editor types.
     */
    public MapFunction<ResponseLists, RegistryRule> meetingEntryHandler = new MapFunction() {
        @Override
        public Object apply(Object o) throws Exception {
            return createMatcher((ResponseLists) o);
        }

        public RegistryRule createMatcher(ResponseLists data) {
            return new RegistryRule() {
                @Override
                public boolean matches(Object o) {
                    return isRejected((Map) o);
                }

                @Override
                public Object matchResult(Object o) {
                    return toSceneMatch((Map) o);
                }

                public boolean isRejected(Map<String, ?> map) {
                    return false;
                }

                public SceneMatch toSceneMatch(Map<String, ?> param) {
                    CharSequence hint = (CharSequence) param.get("hint_text");
                    String pkg = (String) param.get("package");
                    return matchMeetingEntry(hint, pkg);
                }
            };
        }
    };

    /**
     * Scene 3 adapter routed to matchTinyVoice, which checks no settings flag.
     */
    public MapFunction<ResponseLists, RegistryRule> tinyVoiceHandler = new MapFunction() {
        @Override
        public Object apply(Object o) throws Exception {
            return createMatcher((ResponseLists) o);
        }

        public RegistryRule createMatcher(ResponseLists data) {
            return new RegistryRule() {
                @Override
                public boolean matches(Object o) {
                    return isRejected((Map) o);
                }

                @Override
                public Object matchResult(Object o) {
                    return toSceneMatch((Map) o);
                }

                public boolean isRejected(Map<String, ?> map) {
                    return false;
                }

                public SceneMatch toSceneMatch(Map<String, ?> param) {
                    int editorInfoType = (int) param.get("editor_info_type");
                    int inputType = (int) param.get("input_type");
                    CharSequence hint = (CharSequence) param.get("hint_text");
                    String pkg = (String) param.get("package");
                    return matchTinyVoice(editorInfoType, inputType, hint, pkg);
                }
            };
        }
    };

    /**
     * Returns the shared ResponseLists itself, so callers see later reloads and clears.
     */
    @Override
    public Object getConfigData() {
        return getWhitelistData();
    }

    /**
     * whitelistData must exist before initialize(true) runs, because the background load writes
     * into it.
     */
    public VoiceEntryConfig(){
        this.initialized = new AtomicBoolean(false);
        this.whitelistFile = PathManager.getInstance().getPrivateFilesPath("voice_entry_new_whitelist");
        this.savedVersion = PrefsHolder.prefs.getLong(259, 0L);
        this.whitelistData = new ResponseLists();
        // Starts an asynchronous load; any match made before it finishes sees null maps and
        // misses.
        initialize(true);
    }

    @Override
    public void initialize(boolean async) {
        // Once a load has completed, later calls do nothing, including the flag re-read below.
        if (this.initialized.get()){
            return;
        }
        // The flags come from preferences keys 264 and 267, both defaulting to on, and are stored
        // in ImeSettings, where parseWhitelist and the matchers read them.
        ImeSettings.voiceEntryEnabled = PrefsHolder.prefs.getBoolean(264, true);
        ImeSettings.whitelistEnabled = PrefsHolder.prefs.getBoolean(267, true);
        // In both branches the flag is set only after init returns, so a call that arrives during
        // a background load starts another load; the two loads run one at a time because
        // loadWhitelist is synchronized.
        if (async){
            ThreadPools.getPoolExecutor().execute(() -> initInBackground());
        }else{
            init();
            this.initialized.set(true);
        }

    }

    private void initInBackground() {
        init();
        this.initialized.set(true);
    }

    private void init() {
        // With both flags off no file is read and every scene map stays null, even for scenes 3
        // and 4, whose parsing ignores the flags.
        if(ImeSettings.voiceEntryEnabled || ImeSettings.whitelistEnabled){
            loadWhitelist();
        }
    }

    @Override
    public void onConfigChanged(Map params) {
        // A change that arrives before the constructor's background load has ended first runs a
        // synchronous load on this thread.
        if(!this.initialized.get()){
            initialize(false);
        }
        // The version must be present as a Long; a null value throws on unboxing into
        // updateVersion's long parameter.
        updateVersion((Long)params.get("wl_param_version"));
    }

    public ResponseLists getWhitelistData() {
        return this.whitelistData;
    }

    /**
     * Clearing all four maps first means that a missing, unreadable or malformed file leaves every
     * scene empty instead of keeping the old rules. The method is synchronized so that the startup
     * load and a post-download reload do not interleave.
     */
    private synchronized void loadWhitelist() {
        setBarSceneMap(null);
        setMeetingMap(null);
        setTinyVoiceMap(null);
        setSpaceVoiceMap(null);

        byte[] content = BaseFileUtils.readBytes(this.whitelistFile);
        parseWhitelist(content);
    }

    private void parseWhitelist(byte[] content){
        if(content == null)
            return;

        // Any decode or parse exception is swallowed, leaving the maps as loadWhitelist cleared
        // them.
        try{
            // The file text is decoded with charset UTF-8 into JSON; a null result skips parsing.
            String plainText = Base64Encoder.B64Decode(new String(content),"UTF-8");
            if(plainText != null){
                // Gson turns the JSON object's string keys into Integer keys. For example,
                // {"1":{"com.example.app":[...]}} yields scene 1 rules for the package
                // com.example.app.
                Map<Integer, Map<String, List<RecognizeCallbacks>>> simulateList = (Map)new Gson().fromJson(plainText, new TypeToken<Map<Integer, Map<String, List<RecognizeCallbacks>>>>(){}.getType());
                if(!ArrayUtils.isEmptyMap(simulateList)){
                    // Scenes 1 and 2 load only while their flag is on; scenes 3 and 4 load
                    // whenever they are present. A scene key absent from the JSON leaves that map
                    // null.
                    if(simulateList.containsKey(1) && ImeSettings.voiceEntryEnabled){
                        setBarSceneMap(simulateList.get(1));
                    }

                    if(simulateList.containsKey(2) && ImeSettings.whitelistEnabled){
                        setMeetingMap(simulateList.get(2));
                    }
                    if(simulateList.containsKey(3)){
                        setTinyVoiceMap(simulateList.get(3));
                    }
                    if (simulateList.containsKey(4)) {
                        setSpaceVoiceMap(simulateList.get(4));
                    }
                }
            }
        }catch (Exception ex){
        }
    }

    /**
     * Scene 1 needs voiceEntryEnabled, a loaded map and the package as a key. The middle test
     * reduces to voiceAddressEnabled or not whitelisted: with isWhitelisted true and
     * voiceAddressEnabled false the scene misses, and any other pair passes. A miss returns scene
     * 1 with a null entry and editor id 0.
     */
    private SceneMatch matchBarScene(int editorInfoType, int inputType, CharSequence hint, String pkg) {
        if (ImeSettings.voiceEntryEnabled
                && getBarSceneMap() != null
                && ((DeviceFlags.voiceAddressEnabled && VoiceAddressWhitelistManager.getInstance().isWhitelisted()) || !VoiceAddressWhitelistManager.getInstance().isWhitelisted())
                        && getBarSceneMap().containsKey(pkg)) {
            List<RecognizeCallbacks> rules = getBarSceneMap().get(pkg);
            if (!ArrayUtils.isEmpty(rules)) {
                return findEntry(1, rules, inputType, editorInfoType, hint);
            }
        }

        return new SceneMatch(1, null, 0);
    }

    /**
     * Returns the first rule, in list order, whose orientation and hint prefix fit; the editor id
     * stays 0 because no editor-type matching is done here.
     */
    private SceneMatch matchMeetingEntry(CharSequence hint, String pkg) {
        if (ImeSettings.whitelistEnabled && getMeetingMap() != null && getMeetingMap().containsKey(pkg)) {
            List<RecognizeCallbacks> rules = getMeetingMap().get(pkg);
            if (!ArrayUtils.isEmpty(rules)) {
                for (RecognizeCallbacks rule : rules) {
                    if (matchEntryText(rule, hint)) {
                        return new SceneMatch(2, rule, 0);
                    }
                }
            }
        }

        return new SceneMatch(2, null, 0);
    }

    /**
     * Checks only the map, not the settings flags or the address whitelist.
     */
    private SceneMatch matchTinyVoice(int editorInfoType, int inputType, CharSequence hint, String pkg) {
        if (getTinyVoiceMap() != null && getTinyVoiceMap().containsKey(pkg)) {
            List<RecognizeCallbacks> rules = getTinyVoiceMap().get(pkg);
            if (!ArrayUtils.isEmpty(rules)) {
                return findEntry(3, rules, inputType, editorInfoType, hint);
            }
        }
        return new SceneMatch(3, null, 0);
    }

    /**
     * Uses the same gates as scene 1, including voiceEntryEnabled, so turning voice entry off
     * stops scene 4 hits even though onVoiceEntryChanged clears only the scene 1 map.
     */
    private SceneMatch matchSpaceVoice(int editorInfoType, int inputType, CharSequence hint, String pkg) {
        if (ImeSettings.voiceEntryEnabled
                && getSpaceVoiceMap() != null
                && ((DeviceFlags.voiceAddressEnabled && VoiceAddressWhitelistManager.getInstance().isWhitelisted()) || !VoiceAddressWhitelistManager.getInstance().isWhitelisted())
                && getSpaceVoiceMap().containsKey(pkg)) {
            List<RecognizeCallbacks> rules = getSpaceVoiceMap().get(pkg);
            if (!ArrayUtils.isEmpty(rules)) {
                return findEntry(4, rules, inputType, editorInfoType, hint);
            }
        }
        return new SceneMatch(4, null, 0);
    }

    /**
     * Orientation 3 fits either orientation, 2 only portrait and 1 only landscape; any other value
     * never fits. After that, an empty prefix accepts any hint, null included, while a set prefix
     * needs a non-empty hint that starts with it. For example, orientation 2 in portrait with
     * prefix "Search" gives true for hint "Search chats" and false for a null hint.
     */
    private boolean matchEntryText(RecognizeCallbacks rule, CharSequence hint) {
        if(rule == null){
            return false;
        }else {
            boolean match = false;
            int state = rule.getOrientation();
            if (state == 3 || (InputCoreManager.isPortrait && state == 2) || (!InputCoreManager.isPortrait && state == 1)) {
                if (TextUtils.isEmpty(rule.getHintPrefix()) || !TextUtils.isEmpty(hint) && hint.toString().startsWith(rule.getHintPrefix())) {
                    match = true;
                }
            }
            return match;
        }
    }

    private SceneMatch findEntry(int scene, List<RecognizeCallbacks> rules, int inputType, int editorInfoType, CharSequence hint) {
        // Split the input type into variation and class bits
        int maskedInputType = inputType & 4080;
        // Keeps the low 8 bits, so 0x1006 becomes 0x06.
        int maskedEditorInfoType = editorInfoType & 255;
        // inputType & 15 is the class part, so inputType 0x21 splits into variation 0x20 and class
        // 0x1. If isExcludedKey rejects the pair, no rule is tried.
        if (isExcludedKey(maskedInputType, inputType & 15)) {
            return new SceneMatch(scene, null, 0);
        }
        // Rules are tried in list order and rules without match rules are skipped. The first id
        // other than -1 from pickMatchAmong wins and becomes the editor id. The hint prefix is
        // passed as a one-element array, or as null when it is empty.
        for (RecognizeCallbacks rule : rules) {
            if (rule.getMatchRules() == null) {
                continue;
            }
            int editorId = this.pickMatchAmong(rule.getMatchRules(), maskedEditorInfoType, maskedInputType, hint, TextUtils.isEmpty(rule.getHintPrefix()) ? null : new String[]{rule.getHintPrefix()});
            if (editorId != -1) {
                return new SceneMatch(scene, rule, editorId);
            }
        }
        return new SceneMatch(scene, null, 0);
    }

    /**
     * True only with the whitelist flag on, a non-empty scene 2 map, and a non-empty package
     * present as a key in that map.
     */
    public boolean isInWhitelist(String pkg) {
        return ImeSettings.whitelistEnabled && !ArrayUtils.isEmptyMap(getMeetingMap()) && !TextUtils.isEmpty(pkg) ? getMeetingMap().containsKey(pkg) : false;
    }

    /**
     * Zeroing the stored version makes the next onConfigChanged with a positive version download
     * again; until then the file is gone and the maps are cleared, so every match misses.
     */
    public void reset() {
        this.savedVersion = 0L;
        PrefsHolder.prefs.putLong(259, 0L).apply();
        BaseFileUtils.delete(new File(this.whitelistFile));

        setBarSceneMap(null);
        setMeetingMap(null);
        setTinyVoiceMap(null);
        setSpaceVoiceMap(null);
    }

    private void updateVersion(long version) {
        // latestVersion is stored even when no download starts, and the callback later saves
        // whatever value it holds at that moment.
        this.latestVersion = version;
        if (this.savedVersion < this.latestVersion) {
            // The request runs on the shared pool. onFailure ignores the error and savedVersion
            // stays unchanged, so the next onConfigChanged with the same version fetches again.
            CloudApi.getLatestVersions().executeOn(ThreadPools.getPoolExecutor()).enqueue(new Callback() {
                @Override
                public void onSuccess(Object result) {
                    onResponse((ResponseBean) result);
                }

                public void onResponse(ResponseBean<String> responseBean) {
                    // A response without data writes nothing and keeps the old version.
                    if (responseBean != null && responseBean.data != null) {
                        PrintWriter pw = null;
                        try {
                            File file = new File(whitelistFile);
                            if (!file.exists()) {
                                BaseFileUtils.createNewFile(file);
                            }
                            // The body is written as received; println appends a line separator
                            // after it.
                            pw = new PrintWriter(whitelistFile);
                            pw.println(responseBean.data);
                            // PrintWriter does not throw on write errors, so checkError is the
                            // failure signal. On an error or an exception the method returns
                            // before the version is saved, so a later push with the same version
                            // fetches again.
                            if (pw.checkError()) {
                                return;
                            }
                        } catch (Exception ex) {
                            return;
                        } finally {
                            if (pw != null) {
                                pw.close();
                            }
                        }
                        // Only after a write without errors is the new version kept in memory and
                        // under preferences key 259; the rules are then reloaded if either flag is
                        // on.
                        savedVersion = latestVersion;
                        PrefsHolder.prefs.putLong(259, savedVersion).apply();
                        if (ImeSettings.voiceEntryEnabled || ImeSettings.whitelistEnabled) {
                            loadWhitelist();
                        }

                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }

    }


    /**
     * Enabling reloads the whole file, which also refreshes the other scenes; disabling drops only
     * the scene 1 map.
     */
    public void onVoiceEntryChanged(boolean enabled){
        if(enabled){
            loadWhitelist();
        }else{
            setBarSceneMap(null);
        }
    }

    /**
     * Same pattern for the scene 2 map. ImeSettings.whitelistEnabled must already hold the new
     * value, because parseWhitelist reads it during the reload.
     */
    public void onWhitelistChanged(boolean enabled){
        if(enabled){
            loadWhitelist();
        }else{
            setMeetingMap(null);
        }
    }

    /**
     * The accessors map scenes to ResponseLists slots: 1 to primary, 2 to secondary, 3 to tertiary
     * and 4 to quaternary; getMeetingMap is public because VoiceEntryManager reads it.
     */
    private Map<String, List<RecognizeCallbacks>> getBarSceneMap(){
        return whitelistData.getPrimaryLists();
    }

    public Map<String, List<RecognizeCallbacks>> getMeetingMap(){
        return whitelistData.getSecondaryLists();
    }

    private Map<String, List<RecognizeCallbacks>> getTinyVoiceMap(){
        return whitelistData.getTertiaryLists();
    }

    private Map<String, List<RecognizeCallbacks>> getSpaceVoiceMap(){
        return whitelistData.getQuaternaryLists();
    }

    private void setBarSceneMap(Map<String, List<RecognizeCallbacks>> map){
        whitelistData.setPrimaryLists(map);
    }

    private void setMeetingMap(Map<String, List<RecognizeCallbacks>> map){
        whitelistData.setSecondaryLists(map);
    }

    private void setTinyVoiceMap(Map<String, List<RecognizeCallbacks>> map){
        whitelistData.setTertiaryLists(map);
    }

    private void setSpaceVoiceMap(Map<String, List<RecognizeCallbacks>> map){
        whitelistData.setQuaternaryLists(map);
    }

    /**
     * Result of one scene lookup. On a miss, entry is null and editorId is 0; on a hit, editorId
     * is the pickMatchAmong id for scenes 1, 3 and 4, and 0 for scene 2.
     */
    static class SceneMatch {
        final int scene;
        final RecognizeCallbacks entry;
        final int editorId;

        public SceneMatch(int scene, RecognizeCallbacks entry, int editorId) {
            this.scene = scene;
            this.entry = entry;
            this.editorId = editorId;
        }
    }
}
