package com.baidu;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.ImeService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The input method's process-wide state, as most of the code reaches it. It extends AppContext so
 * the state AppContext and ImeEnv already hold (imeService, inputCore, coreSettings, screen size,
 * density, popupContainer, ...) is the very same static field under either name; the fields below
 * are the rest: layout metrics the views publish for each other, mode and state values, flags,
 * and the few shared objects. Every field is plain: whoever owns a value assigns it.
 */
public class InputCoreManager extends AppContext {

    // ---- Screen, keyboard and panel geometry (pixels), set by the layout code ----
    public static int anchorOffsetY;
    public static int anchorPaddingY;
    public static int barBottom;
    public static int barHeight;
    public static int baseHeight;
    public static int baseKeyHeight;
    public static int baselineOffset;
    public static int baseY;
    public static int boardWidth;
    public static int bodyLeft;
    public static int bodyRight;
    public static int bottomBarHeight;
    public static int bottomPadding;
    public static int boundsLeft;
    public static int boundsRight;
    public static int candAreaHeight;
    /** Extra space added to the candidate text size in the voice bar. */
    public static int candidateMargin;
    public static int candidateBottom;
    public static int candidateInset;
    public static int candidateLeft;
    public static int candidateOffsetY;
    public static int candidateRight;
    public static int candTextPadding;
    public static int candTopMargin;
    public static int candTopOffset;
    public static int candTopPadding;
    public static int compositionHeight;
    public static int containerWidth;
    public static int contentLeft;
    public static int contentRight;
    public static int cropLeft;
    public static int cropRight;
    public static int cursorPadding;
    public static int customKeyboardHeight;
    public static int defaultOffsetY;
    public static int defaultScreenHeight;
    public static int displayLeft;
    public static int displayRight;
    public static int extraHeight;
    public static int extraOffsetY;
    public static int floatWidth;
    public static int fontBaselineShift;
    public static int fullWidth;
    public static int handleAreaHeight;
    public static int headerHeight;
    public static int iconScalePercent;
    public static int inputAreaHeight;
    public static int inputHeight;
    public static int inputViewTop;
    public static int inputWidth;
    public static int intCk;
    public static int intCm;
    public static int keyboardBottom;
    public static int keyboardBottomMargin;
    public static short keymapHeight;
    public static int keymapLeft;
    public static int keymapRight;
    public static int keymapX;
    public static int keymapY;
    public static int lastInputViewTop;
    public static int leftEdge;
    public static int listOriginX;
    public static int mainCandHeight;
    public static int maxIconHeight;
    public static int navBarOffset;
    public static int panelAreaHeight;
    public static int panelOffsetY;
    public static int panelTop;
    public static int popupTopMargin;
    public static int popupWidth;
    public static int previewWidth;
    public static int rightBound;
    public static int rightEdge;
    public static int rowHeight;
    public static int savedPanelHeight;
    public static int shortBe;
    public static int shortCp;
    public static int shortCq;
    public static int shortCr;
    public static int shortCs;
    public static int shortValueA;
    public static int sideAreaEnd;
    public static int sideAreaStart;
    public static int sideAreaWidth;
    public static int sidePadding;
    public static int softBottom;
    public static int softLayerY;
    public static int softLeft;
    public static int softRight;
    public static int softViewYOffset;
    public static int splitLineHeight;
    public static int textOffset;
    public static int textOffsetY;
    public static int textPadding;
    public static int tipHeight;
    public static int tipLeftOffset;
    public static int topBarHeight;
    public static int topMargin;
    public static int totalHeight;
    public static int touchSlopBase;
    public static int unitPadding;
    public static int unitSize;
    public static int verticalOffset;
    public static int verticalPadding;
    public static int viewHeight;
    public static int viewLeft;
    public static int viewRight;
    public static int virtualBottom;
    public static int wholeCandHeight;

    // ---- Scales and densities, set by updateScreenMetrics ----
    public static float DENSITY;
    public static float densityScale;
    public static float scale;
    public static float textDensity;

