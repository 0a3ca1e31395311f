/*
 * Holds the input method's process-wide state as static fields (layout pixels, mode flags, service
 * and manager references) and offers static helpers around it. The native input core starts
 * through initAppContext or initInputCore, which set PrefsHolder.corePrefs flag 56 and call
 * startCore. startCore builds inputCore once under the InputCore class lock, and loadCoreData
 * feeds it resource paths. checkAndRebuildCore closes and reloads the core when its dictionary
 * file is gone, and updateCoreConfig packs ImeSettings into the 48-byte core array for PlConfig,
 * inside synchronized(inputCore). Other helpers record whether the input method is enabled, locate
 * the keyboard on screen, read and write a small properties file, and switch between dark and
 * default themes.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.bbm.waterflow.implement.WaterflowAppEvent;
import com.baidu.facemoji.LatinManager;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.ImeGuiderActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.DarkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Every member is static, and other classes read and assign the fields directly. Nothing guards
 * the fields except inputCore, which the core helpers use as a lock, and resetPending, which has
 * synchronized accessors.
 */
public class AppContext extends ImeEnv {
	public static short candidateRowHeight;
	public static int romResId;
	public static boolean needUpdateCoreconfig;
	public static boolean isUseNetMode;
	/**
	 * The connection as its readers test it: 0 none, 1 2G, 2 3G, 3 Wi-Fi or wired, 4 4G and later
	 * (cloud mode 3 is Wi-Fi only: networkType == 3). Set with networkState by
	 * NetworkHelper.refresh, next to InputCoreManager.netType (the download level).
	 */
	public static byte networkType;
	public static boolean isUseNetConfig;
	public static byte darkThemeState;
	public static boolean isFirstActivation;
	/**
	 * Read and written here only through isResetPending and setResetPending, which both lock on
	 * AppContext.class.
	 */
	private static boolean resetPending;
	public static Rect cachedRect;
	public static boolean voiceDataUpdated;
	public static IconInfo iconInfo;
	public static PaletteInfo paletteInfo;
	public static byte romMode;
	public static byte operatorMessageState;
	public static boolean isSkinInited;
	public static boolean isSkinInfoUpdated;
	public static byte skinState;
	public static CoreString coreStringHolder;
	public static String voiceServerSettings;
	public static String pendingHandWritingConfig;
	public static byte fetchType;
	public static boolean[] featureSwitches = new boolean[32];
	public static String[] updateFileNames;
	public static String[] updateFileUrls;
	public static boolean isOnlyPlug;
	/**
	 * The running input method service. While it is null, the keyboard position helpers return 0
	 * or leave their arrays as they were.
	 */
	public static ImeService imeService;
	public static ImePopupContainer popupContainer;
	public static LatinManager latinManager;
	public static String cngInputString;
	public static String hdTheme;
	public static boolean isKilled;
	public static byte typeFunction;
	public static InputHistoryStore inputHistoryStore;
	public static LogcatCache logcatCache;
	public static boolean extraCoreSwitch;
	public static boolean isCloudPedDone;
	public static String bindState;
	public static AccountManager accountManager;
	public static LogCompressHelper logCompressHelper;
	public static String servicePid;
	public static boolean isShellUpgrading;
	public static long typefaceTimestamp;
	public static long startTime;
	public static ThemeDelegate themeDelegate;
	public static int backgroundMsgCount;
	public static int foregroundMsgCount;
	public static WaterflowAppEvent waterflowAppEvent;
	public static AlertDialog alertDialog;
	public static short keyboardMode;
	public static byte preloadStage;
	public static short panelHeight;
	public static ImeEditor editor;
	/**
	 * Created once by startCore under the InputCore class lock and kept afterwards. closeCore
	 * closes it without clearing the field, and reinitCore reloads data into the same object,
	 * which the native calls below also use as their lock.
	 */
	public static InputCore inputCore;
	public static RecentWordCache recentWordCache;
	public static EmojiPkgManager emojiPkgManager;
	/** Reloads the cell/config data after a user data reset; may stay null. */
	public static ConfigLoader configLoader;
	public static VoiceInputLog voiceInputLog;
	public static CellInfoReader cellInfoReader;
	/**
	 * Option store read by many helpers here. applyImeEnabled, updateImeEnabled and isFirstRun
	 * dereference it without a null check, as does refreshDarkTheme when it turns night mode off.
	 * Other readers treat null as not ready.
	 */
	public static OptionStore coreSettings;
	public static EventLogBuffer eventLogBuffer;
	public static EventLogBuffer secondaryEventLogBuffer;
	public static AnchorPopupWindow anchorPopupWindow;
	public static boolean isGuideStepOne;
	public static boolean isGuideStepTwo;
	public static boolean isExitThemeResponding;
	public static boolean handwritingFocused;
	public static byte noticeMode;
	public static String maxError;
	public static int candidateViewOffset;
	public static int smallSymbolKeyboardWidth;
	public static int smallSymbolKeyboardHeight;
	public static int smallT9KeyboardWidth;
	public static int smallT9KeyboardHeight;
	public static short symbolKeyWidth;
	public static short symbolKeyHeight;
	public static short symbolKeyGap;
	public static int lastEditorType;
	public static short candidateWidth;
	public static short candidateHeight;
	public static byte miniMapMode;
	public static KeyboardExt mKeyboardExt;
	public static int targetSdkVersion;
	/**
	 * Ten int entries; final fixes only the array reference, so the entries themselves can still
	 * be reassigned.
	 */
	public static final int[] colorTable = { -16777216, -16263771, -6274273,
			-6965677, -932328, -243040, -11621614, -10823978,
			-16777216, -12548097 };
	/**
	 * A constant null: readers always get null, never a string.
	 */
	public static final String nullString = null;
	public static boolean isOpenCollectCellInfo = false;
	/**
	 * Thirteen timestamps in milliseconds. Slot 7 holds when periodicStatCheck last did a pass,
	 * which limits that check to once a minute.
	 */
	public static long[] timestampTable = new long[13];
	public static boolean isSrcInstall = true;
	public static String catcherTesting = null;
	/**
	 * Configuration bytes that updateCoreConfig fills and passes to PlConfig. It writes indexes 0
	 * to 38, 41 and 42, so 39, 40 and 43 to 47 keep whatever they held (zero unless set
	 * elsewhere).
	 */
	public static byte[] core = new byte[48];
	/**
	 * Sixty-six general flags; updateCoreConfig sets index 5 to its first argument and index 53 to
	 * whether English words are on. stateFlags is initialized to this same array, so writes
	 * through either name are seen by both.
	 */
	public static boolean[] flagBoolArray = new boolean[66];
	public static boolean isUseDataFlowIcon = false;
	public static boolean isContainMountainSong = false;
	public static boolean isIptUpdatableStatus = false;
	public static boolean topPopUpBarBadge = false;
	public static boolean topPopUpBarBadgeShowByClick = false;
	public static boolean isSuggestionRefreshed = false;
	public static boolean needUsePalette = false;
	public static boolean needLogWaterfall = false;
	public static int[] loadCount = new int[4];
	public static int keyX = 0;
	public static int keyY = 0;
	public static boolean isFirstSetAlarm = false;
	public static boolean needDeleteOld = false;
	public static int theMarkBadge = 0;
	public static boolean isInputModeFullScreen = false;
	public static int networkMode = 0;
	public static boolean downloadFullKbd = false;
	public static boolean tutorialBadgeEnabled = false;
	public static boolean abIsAutoStatistic = false;
	public static int numberModel = 65538;
	public static boolean isFirstGuide = true;
	private static File cachedFile = null;
	private static List<File> pendingFiles = new ArrayList<File>();
	public static boolean isThItemFirst = true;
	public static boolean hasRefreshSheet = false;
	public static String abTestNum = "0";
	public static boolean isTabShowed = false;
	public static int defaultKeyboardAlpha = 81;
	public static int defaultCandAlpha = 65;
	public static int defaultKeyPadding = 4;
	public static int defaultBgAlpha = 80;
	public static boolean isOpenTimeCounter = true;
	public static boolean mountainSongInServer = true;
	public static float densityThreshold = 3.0F;
	public static boolean deskAvailable = false;
	public static boolean themeBusy = false;
	/** Both true only between the resume and the pause of a sign-in activity. */
	public static boolean flagCb;
	public static boolean flagAq;
	/** The UA query parameters built once by EmojiInitializer.buildUaParams. */
	public static String cachedStringW;
	/** The names of the encoded parameters ("cen"), when they are sent encoded. */
	public static String cachedStringX;
	/** The version of the hot patch in use. */
	public static String stringCc;
	/** The app's version name. */
	public static String cachedValueH;

