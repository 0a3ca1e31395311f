/*
 * Clears user input data while holding the input core's monitor. The core is closed first, then
 * files and flags are removed according to mode. Afterwards the core is reinitialized and cleaned,
 * configs are reloaded and options saved, and finally the listener gets 0, 0. Mode 1 deletes every
 * ipt file except a short keep list, clears related flags and the config backup, and resets emoji
 * packages. Mode 3 deletes a few files including sym.ini, and mode 4 deletes one file. Any other
 * mode deletes two system files and resets the language state and two language preferences.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.pub.PreferenceKeys;

import java.io.File;
import java.util.ArrayList;

/**
 * Clears input data, files and related settings according to the given mode.
 */
public final class ResetDataTask extends CancelableTask {

    private Context context;
    private int mode;
    /**
     * Indexes into CloudStrings.iptFiles that survive a full reset. It is filled lazily by
     * initKeepIds and consulted only in mode 1.
     */
    private ArrayList<Byte> keepIds = null;

    /**
     * Initialize task.
     * @param callback the result callback.
     * @param context the context used to delete the files.
     * @param mode 1 clears all data, 3 and 4 clear specific files, others reset the language files.
     */
    public ResetDataTask(final TaskProgressCallback callback, final Context context,
                         final int mode) {
        super(callback, 0);
        this.context = context;
        this.mode = mode;
    }

    private void initKeepIds() {
        // Calling it again keeps the existing list, so repeated mode-1 runs reuse it.
        if (keepIds != null) {
            return;
        }
        keepIds = new ArrayList<>();
        // The entries are Byte values, and the byte loop counter in execute is boxed to Byte for
        // contains, so the equality checks match.
        keepIds.add((byte) 24);
        keepIds.add((byte) 19);
        keepIds.add((byte) 20);
        keepIds.add((byte) 21);
        keepIds.add((byte) 43);
    }

    @Override
    protected final void execute() {
        // Code that synchronizes on inputCore waits while the core is closed and its files are
        // removed.
        synchronized (AppContext.inputCore) {
            AppContext.inputCore.close();
            switch (mode) {
                case 1:
                    DeviceFlags.initialized = false;
                    initKeepIds();
                    // Each iptFiles index not on the keep list is deleted; by this point
                    // initKeepIds has made keepIds non-null.
                    for (byte b = 0; b < CloudStrings.iptFiles.length; b++) {
                        if (keepIds == null || !keepIds.contains(b)) {
                            // Names with a separator are relative paths under the private files
                            // directory. Context.deleteFile rejects names with separators, so
                            // those go through BaseFileUtils.
                            if (!TextUtils.isEmpty(CloudStrings.iptFiles[b])
                                    && CloudStrings.iptFiles[b].contains(File.separator)) {
                                BaseFileUtils.delete(
                                        (PathManager.getInstance()
                                                .getPrivateFilesPath("")
                                                + CloudStrings.iptFiles[b]));
                            } else {
                                context.deleteFile(CloudStrings.iptFiles[b]);
                            }
                        }
                    }
                    // 2625 and 2626 are cleared and saved here only when 2517 was set. They are
                    // cleared again below whenever coreSettings exists.
                    if (AppContext.coreSettings.getFlag(2517)) {
                        AppContext.coreSettings.setFlag(2517, false);
                        AppContext.coreSettings.setFlag(2625, false);
                        AppContext.coreSettings.setFlag(2626, false);
                        AppContext.coreSettings.saveOptions(true);
                    }
                    context.deleteFile(CloudStrings.sysFiles[3]);
                    if (AppContext.coreSettings != null) {
                        AppContext.coreSettings.setFlag(2625, false);
                        AppContext.coreSettings.setFlag(2626, false);
                        AppContext.coreSettings.setFlag(1938, false);
                        ConfigBackup.clearBackup();
                    }
                    break;
                case 3:
                    context.deleteFile(CloudStrings.iptFiles[6]);
                    context.deleteFile(CloudStrings.iptFiles[7]);
                    context.deleteFile("sym.ini");
                    context.deleteFile(CloudStrings.sysFiles[3]);
                    break;
                case 4:
                    context.deleteFile(CloudStrings.iptFiles[10]);
                    break;
                default:
                    context.deleteFile(CloudStrings.sysFiles[1]);
                    context.deleteFile(CloudStrings.sysFiles[2]);
                    AppContext.languageReady = false;
                    Preferences defaultPrefs = PrefsHolder.prefs;
                    // Key 157 becomes -1 and key 158 becomes 0, in one batched apply.
                    defaultPrefs.putInt(PreferenceKeys.getInstance()
                                    .getKey(157),
                            -1).putInt(PreferenceKeys.getInstance()
                            .getKey(158), 0).apply();
                    break;
            } // end of switch
            // Runs for every mode, after the deletions, so the core is rebuilt on what remains.
            AppContext.reinitInputCore(context);
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlCtClean();
            }
            // Emoji packages are reset only for the full wipe.
            if (mode == 1 && AppContext.emojiPkgManager != null) {
                AppContext.emojiPkgManager.reset();
            }
            if (AppContext.configLoader != null) {
                AppContext.configLoader.init(context);
            }
            // Saves the options whatever the mode, including the flags changed above.
            AppContext.coreSettings.saveOptions(true);
        }
        // Called after the monitor is released; once the block completes, the listener always gets
        // 0, 0.
        listener.toUI(0, 0);
    }
}