    // ---- Modes, states and counters ----
    public static int boardAdjustCount;
    public static int byteBA;
    public static byte byteBd;
    public static int candidateMode;
    public static int crashLogMode;
    public static int currentLevel;
    public static String customSpScheme;
    public static int defaultShiftState;
    public static String defaultSpScheme;
    public static int displayScale;
    public static int displayState;
    public static int editorScene;
    public static int emojiCategory;
    public static int emojiPage;
    public static int engineState;
    public static int engineStateG;
    public static int floatHandleCount;
    public static int floatMode;
    public static int handwriteState;
    public static int handwritingState;
    public static int hardKeyState;
    public static int inputVersion;
    public static int keyboardState;
    public static int lastInputType;
    public static int launchEntry;
    public static int layoutType;
    public static int navBarMode;
    public static int netType;
    public static int operatingCount;
    public static int refreshLevel;
    public static int refreshState;
    public static byte reloadFlags;
    public static int sp;
    /** Small layout unit (pixels) that popups space their parts by: about one dp. */
    public static int spacingUnit = 1;
    /** Value of the current special (themed) display mode, set by setSpecialMode. */
    public static int specialMode;
    public static int stateValue;
    public static int syncLevel;

    // ---- Flags ----
    public static boolean alternateCandidateMode;
    public static boolean alwaysShowCandidates;
    public static boolean attachDisabled;
    public static boolean autofixBlocked;
    public static boolean backgroundTasksDisabled;
    public static boolean blackSkinLoading;
    public static boolean committedEmoji;
    public static boolean composingActive;
    public static boolean coreReady;
    public static boolean cz3WordsLibEnabled;
    /** The contacts were imported into the engine (its contact words changed). */
    public static boolean contactsUpdated;
    public static boolean contactsChanged;
    /** A dictionary import runs; the system dictionary file was replaced; the grammar was reloaded. */
    public static boolean dictImporting;
    public static boolean dictFileImported;
    public static boolean gramRefreshed;
    /** The extra key row above the keyboard is shown (its height is extraHeight). */
    public static boolean extraShown;
    public static boolean editorStateDirty;
    public static boolean file2Present;
    public static boolean flagAA;
    public static boolean flagAG;
    public static boolean flagAJ;
    public static boolean flagAz;
    public static boolean flagBH;
    public static boolean flagBJ;
    public static boolean flagCZ;
    public static boolean forceRefresh;
    public static boolean fullscreenDisabled;
    public static boolean gramCheckEnabled;
    public static boolean hardCandShown;
    public static boolean hardKeyboardPending;
    public static boolean hwRecFlag;
    public static boolean importAllowed;
    public static boolean inputDisabled;
    public static boolean is12KeyHard;
    /** True on a large screen (tablet-sized), set by updateScreenMetrics. */
    public static boolean isLargeScreen;
    public static boolean isLockScreen;
    public static boolean isWeixinEditor;
    public static boolean keepViewOnRestart;
    public static boolean keyLayoutDirty;
    public static boolean keymapFileInstalled;
    public static boolean keymapReset;
    public static boolean keyPending;
    public static boolean layoutConfig;
    public static boolean layoutDirty;
    public static boolean longPressHandled;
    public static boolean menuShowing;
    public static boolean narrowLayout;
    public static boolean needRefresh;
    public static boolean oneHandMode;
    public static boolean passThroughMode;
    public static boolean pendingKeyReset;
    public static boolean physicalKeyboard;
    public static boolean pickerDisabled;
    public static boolean plainCandidateStyle;
    public static boolean rawQuoteKey;
    public static boolean refreshPending;
    public static boolean sceneLaunchEnabled;
    public static boolean sdCardReady = isStorageMounted();
    public static boolean searchSessionActive;
    public static boolean sendingSuspended;
    public static boolean settingsChanged;
    public static boolean settingsDirty;
    public static boolean settingsRestored;
    public static boolean showForTypeFlag;
    public static boolean showGuideOnStart;
    /** The user has agreed to the skin terms (the skin store opens without asking again). */
    public static boolean skinConsentGiven;
    public static boolean spUseCustom;
    public static boolean startupDone;
    public static boolean storageMounted = isStorageMounted();
    /** The symbol editor was asked for from the settings. */
    public static boolean symbolEditRequested;
    public static boolean touchCancelled;
    public static boolean touchDisabled;
    public static boolean useStarKey;
    public static boolean vpnActive;
    public static boolean wordsIoActive;
    public static boolean wrapConnection;

