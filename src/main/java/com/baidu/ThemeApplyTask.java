/*
 * Applies a keyboard theme in the background and reports 1 or 0 to the listener. execute checks a
 * static enabled switch and the panel's readiness, then takes a class-wide ReentrantLock with
 * tryLock, so a task that finds the lock held reports busy (1) instead of waiting. applyTheme
 * chooses a route by themeInfo.applyMode: reset, local skin file, unzipped package, default
 * layout, installed theme package, dark theme or preset theme. Each route records the skin in
 * preferences, core options and the skin.token file. The package routes go through
 * installThemeZip, which picks the resolution folder nearest the screen width and copies matching
 * zip entries into private port and land folders. Result codes are bit flags, and isSuccess
 * tolerates only bit 8.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.DarkUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Task of applying a theme.
 */
public class ThemeApplyTask extends CancelableTask {

    /**
     * The theme to apply. applyZipTheme and applyPackageTheme rewrite its path through updatePath
     * before installing.
     */
    protected ThemeInfo themeInfo;
    protected Context mContext;
    /**
     * The numeric result code of the last execute, not a message; it stays 0 until execute
     * finishes.
     */
    private int error = 0;

    /**
     * All apply task share a lock, which is to make the sure that there is only one theme
     * applying at any time.
     */
    private static volatile boolean enabled = true;
    /**
     * Held only around applyTheme inside execute. getApplyLock exposes it, and while another
     * thread holds it every execute reports busy.
     */
    private static final ReentrantLock applyLock = new ReentrantLock();

    /**
     * Creates a task that applies the given theme.
     */
    public ThemeApplyTask(final TaskProgressCallback listener,
                          final ThemeInfo skin, final Context context) {
        super(listener, 101);
        themeInfo = skin;
        mContext = context;
    }

    public int getError() {
        return error;
    }

    public static void setEnabled(boolean enabled) {
        // While false, every execute reports busy (1) without applying. It is checked both before
        // and after the lock is taken.
        ThemeApplyTask.enabled = enabled;
    }

    public static ReentrantLock getApplyLock() {
        return applyLock;
    }

    @Override
    protected final void execute() {
        // Holds the exception text for the logger only; it is distinct from the error field
        // assigned below.
        String error = null;
        // Codes: 2 for a missing theme or context, 1 for busy, 64 for a thrown exception,
        // otherwise whatever applyTheme returns.
        int result;
        if (themeInfo == null || mContext == null) {
            result = 2;
        } else if (!enabled || !ServiceLocator.get(IPanel.class).isReady()
                || !applyLock.tryLock()) {
            // Set to busy state.
            result = 1;
        } else {
            // Checked again once the lock is held, since the switch or panel state may have
            // changed between the first check and tryLock.
            if (!enabled || !ServiceLocator.get(IPanel.class).isReady()) {
                result = 1;
            } else {
                try {
                    result = applyTheme();
                } catch (Exception e) {
                    result = 64;
                    // The message is the exception text followed by the first stack frame whose
                    // class name contains com.baidu, for example "java.io.IOException:
                    // x:com.baidu.Foo.bar(42)".
                    final StringBuilder sb = new StringBuilder();
                    sb.append(e.toString() + ":");
                    final StackTraceElement[] stackTraceElements = e.getStackTrace();

                    for (int i = 0;
                         stackTraceElements != null && i < stackTraceElements.length;
                         i++) {
                        if (stackTraceElements[i].getClassName().contains("com.baidu")) {
                            sb.append(stackTraceElements[i].getClassName() + "."
                                    + stackTraceElements[i].getMethodName() + "("
                                    + stackTraceElements[i].getLineNumber() + ")");
                            break;
                        }
                    }
                    error = sb.toString();
                } finally {
                    // The finally block marks the skin as changed even when applyTheme throws.
                    // OR-ing in 4 keeps the other darkThemeState bits.
                    AppContext.darkThemeState |= 4;
                    AppContext.skinChanged = true;
                    AppContext.viewRefreshPending = true;
                }
            }
            // Reached only on the branch that acquired the lock; the null and busy branches never
            // held it.
            applyLock.unlock();
        }

        final boolean hasFailed = !isSuccess(result);
        final ComposingState composingHelper = AppContext.imeService != null
                ? AppContext.imeService.composingHelper : null;
        // Both composing refreshes run only after a successful apply.
        if (!hasFailed && composingHelper != null) {
            composingHelper.refresh(true, null);
            composingHelper.refresh(false, null);
        }

        this.error = result;

        if (listener != null) {
            // The listener gets 1 for codes 0 or 8, otherwise 0, always with this task's code.
            listener.toUI(code, hasFailed ? 0 : 1);
        }
        ColorPicker.invalidatePickedColors();
        ErrorLogger.log(this.error, themeInfo, error);
    }

