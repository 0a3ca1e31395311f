/*
 * Keeps a singleton, ordered map from package file names to theme info for the installed skins and
 * themes, plus fixed entries for the default, custom, ACG and dark skins. The constructor builds
 * the fixed entries and starts a background load. That load copies bundled skins, reads the saved
 * "skinorder" file, scans the theme and skins folders under each data root, picks the current
 * theme from preferences and records the newest folder modification time. Public readers of the
 * map wait on loadLock until the loaded flag is set, so they block until a load has finished.
 * Adding or deleting a theme rewrites the order file and refreshes the stored time, so the next
 * load keeps the same order.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;
import com.baidu.util.DarkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
    /**
     * Guards the map, the loaded flag and currentTheme; a load thread holds it for the whole load
     * and calls notifyAll on it when done, which wakes readers parked in wait().
     */
    private final Object loadLock = new Object();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object;
     * release() sets it back to null, so the next getInstance builds a new instance and starts a
     * new load.
     */
    private static volatile ThemeManager instance;
    private ThemeInfo acgTheme;
    private Context mContext;
    /**
     * Volatile because isLoaded reads it without the lock and reloadThemes clears it before taking
     * the lock.
     */
    private volatile boolean loaded;
    /**
     * Set only by buildThemeList, so it reflects the most recent getThemes call and stays false
     * until the first one.
     */
    private boolean skinDirExists;
    /**
     * Map order matters: writeSkinOrder saves it to disk and getThemes returns values in this
     * order after the fixed entries.
     */
    private ThemeMap<String, ThemeInfo> themes;
    /**
     * Suffix taken from SkinResources.extArray; it filters entries of the theme folder, while
     * skinFileSuffix filters the skins folder.
     */
    private String themeFileSuffix;
    private String skinFileSuffix;
    private ThemeInfo defaultTheme;
    private ThemeInfo customTheme;
    /**
     * Stays null until updateCurrentTheme finds a match or setCurrentTheme is called.
     */
    private ThemeInfo currentTheme;
    private ThemeInfo darkTheme;

    public interface ThemeLoadListener {
        void onThemesReady();
    }

    /**
     * init must run first because the load thread reads the map, the suffixes and the context that
     * init sets up.
     */
    private ThemeManager() {
        loaded = false;

        init();
        loadAsync();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The whole sequence runs under loadLock in this order: storage folders and bundled skins must
     * exist before the order file is read and the folders are scanned, and the current theme can
     * only be matched once the map is filled. loaded is set and waiters are notified only after
     * every step, so no reader sees a partial map.
     */
    public void loadAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (loadLock) {
                    EmojiInitializer.initStorageDirs(null);
                    SkinInstaller.copyBundledSkins(InputCoreManager.getApplication());
                    ArrayList<String> savedOrder = readSkinOrder();
                    loadThemes(savedOrder);
                    updateCurrentTheme();
                    updateModifiedTime();
                    loaded = true;
                    loadLock.notifyAll();
                    SkinCleaner.onThemesLoaded();
                }
            }
        }).start();
    }

    /**
     * Builds the four fixed entries with type bytes 1, 3, 6 and 7; none of them is put into the
     * map, and buildThemeList prepends them when the list is requested.
     */
    private void init() {
        mContext = InputCoreManager.getApplication();
        themes = new ThemeMap<>();
        CloudStrings.initResources(mContext, false);
        themeFileSuffix = SkinResources.extArray[11];
        skinFileSuffix = SkinResources.extArray[1];
        customTheme = new ThemeInfo((byte) 1);
        // The custom entry has no name; it is identified by its folder under the private files
        // path, which hasValidCustomTheme checks before the entry is offered.
        customTheme.name = null;
        customTheme.localPath = PathManager.getInstance().getPrivateFilesPath("custtb");
        // The custom skin's preview is the demo picture ThemePackager writes into its folder.
        customTheme.previewPath = customTheme.localPath + File.separator + "demo.png";
        customTheme.installState = 0;
        defaultTheme = new ThemeInfo((byte) 3);
        defaultTheme.name = mContext.getString(R.string.label_def);
        defaultTheme.path = mContext.getString(R.string.label_def);
        defaultTheme.installState = 0;
        acgTheme = new ThemeInfo((byte) 6);
        acgTheme.name = mContext.getString(R.string.label_acg_def);
        // The ACG path and token both come from ThemeUtils, and prependIfAbsent later compares
        // that token to avoid listing the same skin twice.
        acgTheme.path = ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName());
        acgTheme.installState = 0;
        acgTheme.skinType = ThemeInfo.SkinType.SKIN_HETERTYPE_CAND;
        acgTheme.token = ThemeUtils.getDefaultSkinToken();
        darkTheme = new ThemeInfo((byte) 7);
        // The dark entry's path and token are both built from the black skin name, so a scanned
        // package carrying that token is not listed a second time by prependIfAbsent.
        darkTheme.path = DarkUtils.getDarkDefaultZipPath(InputCoreManager.getBlackSkinName() + ".bds");
        darkTheme.installState = 0;
        darkTheme.token = InputCoreManager.getBlackSkinName();
        darkTheme.name = mContext.getString(R.string.dark_skin_name);
    }

    /**
     * Replaces the ACG entry without taking the lock; buildThemeList uses whichever entry is set
     * when it runs.
     */
    public void setAcgTheme(ThemeInfo themeInfo) {
        acgTheme = themeInfo;
    }

    /**
     * Taking loadLock makes release wait for any running load to finish before the map is cleared
     * and the fixed entries are dropped.
     */
    public void release() {
        synchronized (loadLock) {
            SkinCleaner.onRelease();
            if (themes != null) {
                themes.clear();
            }
            customTheme = null;
            defaultTheme = null;
            darkTheme = null;
            acgTheme = null;
            // After this, getInstance creates a fresh manager, which starts a new load.
            instance = null;
        }
    }

    /**
     * Blocks until loaded, then returns in map order the keys whose installState is 3 or 4.
     * Holding the lock keeps the key copy and the positional reads in step.
     */
    public List<String> getThemeKeysOfType() {
        synchronized (loadLock) {
            // A loop rather than an if, because wait() can return before loaded is set; an
            // interrupt is swallowed and waiting goes on.
            while (!loaded) {
                try {
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            List<String> allKeys = themes.copyKeys();
            List<String> result = new ArrayList<String>();
            for (int i = 0; i < allKeys.size(); i++) {
                ThemeInfo themeInfo = themes.getValueAt(i);
                if (themeInfo.installState == 3 || themeInfo.installState == 4) {
                    result.add(themes.getKey(i));
                }
            }
            return result;
        }
    }

    /**
     * Returns null only when the order file is absent, which makes loadThemes fall back to a full
     * folder scan. An empty or partly unreadable file gives an empty or partial list and still
     * takes the ordered path. Lines that no longer match files on disk are dropped by
     * isValidSkinEntry.
     */
    private ArrayList<String> readSkinOrder() {
        File configDir = new File(PathManager.getInstance().getPrivateConfigDir());
        File orderFile = new File(configDir, "skinorder");
        if (!orderFile.exists()) {
            return null;
        }
        ArrayList<String> orderedSkins = new ArrayList<String>();
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(orderFile);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                if (isValidSkinEntry(line)) {
                    orderedSkins.add(line);
                }
            }
            in.close();
            reader.close();
        } catch (Exception ignored) {
            if (in != null) {
                try {
                    in.close();
                    reader.close();
                } catch (IOException ignored2) {
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return orderedSkins;
    }

    /**
     * Without storage permission every entry is rejected. A name ending in ".bds" is looked up in
     * the skins folder, and any other name in the theme folder. It is accepted when some data root
     * holds the package, an entry named by its base name and a base-name ".txt" file. For example,
     * "ocean.bds" needs skins/ocean.bds, skins/ocean and skins/ocean.txt. A name with two dots,
     * such as "a.b.bds", splits into three parts and is rejected.
     */
    private boolean isValidSkinEntry(String filename) {
        if (!PermissionUtil.hasStoragePermission()) {
            return false;
        }
        if (TextUtils.isEmpty(filename) || !filename.contains(".")) {
            return false;
        }
        boolean isSkinFile = filename.endsWith(".bds");
        List<File> dataFiles = InputCoreManager.getDataFiles();
        for (int d = 0; d < dataFiles.size(); d++) {
            File root = dataFiles.get(d);
            String skinsDir;
            if (isSkinFile) {
                skinsDir = root.getPath() + "/baidu/ime/skins/";
            } else {
                skinsDir = root.getPath() + "/baidu/ime/theme/";
            }
            String[] parts = filename.split("\\.");
            if (parts != null && parts.length == 2
                    && new File(skinsDir, filename).exists()
                    && new File(skinsDir, parts[0]).exists()
                    && new File(skinsDir, parts[0] + ".txt").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With storage permission, both paths end by rewriting the order file from the resulting map
     * keys, so the next load reproduces this order.
     */
    private void loadThemes(ArrayList<String> orderedSkins) {
        // A null list means no order file, so everything is taken in folder-listing order;
        // otherwise the saved order is replayed first.
        if (orderedSkins == null) {
            scanThemeDirectories();
        } else {
            loadOrderedThemes(orderedSkins);
        }
        // Both load paths return early without permission and leave the map empty, so the order
        // file is rewritten only when it can reflect a real scan.
        if (PermissionUtil.hasStoragePermission()) {
            writeSkinOrder();
        }
    }

    /**
     * Runs in two passes. The first pass walks the saved names in order and appends each one, with
     * isExternal false, from every data root that has either folder; addThemeFile drops a root
     * whose copy loads with a null path. The second pass walks every package actually on disk and
     * inserts it at the front with isExternal true. Names already present keep their place unless
     * a higher version replaces them, so packages missing from the saved file, such as newly
     * copied ones, end up first.
     */
    private void loadOrderedThemes(ArrayList<String> orderedSkins) {
        if (!PermissionUtil.hasStoragePermission()) {
            return;
        }
        List<File> dataFiles = InputCoreManager.getDataFiles();
        for (int i = 0; i < orderedSkins.size(); i++) {
            String filename = orderedSkins.get(i);
            if (TextUtils.isEmpty(filename)) {
                continue;
            }
            if (filename.endsWith(themeFileSuffix)) {
                for (int d = 0; d < dataFiles.size(); d++) {
                    File root = dataFiles.get(d);
                    String themeDir = root.getPath() + "/baidu/ime/theme/";
                    String skinDir = root.getPath() + "/baidu/ime/skins/";
                    String[] themeFiles = new File(themeDir).list();
                    String[] skinFiles = new File(skinDir).list();
                    if (themeFiles == null && skinFiles == null) {
                        continue;
                    }
                    // Theme-suffix names are loaded from the theme folder as type 2.
                    addThemeFile((byte) 2, themeDir, filename, false);
                }
            }
            if (filename.endsWith(skinFileSuffix)) {
                for (int d = 0; d < dataFiles.size(); d++) {
                    File root = dataFiles.get(d);
                    String themeDir = root.getPath() + "/baidu/ime/theme/";
                    String skinDir = root.getPath() + "/baidu/ime/skins/";
                    String[] themeFiles = new File(themeDir).list();
                    String[] skinFiles = new File(skinDir).list();
                    if (themeFiles == null && skinFiles == null) {
                        continue;
                    }
                    // Skin-suffix names are loaded from the skins folder as type 4.
                    addThemeFile((byte) 4, skinDir, filename, false);
                }
            }
        }

        for (int d = 0; d < dataFiles.size(); d++) {
            String skinDir = dataFiles.get(d).getPath() + "/baidu/ime/skins/";
            String themeDir = dataFiles.get(d).getPath() + "/baidu/ime/theme/";
            String[] skinFiles = new File(skinDir).list();
            String[] themeFiles = new File(themeDir).list();
            if (themeFiles != null && themeFiles.length > 0) {
                // Iterating back to front while inserting at index 0 leaves new files in listing
                // order at the front. For example, new files x then y: y is inserted first, then x
                // goes ahead of it, giving [x, y, ...].
                for (int t = themeFiles.length - 1; t >= 0; t--) {
                    if (themeFiles[t].endsWith(themeFileSuffix)) {
                        addThemeFile((byte) 2, themeDir, themeFiles[t], true);
                    }
                }
            }
            if (skinFiles != null && skinFiles.length > 0) {
                for (int s = skinFiles.length - 1; s >= 0; s--) {
                    if (skinFiles[s].endsWith(skinFileSuffix)) {
                        addThemeFile((byte) 4, skinDir, skinFiles[s], true);
                    }
                }
            }
        }
    }

    /**
     * Used when no order file exists: it appends every matching package, with each root's theme
     * folder before its skins folder. A missing folder lists as null and is skipped.
     */
    private void scanThemeDirectories() {
        if (!PermissionUtil.hasStoragePermission()) {
            return;
        }
        List<File> dataFiles = InputCoreManager.getDataFiles();
        for (int d = 0; d < dataFiles.size(); d++) {
            File root = dataFiles.get(d);
            String themeDir = root.getPath() + "/baidu/ime/theme/";
            String skinDir = root.getPath() + "/baidu/ime/skins/";
            String[] themeFiles = new File(themeDir).list();
            String[] skinFiles = new File(skinDir).list();
            // Skips roots where neither folder exists; list() returns null for a missing folder.
            if (themeFiles == null && skinFiles == null) {
                continue;
            }
            if (themeFiles != null) {
                for (int t = 0; t < themeFiles.length; t++) {
                    if (themeFiles[t].endsWith(themeFileSuffix)) {
                        addThemeFile((byte) 2, themeDir, themeFiles[t], false);
                    }
                }
            }
            if (skinFiles != null) {
                for (int s = 0; s < skinFiles.length; s++) {
                    if (skinFiles[s].endsWith(skinFileSuffix)) {
                        addThemeFile((byte) 4, skinDir, skinFiles[s], false);
                    }
                }
            }
        }
    }

    /**
     * Deletes the old file first, so append mode leaves only the current keys, one per line in map
     * order. Any write error is swallowed; if the file is left missing, the next load does a full
     * scan instead.
     */
    private void writeSkinOrder() {
        File configDir = new File(PathManager.getInstance().getPrivateConfigDir());
        File orderFile = new File(configDir, "skinorder");
        if (orderFile.exists()) {
            orderFile.delete();
        }
        ArrayList<String> names = themes.copyKeys();
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileOutputStream(orderFile, true), true);
            for (int i = 0; i < names.size(); i++) {
                out.println(names.get(i));
            }
            out.close();
        } catch (Exception ignored) {
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * The key from preferences is compared with localPath for type-2 entries and with path for all
     * entries, and the first match in map order wins. With no match, or a null key, currentTheme
     * keeps its previous value.
     */
    private void updateCurrentTheme() {
        String currentName = readCurrentThemeKey();
        for (ThemeInfo info : themes.getValues()) {
            if ((info.themeType == 2 && info.localPath != null && info.localPath.equals(currentName))
                    || (info.path != null && info.path.equals(currentName))) {
                currentTheme = info;
                break;
            }
        }
    }

    /**
     * Stores the newest lastModified time of any theme or skins folder across all roots under
     * option 2673 and saves it. A missing folder reports 0 and does not raise the maximum, so with
     * no folders at all the value stored is 0.
     */
    private void updateModifiedTime() {
        if (!PermissionUtil.hasStoragePermission()) {
            return;
        }
        long maxModified = 0L;
        List<File> dataFiles = InputCoreManager.getDataFiles();
        for (int d = 0; d < dataFiles.size(); d++) {
            String skinDir = dataFiles.get(d).getPath() + "/baidu/ime/skins/";
            String themeDir = dataFiles.get(d).getPath() + "/baidu/ime/theme/";
            long skinTime = new File(skinDir).lastModified();
            long themeTime = new File(themeDir).lastModified();
            maxModified = Math.max(maxModified, Math.max(skinTime, themeTime));
        }
        InputCoreManager.coreSettings.setLong((short) 2673, maxModified);
        InputCoreManager.coreSettings.save(false);
    }

    /**
     * Reports a change when any folder is newer than the saved time plus 2000 ms. For example,
     * with 10000 saved, a folder time of 11500 is not a change, but 12500 is. The option store is
     * created here if it is still null, because this can run before a load.
     */
    public boolean isThemesModified() {
        if (!PermissionUtil.hasStoragePermission()) {
            return false;
        }
        if (InputCoreManager.coreSettings == null) {
            InputCoreManager.coreSettings = OptionStore.getInstance();
        }
        long savedTime = InputCoreManager.coreSettings.getLong((short) 2673) + 2000L;
        List<File> dataFiles = InputCoreManager.getDataFiles();
        for (int d = 0; d < dataFiles.size(); d++) {
            String skinDir = dataFiles.get(d).getPath() + "/baidu/ime/skins/";
            String themeDir = dataFiles.get(d).getPath() + "/baidu/ime/theme/";
            long skinTime = new File(skinDir).lastModified();
            long themeTime = new File(themeDir).lastModified();
            if (savedTime < skinTime || savedTime < themeTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes first, which may rename the package on disk to its token name, so the key is the
     * final segment of the normalized path; for example, ".../skins/ocean.bds" gives "ocean.bds".
     * A new key goes to the front when isExternal is true and to the end otherwise.
     */
    private void addThemeFile(byte skinType, String dir, String filename, boolean isExternal) {
        String fullPath = normalizeThemePath(dir + filename);
        ThemeInfo theme = new ThemeInfo(skinType);
        theme.load(fullPath, false);
        if (theme.path == null) {
            return;
        }
        int putPos = 0;
        String key = fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
        if (!themes.containsKey(key)) {
            if (isExternal) {
                themes.insertAt(0, key, theme);
            } else {
                themes.put(key, theme);
            }
        } else {
            // Keep whichever copy has the higher version
            ThemeInfo existing = themes.getValue(key);
            int existingVersion = 0;
            try {
                existingVersion = Integer.parseInt(existing.version);
            } catch (NumberFormatException ignored) {
            }
            try {
                putPos = Integer.parseInt(theme.version);
            } catch (NumberFormatException ignored) {
            }
            if (existingVersion < putPos) {
                themes.remove(key);
                themes.put(key, theme);
            }
        }
    }

    /**
     * loaded is cleared before the thread starts, so a reader arriving right away blocks instead
     * of seeing the map while it is being cleared. Unlike loadAsync, this does not prepare storage
     * folders or copy bundled skins. The listener runs on the background thread after the lock is
     * released.
     */
    public void reloadThemes(final ThemeLoadListener listener) {
        loaded = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (loadLock) {
                    themes.clear();
                    ArrayList<String> savedOrder = readSkinOrder();
                    loadThemes(savedOrder);
                    updateCurrentTheme();
                    updateModifiedTime();
                    loaded = true;
                    loadLock.notifyAll();
                }
                if (listener != null) {
                    listener.onThemesReady();
                }
            }
        }).start();
    }

    /**
     * Blocks until loaded; the name must be the stored key, meaning the package file name such as
     * "ocean.bds".
     */
    public ThemeInfo getThemeByName(String name) {
        synchronized (loadLock) {
            while (!loaded) {
                try {
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            return themes.getValue(name);
        }
    }

    /**
     * Waits for the load and refreshes the stored time, then ignores the fixed default, custom and
     * ACG skins. A theme whose path equals an existing entry's path is also ignored. theme.path
     * must be non-null for that comparison. On success, the order file and stored time are
     * refreshed again outside the lock.
     */
    public void addTheme(ThemeInfo theme) {
        synchronized (loadLock) {
            while (!loaded) {
                try {
                    // Notifying before waiting wakes any other thread parked on loadLock while
                    // this one waits for loaded.
                    loadLock.notifyAll();
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            updateModifiedTime();
        }
        if (theme.isDefaultSkin()
                || theme.isCustomSkin()
                || theme.isAcgSkin()
                || themes == null) {
            return;
        }
        synchronized (loadLock) {
            ArrayList<String> existingKeys = themes.copyKeys();
            for (int i = 0; i < existingKeys.size(); i++) {
                ThemeInfo existing = themes.getValue(existingKeys.get(i));
                if (theme.path.equals(existing.path)) {
                    return;
                }
            }
            registerTheme(theme);
        }
        writeSkinOrder();
        updateModifiedTime();
    }

    /**
     * Normalizes the path, which may rename the file, and then loads it. The key is the token, or
     * the file base name when the token is empty, or "error" when neither is available. ".bdt" is
     * appended for type 2 and ".bds" otherwise. For example, an empty token with
     * ".../skins/ocean.bds" gives "ocean.bds". A new key goes to the front; an existing key is
     * left alone, and any exception leaves the map unchanged.
     */
    private void registerTheme(ThemeInfo theme) {
        String newPath = normalizeThemePath(theme.path);
        if (newPath == null) {
            return;
        }
        theme.load(newPath, true);
        try {
            StringBuilder keyBuilder = null;
            String token = theme.token;
            if (TextUtils.isEmpty(token)) {
                int dotPos = newPath.lastIndexOf(File.separator);
                if (dotPos > -1) {
                    String name = newPath.substring(dotPos + 1);
                    int extPos = name.lastIndexOf('.');
                    if (extPos > -1) {
                        keyBuilder = new StringBuilder(name.substring(0, extPos));
                    }
                }
            } else {
                keyBuilder = new StringBuilder(token);
            }
            if (keyBuilder == null) {
                keyBuilder = new StringBuilder("error");
            }
            if (theme.themeType == 2) {
                keyBuilder.append(".bdt");
            } else {
                keyBuilder.append(".bds");
            }
            if (!themes.containsKey(keyBuilder.toString())) {
                themes.insertAt(0, keyBuilder.toString(), theme);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Blocks until loaded so the removal applies to a complete map; the order file and stored time
     * are refreshed afterwards, outside the lock.
     */
    public void deleteTheme(ThemeInfo theme, boolean deleteFiles) {
        synchronized (loadLock) {
            while (!loaded) {
                try {
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            removeThemeFiles(theme, deleteFiles);
        }
        writeSkinOrder();
        updateModifiedTime();
    }

    /**
     * Without storage permission, nothing is removed, not even the map entry. The map entry goes
     * at once, and files are deleted on a separate thread, so callers don't wait for disk work.
     * Deletion matches the exact package file name, the last segment of theme.path, in both
     * folders on every root.
     */
    private void removeThemeFiles(final ThemeInfo theme, boolean deleteFiles) {
        if (!PermissionUtil.hasStoragePermission()) {
            return;
        }
        removeThemeFromMap(theme);
        if (deleteFiles) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String themePath = theme.path;
                    int dotPos = themePath.lastIndexOf(File.separator);
                    String packageName = themePath.substring(dotPos + 1);
                    List<File> dataFiles = InputCoreManager.getDataFiles();
                    for (int i = 0; i < dataFiles.size(); i++) {
                        File dataFile = dataFiles.get(i);
                        String themeDir = dataFile.getPath() + "/baidu/ime/theme/";
                        String skinDir = dataFile.getPath() + "/baidu/ime/skins/";
                        String[] themeListFiles = new File(themeDir).list();
                        String[] skinListFiles = new File(skinDir).list();
                        if (themeListFiles == null && skinListFiles == null) {
                            continue;
                        }
                        // The null check sits in the loop condition because a root may have only
                        // one of the two folders.
                        for (int s = 0; skinListFiles != null && s < skinListFiles.length; s++) {
                            if (skinListFiles[s].endsWith(skinFileSuffix)
                                    && skinListFiles[s].equals(packageName)) {
                                int dotIdx = skinListFiles[s].lastIndexOf(".");
                                String baseName = skinListFiles[s].substring(0, dotIdx);
                                // For a skin, the package, the base-named entry, the companion
                                // with the extArray[6] suffix and the "-skin_extra" folder are
                                // removed.
                                File bdsFile = new File(skinDir, baseName + skinFileSuffix);
                                if (bdsFile.exists()) {
                                    bdsFile.delete();
                                }
                                File skinFile = new File(skinDir, baseName);
                                if (skinFile.exists()) {
                                    skinFile.delete();
                                }
                                File zipFile = new File(skinDir, baseName + SkinResources.extArray[6]);
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }
                                File extraDir = new File(skinDir, baseName + "-skin_extra/");
                                BaseFileUtils.delete(extraDir);
                            }
                        }
                        for (int t = 0; themeListFiles != null && t < themeListFiles.length; t++) {
                            if (themeListFiles[t].endsWith(themeFileSuffix)
                                    && themeListFiles[t].equals(packageName)) {
                                int dotIdx2 = themeListFiles[t].lastIndexOf(".");
                                String baseName2 = themeListFiles[t].substring(0, dotIdx2);
                                // For a theme, the same three entries are removed; there is no
                                // extra folder for themes.
                                File bdtFile = new File(themeDir, baseName2 + themeFileSuffix);
                                if (bdtFile.exists()) {
                                    bdtFile.delete();
                                }
                                File themeFile = new File(themeDir, baseName2);
                                if (themeFile.exists()) {
                                    themeFile.delete();
                                }
                                File zipFile2 = new File(themeDir, baseName2 + SkinResources.extArray[6]);
                                if (zipFile2.exists()) {
                                    zipFile2.delete();
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Removes only the first entry whose path equals the theme's path, found by position; each
     * entry's path must be non-null.
     */
    private void removeThemeFromMap(ThemeInfo theme) {
        synchronized (themes) {
            for (int i = 0; i < themes.size(); i++) {
                ThemeInfo existing = themes.getValueAt(i);
                if (existing.path.equals(theme.path)) {
                    themes.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The custom skin counts only when its folder exists and is readable; otherwise getCustomTheme
     * returns null.
     */
    private boolean hasValidCustomTheme() {
        if (customTheme == null || customTheme.localPath == null) {
            return false;
        }
        File customFile = new File(customTheme.localPath);
        return customFile.exists() && customFile.canRead();
    }

    public ThemeInfo getCustomTheme() {
        return hasValidCustomTheme() ? customTheme : null;
    }

    public ThemeInfo getDefaultTheme() {
        return defaultTheme;
    }

    public ThemeInfo getAcgTheme() {
        return acgTheme;
    }

    public ThemeInfo getDarkTheme() {
        return darkTheme;
    }

    /**
     * Waiting for loaded means the initial load's updateCurrentTheme, which runs before loaded is
     * set, cannot overwrite this value afterwards.
     */
    public void setCurrentTheme(ThemeInfo theme) {
        synchronized (loadLock) {
            while (!loaded) {
                try {
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            currentTheme = theme;
        }
    }

    public ThemeInfo getCurrentTheme() {
        synchronized (loadLock) {
            while (!loaded) {
                try {
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            return currentTheme;
        }
    }

    /**
     * Splits the path into folder, base name and extension; the substring calls expect a '.' after
     * the last separator, and an empty base name gives null. If the package has no token, the path
     * is returned unchanged. If the token differs from the base name, the package is renamed to
     * the token name, replacing any file already there. The signature and info companions are then
     * deleted and extracted again under the new name. For example, ".../skins/my.bds" with token
     * "ocean" becomes ".../skins/ocean.bds".
     */
    public static String normalizeThemePath(String path) {
        if (path == null) {
            return null;
        }
        int dotPos = path.lastIndexOf(File.separator) + 1;
        String dirPart = path.substring(0, dotPos);
        String namePart = path.substring(dotPos, path.lastIndexOf("."));
        String extPart = path.substring(path.lastIndexOf("."));
        if (namePart.length() == 0) {
            return null;
        }
        String newNamePart = ThemeInfo.readToken(path, null);
        if (newNamePart == null) {
            return path;
        }
        String result = dirPart + newNamePart + extPart;
        if (!result.equals(path)) {
            // Rename the package and regenerate its companion files under the new name
            File oldFile = new File(path);
            File newFile = new File(result);
            if (newFile.exists()) {
                newFile.delete();
            }
            oldFile.renameTo(newFile);
            String oldSigPath = ThemeInfo.getSignaturePath(path);
            File oldSigFile = new File(oldSigPath);
            if (oldSigFile.exists()) {
                oldSigFile.delete();
            }
            ThemeInfo.extractSignature(result, ThemeInfo.getSignaturePath(result));
            String oldInfoPath = ThemeInfo.getInfoPath(path);
            File oldInfoFile = new File(oldInfoPath);
            if (oldInfoFile.exists()) {
                oldInfoFile.delete();
            }
            ThemeInfo.extractInfo(result, ThemeInfo.getInfoPath(result));
        }
        return result;
    }

    /**
     * Reads the skin value (key 138, defaulting to the default label) and the ACG value (key 145).
     * In night mode, the default label is swapped for the dark skin name. When both values are
     * set, the one with the newer timestamp wins, and on equal timestamps the ACG value wins. For
     * example, timestamps 100 and 100 return the ACG value.
     */
    public static String readCurrentThemeKey() {
        String defaultTheme = InputCoreManager.getApplication().getString(R.string.label_def);
        PreferenceStore prefs = PrefsHolder.store;
        String skinValue = prefs.getString(138, defaultTheme);
        String acgValue = prefs.getString(145, null);
        if (skinValue.equals(defaultTheme) && ThemeColors.isNightMode()) {
            skinValue = InputCoreManager.getApplication().getString(R.string.dark_skin_name);
        }
        if (TextUtils.isEmpty(skinValue) && TextUtils.isEmpty(acgValue)) {
            return null;
        }
        if (acgValue == null) {
            return skinValue;
        }
        long skinUpdated = prefs.getLong(139, 0L);
        long acgUpdated = prefs.getLong(146, 0L);
        return skinUpdated > acgUpdated ? skinValue : acgValue;
    }

    /**
     * Blocks until loaded, then adds the fixed entries to the map's values.
     */
    public ArrayList<ThemeInfo> getThemes() {
        synchronized (loadLock) {
            while (!loaded) {
                try {
                    loadLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            return buildThemeList();
        }
    }

    /**
     * Every fixed entry is inserted at index 0, so the final order is the reverse of the insertion
     * order. The trial path gives [ACG, custom, default or dark, ...]. Otherwise the result is
     * [default or dark, custom, ACG if its file exists, ...]. The custom and default entries are
     * added unconditionally, while dark and ACG are skipped when a scanned entry has the same
     * token.
     */
    private ArrayList<ThemeInfo> buildThemeList() {
        ArrayList<ThemeInfo> result = themes.getValues();
        File acgSkinFile = new File(ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName()));
        if (InputCoreManager.isTrialEnabled()) {
            if (ThemeColors.isNightMode()) {
                prependIfAbsent(result, darkTheme);
            } else {
                result.add(0, defaultTheme);
            }
            result.add(0, customTheme);
            prependIfAbsent(result, acgTheme);
            skinDirExists = true;
        } else {
            if (acgSkinFile.exists()) {
                prependIfAbsent(result, acgTheme);
                skinDirExists = true;
            } else {
                skinDirExists = false;
            }
            result.add(0, customTheme);
            if (ThemeColors.isNightMode()) {
                prependIfAbsent(result, darkTheme);
            } else {
                result.add(0, defaultTheme);
            }
        }
        return result;
    }

    /**
     * A null theme is ignored, and a theme with a null token matches nothing, so it is always
     * prepended.
     */
    private void prependIfAbsent(ArrayList<ThemeInfo> list, ThemeInfo theme) {
        if (theme == null) {
            return;
        }
        boolean found = false;
        for (ThemeInfo info : list) {
            if (info != null && info.token != null && info.token.equals(theme.token)) {
                found = true;
                break;
            }
        }
        if (!found) {
            list.add(0, theme);
        }
    }

    /**
     * Picks between the skin and ACG preferences the same way as readCurrentThemeKey, but looks
     * the keys up through PreferenceKeys and applies no night-mode swap. The default label is
     * returned as is, and the ACG label maps to the default skin token. Any other value gives its
     * last path segment without extension. For example, "/x/skins/ocean.bds" gives "ocean",
     * "/a.b/ocean" keeps "ocean", and a value with no separator gives null.
     */
    public static String getCurrentThemeFileName() {
        String defaultTheme = InputCoreManager.getApplication().getString(R.string.label_def);
        PreferenceStore prefs = PrefsHolder.store;
        String skinValue = prefs.getString(PreferenceKeys.getInstance().keyOf(138), defaultTheme);
        String acgValue = prefs.getString(PreferenceKeys.getInstance().keyOf(145), null);
        if (TextUtils.isEmpty(skinValue) && TextUtils.isEmpty(acgValue)) {
            return null;
        }
        String currentTheme;
        if (acgValue == null) {
            currentTheme = skinValue;
        } else {
            long skinUpdated = prefs.getLong(PreferenceKeys.getInstance().keyOf(139), 0L);
            long acgUpdated = prefs.getLong(PreferenceKeys.getInstance().keyOf(146), 0L);
            currentTheme = skinUpdated > acgUpdated ? skinValue : acgValue;
        }
        if (currentTheme.equals(defaultTheme)) {
            return currentTheme;
        }
        if (currentTheme.equals(InputCoreManager.getApplication().getString(R.string.label_acg_def))) {
            return ThemeUtils.getDefaultSkinToken();
        }
        int dotPos = currentTheme.lastIndexOf(File.separator);
        String result = null;
        if (dotPos > -1) {
            int n = currentTheme.lastIndexOf('.');
            if (n == -1 || n < dotPos) {
                n = currentTheme.length();
            }
            result = currentTheme.substring(dotPos + 1, n);
        }
        return result;
    }

    /**
     * Reflects only the most recent getThemes call; false before the first one.
     */
    public boolean getSkinDirExists() {
        return skinDirExists;
    }
}
