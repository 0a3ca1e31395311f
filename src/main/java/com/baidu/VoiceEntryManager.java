/*
 * Caches which voice-entry rule applies to the current editor in each of four scenes, and answers
 * the keyboard's questions about what to show. refresh packs the editor details into a map, asks
 * the data registry for one SceneMatch per scene, and stores each result in slot scene-1 of two
 * parallel arrays, which the getters and the shown checks then read. A separate list of package
 * names, changed only for scene 2 packages and saved as JSON in a private config file, feeds
 * isMeetingEntryNotHit. The enable setters update ImeSettings, clear cached state and tell
 * VoiceEntryConfig to reload or drop its maps.
 */
package com.baidu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceEntryManager {

    private final String notHitFile;
    /**
     * Editor ids from the last refresh, indexed by scene minus one; 0 means none.
     */
    private int[] entryEditorIds = new int[4];
    /**
     * Rules matched by the last refresh, with the same indexing; null means the scene missed.
     */
    private RecognizeCallbacks[] entries = new RecognizeCallbacks[4];
    /**
     * Package names added by updateHitList with output false; isMeetingEntryNotHit is true only
     * for a package absent from this list.
     */
    private List<String> hitList = new ArrayList();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built manager.
     */
    private volatile static VoiceEntryManager instance;
    private VoiceEntryConfig voiceEntryConfig;

    private VoiceEntryManager() {
        // The config comes from the registry under ds_voice_entry; the cast fails if another type
        // is registered there, and a null result makes later config calls throw.
        this.voiceEntryConfig = (VoiceEntryConfig) DataRegistryFacade.findService("ds_voice_entry");
        this.notHitFile = PathManager.getInstance().getPrivateConfigPath("tiny_voice_not_hit");
        init();
    }

    public static VoiceEntryManager getInstance() {
        if (instance == null) {
            synchronized (VoiceEntryManager.class) {
                if (instance == null) {
                    instance = new VoiceEntryManager();
                }
            }
        }
        return instance;
    }

    private void init() {
        Arrays.fill(this.entryEditorIds, 0);
        // The hit list loads on the pool, so isMeetingEntryNotHit may see an empty list right
        // after construction.
        ThreadPools.getPoolExecutor().execute(() -> reloadHitListIfEnabled());
    }

    /**
     * The list is replaced with an empty one before reading, so a missing file leaves it empty
     * rather than stale.
     */
    private synchronized void reloadHitListIfEnabled() {
        if (ImeSettings.whitelistEnabled) {
            this.hitList = new ArrayList();
            loadHitList();
        }
    }

    /**
     * Scenes outside 1 to 4 are ignored.
     */
    private void setEntry(int scene, RecognizeCallbacks entry, int editorId) {
        int index = scene - 1;
        if (index >= 0 && index < 4) {
            this.entries[index] = entry;
            this.entryEditorIds[index] = editorId;
        }
    }

    private RecognizeCallbacks getEntry(int scene) {
        int index = scene - 1;
        if (index >= 0 && index < 4 && this.entries != null) {
            return this.entries[index];
        }
        return null;
    }

    public int getEditorId(int scene) {
        int index = scene - 1;
        if (index >= 0 && index < 4 && this.entries != null) {
            return this.entryEditorIds[index];
        }
        return 0;
    }

    /**
     * Text comes only from type 3 entries; other types and misses give null.
     */
    public String getEntryText(int scene) {
        RecognizeCallbacks entry = getEntry(scene);
        String text = null;
        if (entry != null && entry.getType() == 3) {
            text = entry.getText();
        }
        return text;
    }

    /**
     * -1 means no entry is cached for the scene.
     */
    public int getEntryType(int scene) {
        RecognizeCallbacks entry = getEntry(scene);
        if (entry != null) {
            return entry.getType();
        }
        return -1;
    }

    public int getFirstEntryId() {
        RecognizeCallbacks entry = getEntry(1);
        if (entry != null) {
            return entry.getId();
        }
        return -1;
    }

    public String getSecondEntryText() {
        RecognizeCallbacks entry = getEntry(2);
        if (entry != null) {
            return entry.getDisplayText();
        }
        return null;
    }

    public List<RecognizeCallbacks> getFourthEntryItems() {
        RecognizeCallbacks entry = getEntry(4);
        if (entry != null) {
            return entry.getChildren();
        }
        return null;
    }

    public String getFirstEntryTextIfType2() {
        String text = null;
        RecognizeCallbacks entry = getEntry(1);
        if (entry != null && entry.getDisplayType() == 2) {
            text = entry.getDisplayText();
        }
        return text;
    }

    /**
     * False while the theme delegate reports enabled; otherwise it needs a scene 3 entry whose
     * type is not -1 and a layout that is not busy.
     */
    public boolean isTinyVoiceEnabled() {
        RecognizeCallbacks entry = getEntry(3);
        if (InputCoreManager.themeDelegate == null || !InputCoreManager.themeDelegate.isEnabled()) {
            return entry != null && entry.getType() != -1 && !InputCoreManager.isLayoutBusy();
        } else {
            return false;
        }
    }

    /**
     * Scene 1 takes precedence: a cached scene 1 entry hides the scene 2 entry.
     */
    public boolean isMeetingEntryShown() {
        return (InputCoreManager.themeDelegate == null || !InputCoreManager.themeDelegate.isEnabled())
                && getEntry(1) == null
                && getEntry(2) != null
                && !InputCoreManager.isLayoutBusy();
    }

    /**
     * This check and isBarSceneShown also read voiceEntryEnabled, so turning that flag off hides
     * these scenes at once, even while entries are still cached.
     */
    public boolean isSpaceVoiceShown() {
        return (InputCoreManager.themeDelegate == null || !InputCoreManager.themeDelegate.isEnabled())
                && ImeSettings.voiceEntryEnabled
                && getEntry(4) != null
                && !InputCoreManager.isLayoutBusy();
    }

    public boolean isBarSceneShown() {
        return (InputCoreManager.themeDelegate == null || !InputCoreManager.themeDelegate.isEnabled())
                && ImeSettings.voiceEntryEnabled
                && getEntry(1) != null
                && !InputCoreManager.isLayoutBusy();
    }

    /**
     * A null list counts as not containing the current package.
     */
    public boolean isMeetingEntryNotHit() {
        return PermissionUtil.hasRecordAudioPermission()
                && isMeetingEntryShown()
                && (this.hitList == null || !this.hitList.contains(InputCoreManager.getEditorPackage()));
    }

    /**
     * An empty list writes nothing when there is no earlier file; otherwise the earlier file is
     * overwritten. The writer is closed in finally whatever happens.
     */
    public void saveHitList() {
       if(ArrayUtils.isEmpty(this.hitList) && !new File(this.notHitFile).exists()) {
           return;
       }else{
          PrintWriter pw = null;
          try{
              File file = new File(this.notHitFile);
              if(!file.exists()){
                  BaseFileUtils.createNewFile(file);
              }
              pw = new PrintWriter(this.notHitFile);
              // Writes a JSON array such as ["com.example.app"] with no trailing newline; write
              // errors are swallowed.
              pw.print(new Gson().toJson(this.hitList));
          }catch(Exception ex){
          }finally {
              if(pw != null)
                  pw.close();
          }
       }
    }

    private void loadHitList() {
        synchronized (this) {
            File configFile = new File(this.notHitFile);
            // Only an existing, readable, non-empty file is read; otherwise the current list stays
            // as it is.
            if (configFile.exists() && configFile.canRead() && configFile.length() > 0L) {
                Gson parser = new Gson();
                Type type = new TypeToken<List<String>>() {}.getType();
                try {
                    this.hitList = (List) parser.fromJson(BaseFileUtils.readString(configFile), type);
                } catch (Exception e) {
                } finally {
                    // Whether parsing throws or yields null, the list is left non-null; after a
                    // throw the earlier contents remain.
                    if (this.hitList == null) {
                        this.hitList = new ArrayList();
                    }
                }
            }
        }
    }

    /**
     * Only packages in the scene 2 map are tracked. With output false the key is added once, so no
     * duplicates build up; with output true it is removed. Changes stay in memory until
     * saveHitList runs.
     */
    public synchronized void updateHitList(boolean output, String key) {
        if (!ArrayUtils.isEmptyMap(this.voiceEntryConfig.getMeetingMap()) && this.voiceEntryConfig.getMeetingMap().containsKey(key)) {
            if (this.hitList == null) {
                this.hitList = new ArrayList();
            }

            if (!output) {
                if (!this.hitList.contains(key)) {
                    this.hitList.add(key);
                }
            } else if (this.hitList.contains(key)) {
                this.hitList.remove(key);
            }

        }
    }

    public void setWhitelistEnabled(boolean enabled) {
        // Acts only on a real change. The flag is stored before onWhitelistChanged is called
        // because VoiceEntryConfig's reload reads it.
        if (enabled != ImeSettings.whitelistEnabled) {
            ImeSettings.whitelistEnabled = enabled;
            if (enabled) {
                loadHitList();
            } else {
                // Disabling clears the list in memory only; the file stays and is read back when
                // the flag is enabled again.
                if (this.hitList != null) {
                    this.hitList.clear();
                }

                // Cached results are dropped only when both flags are off.
                if (!ImeSettings.voiceEntryEnabled) {
                    release();
                }
            }

            this.voiceEntryConfig.onWhitelistChanged(enabled);
        }
    }

    public void setVoiceEntryEnabled(boolean enabled) {
        if (enabled != ImeSettings.voiceEntryEnabled) {
            ImeSettings.voiceEntryEnabled = enabled;
            if (!enabled && !ImeSettings.whitelistEnabled) {
                // getInstance returns this same singleton, so this releases this object's cache.
                getInstance().release();
            }
            this.voiceEntryConfig.onVoiceEntryChanged(enabled);
        }
    }

    /**
     * Clears only the cached scene results; VoiceEntryConfig's maps and the hit list are left as
     * they are.
     */
    public void release() {
        Arrays.fill(this.entries, null);
        Arrays.fill(this.entryEditorIds, 0);
    }

    /**
     * Removes the downloaded rules and the saved version through the config, then drops the cached
     * results.
     */
    public void reset() {
        this.voiceEntryConfig.reset();
        release();
    }

    public boolean isInWhitelist(String pkg) {
        return this.voiceEntryConfig.isInWhitelist(pkg);
    }

    public synchronized void refresh(int editorInfoType, int inputType, CharSequence hint) {
        String pkg = InputCoreManager.getEditorPackage();
        // With no editor package, every scene is cleared.
        if (pkg == null) {
            Arrays.fill(this.entries, null);
            Arrays.fill(this.entryEditorIds, 0);
        } else {
            // The keys are the ones the VoiceEntryConfig handlers unpack; the two ints are boxed
            // to Integer, so the handlers' casts succeed.
            Map map = new HashMap();
            map.put("editor_info_type", editorInfoType);
            map.put("input_type", inputType);
            map.put("hint_text", hint);
            map.put("package", pkg);
            // Each registry call must return a SceneMatch; a null result throws at the field
            // access. The result's own scene number picks the slot, and a miss writes null and 0,
            // which clears the previous editor's result.
            VoiceEntryConfig.SceneMatch barSceneMatch = (VoiceEntryConfig.SceneMatch)DataRegistryFacade.invoke("WL_VOICE_ENTRY_BAR_SCENE", map);
            setEntry(barSceneMatch.scene, barSceneMatch.entry, barSceneMatch.editorId);
            VoiceEntryConfig.SceneMatch meetingMatch = (VoiceEntryConfig.SceneMatch)DataRegistryFacade.invoke("WL_VOICE_ENTRY_MEETING_ENTRY", map);
            setEntry(meetingMatch.scene, meetingMatch.entry, meetingMatch.editorId);
            VoiceEntryConfig.SceneMatch tinyVoiceMatch = (VoiceEntryConfig.SceneMatch)DataRegistryFacade.invoke("WL_VOICE_ENTRY_TINY_VOICE", map);
            setEntry(tinyVoiceMatch.scene, tinyVoiceMatch.entry, tinyVoiceMatch.editorId);
            VoiceEntryConfig.SceneMatch spaceVoiceMatch = (VoiceEntryConfig.SceneMatch)DataRegistryFacade.invoke("WL_VOICE_ENTRY_SPACE_VOICE", map);
            setEntry(spaceVoiceMatch.scene, spaceVoiceMatch.entry, spaceVoiceMatch.editorId);
        }
    }

}