    /**
     * Applies the theme by the ways indicated by the input theme's ApplyMode.
     * @return Result code.
     * @throws Exception on failure while applying.
     */
    protected int applyTheme() throws Exception {
        // Example: mode 4 whose install returns 8 (no gen.ini) counts as success, so the theme is
        // added and made current. A return of 16 instead makes reapplyDefault restore a built-in
        // look. Mode 5 and unlisted modes return 2.
        final int result; // Return value to indicate the result of the application.
        switch (themeInfo.applyMode) {
            case 0:
                result = resetToDefaultTheme();
                break;
            case 1:
                applyDefaultIfHeterType();
                result = applyLocalThemeFile();
                break;
            case 2:
                applyDefaultIfHeterType();
                resetToDefaultTheme();
                result = applyZipTheme();
                break;
            case 3:
                resetToDefaultTheme();
                result = applyDefaultLayout();
                break;
            case 4:
                resetToDefaultTheme();
                // Its return value is discarded; only the package install decides the result.
                applyDefaultLayout();
                result = applyPackageTheme();
                // Modes 4 and 7 also refresh core flag 42 from the outcome.
                updateSkinFlag(result);
                break;
            case 7:
                result = applyDarkTheme();
                updateSkinFlag(result);
                break;
            case 6:
                result = applyPresetTheme();
                break;
            default:
                result = 2;
        }
        if (isSuccess(result)) {
            ThemeManager.getInstance().addTheme(themeInfo);
            ThemeManager.getInstance().setCurrentTheme(themeInfo);
        } else {
            reapplyDefault();
        }
        return result;
    }