    // ---- Flag, counter and time tables ----
    // The settings and editor flags are AppContext's flag table under the names their users
    // give it, the notice counts are the menu badge counts, and the timestamps are AppContext's
    // time table: the same arrays, not copies.
    public static boolean[] editorFlags = flagBoolArray;
    public static boolean[] settingFlags = flagBoolArray;
    public static boolean[] settingsFlags = flagBoolArray;
    public static int[] noticeCounts = menuBadgeCounts;
    public static long[] timestamps = timestampTable;
    public static boolean[] autoCommitFlags = new boolean[8];
    public static String[] bdChars;
    public static String[] fhChars;
    public static int[] guideCounts = new int[4];
    public static int[] handwritingColors;
    public static int[] stateValues = new int[4];
    public static String[] staticCandidateList;

    // ---- Texts: names, versions, request parameters ----
    public static String appTitle;
    public static String browserReferer;
    public static String browseSource;
    public static String cachedNameJ;
    public static String cachedText;
    public static String defaultTitle;
    public static String deviceInfo;
    public static String deviceInfoExtra;
    public static String filePath1;
    public static String filePath2;
    public static String hotPatchVersion;
    public static String languageAssetDir;
    public static String languageCode = "";
    public static String lastCommit;
    public static String logPrefix;
    public static String pendingText;
    public static String platform;
    public static String platformCode;
    public static String relationContext;
    public static String searchSource;
    public static String stringBR;
    /** The input state's type (InputState.setType); before the keyboard starts, the type it starts with. */
    public static String typeId = "33";
    public static String uaString;
    public static String uidSuffix;

    // ---- Popups and dialogs ----
    public static Dialog experienceDialog;
    public static Dialog userProtocolDialog;

    // ---- Shared objects ----
    public static AppDataManager appDataManager;
    public static AppTypeResolver appTypeResolver;
    public static AuxiliaryController auxController;
    public static CandidateSource candidateProvider;
    public static SavableStore contactStore;
    public static SavableStore coreDictStore;
    public static NotiEntry currentNotice;
    public static EditorTypeResolver editorInfoHelper;
    public static Object editorSnapshot;
    public static SavableStore extraSettings;
    public static FastInputTipper fastInputHelper;
    public static SavableStore featureSettings;
    public static Object handwriteTarget;
    public static Object handwriteTargetInfo;
    public static Object hardKeyAltLayout;
    public static Object hardKeyLayout;
    public static SavableStore imeSettings;
    public static InputTypeSource inputTypeHolder;
    public static Map<String, Object> keymapCache = new HashMap<>();
    public static Object noticeData;
    public static SavableStore phraseStore;
    /** Statistics go to the option store's counters and values (coreSettings). */
    public static final StatsRecorder statsRecorder = new StatsRecorder() {
        @Override
        public void addCount(short offset) {
            if (coreSettings != null) {
                coreSettings.incrementCounter(offset);
            }
        }

        @Override
        public void record(short offset, long value) {
            if (coreSettings != null) {
                coreSettings.setLongOption(offset, value);
            }
        }
    };
    public static SymbolListSource symbolListProvider;
    public static SavableStore symbolStore;
    public static ThemeHolder themeHolder;
    public static UserDictionary userDictionary;
    public static SavableStore userWordStore;

    // ---- Small roles of objects the code reaches through this holder ----

    /** Saves a store of user data (words, phrases, contacts, symbols, settings) to disk. */
    public interface SavableStore {
        void save(boolean sync);

        void reset();
    }

    /** Tells the application type (chat, mail, ...) of an editor. */
    public interface AppTypeResolver {
        int resolveAppType(EditorInfo editor);
    }

    /** Tells the editor type of an application package. */
    public interface EditorTypeResolver {
        int getEditorType(String packageName);
    }

    /** Fills candidates of one source type (1 voice, 2 handwriting, 3 handwriting candidates). */
    public interface CandidateSource {
        int fill(byte type, CoreString[] out, int offset);

        /** How many candidates of the type there are. */
        int getCount(byte type);
    }

    /** The symbol list shown in the candidate bar. */
    public interface SymbolListSource {
        int getCount();

        void fill(CoreString[] out, int offset);
    }

    /** The current input type and its group. */
    public interface InputTypeSource {
        int getInputType();

        int getType();
    }

    /** Adds a fast-input tip to a candidate. */
    public interface FastInputTipper {
        void applyTip(CoreString candidate);
    }

    /** Counts and records statistics values by option offset. */
    public interface StatsRecorder {
        void addCount(short offset);

        void record(short offset, long value);
    }

    /** The user dictionary that learns committed words. */
    public interface UserDictionary {
        void addEntry(String word);
    }