	// ---- Shared state that views, tasks and services reach as AppContext.X (pixels, states,
	// flags). Whoever owns a value assigns it. ----
	public static int boardLeft;
	public static int boardRight;
	public static int bottomOffset;
	public static short cachedShortR;
	public static short cachedShortS;
	public static int candBackHeight;
	public static int candBarHeight;
	public static int candBarLeft;
	public static int candBarOffset;
	public static int candBarRight;
	public static int candBarTop;
	public static byte candBarUnit;
	public static int candHeight;
	public static short candLeft;
	public static int candPadding;
	public static int candRight;
	public static int candViewHeight;
	public static int composerOffsetX;
	public static int composingHeight;
	public static int displayHeight;
	public static int displayWidth;
	public static int extraBottomHeight;
	public static int floatOffsetY;
	public static short hwKeyboardHeight;
	public static int keyboardAreaHeight;
	public static int keyboardHeight;
	public static int keyboardLeft;
	public static int keyboardOffset;
	public static int keyboardRight;
	public static int keyboardScalePercent = 100;
	public static int keyboardTop;
	public static int keyboardWidth;
	public static int labelPadding;
	public static int layoutLeft;
	public static int layoutRight;
	public static int menuBarHeight;
	public static int menuBarInset;
	public static int padding;
	public static int panelLeft;
	public static int panelRight;
	public static int panelWidth;
	public static int pixelOffset;
	public static int popupOffsetY;
	public static int preeditHeight;
	public static int preeditWidth;
	public static short shortCt;
	public static short shortCu;
	public static short shortSide;
	public static int topInset;
	public static int topOffset;
	public static int tracePadding;
	public static float scaleFactor = 1.0F;
	public static float screenScale = 1.0F;

	public static int aimModeLockState;
	public static int candBarState;
	public static int candTouchState;
	public static int candidateCount;
	public static int candidateRefreshFlag;
	public static int candidateState;
	public static int cloudState;
	public static int editorMode;
	/** 0 soft keyboard, 1 hardware keyboard with keys, 2 hardware keyboard in use. */
	public static int hardKeyboardType;
	public static int hintMode;
	public static int imeState;
	public static int keyboardVariant;
	public static int layoutMode;
	/** The same value as networkType (above 0 while connected, 3 on Wi-Fi). */
	public static int networkState;
	public static int refreshFlag;
	public static int shiftLevel;
	public static int stateByteB;
	public static byte stateByteC;
	public static int stateByteG;
	public static int stateByteK;
	public static long lastCikuCheckTime;
	public static long lastDailyCheckTime;

	public static boolean advancedModeDisabled;
	public static boolean aimModeLocked;
	public static boolean altLayoutEnabled;
	public static boolean biWordInstalled;
	public static boolean contractHintPending;
	public static boolean contractHintShown;
	public static boolean contractPromptEnabled;
	public static boolean decEnabled;
	public static boolean digitKeysOnly;
	public static boolean experienceAccepted;
	public static boolean flagBL;
	public static boolean flagBM;
	public static boolean flagBg;
	public static boolean forceUrl;
	public static boolean keepAimModeLock;
	public static boolean languageReady;
	public static boolean logUploadDisabled;
	public static boolean longPressTriggered;
	public static boolean lowSpeedNetwork;
	public static boolean navigationBarEnabled;
	public static boolean pinyinRefresh;
	/** Whether the shared (external) storage is mounted. */
	public static boolean sdcardAvailable = android.os.Environment.MEDIA_MOUNTED
			.equals(android.os.Environment.getExternalStorageState());
	/** Whether the shared (external) storage is mounted. */
	public static boolean sdcardMounted = android.os.Environment.MEDIA_MOUNTED
			.equals(android.os.Environment.getExternalStorageState());
	public static boolean secondaryTypeBlocked;
	public static boolean showTitle = true;
	public static boolean skinChanged;
	/** Whether the shared (external) storage is mounted. */
	public static boolean storageAvailable = android.os.Environment.MEDIA_MOUNTED
			.equals(android.os.Environment.getExternalStorageState());
	/** Whether the shared (external) storage is mounted. */
	public static boolean storageReady = android.os.Environment.MEDIA_MOUNTED
			.equals(android.os.Environment.getExternalStorageState());
	public static boolean tutorialAvailable;
	public static boolean uploadEnabled = true;
	public static boolean uploadFinished;
	public static boolean viewRefreshPending;
	public static boolean[] flagArray;
	/** The state flags are the flag table under the name some readers give it (64: the start guide ran). */
	public static boolean[] stateFlags = flagBoolArray;
	public static boolean[] modeFlags = new boolean[8];
	public static int[] menuBadgeCounts = new int[4];

	/** Source tag given to the in-app browser pages the input method opens. */
	public static String browserSource;
	public static String cachedKeyG;
	public static String clientKey;
	public static String commonParams;
	public static String serviceProvider;
	public static String defaultSkinPrefix;
	public static String trialSkinToken;
	public static String proxyHost;
	public static String localeLanguage;
	public static String nullStringS;
	public static String pendingCommitText;
	public static String[] pendingWords;
	public static int[] pendingWordCodes;