    private void reapplyDefault() throws IOException {
        // Fallback order is the preset theme when trial is enabled, then the dark theme in night
        // mode, else the default layout. Their results are ignored, and the original failure code
        // is still returned.
        if (AppContext.isTrialEnabled()) {
            applyPresetTheme();
        } else if (ThemeColors.isNightMode()) {
            applyDarkTheme();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Applies the default layout if the stored skin type is SKIN_HETERTYPE_CAND.
     */
    protected final void applyDefaultIfHeterType() {
        final Preferences prefs = PrefsHolder.prefs;
        // Without preferences the type counts as SKIN_NORMAL, so no layout reset happens.
        final ThemeInfo.SkinType type = prefs != null
                ? ThemeInfo.SkinType.fromByte((byte) prefs
                .getInt(PreferenceKeys.getInstance().getKey(141),
                        ThemeInfo.SkinType.SKIN_NORMAL.ordinal()))
                : ThemeInfo.SkinType.SKIN_NORMAL;
        if (type == ThemeInfo.SkinType.SKIN_HETERTYPE_CAND) {
            applyDefaultLayout();
        }
    }

    private void updateSkinFlag(final int result) {
        // Flag 42 becomes true only when the apply succeeded, the theme has a token, and that
        // token equals AppContext.trialSkinToken; every other case clears it.
        final boolean hasTrial = isSuccess(result) && (themeInfo.token != null)
                ? themeInfo.token.equals(AppContext.trialSkinToken)
                : false;
        AppContext.coreSettings.setFlag(42, hasTrial);
    }

    private final void applySkinState(final String skinPath, final byte skinType,
                                      final String skinId, final ThemeInfo.ThemeType themeType) {
        // A null ThemeType is stored as THEME_NORMAL's ordinal.
        applySkinState(skinPath, skinType, skinId,
                (byte) (themeType == null ? ThemeInfo.ThemeType.THEME_NORMAL : themeType).ordinal());
    }

    /** The theme's kind (ThemeInfo.themeType, e.g. 2 for a .bdt theme) is stored as its type. */
    private final void applySkinState(final String skinPath, final byte skinType,
                                      final String skinId, final byte themeType) {
        // Preferences are skipped when absent, but core options, the token file and the resource
        // refresh still run.
        final Preferences preferences = PrefsHolder.prefs;
        if (preferences != null) {
            preferences.putString(PreferenceKeys.getInstance().getKey(145), skinPath);
            preferences.putLong(PreferenceKeys.getInstance().getKey(146),
                    System.currentTimeMillis());
            preferences.putInt(PreferenceKeys.getInstance()
                            .getKey(217), themeType);
            preferences.apply();
        }
        if (AppContext.coreSettings == null) {
            AppContext.coreSettings = OptionStore.getInstance();
        }
        // Option 33 takes skinType: 0 on reset, 1 for a local file, or the theme's applyMode for
        // an unzipped package.
        AppContext.coreSettings.setByteOption(33, skinType);
        AppContext.coreSettings.saveOptions(true);
        // A null skinId deletes skin.token, so the file exists only for skins that carry an id.
        if (skinId == null) {
            FileHelper.delete(PathManager.getInstance().getPrivateFilesPath("skin.token"));
        } else {
            FileHelper.writeAllBytes(PathManager.getInstance().getPrivateFilesPath
                    ("skin.token"), skinId.getBytes());
        }

        // Resets pass a null path and therefore skip the resource refresh.
        if (skinPath != null) {
            ThemeApplyTask.refreshSkinResources(themeInfo);
        }
    }

    /**
     * Refresh skin resources after changing skin.
     */
    public static final void refreshSkinResources(final ThemeInfo themeInfo) {
        // Does nothing without a running IME service.
        if (AppContext.imeService != null) {
            AppContext.imeService.cleanKeyMaps(true);
            SoundPlayerFactory.getCurrentPlayer().release();
            ExtraKeyMap.suspendKeyMaps((byte) 0);
            EmojiInitializer.updateKeyboardConfig(AppContext.imeService.getResources());
            ExtraKeyMap.resumeKeyMaps((byte) 0);
            if (themeInfo != null) {
                Element.layoutMode = themeInfo.applyMode;
            }
            // When option 70 is 0, bit 4 is added to darkThemeState. Any other value, or missing
            // coreSettings, sets it to exactly 3.
            if (AppContext.coreSettings != null
                    && AppContext.coreSettings.getByteOption(70)
                    == 0) {
                AppContext.darkThemeState |= 0x4;
            } else {
                AppContext.darkThemeState = 0x3;
            }
            AppContext.skinChanged = true;
            AppContext.viewRefreshPending = true;
        }
    }

    /**
     * Reset the skin of Input Method to default.
     * @return Result code.
     */
    protected final byte resetToDefaultTheme() {
        // Clears the skin path, type and token. Most routes call this first, so each starts from a
        // cleared skin state. Always returns 0.
        applySkinState(null, (byte) 0, null, ThemeInfo.ThemeType.THEME_NORMAL);
        FileHelper.ensureDirectory(false, "theme/");
        return 0;
    }

    /**
     * Apply the local skin file.
     * @return Result code.
     */
    private byte applyLocalThemeFile() {
        // A missing file resets to default and returns 4, which isSuccess rejects.
        if (!new File(themeInfo.skinPath).exists()) {
            resetToDefaultTheme();
            return 4;
        } else {
            applySkinState(themeInfo.skinPath, (byte) 1, null, themeInfo.themeType);
            return 0;
        }
    }

    /**
     * Apply the zip theme.
     * @return Result code.
     */
    private byte applyZipTheme() {
        // The old token goes before unpacking, so a failed unzip leaves none. applySkinState
        // writes the new token on success.
        FileHelper.delete(PathManager.getInstance().getPrivateFilesPath("skin.token"));
        final String phyPath = ThemeManager.normalizeThemePath(themeInfo.path);
        if (phyPath == null) {
            return 4;
        }
        themeInfo.updatePath(phyPath, true);
        final String themePath = FileHelper.ensureDirectory(true, "theme/");
        // An unzip failure returns 16 without touching the saved skin state.
        if (!ZipLoader.unzipPackage(themeInfo.path, themePath)) {
            return 16;
        } else {
            applySkinState(themeInfo.skinPath, themeInfo.applyMode,
                    themeInfo.token, themeInfo.themeType);
            return 0;
        }
    }

    private final void saveSkinPreferences(final String name, final String path,
                                           final String fontName, final String token, final ThemeInfo.SkinType type) {
        // Without preferences nothing is stored and no reload step runs.
        final Preferences userinfo = PrefsHolder.prefs;
        if (userinfo == null) {
            return;
        }

        userinfo.putString(PreferenceKeys.getInstance().getKey(138), path);
        userinfo.putString(PreferenceKeys.getInstance().getKey(140), fontName);
        userinfo.putString(PreferenceKeys.getInstance().getKey(204), name);
        userinfo.putInt(PreferenceKeys.getInstance().getKey(141), type.ordinal());
        // Stores name under key 204, path under 138 and fontName under 140, plus the type ordinal
        // and the save time.
        userinfo.putLong(PreferenceKeys.getInstance().getKey(139), System.currentTimeMillis());
        userinfo.putIntAt(210, -1);
        userinfo.apply();

        // A token is logged under event 50013 and later written to skin.token; a null token
        // deletes that file instead.
        if (token != null) {
            final LogCollector handler = LogCollector.getInstance();
            handler.record(50013, token);
        }

        EmojiInitializer.updateKeyboardConfig(mContext.getResources());
        ImeSettings.loadSettings(mContext, true);
        if (AppContext.imeService != null) {
            AppContext.imeService.cleanKeyMaps(true);
            // the keyboard reads the new skin's style sheet and images
            KeyMapSkin.releaseResources();
            SoundPlayerFactory.getCurrentPlayer().release();
        }
        ExtraKeyMap.resumeKeyMaps((byte) 0);

        if (token == null) {
            FileHelper.delete(PathManager.getInstance().getPrivateFilesPath("skin.token"));
        } else {
            FileHelper.writeAllBytes(
                    PathManager.getInstance().getPrivateFilesPath("skin.token"), token.getBytes());
        }
        if (AppContext.imeService != null) {
            // The IME reload comes last, after settings, key maps and the token file are updated.
            AppContext.imeService.reloadSkin();
        }
    }

    /**
     * Apply the default layout.
     * @return Result code.
     */
    protected final byte applyDefaultLayout() {
        // The localized default label fills name, path and font name, and the null token deletes
        // skin.token.
        final String def = mContext.getString(R.string.label_def);
        saveSkinPreferences(def, def, def, null, ThemeInfo.SkinType.SKIN_NORMAL);

        FileHelper.ensureDirectory(false, "port/");
        FileHelper.ensureDirectory(false, "land/");
        // The default touch area replaces any touch area set by an earlier skin.
        TouchAreaCorrector.getInstance().useDefaultTouchArea();
        return 0;
    }

    /**
     * Apply the night theme.
     * @return int.
     * @throws IOException Exception.
     */
    protected final int applyDarkTheme() throws IOException {
        // Starts from a full reset and the default layout, then uses the touch area named by
        // getBlackSkinName.
        resetToDefaultTheme();
        applyDefaultLayout();
        TouchAreaCorrector.getInstance().applySkinTouchArea(AppContext.getBlackSkinName());
        return applyDarkThemeFile();
    }

    private int applyDarkThemeFile() throws IOException {
        final ConfigHolder configHolder = ConfigHolder.getInstance();
        // Every zip-install route raises this flag before calling installThemeZip.
        configHolder.forceReload = true;
        final String demoThemePath = DarkUtils.getDarkDefaultZipPath(
                AppContext.getBlackSkinName() + ".bds");
        final byte[] inputData = DarkUtils.getDarkBytes(demoThemePath);
        // installThemeZip returns 4 for null data.
        final int result = installThemeZip(inputData);
        if (isSuccess(result)) {
            final ThemeInfo info = ThemeManager.getInstance().getDarkTheme();
            // On success the preferences come from the manager's dark ThemeInfo, not from
            // themeInfo.
            saveSkinPreferences(info.skinDir, info.path, info.name, info.token, info.skinType);
        }
        return result;
    }

    /**
     * Apply the acg theme.
     * @return int.
     * @throws IOException Exception.
     */
    protected final int applyPresetTheme() throws IOException {
        resetToDefaultTheme();
        applyDefaultLayout();
        TouchAreaCorrector.getInstance().useDefaultAcgTouchArea();
        return applyPresetThemeFile();
    }

    private int applyPresetThemeFile() throws IOException {
        final ConfigHolder configHolder = ConfigHolder.getInstance();
        configHolder.forceReload = true;
        final String demoThemePath = ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName());
        final byte[] bytes = ThemeUtils.readFileBytes(demoThemePath);
        final int result = installThemeZip(bytes);
        if (isSuccess(result)) {
            final ThemeInfo info = ThemeManager.getInstance().getAcgTheme();
            saveSkinPreferences(info.skinDir, info.path, info.name, info.token, info.skinType);
        } else {
            // A failed preset install deletes the preset package file.
            BaseFileUtils.delete(new File(
                    ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName())));
        }
        return result;
    }

