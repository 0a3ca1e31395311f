/*
 * Installs bundled resource files from the app's assets into private storage and reads and writes
 * several small local data files. prepareResources blanks the entries that stay inside the assets,
 * then prepareFiles runs extractAssets. extractAssets checks each file already on disk, rewrites
 * missing or invalid ones from "ipt/" assets and returns per-index byte lengths. Those lengths set
 * static flags on InputCoreManager and ResourceStrings and fill the caller's sysfiles path array.
 * Separately, copyBundledSkins cleans and copies skin files to external storage;
 * readRecord/writeRecord keep a tagged-record file; readObjectFile/writeObjectFile use Java
 * serialization.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static; state is shared through static fields here and on InputCoreManager,
 * ResourceStrings, DeviceFlags and PrefsHolder.
 */
public final class AssetInstaller extends BaseManager {

    /**
     * Read from settings at the start of copyBundledSkins; a skin file whose full path equals this
     * value plus ".bdt" survives that method's delete pass.
     */
    public static String dataVersionTag;
    private static final int[] VERSION_TABLE = { 3151380 };
    private static final int[] COUNT_TABLE = { 5 };

    /**
     * For each index except the last two, an index listed in sysfileids gets "ipt/" plus its name
     * in iptdirs, and its entry in the working copy is blanked so extractAssets skips it. Example:
     * sysfileids {3}, iptfiles[3] "x.bin" gives iptdirs[3] "ipt/x.bin", no extraction, and
     * sysfiles[3] "". A null sysfileids extracts every entry. iptdirs and sysfiles must hold at
     * least iptfiles.length - 2 slots.
     */
    public static int[] prepareResources(Context ctx, String[] iptfiles, int[] sysfileids, String[] sysfiles, String[] iptdirs) {
        // Blanking is done on a copy so the caller's iptfiles array is not changed.
        String [] buffer = Arrays.copyOf(iptfiles, iptfiles.length);
        for (int i = 0; i < iptfiles.length - 2; i++) {
            boolean isipt = false;
            if (sysfileids != null) {
                for (int id : sysfileids) {
                    if (i == id) { isipt = true; break; }
                }
            }
            if (isipt) {
                iptdirs[i] = "ipt/" + iptfiles[i];
                buffer[i] = "";
            } else {
                iptdirs[i] = "";
            }
        }
        return prepareFiles(ctx, buffer, sysfiles);
    }

