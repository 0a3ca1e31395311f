/*
 * Extends PlumCore with lifecycle, install, edit and import/export wrappers around its Pl* calls.
 * initialize blanks the disabled cell paths and runs PlInit. On success it loads cell flags and
 * starts the one-time bundled install and rubbish-word cleanup, both guarded by coreSettings flags
 * and run on background threads. It then removes a legacy keyword cell and starts the word-library
 * trim thread. The install, edit, close and import/export wrappers lock on the shared
 * InputCoreManager.inputCore, so calls from the UI and from background threads do not interleave
 * inside the engine. TraceBuffer keeps text logs, and getEngine builds a call tracer that feeds
 * the primary buffer.
 */
package com.baidu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.input.PlumCore;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.KeywordInfo;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InputCore extends PlumCore {

    /**
     * getEngine's callback appends each traced call tag here; those lines reach the file only when
     * writeLog runs.
     */
    private static TraceBuffer primaryBuffer = new TraceBuffer("core_trace.log");
    private static TraceBuffer secondaryBuffer = new TraceBuffer("core_install.log");
    private static CallTrace engine = null;

    public static TraceBuffer getPrimaryBuffer() {
        return primaryBuffer;
    }

    public static TraceBuffer getSecondaryBuffer() {
        return secondaryBuffer;
    }

    /**
     * Text log of the engine's calls and file installs, kept in memory and written to a file of the
     * private files folder.
     */
    public static final class TraceBuffer {
        /**
         * Resolved against the private files path on every write.
         */
        private final String fileName;
        private final StringBuilder text = new StringBuilder();

        TraceBuffer(String fileName) {
            this.fileName = fileName;
        }

        /** Starts a new log. */
        public synchronized void prepare() {
            // Discards pending lines without writing them.
            text.setLength(0);
        }

        public synchronized void append(String line) {
            text.append(line).append('\n');
        }

        /** Appends the line and writes the log out. */
        public synchronized void writeLog(String line) {
            append(line);
            // Opened in append mode, so earlier output stays in the file; the buffer is emptied
            // only after the bytes have been written.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(
                    PathManager.getInstance().getPrivateFilesPath(fileName), true)) {
                out.write(text.toString().getBytes("UTF-8"));
                text.setLength(0);
            } catch (java.io.IOException e) {
                // Kept for the next write.
            }
        }
    }

    /**
     * Returns PlInit's result; the follow-up steps run only when it succeeds.
     */
    public final boolean initialize(final Context context, String[] engineFiles,
                                    String[] userFiles) {
        PackageInfo packageInfo = null;
        // If the lookup fails, packageInfo stays null and PlInit is still called with it.
        try {
            InputCoreManager.packageName = context.getPackageName();
            packageInfo = InputCoreManager.getPackageInfo(InputCoreManager.packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception ignored) {}
        // The caller's array is changed in place: a slot whose cell is disabled is passed to
        // PlInit as an empty path.
        for (int j = 0; j < engineFiles.length; j++) {
            if (!CellFlags.isCellEnabled(j)) {
                engineFiles[j] = "";
            }
        }
        // InputCoreManager.inputCore must be set before this runs, since the lock is taken on it.
        // Threads started below that lock on it wait until this block exits.
        synchronized (InputCoreManager.inputCore) {
            boolean result = PlInit(engineFiles, userFiles, packageInfo, context.getAssets());
            if (result) {
                CellFlags.loadFlags();
                installBundledFiles(context);
                cleanRubbishWords(context);
                removeLegacyKeywordCell();
                trimWordLibrary();
            }
            return result;
        }
    }

    // Installs the bundled dictionary files once, on a background thread.
    private final void installBundledFiles(final Context context) {
        // Flag 1938 is set before the thread starts, so a second initialize does not start another
        // install; any failed step sets it back to false, and the next initialize then redoes the
        // whole install.
        if (InputCoreManager.coreSettings != null && !InputCoreManager.coreSettings.getFlag(1938)) {
            InputCoreManager.coreSettings.setFlag(1938, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The array needs at least 13 entries: 0 is the phrase file, 1–7 keyword
                        // cells, 8–9 emoticon cells, 10 the idmap, 11 a cell and 12 the sylian
                        // file.
                        String[] iptFiles = context.getResources().getStringArray(R.array.INSTALLFILES);
                        if (iptFiles != null) {
                            // Extraction runs outside the engine lock, so the engine stays usable
                            // while files are copied.
                            FileHelper.extractAssets(context, iptFiles);
                            synchronized (InputCoreManager.inputCore) {
                                PlPhraseImport(PathManager.getInstance().getPrivateFilesPath(iptFiles[0]), false);
                                context.deleteFile("emoji_invert_id");
                                for (int j = 1; j <= 7; j++) {
                                    // Index 2 is always skipped and index 6 is installed only with
                                    // the new data source, so 1, 3, 4, 5 and 7 are always
                                    // attempted.
                                    if (j != 2 && (j != 6 || EmojiIndexManager.useNewDataSource())) {
                                        int result = InputCore.this.PlKeywordCellInstall(PathManager.getInstance().getPrivateFilesPath(iptFiles[j]), null, 0);
                                        if (result < 0) {
                                            InputCoreManager.coreSettings.setFlag(1938, false);
                                        }
                                        // Index 5's non-negative result is saved through
                                        // EmojiInvertInstaller, and long setting 2687 is reset to
                                        // 0.
                                        if (j == 5 && result > -1) {
                                            EmojiInvertInstaller.saveState(result, -1, 0);
                                            InputCoreManager.coreSettings.setLong((short) 2687, 0L);
                                        }
                                    }
                                }
                                for (int j = 8; j <= 9; j++) {
                                    // Index 8 needs the new data source; index 9 is always
                                    // installed.
                                    if (j != 8 || EmojiIndexManager.useNewDataSource()) {
                                        int ret = InputCoreManager.inputCore.PlKeywordEmoticonCellInstall(PathManager.getInstance().getPrivateFilesPath(iptFiles[j]), null, 0);
                                        if (ret < 0) {
                                            InputCoreManager.coreSettings.setFlag(1938, false);
                                        } else if (j == 9) {
                                            // A successful index 9 install stores its id as
                                            // decimal text in "sym_cell_id" and in
                                            // EmojiPkgManager.symCellId.
                                            FileHelper.writeBytes(PathManager.getInstance().getPrivateFilesPath("sym_cell_id"), String.valueOf(ret).getBytes());
                                            EmojiPkgManager.symCellId = ret;
                                        }
                                    }
                                }
                                for (int j = 10; j <= 10; j++) {
                                    if (InputCoreManager.inputCore.PlIdmapCellInstall(PathManager.getInstance().getPrivateFilesPath(iptFiles[j])) < 0) {
                                        InputCoreManager.coreSettings.setFlag(1938, false);
                                    }
                                }
                                String str_cz = context.getString(R.string.OLD_UZ_5_1);
                                File f_cz = new File(PathManager.getInstance().getPrivateFilesPath(str_cz));
                                // When the old user file exists, it is imported in place of
                                // installing cell 11, and both files are then deleted.
                                if (f_cz.exists()) {
                                    InputCore.this.PlImportOldUzFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[2]), PathManager.getInstance().getPrivateFilesPath(str_cz));
                                    f_cz.delete();
                                    new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[2])).delete();
                                } else {
                                    for (int j = 11; j >= 11; j--) {
                                        int cid = InputCore.this.PlCellInstall(PathManager.getInstance().getPrivateFilesPath(iptFiles[j]));
                                        if (cid < 0) {
                                            InputCoreManager.coreSettings.setFlag(1938, false);
                                        } else {
                                            // A non-negative id means the install worked, and the
                                            // cell is enabled at once.
                                            InputCore.this.PlCellEnable(cid, true);
                                        }
                                    }
                                }
                                for (int j = 12; j <= 12; j++) {
                                    if (InputCore.this.PlSylianImport(PathManager.getInstance().getPrivateFilesPath(iptFiles[j]), false) < 0) {
                                        InputCoreManager.coreSettings.setFlag(1938, false);
                                    }
                                }
                            }
                            // Every extracted copy is deleted, even after a failed step; the reset
                            // flag makes the next run extract the files again.
                            for (String iptFile : iptFiles) {
                                context.deleteFile(iptFile);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception clears flag 1938, so the install is retried on the next
                        // initialize.
                        InputCoreManager.coreSettings.setFlag(1938, false);
                    }
                }
            }).start();
        }
    }

    /**
     * Above 150000 Chinese words, the library is reduced to
     * DictionaryUploader.roundProgress(count) and flushed; at or below that count nothing changes.
     */
    private void trimWordLibrary() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (InputCoreManager.inputCore != null) {
                    synchronized (InputCoreManager.inputCore) {
                        // The field is read again inside the lock because it can change between
                        // the null check and taking the lock.
                        InputCore core = InputCoreManager.inputCore;
                        if (core != null) {
                            int count = core.PlGetCnWordCount();
                            if (count > 150000) {
                                core.PlUsWordReduce(DictionaryUploader.roundProgress(count));
                                core.PlFlush();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Flag 2625 is set on the calling thread together with clearing the caches; flag 2626 guards
     * the thread's work. If no core exists, both flags are reset so the next initialize runs the
     * cleanup again. An exception leaves both set.
     */
    private final void cleanRubbishWords(final Context context) {
        if (InputCoreManager.coreSettings != null && !InputCoreManager.coreSettings.getFlag(2625)) {
            SymbolManager.clearHotSymCache();
            ConfigBackup.clearBackup();
            InputCoreManager.coreSettings.setFlag(2625, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (InputCoreManager.coreSettings != null && !InputCoreManager.coreSettings.getFlag(2626)) {
                        InputCoreManager.coreSettings.setFlag(2626, true);
                        try {
                            String[] rubbishWords = InputCoreManager.getApplication().getResources().getStringArray(R.array.rubbish);
                            if (InputCoreManager.inputCore != null) {
                                synchronized (InputCoreManager.inputCore) {
                                    for (int j = 0; j < rubbishWords.length; j++) {
                                        // Each listed word is passed with an empty string and 1.
                                        PlAdjustCnWordbyUni(rubbishWords[j], "", 1);
                                    }
                                }
                                InputCoreManager.coreSettings.setFlag(2626, true);
                                // Persists the flags so the cleanup is not repeated after a
                                // restart.
                                InputCoreManager.coreSettings.save(true);
                            } else {
                                InputCoreManager.coreSettings.setFlag(2626, false);
                                InputCoreManager.coreSettings.setFlag(2625, false);
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }).start();
        }
    }

    /**
     * Stops at the first cell whose server_guid is 1007 and uninstalls it by the low 16 bits of
     * its client_guid, e.g. 0x00050003 gives 3.
     */
    public final void removeLegacyKeywordCell() {
        KeywordInfo keywordInfo;
        int cc = PlKeywordCellCount();
        for (int j = 0; j < cc; j++) {
            // A fresh object for each index, so no field carries over from the previous cell.
            keywordInfo = new KeywordInfo();
            PlKeywordCellInfoByIndex(keywordInfo, j);
            if (keywordInfo.server_guid == 1007) {
                PlKeywordCellUninstall(keywordInfo.client_guid & 0xFFFF);
                break;
            }
        }
    }

    public final void close() {
        synchronized (InputCoreManager.inputCore) {
            // Flushes before closing so that pending engine data is written.
            PlFlush();
            PlClose();
        }
    }

    /**
     * The source file is deleted whether or not the install worked; the result is the cell id, or
     * a negative value on failure.
     */
    public final int installAndDeleteCell(String path) {
        synchronized (InputCoreManager.inputCore) {
            int result = PlCellInstall(path);
            FileHelper.delete(path);
            return result;
        }
    }

    /**
     * Returns -1 for a null or unavailable string. When the engine returns -1 and
     * retryWithAltString is on, the count is retried with the string fetched in mode 3 at the same
     * index.
     */
    public final int getCtCount(CoreString str) {
        int count = -1;
        if (str != null && str.isAvailable()) {
            count = InputCoreManager.inputCore.PlCtGetCount(str.value);
            if (count == -1 && ImeSettings.retryWithAltString) {
                CoreString tmp = new CoreString();
                InputCoreManager.inputCore.PlGetStr(tmp, str.index, 3);
                if (tmp.isAvailable()) {
                    count = InputCoreManager.inputCore.PlCtGetCount(tmp.value);
                }
            }
        }
        return count;
    }

    public final int editPhraseGroup(PhraseGPInfo gp, byte type) {
        return editPhraseGroupNotify(gp, type, true);
    }

    /** The engine's cloud whitelist version, read when a whitelist file is at path. */
    public final int readCloudWhiteVer(String path) {
        return PlCellGetCloudWhiteVer();
    }

    /** The engine can read the downloaded kv file at path. */
    public final boolean isKvValid(String path) {
        return isReadableByCore(path);
    }

    /** The engine can read the downloaded usrinfo file at path. */
    public final boolean isUsrinfoValid(String path) {
        return isReadableByCore(path);
    }

    private boolean isReadableByCore(String path) {
        return path != null && PlCheckFileMD5(path, new byte[32]) == 0;
    }

    private String cachePath;

    /** The folder the engine keeps its cache files in. */
    public final void setCachePath(String path) {
        this.cachePath = path;
    }

    /**
     * For type 2 the group's phrases are removed first, from the last index down, so each removal
     * leaves the lower indices in place. The phrase checksum is updated only when the group edit
     * returns 0 and notify is true.
     */
    public final int editPhraseGroupNotify(PhraseGPInfo gp, byte type, boolean notify) {
        synchronized (InputCoreManager.inputCore) {
            if (type == 2) {
                PhraseInfo pi = new PhraseInfo();
                pi.group_id = gp.group_id;
                int count = getPhraseCount(gp.group_id);
                for (int i = count - 1; i >= 0; i--) {
                    PlPhraseGetInfo(pi, i);
                    editPhrase(pi, (byte) 2);
                }
            }
            int result = PlPhraseGPEdit(gp, type);
            if (result == 0 && notify && SettingsBackup.getInstance() != null) {
                SettingsBackup.getInstance().updatePhraseChecksum();
            }
            return result;
        }
    }

    /**
     * The checksum update runs after the lock has been released.
     */
    public final int editPhrase(PhraseInfo pi, byte type) {
        int result;
        synchronized (InputCoreManager.inputCore) {
            result = PlPhraseEdit(pi, type);
        }
        if (result == 0 && SettingsBackup.getInstance() != null) {
            SettingsBackup.getInstance().updatePhraseChecksum();
        }
        return result;
    }

    public final int exportWords(String filePath, byte type) {
        synchronized (InputCoreManager.inputCore) {
            // wordsIoActive is true for as long as the engine export runs.
            InputCoreManager.wordsIoActive = true;
            int result = PlExportWords(filePath, type);
            InputCoreManager.wordsIoActive = false;
            return result;
        }
    }

    public final int importWords(String filePath, int type) {
        synchronized (InputCoreManager.inputCore) {
            InputCoreManager.wordsIoActive = true;
            int result = PlImportWords(filePath, type);
            InputCoreManager.wordsIoActive = false;
            return result;
        }
    }

    public final boolean exportUserInfo(String filePath) {
        synchronized (InputCoreManager.inputCore) {
            // A non-negative engine result means success.
            return PlExportUsrinfo(filePath) >= 0;
        }
    }

    public final boolean importUserInfo(String filePath) {
        synchronized (InputCoreManager.inputCore) {
            return PlImportUsrinfo(filePath) >= 0;
        }
    }

    public final boolean exportVkWords(String path) {
        synchronized (InputCoreManager.inputCore) {
            return PlVkwordExport(path) >= 0;
        }
    }

    public final boolean importVkWords(String path, boolean overwrite) {
        synchronized (InputCoreManager.inputCore) {
            return PlVkwordImport(path, overwrite) >= 0;
        }
    }

    // Deletes the gram file and reloads the core when the file is smaller than its version expects.
    public final void checkGramFile(Context context) {
        // Runs only when setting 1835 is enabled and gramCheckEnabled is true. Files under 10240
        // bytes are deleted. For the two known versions, a file shorter than its expected minimum
        // is deleted, e.g. a first-branch version file of 3774000 bytes. Any other version is
        // kept.
        if (InputCoreManager.coreSettings.isEnabled(1835) && InputCoreManager.gramCheckEnabled) {
            boolean shouldDelete = true;
            File gramFile = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[13]));
            if (gramFile.length() >= 10240) {
                synchronized (InputCoreManager.inputCore) {
                    int version = InputCoreManager.inputCore.PlGetGramVersion();
                    if (version == 20120820) {
                        shouldDelete = gramFile.length() < 3774888;
                    } else if (version == 20120816) {
                        shouldDelete = gramFile.length() < 3774608;
                    } else {
                        shouldDelete = false;
                    }
                }
            }
            // A missing file has length 0 and so is marked for deletion, but exists() is false, so
            // nothing is reloaded.
            if (shouldDelete && gramFile.exists() && gramFile.delete()) {
                synchronized (InputCoreManager.inputCore) {
                    InputCoreManager.closeCore();
                    InputCoreManager.reinitInputCore(context);
                }
            }
        }
    }

    public final int getStr(CoreString str, int type) {
        // Mode 4 is used only when altStringEnabled is on and the IME state type is 35; otherwise
        // mode 0 is used.
        return getStrWithMode(str, type, ImeSettings.altStringEnabled && InputCoreManager.imeService.imeState.type == 35);
    }

    public final int getStrWithMode(CoreString str, int type, boolean altString) {
        if (altString) {
            // The state type is checked again here, so a caller passing true still gets mode 0
            // outside state 35.
            altString = InputCoreManager.imeService.imeState.type == 35;
        }
        return altString ? PlGetStr(str, type, 4) : PlGetStr(str, type, 0);
    }

    public int appendKeypoint(int hi, int lo, short x, short y, int kx, byte flag) {
        // Keypoint and find calls all pass the current editor package and the library type.
        return PlKpAppendPoint(hi, lo, x, y, kx, flag, InputCoreManager.getEditorPackage(), getLibraryType());
    }

    public int deleteKeypoint(int hi, int lo, int kx) {
        return PlKpDeletePoint(hi, lo, kx, InputCoreManager.getEditorPackage(), getLibraryType());
    }

    public int findBytes(byte[] bytes, int conf, int len) {
        return PlFind(bytes, conf, len, InputCoreManager.getEditorPackage(), getLibraryType());
    }

    public int getPhraseCount(int gid) {
        return PlPhraseGetCount(gid, null);
    }

    public int getPhraseGroupCount() {
        return PlPhraseGPGetCount(null, 0);
    }

    public void adjustEmojiRelation(char type, int pos) {
        // Does nothing when the relation context is null or empty.
        if (InputCoreManager.relationContext != null && InputCoreManager.relationContext.length() > 0 && InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlEmojiAdjustEmojiRelation(InputCoreManager.relationContext, InputCoreManager.relationContext.length(), type, pos);
            }
        }
    }

    public void adjustSylianRelation(String item) {
        if (InputCoreManager.relationContext != null && InputCoreManager.relationContext.length() > 0) {
            // matches() needs the whole item to be exactly one of ，。？！ or '.', so longer text is
            // ignored.
            Pattern p = Pattern.compile("[，。？！.]");
            Matcher m = p.matcher(item);
            if (m.matches() && InputCoreManager.inputCore != null) {
                synchronized (InputCoreManager.inputCore) {
                    InputCoreManager.inputCore.PlSymAdjustSylianRelation(InputCoreManager.relationContext, InputCoreManager.relationContext.length(), item, item.length());
                }
            }
        }
    }

    public char[] findKeywordEgg() {
        synchronized (InputCoreManager.inputCore) {
            return InputCoreManager.inputCore.PlKeywordFindEgg();
        }
    }

    @Override
    public int PlCleanDynamicRects() {
        return super.PlCleanDynamicRects();
    }

    public byte getLibraryType() {
        // 2 when feature switch 21 is on, else 1.
        return InputCoreManager.featureSwitches[21] ? (byte) 2 : (byte) 1;
    }

    @Override
    public int PlQueryCmd(int type, int num) {
        // Queries with num 1 run under TouchAreaCorrector's lock; all others run without it.
        if (num == 1) {
            synchronized (TouchAreaCorrector.getInstance().getLock()) {
                return super.PlQueryCmd(type, num);
            }
        }
        return super.PlQueryCmd(type, num);
    }

    /**
     * Files in words_lib are named "<version>_<md5>". The first file whose version starts with the
     * stored version and whose content MD5 matches, ignoring case, is refreshed, e.g. "1203_<md5>"
     * for stored 1203. If no file matches or the folder is missing, the stored version is reset to
     * 0.
     */
    public void refreshWordLib() {
        PreferenceStore ps = PrefsHolder.prefs;
        if (ps != null && InputCoreManager.inputCore != null) {
            long serverVer = ps.getLong("pref_key_cz3_words_lib_verison", 0L);
            if (serverVer > 0) {
                String basePath = PathManager.getInstance().getPrivateFilesPath("words_lib/");
                File fileFolder = new File(basePath);
                boolean hasNewWords = false;
                if (fileFolder.exists() && fileFolder.listFiles() != null) {
                    for (File file : fileFolder.listFiles()) {
                        String fileName = file.getName();
                        String version = fileName.split("_").length == 2 ? fileName.split("_")[0] : null;
                        String md5 = fileName.split("_").length == 2 ? fileName.split("_")[1] : null;
                        if (version != null && md5 != null && version.startsWith(String.valueOf(serverVer))
                                && EmojiInitializer.md5String(EmojiInitializer.md5Data(file)).equalsIgnoreCase(md5)) {
                            hasNewWords = true;
                            try {
                                synchronized (InputCoreManager.inputCore) {
                                    // If the refresh throws, the loop tries the next file, but
                                    // hasNewWords is already true, so the stored version is kept.
                                    InputCoreManager.inputCore.PlCzDownRefresh(file.getAbsolutePath());
                                }
                                break;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    if (!hasNewWords) {
                        ps.putLong("pref_key_cz3_words_lib_verison", 0L).apply();
                    }
                } else {
                    ps.putLong("pref_key_cz3_words_lib_verison", 0L).apply();
                }
            }
        }
    }

    /**
     * Only this exact size counts; a file of any other size, or a null file, gives false.
     */
    public boolean isFullDictFile(File file) {
        if (file != null) {
            try {
                int FULL_CZ3_FILE_SIZE = 4167744;
                return file.length() == FULL_CZ3_FILE_SIZE;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only this exact size counts; a file of any other size, or a null file, gives false.
     */
    public boolean isSmallDictFile(File file) {
        if (file != null) {
            try {
                int SMALL_CZ3_FILE_SIZE = 147492;
                return file.length() == SMALL_CZ3_FILE_SIZE;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    public static CallTrace getEngine() {
        // Built once on first use and reused afterwards.
        if (engine == null) {
            engine = CallTracer.create(new CallTracer.Callback() {
                @Override
                public void onCall(String callTag, byte method) {
                    // Logs event 3587 for method 0 and 3586 otherwise, and buffers the tag without
                    // writing it to the file.
                    EventTraceLog.addLog(method == 0 ? 3587 : 3586, callTag);
                    InputCore.getPrimaryBuffer().append(callTag);
                }
            }).build(1257700);
        }
        return engine;
    }
}