    /**
     * Apply the theme package at the theme's path.
     * @return int.
     * @throws IOException Exception on input/output reading errors, such as could not find the file.
     */
    private int applyPackageTheme() throws IOException {
        final String phyPath = ThemeManager.normalizeThemePath(themeInfo.path);
        // 4 when normalizeThemePath rejects the path.
        if (phyPath == null) {
            return 4;
        }
        final ConfigHolder configHolder = ConfigHolder.getInstance();
        configHolder.forceReload = true;
        // The touch area is keyed by the theme token and set before the install, so it stays even
        // if the install fails.
        TouchAreaCorrector.getInstance().applySkinTouchArea(themeInfo.token);
        themeInfo.updatePath(phyPath, true);
        final int retVal = installThemeZip(FileHelper.readAllBytes(themeInfo.path, false));
        if (isSuccess(retVal)) {
            saveSkinPreferences(themeInfo.skinDir, themeInfo.path, themeInfo.name,
                    themeInfo.token, themeInfo.skinType);
        }
        return retVal;
    }

    /**
     * Extracts the theme zip data into the private skin folders.
     *
     * @param data
     * @return int
     * @throws IOException Exception.
     */
    private static int installThemeZip(byte[] data) throws IOException {
        // Returns flag bits: 4 for no data, 16 when the zip is not ready, 32 when no default.css
        // is found, and 8 as a soft warning for a missing gen.ini or an unaccepted info version.
        // isSuccess still accepts the soft warning.
        if (data == null) {
            return 4;
        }
        final ZipLoader zipLoader = new ZipLoader();
        zipLoader.filestream = new ByteArrayInputStream(data);

        // 校验一, 尝试是否zip文件
        if (!zipLoader.ready()) {
            zipLoader.clean();
            return 16;
        }

        // Loads the info entry into filedata. parseInfoFields splits it into five fields, of which
        // index 3 is read as a version and index 4 as a flag string.
        zipLoader.getByName(CloudStrings.formatWithByte
                ("info", (byte) 6));
        final String[] info = new String[5];
        FileHelper.parseInfoFields(zipLoader.filedata, info);
        int retVal = 8;
        // Bit 8 is cleared only when field 4 contains "a" and field 3 parses to at most 1. An
        // unparsable version stays 0, so "a" with "x" clears it, while "a" with "2" keeps 8.
        if (info[4] != null && info[4].toLowerCase(Locale.US).contains("a")) {
            Integer version = 0;
            try {
                version = Integer.parseInt(info[3]);
            } catch (NumberFormatException ignored) {
            }
            if (version <= 1) {
                retVal = 0;
            }
        }

        // 校验三，二次 zip 验证
        if (!zipLoader.ready()) {
            // Each pass over the entries is preceded by ready(); a false result returns the flags
            // so far plus 16.
            zipLoader.clean();
            return retVal | 16;
        }
        // 解析zip文件，得到正确的路径信息
        final ArrayList<String> filePathSet = new ArrayList<>();

        /**
         * 补丁集合
         */
        final ArrayList<String> patchPathSet = new ArrayList<>();
        final ArrayList<Integer> sizeSet = new ArrayList<>();
        String path;
        while ((path = zipLoader.getNextEntryName()) != null) {
            // A directory whose name before the trailing separator is all digits is a resolution
            // folder: "720/" adds 720, while "res/" or "0/" add nothing.
            if (path.endsWith(File.separator)) {
                final char[] value = path.toCharArray();
                int num = 0;
                for (int i = 0; i < value.length - 1; i++) {
                    if (value[i] < '0' || value[i] > '9') {
                        num = 0;
                        break;
                    }
                    num = num * 10 + (value[i] - '0');
                }
                if (num > 0) {
                    sizeSet.add(num);
                }

                if (isPatchCandidateDir(path)) {
                    patchPathSet.add(path);
                }
                continue;
            }
            // File entries get a leading separator so they compare with group sub-paths, which
            // start with one.
            filePathSet.add(File.separator + path);
        }

        if (info[4] != null && info[4].toLowerCase(Locale.US).contains("a")) {
            Integer version = 0;
            try {
                version = Integer.parseInt(info[3]);
            } catch (NumberFormatException ignored) {
            }
            if (version > 1) {
                retVal |= 8;
            }
        } else {
            retVal |= 8;
        }

        // 分辨率解析
        int len = sizeSet.size() - 1;
        int lastMin = 10000;
        int dis;
        int sizeDir = 0;
        while (len >= 0) {
            dis = Math.abs(AppContext.screenWidth - sizeSet.get(len));
            if (dis < lastMin) {
                lastMin = dis;
                sizeDir = sizeSet.get(len);
            }
            len--;
        }
        path = sizeDir + File.separator;
        final ArrayList<ResourceGroup> groups = new ArrayList<>();
        // len records the four main groups, so the key-file check looks only at them and not at
        // patch groups.
        buildResourceGroups(groups, path, "");
        len = groups.size();

        collectPatchCandidates(patchPathSet, path, groups);

        // 分布文件过滤
        for (ResourceGroup group : groups) {
            final String[] subpaths = group.getSubPaths();
            String subPath;
            if (subpaths == null) {
                continue;
            }
            for (String subpath : subpaths) {
                for (String filePath : filePathSet) {
                    if (filePath.startsWith(subpath)
                            && filePath.lastIndexOf(File.separator)
                            == subpath.length() - 1) {
                        subPath = filePath.substring(filePath.lastIndexOf
                                (File.separator) + 1);
                        group.addFile(filePath, subPath);
                    }
                }
            }
        }

        // 一级校验，关键文件是否存在
        boolean defaultCssExists = false;
        boolean genIniExists = false;
        // default.css is required in one of the main groups (bit 32 otherwise); gen.ini is
        // optional and only adds bit 8.
        for (int i = 0; i < len; i++) {
            final List<String> filenames = groups.get(i).getFileNames();
            if (filenames.contains("default.css")) {
                defaultCssExists = true;
            }
            if (filenames.contains("gen.ini")) {
                genIniExists = true;
            }
            if (defaultCssExists && genIniExists) {
                break;
            }
        }
        if (!defaultCssExists) {
            zipLoader.clean();
            return retVal | 0x20;
        }

        // 二次校验，校验zip是否已经读完
        if (!zipLoader.ready()) {
            zipLoader.clean();
            return retVal | 16;
        }

        // 文件数据处理
        while ((path = zipLoader.getNextEntry()) != null) {
            final byte[] entryData = zipLoader.filedata;
            path = File.separator + path;
            final String name = path.substring(path.lastIndexOf
                    (File.separator) + 1);
            for (ResourceGroup group : groups) {
                final List<String> list = group.getFilePaths();
                if (list.contains(path)) {
                    list.remove(path);
                    FileHelper.writeAllBytes(
                            group.getDirPath() + name, entryData);
                }
            }
        }
        zipLoader.clean();

        // 三级校验，检查gen.ini文件
        if (!genIniExists) {
            retVal |= 8;
        }

        return retVal;
    }