    // ---- Context and editor ----

    /** The context dialogs of the input method are built on. */
    public static Context getThemedContext(Context context) {
        return wrapContext(context);
    }

    /** The editor the input method is attached to, or null when none. */
    public static EditorInfo getCurrentEditor() {
        return imeService != null ? imeService.getCurrentInputEditorInfo() : null;
    }

    /** Package of the current editor; "" when none is known. */
    public static String currentPackage() {
        String pkg = getEditorPackage();
        return pkg != null ? pkg : "";
    }

    public static String getCurrentPackage() {
        return currentPackage();
    }

    public static String getCurrentPackageName() {
        return currentPackage();
    }

    public static String getEditorPackageName() {
        return currentPackage();
    }

    public static PackageInfo getPackageInfo(String packageName, int flags) {
        return getPackageInfo2(packageName, flags);
    }

    // ---- Scales ----

    public static float getScreenDensity() {
        return density;
    }

    public static float getDpScale() {
        return density;
    }

    /** The screen density (pixels per dp). */
    public static float getDensityScale() {
        return density;
    }

    public static float getScaleFactor() {
        return baseScale;
    }

    public static float getDisplayScale() {
        return baseScale;
    }

    public static float getScreenScale() {
        return baseScale;
    }

    /** External storage is mounted and writable. */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Half of the scale that the screen height gives (see ImeEnv.getDensityScale). */
    public static float HalfScreenH() {
        return getDensityScale(screenHeight, !isPortrait) / 2f;
    }

    /**
     * Measures the screen again (after a configuration change) and sets the scales and flags this
     * class keeps from it.
     */
    public static void updateScreenMetrics() {
        Application app = getApplication();
        if (app != null) {
            initScreen(app, app.getResources());
            DENSITY = density;
            densityScale = density;
            textDensity = density;
            scale = density;
            spacingUnit = Math.max(1, Math.round(density));
            isLargeScreen = isTablet;
            sdcardReady = sdCardReady = storageMounted = sdcardAvailable = isStorageMounted();
        }
    }

    // ---- Engine ----

    public static void initCore(Context context) {
        initInputCore(context);
    }

    public static void releaseCore() {
        closeCore();
    }

    /** Applies a core configuration that was marked as changed. */
    public static void checkConfig(Context context) {
        if (needUpdateCoreconfig && inputCore != null) {
            needUpdateCoreconfig = false;
            updateCoreConfig(false, true);
        }
    }

    /** Last cleanup before the process exits: the engine and the cipher are released. */
    public static void cleanupOnExit() {
        closeCore();
        destroyCipher();
    }

    /** The text-only cached candidates ran out: the cached text goes with them. */
    public static void onCachedEmpty() {
        cachedText = null;
    }

    // ---- Modes ----

    public static boolean isHardCandSupported() {
        return hardKeyboardType != 0;
    }

    /** True when the international (Latin) keyboards are available. */
    public static boolean isInternational() {
        return latinManager != null;
    }

    /** True when dialogs are anchored to the shown keyboard window. */
    public static boolean isAnchorMode() {
        return imeService != null && imeService.isInputViewShown();
    }

    /** Platforms before Android 5 take the old start-up path. */
    public static boolean isLegacyMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** No new popup over an open menu or on the lock screen. */
    public static boolean isPopupBlocked() {
        return menuShowing || isLockScreen;
    }

    /** The privacy agreement has not been accepted yet. */
    public static boolean isPrivacyConfirmRequired() {
        return !PrefsHolder.prefs.getBoolean("key_cta_is_agree", false);
    }

    /** Data is sent only with a network. */
    public static boolean shouldSendData(Context context) {
        return context != null && netType > 0;
    }

    /** App shortcuts exist from Android 7.1. */
    public static boolean supportsShortcuts() {
        return Build.VERSION.SDK_INT >= 25;
    }

    /**
     * The keyboard font can't be changed while a skin that draws its own candidate bar is applied
     * (skin type, preference key 141).
     */
    public static boolean isAcgFontUnavailable() {
        return PrefsHolder.prefs.getInt(PreferenceKeys.getInstance().getKey(141),
                ThemeInfo.SkinType.SKIN_NORMAL.ordinal()) != ThemeInfo.SkinType.SKIN_NORMAL.ordinal();
    }

    public static void setSpecialMode(int value) {
        specialMode = value;
    }

}
