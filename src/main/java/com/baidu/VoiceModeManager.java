/*
 * Keeps the ordered list of voice input modes and the selected one. The constructor loads the list
 * from a private file, seeded from a bundled asset, together with a default mode built in code,
 * then restores the saved selection index. syncModes passes a non-empty server list with its time
 * to DictCleaner.applyModes; setPendingSync stores a list, and applySync rebuilds, sorts and
 * writes it and re-selects the current mode. The getCurrent methods answer from the selected mode
 * with fixed fallbacks when none is selected.
 */
package com.baidu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.res.Resources;

import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceModeManager {
    /**
     * Zero means nothing pending; applySync does nothing until setPendingSync stores a positive
     * time.
     */
    private long syncTime = 0;

    private List<VoiceMode> pendingModes;

    private VoiceMode currentMode;

    List<VoiceMode> modes;

    public VoiceModeManager() {
        loadModes();
        loadSelectedMode();
    }

    /**
     * Must run after loadModes; a saved index past the end falls back to the first mode, e.g.
     * index 5 with 3 modes selects index 0.
     */
    private void loadSelectedMode() {
        // 59: index of the selected voice mode
        int index = PrefsHolder.prefs.getInt(59, 0);
        if (ArrayUtils.isEmpty(modes)) {
            currentMode = null;
        } else if (index > modes.size() - 1) {
            currentMode = modes.get(0);
        } else {
            currentMode = modes.get(index);
        }
    }

    /**
     * Persists the position rather than the mode, so the saved selection points at whatever sits
     * there after the list changes; applySync calls this after re-sorting to keep it aligned.
     */
    public void selectMode(int index) {
        if (index > modes.size()) {
            throw new IllegalArgumentException("now index is illegal");
        }
        currentMode = modes.get(index);
        PrefsHolder.prefs.putInt(59, index).apply();
    }

    private void loadModes() {
        if (modes == null) {
            modes = new ArrayList<>();
        }
        String path = PathManager.getInstance().getPrivateFilesPath("voice_input_mode");
        File file = new File(path);

        // A missing or empty file is first re-seeded from the bundled asset of the same name.
        if (!file.exists() || file.length() == 0) {
            BaseFileUtils.copyAsset(AppContext.getApplication(), "voice_input_mode", path);
        }

        // Added first so the default is present even when the file can't be read.
        VoiceMode defaultMode = createDefaultMode();
        modes.add(defaultMode);

        byte[] content = BaseFileUtils.readBytes(path);
        if (content != null) {
            String data = new String(content);
            Gson parser = new Gson();
            Type t = new TypeToken<List<VoiceMode>>() {}.getType();

            List<VoiceMode> list = null;
            try {
                list = parser.fromJson(data, t);
            } catch (Exception e) {
            }

            // Falls back to the bundled asset when the stored file yields no list.
            if (list == null) {
                byte[] bytes = AssetReader.readAsset(AppContext.getApplication(), "voice_input_mode");
                data = new String(bytes);
                list = parser.fromJson(data, t);
            }
            if (!ArrayUtils.isEmpty(list)) {
                //保证默认模式位于集合首
                VoiceMode tempMode = list.get(0);
                // If the stored list already starts with a mode equal to the default, that list
                // replaces modes so the default isn't duplicated; otherwise the stored modes
                // follow the code-built default, and the sort keeps the default, with sort -1,
                // ahead of non-negative sort values.
                if (!tempMode.equals(defaultMode)) {
                    modes.addAll(list);
                } else {
                    modes = list;
                }
                Collections.sort(modes);
            }
        }
    }

    /**
     * Static and fire-and-forget: an empty result or a failure changes nothing, and time travels
     * with the result to DictCleaner.applyModes.
     */
    public static void syncModes(final long time) {
        CloudApi.getVoiceVdtList()
                .subscribe(new Callback<List<VoiceMode>>() {
                    @Override
                    public void onSuccess(List<VoiceMode> result) {
                        syncList(result);
                    }

                    private void syncList(List<VoiceMode> result) {
                        if (!ArrayUtils.isEmpty(result)) {
                            DictCleaner.getInstance().applyModes(result, time);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * With no selected mode the getters report "NA", -1, 0, an empty string or false.
     */
    String getCurrentName() {
        return currentMode == null ? "NA" : currentMode.getName();
    }

    String getCurrentAbbre() {
        return currentMode == null ? "NA" : currentMode.getSimpleName();
    }

    int getCurrentPid() {
        return currentMode == null ? -1 : currentMode.getPid();
    }

    String getCurrentKey() {
        return currentMode == null ? "NA" : currentMode.getKey();
    }

    int getCurrentCanEdit() {
        return currentMode == null ? 0 : currentMode.getCanEdit();
    }

    String getCurrentHint() {
        return currentMode != null ? currentMode.getHint() : "";
    }

    int getCurrentPuncStrategy() {
        return currentMode == null ? 0 : currentMode.getPuncStrategy();
    }

    boolean isCurrentTrans() {
        return currentMode == null ? false : currentMode.isTrans();
    }

    /**
     * Source and target languages are reported only for translating modes; others give "NA" even
     * when the fields hold text.
     */
    String getCurrentFrom() {
        return currentMode != null && isCurrentTrans() ? currentMode.getFrom() : "NA";
    }

    String getCurrentTo() {
        return currentMode != null && isCurrentTrans() ? currentMode.getTo() : "NA";
    }

    /**
     * Built fresh on each call from the localized mandarin string; its abbreviation is the first
     * character, and sort -1 orders it before modes with non-negative sort values.
     */
    private VoiceMode createDefaultMode() {
        Resources resources = AppContext.getApplication().getResources();
        String name = resources.getString(R.string.voice_language_mandarin);
        return new VoiceMode(name, name.substring(0, 1),
                0, 597, "com.baidu.input_nlu", -1, 0,
                "", "", false, 1);
    }

    /**
     * Found by equals, so a different object with the same name, abbreviation and pid counts as
     * the current mode.
     */
    int getCurrentIndex() {
        return currentMode != null && !ArrayUtils.isEmpty(modes) ? modes.indexOf(currentMode) : -1;
    }

    boolean isFirst() {
        return getCurrentIndex() == 0;
    }

    /**
     * Only records the list and persists its time; the live list changes when applySync runs.
     */
    void setPendingSync(List<VoiceMode> pendingModes, long time) {
        this.pendingModes = pendingModes;
        this.syncTime = time;
        saveSyncTime();
    }

    private void saveSyncTime() {
        // 60: time stamp of the last mode sync
        PrefsHolder.prefs.putLong(60, syncTime).apply();
    }

    void applySync() {
        // Nothing to apply without a positive time and a non-empty pending list.
        if (syncTime <= 0 || ArrayUtils.isEmpty(pendingModes)) {
            return;
        }

        boolean shouldResetCheckHotFlag = false;
        //标记新增的模式
        for (int i = 0; i < pendingModes.size(); i++) {
            // A mode counts as new when no existing mode matches its name, abbreviation and pid.
            if (!modes.contains(pendingModes.get(i))) {
                pendingModes.get(i).markEdited();
                shouldResetCheckHotFlag = true;
            }
        }

        List<VoiceMode> newModes = new ArrayList<>();
        newModes.add(createDefaultMode());
        newModes.addAll(pendingModes);
        Collections.sort(newModes);
        // currentMode still refers to an object from the old list; contains and indexOf below
        // match it by equals.
        modes = newModes;
        //当前模式已不存在时，切换到第一个模式
        if (!modes.contains(currentMode)) {
            selectMode(0);
        } else {
            selectMode(modes.indexOf(currentMode));
        }

        Gson parser = new Gson();
        String modesData = parser.toJson(newModes);
        // The file receives the sorted list including the default, so the next loadModes finds the
        // default first and takes the list as it is.
        FileOutputStream fos = BaseFileUtils.openOutput(PathManager.getInstance().getPrivateFilesPath("voice_input_mode"), false);
        if (modesData != null) {
            try {
                byte[] data = modesData.getBytes("UTF8");
                StreamUtils.write(data, 0, data.length, fos);
            } catch (IOException e) {
                // On a write error the file is deleted and the stored sync time zeroed, so the
                // next load reseeds from the asset, while the in-memory list keeps the new modes
                // and pendingModes stays set.
                BaseFileUtils.delete(PathManager.getInstance().getPrivateFilesPath("voice_input_mode"));
                PrefsHolder.prefs.putLong(60, 0L).apply();
                return;
            }
        }
        if (shouldResetCheckHotFlag) {
            // Reached only after a successful write and only when a new mode was marked.
            PrefsHolder.flagPrefs.putBoolean(289, false).apply();
        }
        // Cleared only after a successful write; syncTime keeps its value.
        pendingModes = null;
    }
}