    private static void collectPatchCandidates(ArrayList<String> patchPathSet, String path, ArrayList<ResourceGroup> groups) {
        // Runs only when the zip had PatchCandidates/<name>/ folders. The added group expects
        // /PatchCandidates/preference.txt. Its null sub-paths keep the filter loop away from it,
        // so preference.txt is its only file.
        final String patchDir = FileHelper.ensureDirectory(false, "PatchCandidates/");
        boolean patchToFile = false;
        if (patchPathSet.size() > 0) {
            patchToFile = true;
            final File patchFile = new File(patchDir);
            if (!patchFile.exists()) {
                patchFile.mkdir();
            }
        }
        if (!patchToFile) {
            return;
        }
        ResourceGroup patchGroup = new ResourceGroup(patchDir, null);
        patchGroup.addFile(File.separator + "PatchCandidates/preference.txt",
                "preference.txt");
        groups.add(patchGroup);
        for (String pathRep : patchPathSet) {
            // Each patch folder gets its own port and land groups under its private path, still
            // fed from the chosen size folder.
            buildResourceGroups(groups, path, pathRep);
        }
    }

    private static boolean isPatchCandidateDir(String path) {
        // True only one level below the prefix: the first separator at or after index 16, the
        // prefix length, must be the last character. "PatchCandidates/a/" passes, but
        // "PatchCandidates/a/b/" and "PatchCandidates/" do not.
        return path.startsWith("PatchCandidates/") && path.indexOf(File.separator, 16) == path.length() - 1;
    }