	public static String appName;
	public static String versionName;
	public static String versionCode;
	public static String platCode;
	public static boolean hardKeyboardActive;
	/** Whether the shared (external) storage is mounted. */
	public static boolean sdcardReady = android.os.Environment.MEDIA_MOUNTED
			.equals(android.os.Environment.getExternalStorageState());
	public static Dialog currentDialog;
	public static int statusBarHeight;
	public static Dialog themeDialog;
	public static Dialog activeDialog;
	public static AnchorPopupWindow activePopup;
	public static AnchorPopupWindow morePopup;
	public static EventLogBuffer cliHolderX;
	public static AccessibilityTextProvider accessibilityDispatcher;
	public static android.view.accessibility.AccessibilityManager accessibilityManager;

	/**
	 * get, getAppContext and getContext are interchangeable: each returns the inherited
	 * getApplication() unchanged.
	 */
	public static Context get() {
		return getApplication();
	}

	public static Context getAppContext() {
		return getApplication();
	}

	public static Context getContext() {
		return getApplication();
	}

	/**
	 * The application object's resources, not those of any activity.
	 */
	public static android.content.res.Resources getResources() {
		return getApplication().getResources();
	}

	/**
	 * Returns the density field inherited from ImeEnv; getScale likewise returns baseScale, which
	 * setHandWritingConfig compares with 1.5.
	 */
	public static float getDensity() {
		return density;
	}

	public static float getScale() {
		return baseScale;
	}

	/**
	 * These getters return the cached pixel fields as last assigned; nothing here measures the
	 * display.
	 */
	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static int getKeyboardWidth() {
		return keyboardWidth;
	}

	/**
	 * The keyboard is in a Latin (non-Chinese) language: its controller, suggestion bar and touch
	 * routing are used, and Chinese-only panels and guides stay away.
	 */
	public static boolean shouldUseDarkTheme() {
		// Delegates to isLatinMode, so the answer changes with latinManager and the current
		// language, not with any theme setting.
		return isLatinMode();
	}

	/**
	 * Null becomes the empty string. Otherwise lower-casing with Locale.ROOT keeps the result
	 * independent of the device locale: "EN" gives "en" even where the default locale would map
	 * "I" to a dotless i.
	 */
	public static String normalizeLanguage(String language) {
		return language == null ? "" : language.toLowerCase(java.util.Locale.ROOT);
	}

	/** The package of the app whose editor the input method serves. */
	public static String getClientName() {
		// Unlike getTargetPackage, this passes a null package through unchanged.
		return getEditorPackage();
	}

	public static String getTargetPackage() {
		String pkg = getEditorPackage();
		// Maps null to "" so callers can compare or concatenate without a null check.
		return pkg == null ? "" : pkg;
	}

	/** The keyboard floats over the app (float layout). */
	public static boolean isFloatMode() {
		return isLayoutFlagOn();
	}

	/**
	 * The input method is the system's default but the user has not yet agreed to the privacy
	 * notice (core flag 2439): the notice is shown; agreeing enables the input method.
	 */
	public static void checkAndShowPrompt(Activity activity) {
		// A null or finishing activity gets no notice. For the Context overload this check runs
		// when the posted task runs on the main thread.
		if (activity != null && !activity.isFinishing()) {
			ActionLauncher.showOemNotice(activity, null);
		}
	}