    /**
     * Fills sysfiles with on-disk paths and returns the per-index lengths from extractAssets;
     * slots left at 0 mark files that are neither on disk nor in assets.
     */
    private static int[] prepareFiles(Context ctx, String[] iptfiles, String[] sysfiles) {
        String root = PathManager.getInstance().getPrivateFilesPath("words_lib/");
        File f = new File(root);
        if (!f.exists()) BaseFileUtils.mkdirs(f);
        f = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[9]));
        // A file of 2192 bytes or fewer is deleted and the ready flag cleared; only a larger file
        // counts as ready.
        if (f.exists() && f.length() > 2192) {
            DeviceFlags.dictFileReady = true;
        } else {
            BaseFileUtils.delete(f);
            DeviceFlags.dictFileReady = false;
        }
        int[] expectedLength = extractAssets(ctx, iptfiles);
        // Flag 2517 is set only after extraction, so index 13 is copied from assets only while the
        // flag is still false; later calls of extractAssets skip that index.
        if (!InputCoreManager.coreSettings.getFlag(2517)) {
            InputCoreManager.coreSettings.setFlag(2517, true);
            InputCoreManager.coreSettings.saveFlags(true);
        }
        // A positive length means the file already existed and was valid, or was just written from
        // assets.
        InputCoreManager.keymapFileInstalled = expectedLength[10] > 0;
        if (InputCoreManager.keymapFileInstalled) {
            ResourceStrings.simpleKeymapNames[3] = ResourceStrings.simpleKeymapNames[8];
            ResourceStrings.keymapNames[3] = ResourceStrings.keymapNames[8];
        } else {
            ResourceStrings.simpleKeymapNames[3] = ResourceStrings.simpleKeymapNames[13];
            ResourceStrings.keymapNames[3] = ResourceStrings.keymapNames[13];
        }
        if (expectedLength[13] == 0) {
            InputCoreManager.cz3WordsLibEnabled = false;
        } else {
            InputCoreManager.cz3WordsLibEnabled = true;
            try {
                PreferenceStore uncheckedPrefs = PrefsHolder.versionPrefs;
                // The version comes from the second path segment, up to the first underscore:
                // "a/123_b" splits to "123_b", then "123", then 123L.
                String father = (ResourceStrings.iptFiles[13].split(File.separator))[1];
                String son = father.split("_")[0];
                long lastmodify = Long.parseLong(son);
                if (uncheckedPrefs != null) {
                    uncheckedPrefs.putLong("pref_key_cz3_words_lib_verison", lastmodify).apply();
                }
            } catch (Exception e) {}
        }
        // Cases 11 and 19 switch to the alternative names at indexes 42 and 43 when their setting
        // is non-zero; those indexes are read only in that branch.
        for (int i = 0; i < iptfiles.length - 2; i++) {
            switch (i) {
            case 10:
                // An empty path tells the consumer of sysfiles that no keymap file is present.
                sysfiles[i] = (InputCoreManager.keymapFileInstalled ? PathManager.getInstance().getPrivateFilesPath(iptfiles[i]) : "");
                break;
            case 11:
                PreferenceStore uncheckedPrefs = PrefsHolder.settingsPrefs;
                String key = PreferenceKeys.getInstance().getKey(97);
                int skinSetting = uncheckedPrefs != null ? uncheckedPrefs.getInt(key, 0) : 0;
                sysfiles[i] = (skinSetting == 0 ? PathManager.getInstance().getPrivateFilesPath(iptfiles[i]) : PathManager.getInstance().getPrivateFilesPath(iptfiles[42]));
                break;
            case 13:
                sysfiles[i] = (InputCoreManager.cz3WordsLibEnabled ? PathManager.getInstance().getPrivateFilesPath(iptfiles[i]) : "");
                break;
            case 19:
                PreferenceStore uncheckedPrefs1 = PrefsHolder.settingsPrefs;
                String key1 = PreferenceKeys.getInstance().getKey(297);
                int p19Type = uncheckedPrefs1 != null ? uncheckedPrefs1.getInt(key1, 0) : 0;
                sysfiles[i] = (p19Type == 0 ? PathManager.getInstance().getPrivateFilesPath(iptfiles[i]) : PathManager.getInstance().getPrivateFilesPath(iptfiles[43]));
                break;
            default:
                // Entries blanked by prepareResources end up empty here as well.
                if (!TextUtils.isEmpty(iptfiles[i])) {
                    sysfiles[i] = PathManager.getInstance().getPrivateFilesPath(iptfiles[i]);
                } else {
                    sysfiles[i] = "";
                }
                break;
            }
        }
        return expectedLength;
    }

    /**
     * Calls extractAssets, so missing files are repaired as a side effect. Entries skipped for an
     * empty name or the flag-1937 rule also report 0, and one such entry is enough to make the
     * result true.
     */
    public static final boolean hasMissingFile(Context ctx, String[] iptfiles) {
        int[] expectedLength = extractAssets(ctx, iptfiles);
        InputCoreManager.file2Present = expectedLength[2] > 0;
        InputCoreManager.filePath1 = PathManager.getInstance().getPrivateFilesPath(iptfiles[1]);
        InputCoreManager.filePath2 = PathManager.getInstance().getPrivateFilesPath(iptfiles[2]);
        for (int i = 0; i < expectedLength.length; i++) {
            if (expectedLength[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when it wrote the file. An existing target is left untouched and its
     * contents are not checked. A missing asset or a write error gives false.
     */
    public static final boolean copyAssetIfMissing(Context ctx, String assetPath, String targetPath) {
        File out = new File(PathManager.getInstance().getPrivateFilesPath(targetPath));
        if (out.exists()) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            byte[] assetBytes = AssetReader.readAsset(ctx, assetPath);
            if (assetBytes == null) {
                return false;
            }
            // Mode 0 is Context.MODE_PRIVATE, which truncates the file; openFileOutput takes a
            // bare name, so targetPath must contain no separator.
            fos = ctx.openFileOutput(targetPath, 0);
            fos.write(assetBytes);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Builds "path|child:length|...|msg", or "path|no child|msg" when the parent is missing or
     * empty, and hands it to the core's secondary log buffer.
     */
    private static void logFileState(Context ctx, File file, String msg) {
        StringBuilder log = new StringBuilder(file.getPath());
        log.append("|");
        File father = file.getParentFile();
        boolean hasChild = false;
        if (father != null) {
            File[] children = father.listFiles();
            if (children != null && children.length > 0) {
                hasChild = true;
                for (File child : children) {
                    log.append(child.getName());
                    log.append(":");
                    log.append(child.length());
                    log.append("|");
                }
            }
        }
        if (!hasChild) {
            log.append("no child");
            log.append("|");
        }
        log.append(msg);
        InputCore.getSecondaryBuffer().writeLog(log.toString());
    }

    /**
     * Returns one length per entry: the size of a valid existing file, the size of the asset just
     * written, or 0 when the entry was skipped, the asset was missing or the write failed.
     */
    public static final int[] extractAssets(Context ctx, String[] iptfiles) {
        int[] expectedLength = new int[iptfiles.length];
        String[] diskPaths = new String[iptfiles.length];
        for (int i = 0; i < iptfiles.length; i++) {
            if (TextUtils.isEmpty(iptfiles[i])) {
                continue;
            }
            // This entry is never written while flag 1937 is set.
            if (iptfiles[i].equals(ResourceStrings.iptFiles[24]) && InputCoreManager.coreSettings != null && InputCoreManager.coreSettings.getFlag(1937)) {
                continue;
            }
            diskPaths[i] = PathManager.getInstance().getPrivateFilesPath(iptfiles[i]);
            File file = new File(diskPaths[i]);

            boolean needRepair = false;
            if (file.exists()) {
                // Two named files are checked by the input core's full and small dictionary
                // checks; any other existing file passes if it is non-empty.
                if (file.getName().equals(ResourceStrings.iptFiles[37])) {
                    needRepair = (!InputCoreManager.inputCore.isFullDictFile(file));
                } else if (file.getName().equals(ResourceStrings.iptFiles[0])) {
                    needRepair = (!InputCoreManager.inputCore.isSmallDictFile(file));
                } else {
                    needRepair = (file.length() <= 0);
                }
                if (!needRepair) {
                    expectedLength[i] = (int) file.length();
                    continue;
                }
                // An invalid file is deleted before re-extraction so the new copy does not inherit
                // its contents.
                file.delete();
            }
            if (i == 13 && InputCoreManager.coreSettings.getFlag(2517)) {
                continue;
            }
            FileOutputStream fos = null;
            try {
                byte[] assetBytes = AssetReader.readAsset(ctx, "ipt/" + iptfiles[i]);
                if (assetBytes != null) {
                    // The length is recorded before writing, which is why the catch block resets
                    // it to 0.
                    expectedLength[i] = assetBytes.length;
                    // openFileOutput rejects names with path separators, so nested names are
                    // written through a FileOutputStream on the full private path.
                    if (iptfiles[i].contains(File.separator)) {
                        fos = new FileOutputStream(new File(PathManager.getInstance().getPrivateFilesPath(iptfiles[i])));
                    } else {
                        fos = ctx.openFileOutput(iptfiles[i], 0);
                    }
                    fos.write(assetBytes);
                }
            } catch (Exception e) {
                // The half-written file is removed and the directory listing is logged, so the
                // caller sees this entry as missing.
                expectedLength[i] = 0;
                file.delete();
                logFileState(ctx, file, Log.getStackTraceString(e));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return expectedLength;
    }

    /**
     * The class-level lock serialises deletions. The core's refresh is called with null under the
     * core's own lock before the file is removed.
     */
    public static final synchronized void deleteDictFile(String path) {
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlHandWritingRefresh(null);
            }
        }
        new File(path).delete();
    }

    /**
     * Returns null when the file can't be read; otherwise the bytes go through parseStrings.
     */
    public static final String[] readStringList(String filePath) {
        byte[] buf = readFileBytes(filePath);
        if (buf == null) {
            return null;
        }
        return parseStrings(buf);
    }

    /**
     * Sizes the buffer from available() and fills it with one read; any exception gives null.
     */
    public static final byte[] readFileBytes(String fileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            return buf;
        } catch (Exception e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Tries the current language's asset directory first, then falls back to the "zh/" copy; null
     * only if both are missing.
     */
    public static final String[] loadStringList(Context ctx, String fileName) {
        byte[] fileBytes = AssetReader.readAsset(ctx, InputCoreManager.languageAssetDir + fileName);
        if (fileBytes == null) {
            fileBytes = AssetReader.readAsset(ctx, "zh/" + fileName);
        }
        if (fileBytes == null) {
            return null;
        }
        return parseStrings(fileBytes);
    }

    // Layout: 2-byte count, 1-byte max length, then for each string a length byte followed by its chars.
    public static final String[] decodeStringTable(Context ctx, String binFile) {
        byte[] assetBytes = AssetReader.readAsset(ctx, binFile);
        if (assetBytes == null) {
            return null;
        }
        // The count is two little-endian bytes: 0x05, 0x00 gives 5.
        int size = assetBytes[0] & 0xFF | assetBytes[1] << 8;
        byte curlen = assetBytes[2];
        String[] result = new String[size];
        // The buffer is sized from the header's max length, so no string may be longer than that
        // byte.
        char[] buf = new char[curlen];
        int pos = -1;
        int stridx = 0;
        for (int i = 3; i < assetBytes.length; i++) {
            // A negative pos means the current byte is a length prefix; i moves past it to the
            // first character. Example: 2, 'a', 'b' yields "ab".
            if (pos < 0) {
                curlen = assetBytes[i];
                i++;
                pos = 0;
            }
            // Each byte becomes one char, so only single-byte characters round-trip.
            buf[pos] = (char) assetBytes[i];
            if (++pos >= curlen) {
                result[stridx] = new String(buf, 0, curlen);
                stridx++;
                pos = -1;
            }
        }
        return result;
    }

    /**
     * Scans external "skins/" and "theme/" for files with the given extensions that are under 200
     * bytes (at most 200 for themes) and deletes them together with their siblings. Losing storage
     * permission at either directory ends the method.
     */
    private static void cleanupSkinFiles() {
        String sdcardRoot;
        try {
            sdcardRoot = PathManager.getInstance().getGlobalExternalPath("skins/");
        } catch (StoragePermissionException e) {
            return;
        }
        File sdcardDir = new File(sdcardRoot);
        String name;
        if (sdcardDir.exists() && sdcardDir.isDirectory()) {
            String[] themepaths = sdcardDir.list();
            String ext = SkinResources.extArray[1];
            for (int i = 0; themepaths != null && i < themepaths.length; i++) {
                name = themepaths[i];
                if (themepaths[i].endsWith(ext)) {
                    File skinfile = new File(sdcardRoot + name);
                    if (skinfile.exists() && skinfile.length() < 200) {
                        skinfile.delete();
                        // For "a.x" the siblings are "a" plus the extArray[6] suffix, and the bare
                        // "a".
                        File longfile = new File(sdcardRoot + name.substring(0, name.lastIndexOf(".")) + SkinResources.extArray[6]);
                        File temp = new File(sdcardRoot + name.substring(0, name.lastIndexOf(".")));
                        if (longfile.exists()) {
                            longfile.delete();
                        }
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                }
            }
        }
        try {
            sdcardRoot = PathManager.getInstance().getGlobalExternalPath("theme/");
        } catch (StoragePermissionException e) {
            return;
        }
        sdcardDir = new File(sdcardRoot);
        if (sdcardDir.exists() && sdcardDir.isDirectory()) {
            String[] themepaths = sdcardDir.list();
            String ext = SkinResources.extArray[11];
            for (int i = 0; themepaths != null && i < themepaths.length; i++) {
                name = themepaths[i];
                if (themepaths[i].endsWith(ext)) {
                    File themeFile = new File(sdcardRoot + name);
                    if (themeFile.exists() && themeFile.length() <= 200) {
                        themeFile.delete();
                        File longfile = new File(sdcardRoot + name.substring(0, name.lastIndexOf(".")) + SkinResources.extArray[6]);
                        File temp = new File(sdcardRoot + name.substring(0, name.lastIndexOf(".")));
                        if (longfile.exists()) {
                            longfile.delete();
                        }
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only with storage permission and while flag 1836 is set. The flag is cleared after
     * cleanup, so only the first call gets past the flag check and does the copying. The first 35
     * array entries are paths to delete; the rest are pairs of external target path and asset
     * path.
     */
    public static final void copyBundledSkins(Context ctx) {
        if (!PermissionUtil.hasStoragePermission()) {
            return;
        }
        EmojiInitializer.initAppInfo(ctx);
        if (!InputCoreManager.coreSettings.getFlag(1836)) {
            return;
        }
        PreferenceStore uncheckedPrefs = PrefsHolder.settingsPrefs;
        String key = PreferenceKeys.getInstance().getKey(145);
        dataVersionTag = uncheckedPrefs.getString(key, null);
        ArrayList<String> tobeRemoved = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            List<InputMethodInfo> imis = imm.getInputMethodList();
            // If the list can't be read, tobeRemoved stays empty and all four package-based skips
            // below are bypassed.
            for (int i = 0; i < imis.size(); i++) {
                tobeRemoved.add(imis.get(i).getPackageName());
            }
        } catch (Exception e) {
        }
        cleanupSkinFiles();
        InputCoreManager.coreSettings.setFlag(1836, false);
        String[] skins = InputCoreManager.getApplication().getResources().getStringArray(R.array.copyskin);
        for (int i = 0; i < 35; i++) {
            String targetPath;
            try {
                targetPath = PathManager.getInstance().getGlobalExternalPath(skins[i]);
            } catch (StoragePermissionException e) {
                return;
            }
            File file = new File(targetPath);
            if (dataVersionTag != null) {
                String newfile = dataVersionTag + ".bdt";
                // With a stored tag, only the file whose full path equals the tag plus ".bdt" is
                // kept; without one, all 35 are removed.
                if (file.exists() && !targetPath.equals(newfile)) {
                    file.delete();
                }
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        long timestamp = System.currentTimeMillis();
        // Entries from index 35 on come in pairs: target path, then asset path.
        for (int i = 35; i < skins.length; i += 2) {
            String targetPath;
            try {
                targetPath = PathManager.getInstance().getGlobalExternalPath(skins[i]);
            } catch (StoragePermissionException e) {
                return;
            }
            String fname = "";
            // The name is the text between the last '/' and the last '.': "/sd/skins/abc.bdt"
            // gives "abc". With no dot after the last slash, the whole tail is used.
            int last = targetPath.lastIndexOf('/');
            int last2 = targetPath.lastIndexOf('.');
            if (last2 < 0 || last >= last2) {
                fname = targetPath.substring(last + 1);
            } else {
                fname = targetPath.substring(last + 1, last2);
            }
            // Screens with baseScale below 3.0 skip one named skin and the black skin when
            // available; other screens skip a different named skin.
            if (InputCoreManager.baseScale < 3.0) {
                if ("ed840e3b5e853bc14a9d72e05df165a8".equals(fname)
                        || (ThemeColors.isBlackSkinAvailable() && fname.equals(InputCoreManager.getBlackSkinName()))) {
                    continue;
                }
            } else {
                if ("65032e782f12dfdf946800d87ef317c3".equals(fname)) {
                    continue;
                }
            }
            // Each of these four skins is copied only when the matching input method package is
            // installed.
            if (tobeRemoved.size() > 0) {
                if (!tobeRemoved.contains("com.sohu.inputmethod.sogou")
                        && fname.equals("92576e4011f1bf55168f3a84570231df")) {
                    continue;
                }
                if (!tobeRemoved.contains("com.samsung.inputmethod")
                        && fname.equals("496d14145444e8439507c472595c65f4")) {
                    continue;
                }
                if (!tobeRemoved.contains("com.iflytek.inputmethod")
                        && fname.equals("1bae12bf5bdd937572ed64beeb94123a")) {
                    continue;
                }
                if (!tobeRemoved.contains("com.cootek.smartinputv5")
                        && fname.equals("227def481fcbf5f9c612e35304966920")) {
                    continue;
                }
            }
            File newfile = new File(targetPath);
            // Every pair that passes the skips is stamped one second older than the previous one,
            // so ordering by modification time follows the array order.
            timestamp -= 1000;
            if (newfile.exists() && newfile.length() > 0) {
                // From index 43 on, an existing non-empty file is kept and only its timestamp is
                // refreshed; earlier pairs are always rewritten.
                if (i >= 43) {
                    newfile.setLastModified(timestamp);
                    continue;
                }
                newfile.delete();
            }
            FileOutputStream fos = null;
            try {
                byte[] assetBytes = AssetReader.readAsset(ctx, skins[i + 1]);
                // With fos still null, the finally block has nothing to close.
                if (assetBytes == null) {
                    continue;
                }
                fos = new FileOutputStream(newfile);
                fos.write(assetBytes);
                newfile.setLastModified(timestamp);
            } catch (Exception e) {
                // A partly written file is removed so the next pass does not treat it as present.
                newfile.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    /**
     * Appending "/" lets child names be joined by plain concatenation. Subdirectories are removed
     * first, then the directory itself. If list() returns null the directory is left in place.
     */
    public static final void deleteDirectory(String fileName) {
        if (fileName == null) {
            return;
        }
        if (!fileName.endsWith("/")) {
            fileName += "/";
        }
        File file = new File(fileName);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        String[] allfiles = file.list();
        if (allfiles != null) {
            for (int i = 0; i < allfiles.length; i++) {
                String temp = fileName + allfiles[i];
                File temp_dir = new File(temp);
                if (temp_dir.isDirectory()) {
                    deleteDirectory(temp);
                } else {
                    temp_dir.delete();
                }
            }
        } else {
            return;
        }
        file.delete();
    }

    /**
     * Paths are compared as plain strings. Directories get a trailing "/", so an entry in others
     * protects a directory only if it ends with "/". File.delete fails on a non-empty directory,
     * so any directory still holding a kept file survives.
     */
    public static final void deleteDirectoryExcept(String ft, String[] others) {
        if (ft == null) {
            return;
        }
        if (!ft.endsWith("/")) {
            ft += "/";
        }
        if (containsPath(ft, others)) {
            return;
        }
        File f = new File(ft);
        if (!f.exists() || !f.isDirectory()) {
            return;
        }
        String[] allfiles = f.list();
        if (allfiles != null) {
            for (int i = 0; i < allfiles.length; i++) {
                String temp = ft + allfiles[i];
                File temp_dir = new File(temp);
                if (temp_dir.isDirectory()) {
                    deleteDirectoryExcept(temp, others);
                    continue;
                }
                if (!containsPath(temp, others)) {
                    temp_dir.delete();
                }
            }
        }
        f.delete();
    }

    /**
     * Exact string equality only; a null array matches nothing.
     */
    private static boolean containsPath(String path, String[] others) {
        if (others != null) {
            for (int i = 0; i < others.length; i++) {
                if (path.equals(others[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always wipes the directory first, then recreates it with a "res/" subdirectory when
     * createRes is true. Failures are swallowed and the path is returned either way. "res/" is
     * joined directly, so it nests only if the resolved path ends with a separator.
     */
    public static final String ensureDirectory(boolean createRes, String dir) {
        String path = PathManager.getInstance().getPrivateFilesPath(dir);
        try {
            deleteDirectory(path);
            if (createRes) {
                (new File(path)).mkdir();
                File resdir = new File(path + "res/");
                if (!resdir.exists()) {
                    resdir.mkdir();
                }
            }
        } catch (Exception ignore) {
        }
        return path;
    }

    public static final String getDefaultDirectory() {
        return resolvePath(InputCoreManager.getFontSize());
    }

    // Records: 1-byte id, 2-byte little-endian length, payload; the list ends with -1.
    public static final byte[] readRecord(byte rmid) {
        // The record file is sysFiles[0]; a null read ends the loop with null.
        byte[] data = readFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[0]), false);
        int i = 0;
        while (true) {
            try {
                // Scanning stops at the end of the data or at the -1 terminator byte.
                if (data != null && i < data.length && data[i] != -1) {
                    // The length is little-endian: 0x10, 0x02 gives 16 + 512 = 528.
                    int dlen = (data[i + 1] & 0xFF) + ((data[i + 2] & 0xFF) << 8);
                    // A match also needs its payload to end before the last byte, which is where
                    // the terminator sits.
                    if (data[i] == rmid && i + 3 + dlen < data.length) {
                        byte[] result = new byte[dlen];
                        System.arraycopy(data, i + 3, result, 0, dlen);
                        return result;
                    } else {
                        i += 3 + dlen;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                delete(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[0]));
                return null;
            }
        }
    }

    /**
     * Same scan as readRecord, on the file at sysFiles[4].
     */
    public static final byte[] readSecondaryRecord(byte rmid) {
        byte[] data = readFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[4]), false);
        int i = 0;
        while (true) {
            try {
                if (data != null && i < data.length && data[i] != -1) {
                    int dlen = (data[i + 1] & 0xFF) + ((data[i + 2] & 0xFF) << 8);
                    if (data[i] == rmid && i + 3 + dlen < data.length) {
                        byte[] result = new byte[dlen];
                        System.arraycopy(data, i + 3, result, 0, dlen);
                        return result;
                    } else {
                        i += 3 + dlen;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                delete(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[4]));
                return null;
            }
        }
    }

    /**
     * Writes the new record first, then copies every old record with a different id, then the
     * terminator. An id therefore appears once and moves to the front. Null data stores a
     * zero-length record.
     */
    public static final void writeRecord(byte rmid, byte[] data) {
        try {
            byte[] old = readFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[0]), false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(rmid);
            if (data != null) {
                // write(int) keeps only the low 8 bits, so these two calls store the length low
                // byte first.
                baos.write(data.length);
                baos.write(data.length >> 8);
                baos.write(data);
            } else {
                baos.write(0);
                baos.write(0);
            }
            for (int i = 0; old != null && i < old.length && old[i] != -1; ) {
                int dlen = (old[i + 1] & 0xFF) + ((old[i + 2] & 0xFF) << 8);
                if (old[i] != rmid) {
                    // An old record whose end reaches the last byte is not copied.
                    if (i + 3 + dlen < old.length) {
                        baos.write(old, i, dlen + 3);
                    }
                }
                i += 3 + dlen;
            }
            baos.write(-1);
            writeFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[0]), baos.toByteArray());
            baos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Same rewrite as writeRecord, on the file at sysFiles[4].
     */
    public static final void writeSecondaryRecord(byte rmid, byte[] data) {
        try {
            byte[] old = readFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[4]), false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(rmid);
            if (data != null) {
                baos.write(data.length);
                baos.write(data.length >> 8);
                baos.write(data);
            } else {
                baos.write(0);
                baos.write(0);
            }
            for (int i = 0; old != null && i < old.length && old[i] != -1; ) {
                int dlen = (old[i + 1] & 0xFF) + ((old[i + 2] & 0xFF) << 8);
                if (old[i] != rmid) {
                    if (i + 3 + dlen < old.length) {
                        baos.write(old, i, dlen + 3);
                    }
                }
                i += 3 + dlen;
            }
            baos.write(-1);
            writeFile(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[4]), baos.toByteArray());
            baos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 4096-byte chunks and flushes. Closing the buffered wrappers also closes the
     * caller's streams. IOExceptions are swallowed, so a failed copy can leave a partial file.
     */
    public static final void copyStream(InputStream is, FileOutputStream os) {
        byte[] buf = new byte[4096];
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(os);
            int readsize = 0;
            while ((readsize = bis.read(buf)) != -1) {
                bos.write(buf, 0, readsize);
            }
            bos.flush();
        } catch (IOException ignored) {
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Deserializes the single object stored at sysFiles[5]; a missing or unreadable file gives
     * null.
     */
    public static final Object readObjectFile() {
        Object obj = null;
        String objpath = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[5]);
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(objpath));
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(fis);
            StreamUtils.closeQuietly(ois);
        }
        return obj;
    }

    /**
     * Replaces the contents of sysFiles[5] with the serialized object; errors are ignored.
     */
    public static final void writeObjectFile(Object obj) {
        String objpath = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[5]);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(new File(objpath));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(oos);
        }
    }
}