    private static void buildResourceGroups(ArrayList<ResourceGroup> groups, String sizeDir, String path) {
        // For a prefix ("" or a patch folder), creates its port and land directories and adds four
        // groups whose destinations are port/, land/, port/res/ and land/res/.
        final String dirUserPort = PathManager.getInstance().getPrivateFilesPath(path);
        File dirFile = new File(dirUserPort);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        final String pathPort = FileHelper.ensureDirectory(true, path + "port/");
        final String pathLand = FileHelper.ensureDirectory(true, path + "land/");
        final String out = File.separator + path;
        final String portRes = pathPort + "res/";
        final String landRes = pathLand + "res/";

        final String[] portFailure = new String[4];
        final String[] portRule = new String[5];
        final String[] landFailure = new String[4];
        final String[] landRule = new String[5];

        // Source folders run from most to least specific. For port these are /<size>/port/,
        // /<size>/, /port/ and /. For port/res they are /<size>/port/res/, /<size>/res/,
        // /port/res/, /res/ and /res/logo/.
        landFailure[3] = out;
        portFailure[3] = out;
        portFailure[2] = out + "port/";
        landFailure[2] = out + "land/";
        portFailure[1] = landFailure[1] = out + sizeDir;
        portFailure[0] = out + sizeDir + "port/";
        landFailure[0] = out + sizeDir + "land/";
        portRule[4] = landRule[4] = out + "res/logo/";
        portRule[3] = landRule[3] = out + "res/";
        portRule[2] = portFailure[2] + "res/";
        landRule[2] = landFailure[2] + "res/";
        portRule[1] = landRule[1] = out + sizeDir + "res/";
        portRule[0] = portFailure[0] + "res/";
        landRule[0] = landFailure[0] + "res/";

        ResourceGroup landGroup = new ResourceGroup(pathLand, landFailure);
        ResourceGroup portGroup = new ResourceGroup(pathPort, portFailure);
        ResourceGroup landResGroup = new ResourceGroup(landRes, landRule);
        ResourceGroup portResGroup = new ResourceGroup(portRes, portRule);
        groups.add(landGroup);
        groups.add(portGroup);
        groups.add(landResGroup);
        groups.add(portResGroup);
    }

    /**
     * One destination directory plus the in-zip folders that feed it. filePaths and fileNames are
     * parallel lists with one entry per distinct file name.
     */
    static class ResourceGroup {
        final String dirPath;
        String[] subPaths;
        List<String> filePaths;
        List<String> fileNames;

        public ResourceGroup(final String dirPath, final String[] subPaths) {
            this.dirPath = dirPath;
            this.subPaths = subPaths;
            filePaths = new ArrayList<>();
            fileNames = new ArrayList<>();
        }

        public String getDirPath() {
            return dirPath;
        }

        public String[] getSubPaths() {
            return subPaths;
        }

        public List<String> getFileNames() {
            return fileNames;
        }

        public List<String> getFilePaths() {
            return filePaths;
        }

        public void addFile(final String filePath, final String fileName) {
            // A name already present is ignored, which gives earlier sub-paths priority.
            if (!fileNames.contains(fileName)) {
                filePaths.add(filePath);
                fileNames.add(fileName);
            }
        }
    }

    public static final boolean isSuccess(final int retCode) {
        // Only bit 8 is masked off: 0 and 8 succeed, while 4 or 24 (8 | 16) fail.
        return (retCode & ~8) == 0;
    }
}