	/**
	 * The same for any context: an Activity shows the notice itself; otherwise it is shown over the
	 * keyboard window when the keyboard is attached (a dialog needs a window to belong to), and
	 * not at all when it is not. The dialog is built on the main thread.
	 */
	public static void checkAndShowPrompt(Context context) {
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			// Even on the main thread this posts instead of calling directly. The notice then
			// comes after the current message, and the finishing check sees the activity's state
			// at that later moment.
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> checkAndShowPrompt(activity));
			return;
		}
		new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
			// Without the service or its soft keyboard view there is no window to attach the
			// dialog to. Nothing is shown and nothing is queued for later.
			if (imeService == null || imeService.softKeyboardView == null) {
				return;
			}
			View anchor = imeService.softKeyboardView.getView();
			// A null token means the view is not yet attached to a window, and the notice is
			// skipped.
			if (anchor != null && anchor.getWindowToken() != null) {
				ActionLauncher.showOemNotice(imeService, anchor.getWindowToken());
			}
		});
	}

	/** A build for a device maker (R.bool.is_oem), which leaves out some features. */
	public static boolean isRestrictedBuild() {
		// Read from resources on every call, with no caching here.
		return getApplication().getResources().getBoolean(R.bool.is_oem);
	}

	/** The user has not answered the privacy notice yet (core flag 2438). */
	public static boolean needsUserConsent() {
		// A missing option store counts as no answer, so the notice is still required before
		// coreSettings is loaded.
		return coreSettings == null || !coreSettings.getFlag(2438);
	}

	/** The top of the keyboard area, in window coordinates. */
	public static int getKeyboardPositionY() {
		return getKeyboardTopY();
	}

	/** Where the input method's window sits on the screen; 0, 0 without a window. */
	public static void getWindowOffset(int[] location) {
		// Callers must pass an array of at least two ints. Both are zeroed first, so the result is
		// 0, 0 whenever the service, its dialog or the dialog's window is missing.
		location[0] = 0;
		location[1] = 0;
		if (imeService != null && imeService.getWindow() != null
				&& imeService.getWindow().getWindow() != null) {
			// InputMethodService.getWindow() returns the input method's Dialog; the decor view of
			// that dialog's Window gives the window origin in screen coordinates.
			imeService.getWindow().getWindow().getDecorView().getLocationOnScreen(location);
		}
	}

	/** The editor is the chat input whose hint matched the contract hint (see contractHintShown). */
	public static boolean isContractContext() {
		return contractHintShown;
	}

	public static boolean isCoreAvailable() {
		// Only checks that the core object exists; isInputCoreReady checks coreSettings instead.
		return inputCore != null;
	}

	public static final void initInputCore(Context context) {
		// Setting flag 56 first arms checkAndRebuildCore for the check at the end of startCore. A
		// rebuild clears the flag again, so it cannot repeat itself.
		PrefsHolder.corePrefs.putBooleanAt(56, true).apply();
		startCore(context);
	}

	/**
	 * Start the inputcore
	 * @param _context
	 */
	private static final void startCore(Context _context) {
		// The class lock plus the null test inside it let only one thread create the core. A null
		// context leaves inputCore null, and the rest of startCore still runs.
		synchronized (InputCore.class) {
			if(inputCore == null && _context != null) {
				//initialize app context
				Context context = _context.getApplicationContext();
				ResourceInstaller.hasMissingFile(context, CloudStrings.sysFiles);
				InputCore.getEngine().loadLibrary(context, "inputcore", "4.1.0.6");
				InputCore.getPrimaryBuffer()
						.prepare();
				inputCore = new InputCore();
				// The new object is in the field before its data loads. This lock makes other code
				// that synchronizes on inputCore wait until loading, the secondary buffer and the
				// gram check are done.
				synchronized(inputCore) {
					loadCoreData(context);
					InputCore.getSecondaryBuffer().prepare();
					inputCore.checkGramFile(context);
				}

			}
		}
		// Set after the class lock is released, including on calls where the core already existed
		// or the context was null.
		InputCoreManager.coreReady = inputCore != null;
		// Cipher setup and the rebuild check run on every call, whether or not this call created
		// the core.
		initCipher();
		checkAndRebuildCore();
	}

	/**
	 * prepareResources fills two path arrays, each two shorter than iptFiles, and returns a status
	 * array. When entry 37 of that status is non-zero, the core is initialized from those paths.
	 * Otherwise the arrays are cleared and filled again with resource 37 given as the id list, and
	 * the core is initialized from the second result. The word library is refreshed in both cases.
	 */
	private static void loadCoreData(Context context) {
		String res1[] = new String[CloudStrings.iptFiles.length - 2];
		String res2[] = new String[CloudStrings.iptFiles.length - 2];
		int[] conf = ResourceInstaller.prepareResources(context,
				CloudStrings.iptFiles,
				null, res1, res2);
		if(conf[37] != 0) {
			inputCore.initialize(context, res1, res2);
		} else {
			// Clears the paths from the first pass so the second pass starts from nulls and no
			// stale entry reaches initialize.
			Arrays.fill(res1, (String) null);
			Arrays.fill(res2, (String) null);
			int[] resids = { 37 };
			ResourceInstaller.prepareResources(context,
					CloudStrings.iptFiles,
					resids, res1, res2);
			inputCore.initialize(context, res1, res2);
		}
		inputCore.refreshWordLib();
	}

	public static final void reinitInputCore(Context context) {
		// Arms flag 56 just as initInputCore does, so the rebuild check in reinitCore can act.
		PrefsHolder.corePrefs.putBooleanAt(56, true).apply();
		reinitCore(context);
	}

	private static final void reinitCore(Context context) {
		// Reloads data only into an existing core; with no core it creates nothing, but cipher
		// setup and the rebuild check still run.
		if(inputCore != null) {
			ResourceInstaller.hasMissingFile(context,
					CloudStrings.sysFiles);
			loadCoreData(context);
		}
		initCipher();
		checkAndRebuildCore();
	}

	// Rebuilds the core when its dictionary file has gone missing
	private static boolean checkAndRebuildCore() {
		// Acts only when statistics logging is on and flag 56 is armed. Preference key 297 picks
		// which file must exist: 0 selects iptFiles[19], any other value iptFiles[43]. With no
		// preference store, dataFile stays null and no rebuild happens.
		if(StatLogger.isEnabled()
				&& PrefsHolder.corePrefs.getBoolean(56, false)) {
			File dataFile = null;
			Preferences prefs = PrefsHolder.prefStore;
			if(prefs!= null ) {
				if(prefs.getInt(PreferenceKeys.getInstance()
						.getKey(297), 0) == 0) {
					dataFile = new File(PathManager.getInstance()
							.getPrivateFilesPath(CloudStrings.iptFiles[19]));
				} else {
					dataFile = new File(PathManager.getInstance()
							.getPrivateFilesPath(
									CloudStrings.iptFiles[43]));
				}
			}
			if(dataFile != null && !dataFile.exists()) {
				// Cleared before reinitCore, so the nested call to this method finds the flag
				// false and returns. The rebuild therefore runs at most once per arming.
				PrefsHolder.corePrefs.putBooleanAt(56, false).apply();
				// Locks the current core, or the InputCore class when there is none, so the close
				// and reload do not interleave with native calls that lock the same object.
				synchronized(inputCore != null ? inputCore : InputCore.class) {
					closeCore();
					// closeCore keeps the reference, so reinitCore reloads data into the same
					// closed instance; with no core nothing is reloaded.
					reinitCore(AppContext.getApplication());
					// The service's Chinese-mode state becomes updateCoreConfig's second argument,
					// which gates English words; without a service it is taken as true.
					if(imeService != null && imeService.imeState != null) {
						updateCoreConfig(false, imeService.imeState.isChineseMode());
					} else {
						updateCoreConfig(false, true);
					}
					return true;
				}
			}
		}
		return false;
	}
	public final static void closeCore() {
		// A local copy keeps the null check and the close on the same object even if the field is
		// reassigned meanwhile.
		InputCore inputCore = AppContext.inputCore;
		if(inputCore != null) {
			inputCore.close();
		}
	}

	/** @return -1 if the core is not initialized */
	public final static int refreshHandWriting(Context context,
			String dictData) {
		// Stays -1 when there is no core. Otherwise it is the status from PlHandWritingRefresh: 0
		// resets the handwriting options to all on through setHandWritingConfig(0), and any other
		// value deletes the dictionary file named by dictData.
		int status = -1;

		if(AppContext.inputCore != null) {
			synchronized(inputCore) {
				status = AppContext.inputCore.PlHandWritingRefresh(dictData);
				if(status == 0) {
					setHandWritingConfig(0);
				} else {
					ResourceInstaller.deleteDictFile(dictData);
				}
			}
		}

		return status;
	}

	// A value of 0 turns all options on
	public final static void setHandWritingConfig(int conf) {
		if(AppContext.inputCore != null) {
			int config[] = new int[7];

			// Zero becomes 0x1FFF, the low thirteen bits set; any other value is passed on as
			// given.
			conf = (conf != 0) ? conf : 0x1FFF;
			config[0] = conf;
			// The second entry is 18 when baseScale is at least 1.5, else 15: baseScale 2.0 gives
			// 18, 1.0 gives 15. Entries 2 to 6 stay zero.
			conf = (AppContext.baseScale >= 1.5) ? 18 : 15;
			config[1] = conf;
			synchronized(inputCore) {
				AppContext.inputCore.PlHandWritingSetConfig(config);
			}
		}
		// Cleared even when there is no core, so a pending config is dropped, not retried.
		AppContext.pendingHandWritingConfig = null;
	}

	public final static void queryHandWritingCmd() {
		if(AppContext.inputCore != null) {
			synchronized(inputCore) {
				AppContext.inputCore.PlQueryCmd(0, 43);
			}
		}
	}

	public static final boolean tryEnableHandWriting() {
		boolean enabled = false;
		// Enables type 2 only when it is off, the file checked by hasHandWritingFile is present
		// and the core reports a positive version. Any exception is swallowed and yields false,
		// including the NullPointerException from a null inputCore at the version call.
		try {
			if(coreSettings != null &&
					!coreSettings.isTypeEnabled(2)) {
				if(hasHandWritingFile()) {
					int version = inputCore.PlHandWritingVersion();
					if(version > 0) {
						coreSettings.enableType(2);
						coreSettings.saveOptions(true);
						enabled = true;
					}
				}
			}
		} catch(Exception e) {
		}

		return enabled;
	}

	public static final boolean hasHandWritingFile() {
		boolean has = false;

		// coreSettings serves only as a readiness check. The file iptFiles[24] must exist and be
		// non-empty, so a zero-length file counts as missing.
		if(coreSettings != null) {
			File file = new File(PathManager.getInstance()
					.getPrivateFilesPath(
							CloudStrings.iptFiles[24]));

			if(file.exists() && file.length() > 0) {
				has = true;
			}
		}

		return has;
	}

	// Counts up option 2429 at most once a day, up to 4
	public final static void periodicStatCheck() {
		if (coreSettings == null) {
			return;
		}
		long curr = System.currentTimeMillis();
		// At most one pass per minute. Slot 7 is updated before the option is read, so even a pass
		// that returns early below starts a new minute.
		if(curr - AppContext.timestampTable[7] > 1000 * 60) {
			AppContext.timestampTable[7] = curr;
			int time = coreSettings.getByteOption(2429);
			// Counter values outside 0 to 3 stop here, so the counter reaches 4 and no higher. For
			// example, 3 becomes 4 on the next eligible day, and every later call returns here.
			if(time < 0 || time > 3) {
				return;
			}
			long lastTime = coreSettings.getLongOption((short) 2430);
			// A stored time of 0 means never counted; otherwise more than 24 hours must have
			// passed since option 2430 was stamped.
			if(0 == lastTime || curr - lastTime > 24 * 60 * 60 * 1000) {
				coreSettings.setLongOption((short) 2430, curr);
				coreSettings.setByteOption(2429, ++time);
			}

		}
	}

	public static void shouldShowBadgeCheck(Context context) {
		// Once option 2429 reaches 3, the input method is marked enabled through applyImeEnabled
		// without a change notice, with the application object passed as context.
		if (coreSettings != null && coreSettings.getByteOption(2429) >= 3) {
			applyImeEnabled(getApplication(), true, false);
		}
	}

	public static void applyImeEnabled(Context context, boolean bSet,
			boolean sendChangeNotify) {
		// Enabling also initializes accounts (once), may start a contact import and initializes
		// the WeChat API. All of these use imeService, which must then be non-null; coreSettings
		// must be non-null both when enabling and when disabling.
		if(bSet) {
			if (!AccountManager.initialized) {
				try {
					AccountManager.init(imeService.getApplicationContext());
					AccountManager.initialized = true;
				} catch (Throwable e) {
					AccountManager.initialized = false;
				}
			}
			// A contact import starts only when option flag 1800 is off and
			// CancelableTask.isRunning() returns true.
			if (!coreSettings.getFlag(1800) && CancelableTask.isRunning()) {
				new ContactImportTask(null, (byte) 0, imeService, false).start();
			}
			WeChatApi.init(imeService);
		}
		coreSettings.setFlag(2439, bSet);
		DictionaryUtils.refreshHandwritingFlag();
		// Option 1802 records the state only when a change notice is requested; isFirstRun tests
		// this same option for the value 1.
		if(sendChangeNotify) {
			if(bSet){
				coreSettings.setByteOption(1802,
						1);
			} else {
				coreSettings.setByteOption(1802,
						0);
			}
		}

		// When enabling with no identifier yet, getIdentifier is called with true, and only after
		// that are the UA parameters rebuilt.
		if (TextUtils.isEmpty(MiscUtils.getIdentifier(getApplication(), false))
				&& bSet) {
			MiscUtils.getIdentifier(getApplication(), true);
			EmojiInitializer.buildUaParams(getApplication());
		}

	Preferences prefs = PrefsHolder.prefStore;
	// Without a preference store the method ends here. The core flags above are set, but the
	// ImeSettings fields and preferences below keep their old values.
	if(prefs == null) {
		return;
	}
	ImeSettings.imeEnabledByte = (byte) (bSet ? 1 : 0);
	prefs.putString(PreferenceKeys.getInstance()
			.getKey(43),String.valueOf(ImeSettings.imeEnabledByte));
	// Mode is 0 when enabled and -1 when disabled, unlike updateImeEnabled, which always writes 0.
	ImeSettings.imeEnabledMode = (byte) (bSet ? 0 : -1);
	prefs.putString(PreferenceKeys.getInstance()
			.getKey(87),String.valueOf(ImeSettings.imeEnabledMode));
	ImeSettings.boolFlags[2] = bSet;
	prefs.putBoolean(PreferenceKeys.getInstance()
			.getKey(83),bSet);
	prefs.putIntAt(144,bSet ? 1 : 0);
	prefs.apply();
}

	/**
	 * A lighter form of applyImeEnabled with no account, contact or WeChat setup. It leaves
	 * boolFlags[2] and preference key 83 alone and writes preferences only when sendChangeNotify
	 * is true. coreSettings must be non-null.
	 */
	public final static void updateImeEnabled(Context context,
			boolean bSet, boolean sendChangeNotify) {
		AppContext.coreSettings.setFlag(2439, bSet);
		DictionaryUtils.refreshHandwritingFlag();
		if(sendChangeNotify) {
			if(bSet) {
				AppContext.coreSettings.setByteOption(1802,
						1);
			} else {
				AppContext.coreSettings.setByteOption(1802,
						0);
			}
			Preferences prefs = PrefsHolder.prefStore;
			if(prefs == null) {
				return;
			}
			ImeSettings.imeEnabledByte = (byte) (bSet ? 1 : 0);
			prefs.putString(PreferenceKeys.getInstance()
					.getKey(43),String.valueOf(ImeSettings.imeEnabledByte));
			ImeSettings.imeEnabledMode = 0;
			prefs.putString(PreferenceKeys.getInstance()
					.getKey(87),String.valueOf(ImeSettings.imeEnabledMode));
			prefs.putIntAt(144,bSet ? 1 : 0);
			prefs.apply();
		}
	}

	// Builds the core configuration bytes and hands them to the input core
	public final static void updateCoreConfig(boolean param1, boolean param2) {
		// With no core nothing changes, not even flagBoolArray[5] or the core array.
		if(AppContext.inputCore == null) {
			return;
		}

		AppContext.flagBoolArray[5] = param1;
		AppContext.core[0] = (byte) (ImeSettings.autoClean ? 1 : 0);
		AppContext.core[1] = (byte) (ImeSettings.getWord ? 1 : 0);
		AppContext.core[2] = 1;
		AppContext.core[3] = (byte) (param1 ? 1 : 0);
		int version = 0;
		if(AppContext.inputCore != null) {
			synchronized(inputCore) {
				version = AppContext.inputCore.PlCellGetSysVER();
			}
		}
		// Cell words are on only when both the setting is on and PlCellGetSysVER returns a
		// positive version.
		AppContext.core[4] = (byte) ((ImeSettings.cellwords && version > 0) ? 1 : 0);
		AppContext.core[5] = (byte) (ImeSettings.square ? 1 : 0);
		AppContext.core[6] = (byte) (ImeSettings.initials ? 1 : 0);
		AppContext.core[7] = (byte) (ImeSettings.picword ? 1 : 0);
		AppContext.core[8] = (byte) (ImeSettings.flashScd ? 1 : 0);
		AppContext.core[9] = (byte) (ImeSettings.shortKey ? 1 : 0);
		AppContext.core[10] = 0;
		AppContext.core[11] = 0;
		AppContext.core[12] = ImeSettings.wordOrderMode;
		AppContext.core[13] = 0;
		AppContext.core[14] = 0;
		AppContext.core[15] = 0;

		// The second argument gates English words: false forces entry 16 to 0 whatever
		// ImeSettings.englishword says.
		if(param2) {
			AppContext.core[16] = (byte) (ImeSettings.englishword ? 1 : 0);
		} else {
			AppContext.core[16] = 0;
		}
		AppContext.flagBoolArray[53] = AppContext.core[16] == 1;

		AppContext.core[17] = ImeSettings.predictLevel;
		AppContext.core[18] = 0;
		AppContext.core[19] = 1;
		AppContext.core[20] = 1;
		AppContext.core[21] = (byte) ((ImeSettings.cellwords && ImeSettings.defaultIptInEn) ? 1 : 0);
		AppContext.core[22] = (byte) (ImeSettings.boolFlags[0] ? 1 : 0);
		AppContext.core[23] = (byte) (ImeSettings.boolFlags[1] ? 1 : 0);
		AppContext.core[24] = 0;
		AppContext.core[25] = 0;
		AppContext.core[26] = (byte) (AppContext.extraCoreSwitch ? 1 : 0);
		AppContext.core[27] = 1;
		AppContext.core[28] = 1;
		AppContext.core[29] = (byte) (ImeSettings.fuzzysound ? 1 : 0);
		AppContext.core[30] = 1;
		AppContext.core[31] = 0;
		AppContext.core[32] = 1;
		AppContext.core[33] = 0;
		AppContext.core[34] = 0;
		AppContext.core[35] = 1;
		AppContext.core[36] = 0;
		AppContext.core[37] = 0;
		AppContext.core[38] = (byte) (ImeSettings.naviN ? 1 : 0);
		// prefStore must be non-null here; preference 243 reads as true when unset.
		AppContext.core[41] = (byte) (PrefsHolder.prefStore
				.getBoolean(243,true) ? 1 : 0);
		AppContext.core[42] = (byte) (ImeSettings.regionCS ? 1 : 0);

		synchronized(inputCore) {
			// The whole 48-byte array is passed, including entries this method leaves untouched.
			AppContext.inputCore.PlConfig(AppContext.core,
					1);
		}
	}

	/**
	 * Returns true at the first of four rules that holds. (1) Notice mode 2 with option 1891, 1886
	 * or 1885 above zero. (2) A pending feature while the low five bits of option 2100 are not all
	 * set: 0x0f masks to 15 and counts, 0x3f masks to 31 and does not. (3) Option 2476 above zero
	 * or 1801 above 1. (4) The tutorial badge is enabled and available and option 1703 is still 0.
	 * No option store means false.
	 */
	public static final boolean shouldShowBadge() {
		if (coreSettings != null) {
			if (noticeMode == 2 && (coreSettings.getByteOption(1891) > 0
					|| coreSettings.getByteOption(1886) > 0
					|| coreSettings.getByteOption(1885) > 0)) {
				return true;
			}
			if ((coreSettings.getByteOption(2100) & 0x1f) != 31
					&& ConfigHolder.getInstance().hasPendingFeature()) {
				return true;
			}
			if (coreSettings.getByteOption(2476) > 0
					|| coreSettings.getByteOption(1801) > 1) {
				return true;
			}
			if (AppContext.tutorialBadgeEnabled && tutorialAvailable
					&& coreSettings.getByteOption(1703) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when bit 0x10 is set in option 136 or 130. Otherwise, with a context, preference key
	 * 156 decides: it defaults to 2, and any other value means true, while a null store means
	 * false. With no context, ImeSettings.guideShownState other than 2 means true.
	 */
	public static boolean needsFirstRunGuide(Context context) {
		if (AppContext.coreSettings != null) {
			if ((AppContext.coreSettings.getByteOption(136) & 0x10) != 0
					|| (AppContext.coreSettings.getByteOption(130) & 0x10) != 0) {
				return true;
			}
		}
		if (context != null) {

			if (PrefsHolder.prefStore != null && PrefsHolder.prefStore
					.getInt(PreferenceKeys.getInstance()
							.getKey(156),2)
					!= 2) {
				return true;
			}
		} else if (ImeSettings.guideShownState != 2) {
			return true;
		}
		return false;
	}

	public final static boolean isFirstRun() {
		// coreSettings must be non-null; any value of option 1802 other than 1, including the 0 a
		// disable notice writes, returns true.
		return coreSettings.getByteOption(1802) != 1;
	}

	public static final void initAppContext(Context context) {
		// A null context does nothing. The input core is started before buildUaParams, and the two
		// context holders are set last.
		if (context != null) {
			CloudStrings.initResources(context, true);

			EmojiInitializer.initStorageDirs(context);
			EmojiInitializer.updateKeyboardConfig(context.getResources());

			EmojiInitializer.initAppInfo(context);

			AppContext.initInputCore(context);
			EmojiInitializer.buildUaParams(context);
			LogContextHolder.setContext(context);
			IconContextHolder.setContext(context);
		}
	}

	public static final String getCurrentProcessName(Context mContext)
		throws NullPointerException {
		// Returns null for a null context or when no running process has this process's pid.
		if(null == mContext) {
			return null;
		}
		String processName = null;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> listAppProcess = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo appProcess : listAppProcess) {
			if(appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return processName;
	}

	/** On launch, sends the user to ImeGuiderActivity when the input method is not enabled or not in use */
	public static boolean checkImeStateOnLaunch(Activity activity) {
		if(activity == null) {
			return false;
		}

		Intent intent = activity.getIntent();
		// An expired forced update is handled first, and the state check below still runs. An
		// ime.apk file in the private files path brings up the update dialog; otherwise
		// ImeUpdateActivity opens in a new task with type 7 and from_keyboard set.
		if (UpdateNotiHelper.isForceUpdateExpired(activity)) {
			File f = new File(
					PathManager.getInstance().getPrivateFilesPath(
							"ime.apk"));
			if (f.exists()) {
				Dialog alertDialog = UpdateNotiHelper.getUpdateDialog(activity);
				if (alertDialog != null) {
					alertDialog.show();
				}
			} else {
				Intent mintent = new Intent();
				mintent.setClass(activity.getApplicationContext(),
						ImeUpdateActivity.class);
				// Cast so the extra is stored as a byte, which a reader fetches with getByteExtra.
				mintent.putExtra("type", (byte) 7);
				mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				mintent.putExtra("from_keyboard", true);
				activity.startActivity(mintent);
			}

		}
		// The check runs unless the launching intent sets checkimestate to false.
		if (intent.getBooleanExtra("checkimestate", true)) {
			int state = getImeState(activity);
			// Only states 0 (not enabled) and 1 (enabled, not default) open the guider and return
			// true. The default flag is bit 4, so enabled and default gives 17 and default alone
			// gives 16; both fall to default and return false.
			switch(state) {
			case 0:
			case 1: {
				Intent mainIntent = new Intent(activity,ImeGuiderActivity.class);
				mainIntent.putExtra("state", state);
				mainIntent.putExtra("key", 48424);
				mainIntent.putExtra("from",
						intent.getStringExtra("from"));
				mainIntent.putExtra("launchFrom",
						intent.getStringExtra("launchFrom"));

				activity.startActivity(mainIntent);

			}
				return true;
			default:
				break;
			}
		}

		return false;
	}

	/** Bit 0: enabled; bit 4: current default input method */
	public static final int getImeState(Context context) {
		// A null enabled list returns 0 even when this input method is the default.
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> inputMethodInfo = inputMethodManager.getEnabledInputMethodList();
		if(inputMethodInfo == null) {
			return 0;
		}
		boolean imeEnabled = false;
		for(short i = 0; i < inputMethodInfo.size(); i++) {
			InputMethodInfo info = inputMethodInfo.get(i);
			// Matches on the package name only, so any input method from this package counts as
			// enabled.
			if("com.baidu.input_heisha".equals(info.getPackageName())) {
				imeEnabled = true;
				break;
			}
		}
		boolean isCurrentIme = isDefaultImeSelected(context);

		// Enabled and default gives 0x01 | 0x10 = 17; enabled only gives 1; neither gives 0.
		int state = (imeEnabled ? 0x01 : 0x00) |
				(isCurrentIme ? 0x01 << 4 : 0x00);
		return state;
	}

	public static final boolean isDefaultImeSelected(Context context) {
		boolean isCurrentIme = false;
		// The secure setting holds the default input method as a component string: package, slash,
		// class.
		String currentIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		if(!TextUtils.isEmpty(currentIme)) {
			// Both the short form (package/.ImeService) and the full class name form are accepted;
			// a null or empty setting means false.
			if(currentIme.equals(context.getPackageName() + "/.ImeService")
					|| currentIme.equals(context.getPackageName() + "/" + ImeService.class.getName())) {
				isCurrentIme = true;
			}
		}
		return isCurrentIme;
	}

	public static String readPublicProperty(String key) {
		String value = null;
		// Null is returned when the file is missing, the key is absent or reading fails; the
		// stream is closed in finally on every path.
		File file = new File(PathManager.getInstance().getPrivateConfigPath("public_properties.txt"));
		FileInputStream inputStream = null;
		try {
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(inputStream);
				// Properties.load stores only strings, so the cast holds for every loaded key.
				value = (String) properties.get(key);
				return value;
			} else {
				return null;
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {

			}
		}
		return null;
	}
	public static boolean isLayoutFlagOn() {
		return ImeSettings.floatLayoutOn;
	}

	public static void writePublicProperty(String key, String value) {
		// Reads all existing properties, replaces one key and rewrites the whole file with a
		// header naming the key and value; a missing file is created first. I/O errors are
		// ignored, and both streams are closed in finally.
		File file = new File(PathManager.getInstance().getPrivateConfigPath("public_properties.txt"));
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(inputStream);
				// Opened only after loading, since opening truncates the file
				outputStream = new FileOutputStream(file);
				// Properties.put throws NullPointerException for a null key or value; that is not
				// caught here, though finally still closes both streams.
				properties.put(key, value);
				properties.store(outputStream,
						new StringBuilder("put key : ").append(key)
								.append(" value : ").append(value).toString());
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The top of the keyboard area
	 *  **/
	public static final int getKeyboardTopY() {

		// Without the float layout: the overlay view when it is showing and visible, else the
		// keymap view, returning its y in window coordinates. This path needs candidateView to be
		// non-null even though it measures other views.
		if(!isLayoutFlagOn() && imeService != null
				&& imeService.candidateView != null) {
			int[] location = new int[2];
			View view = AppContext.imeService.getKeymapViewManager().getOverlayView();
			if(!ViewUtils.isShowing(view)
					|| view.getVisibility() != View.VISIBLE) {
				view = AppContext.imeService.getKeymapViewManager().getKeymapView();
			}
			view.getLocationInWindow(location);

			return location[1];
		}
		// Float layout: fallbackHelper when showing and visible, else softHelper; if both are null
		// the y stays 0.
		if(isLayoutFlagOn() && imeService != null) {
			int[] location = new int[2];
			View view = AppContext.imeService.fallbackHelper;
			if(view == null || !ViewUtils.isShowing(view)
					|| view.getVisibility() != View.VISIBLE) {
				view = AppContext.imeService.softHelper;
			}
			if(view != null) {
				view.getLocationInWindow(location);
			}

			return location[1];
		}
		// No service, or no candidate view outside the float layout: 0.
		return 0;
	}

	public static int getKeyboardHeightOffset() {

		// Without the float layout, fullscreen or expanded state gives the visible frame height
		// minus candViewHeight and candidateViewOffset, e.g. 1800 - (120 + 30) = 1650. With the
		// voice entrance on, it is that entrance's candidate height, and otherwise 0.
		if(!isLayoutFlagOn()) {
			int fullScreen = 0;
			int showVoice = 0;
			int isFullscreenMode = 0;
			if (imeService == null) {
				return 0;
			}
			boolean temp = AppContext.imeService.isFullscreenMode();
			if (temp) {
				isFullscreenMode = 1;
			}
			if (imeService.getCurentState() != null
					&& imeService.getCurentState().isExpanded()) {
				fullScreen = 1;
			}
			if (imeService.isVoiceEnranceOn()) {
				showVoice = 1;
			}
			if (isFullscreenMode == 1 || fullScreen == 1) {
				Rect rect = new Rect();
				int curWinHeight = 0;
				AppContext.imeService.getWindow().getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(rect);
				curWinHeight = candViewHeight + candidateViewOffset;
				return rect.height() - curWinHeight;
			} else if (showVoice == 1) {
				return CandidateViewController.getVoiceEntranceCandHeight(imeService);
			} else {
				return 0;
			}
		}
		// Float layout: the top of the candidate content view inside its parent, or 0 without a
		// service or candidate view.
		if (imeService == null || imeService.candidateView == null) {
			return 0;
		}
		return AppContext.imeService.candidateView.getContentView()
				.getTop();
	}

	/**
	 * Get the location of the keyboard
	 *  **/
	public static final void getKeyboardLocation(int[] location) {
		// A null array or one whose length is not 2 is left untouched, as is the array when the
		// views needed are missing.
		if(location != null && location.length == 2) {
			// Without the float layout: the soft keyboard view's screen position when the
			// candidate content is hidden, else the candidate view's.
			if(!isLayoutFlagOn()) {
				if(imeService != null && imeService.candidateView != null) {
					if(!ViewUtils.isShowing(AppContext.imeService
							.candidateView.getContentView())) {
						AppContext.imeService.softKeyboardView.getLocationOnScreen(location);
					} else {
						AppContext.imeService.candidateView.
								getLocationOnScreen(location);
					}
				}
			} else {
				if(imeService != null && imeService.softHelper != null) {
					if(!ViewUtils.isShowing(AppContext.imeService.softHelper)) {
						AppContext.imeService.softHelper.
								getLocationOnScreen(location);
					} else {
						AppContext.imeService.softHelper
								.getLocationOnScreen(location);
					}
					// Adding the measured height moves y from the soft helper's top to its bottom
					// edge.
					location[1] += AppContext.imeService.softHelper.getMeasuredHeight();
				}
			}
		}
	}

	public static final boolean isInputCoreReady() {
		// Readiness here means the option store is loaded; inputCore is not checked (see
		// isCoreAvailable).
		return coreSettings != null;
	}

	public static File getDataDir() {
		return DataPathProvider.getInstance().getDataDir();
	}

	public static List<File> getDataFiles() {
		return DataPathProvider.getInstance().getDataFiles();
	}

	public static boolean isTrialEnabled() {
		// prefStore must be non-null; only the stored value 1 counts, and an unset value reads as
		// 0.
		return PrefsHolder.prefStore.getInt(218,0) == 1;
	}
	public static int getCachedWidth() {
		// Prefers the real screen width when it is positive, else screenWidth; the cast to int
		// drops any fraction. getCachedHeight follows the same rule.
		return ImeEnv.getRealScreenWidth() > 0 ? (int)ImeEnv.getRealScreenWidth() : (int)ImeEnv.screenWidth;
	}

	public static int getCachedHeight() {
		return ImeEnv.getRealScreenHeight() > 0 ? (int)ImeEnv.getRealScreenHeight() : (int)ImeEnv.screenHeight;
	}

	public static boolean hasActiveExtension() {
		// isPrismMode returns true here, so the result rests on whether a current extension exists
		// and is not disabled.
		if (!isPrismMode()) {
			return false;
		}
		ExtensionInfo extension = ExtensionManager.getInstance().getCurrent();
		return extension != null && !ExtensionChecks.isDisabled(extension);
	}

	public static boolean isDelegateEnabled() {
		// A local copy keeps the null check and the isEnabled call on the same delegate.
		ThemeDelegate themeDelegate = AppContext.themeDelegate;
		return themeDelegate != null && themeDelegate.isEnabled();
	}

	public static boolean isLayoutBusy() {
		return InputControllers.isSubtypeActive();
	}

	public static boolean isSpecialRomMode() {
		// Both must hold: the ROM check and romMode equal to 2.
		return RomUtil.isTargetRom() && romMode == 2;
	}

	public static void refreshDarkTheme(boolean clearInputText) {
		// themeBusy blocks re-entry while a theme task started below is running; that task's
		// callback clears it.
		if (themeBusy) {
			return;
		}

		// tryLock does not wait: when the lock is held elsewhere, the whole call is skipped, theme
		// switch included. The lock covers only turning night mode off and is released before any
		// new task starts.
		if (!ThemeApplyTask.getApplyLock().tryLock()) {
			return;
		}
		// When clearInputText is true and night mode is on, the night-mode menu action runs and
		// option flag 32 is cleared.
		if (clearInputText) {
			if (ImeSettings.nightModeOn) {
				new FunctionMenuItem(MenuFunction.CLICK_INDEX_NIGHTMODE,
						null, null).execute();
				coreSettings.setFlag(32, false);
			}
		}
		ThemeApplyTask.getApplyLock().unlock();

		String preferableBlackTheme = getBlackSkinName();
		// clearInputText true with dark themes enabled applies the dark theme. When
		// DarkUtils.checkDarkFiles() is true, the dark files are first copied on the single
		// executor; the copy and the apply task are started independently.
		if (clearInputText && ConfigHolder.getInstance().isDarkThemeEnabled()) {
			if (DarkUtils.checkDarkFiles()) {
				ThreadPools.getSingleExecutor().execute(new Runnable() {
					@Override
					public void run() {
						copyDarkThemeFiles();
					}
				});
			}
			// Set before the task starts, so a call arriving before toUI returns at the top; toUI
			// also resets darkThemeState to 0.
			themeBusy = true;
			ThemeInfo dTheme = ThemeManager.getInstance().getDarkTheme();
			new ThemeApplyTask(new TaskProgressCallback() {
				@Override
				public void toUI(int error, int size) {
					themeBusy = false;
					AppContext.darkThemeState = 0;
				}
			}, dTheme, getApplication()).start();
		} else if (!clearInputText && !TextUtils.isEmpty(preferableBlackTheme) && preferableBlackTheme.equals(ThemeManager.getCurrentThemeFileName())) {
			// clearInputText false while the current theme file is the black skin switches back to
			// the default theme: a type-3 ThemeInfo whose name and path are both the label_def
			// string.
			themeBusy = true;
			ThemeInfo defaultTheme = new ThemeInfo((byte) 3);
			defaultTheme.name = getApplication().getResources()
					.getString(R.string.label_def);
			defaultTheme.path = getApplication().getResources()
					.getString(R.string.label_def);

			defaultTheme.state = 0;
			new ThemeApplyTask(new TaskProgressCallback() {
				@Override
				public void toUI(int error, int size) {
					themeBusy = false;
				}
			}, defaultTheme, getApplication()).start();
		}
	}

	private static void copyDarkThemeFiles() {
		DarkUtils.copyDarkThemeToDataPath();
	}

	public static String getBlackSkinName() {
		// Returns "" when the black skin is unavailable; otherwise the BLACK_SKIN string resource.
		if(!ThemeColors.isBlackSkinAvailable()) {
			return "";
		}
		int resId = 0;
		if (ThemeColors.isBlackSkinAvailable()) {
			resId = R.string.BLACK_SKIN;
		}
		return getApplication().getResources().getString(resId);
	}

	/**
	 * Both accessors synchronize on AppContext.class, so a value set on one thread is seen by the
	 * next reader on another.
	 */
	public static synchronized boolean isResetPending() {
		return resetPending;
	}
	public static synchronized void setResetPending(boolean resetPending) {
		AppContext.resetPending = resetPending;
	}
	/**
	 * Uses Resources.getColor(int) with no theme; an id that is not a colour resource throws
	 * Resources.NotFoundException.
	 */
	public static int getColor(int resId) {
		return AppContext.getApplication().getResources().getColor(resId);
	}

	public static boolean isMiniMapEnabled() {
		// Any positive mode counts; 0 and negative values mean off.
		return miniMapMode > 0;
	}

	public static void setMiniMapMode(byte miniMapMode) {

		// Broadcasts only when the mini map is visible, and before the field changes; the intent
		// carries no extras. The new mode is stored in every case.
		if(AppContext.imeService != null && AppContext.imeService.imeController != null &&
				AppContext.imeService.imeController.isMiniMapVisible()) {
			Intent intent = new Intent("action_mini_map_mode_changed");
			LocalBroadcastManager.getInstance(AppContext.imeService)
									.sendBroadcast(intent);
		}
		AppContext.miniMapMode = miniMapMode;
	}

	public static boolean isPrismMode() {
		// Constant true, so hasActiveExtension always passes this gate.
		return true;
	}

	/** A Latin language is in use: the Latin manager exists and the current language is not Chinese. */
	public static boolean isLatinMode() {
		return latinManager != null && !SubtypeTreeBuilder.isChinese(ComponentRegistry.getInstance().getCurrentLanguage());
	}

	public static Context wrapContext(Context context) {
		// Returns the given context unchanged, null included.
		return context;
	}

}
