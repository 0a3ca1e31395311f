package com.baidu.input_heisha;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.AcsManager;
import com.baidu.ActivityLauncher;
import com.baidu.AdManager;
import com.baidu.AppResourceManager;
import com.baidu.AppUsageTracker;
import com.baidu.AssetReader;
import com.baidu.AsyncResourceManager;
import com.baidu.AsyncTextReader;
import com.baidu.AuxiliaryController;
import com.baidu.BaseLog;
import com.baidu.BearheadItem;
import com.baidu.BearheadListParser;
import com.baidu.BearheadManager;
import com.baidu.BinaryLoader;
import com.baidu.Callback;
import com.baidu.CandHandlerSwitchEvent;
import com.baidu.CandStateTypeEvent;
import com.baidu.CandViewHelper;
import com.baidu.SkinAnimDrawer;
import com.baidu.CandidateCache;
import com.baidu.CandidateContainer;
import com.baidu.ComposingState;
import com.baidu.CandidateList;
import com.baidu.CandidateLoadingView;
import com.baidu.HardKeyboardView;
import com.baidu.CandidatePresenter;
import com.baidu.CandidateView;
import com.baidu.ChatSceneFilter;
import com.baidu.CleanupHelper;
import com.baidu.ClickStatLogger;
import com.baidu.StatisticsManager;
import com.baidu.ClipStore;
import com.baidu.ClipboardConfig;
import com.baidu.ClipboardWatcher;
import com.baidu.CloudApi;
import com.baidu.CloudSugPopup;
import com.baidu.ColorConfig;
import com.baidu.ComponentRegistry;
import com.baidu.ComposeManager;
import com.baidu.ComposingPolicy;
import com.baidu.ConfigCheck;
import com.baidu.ConnectionWrapper;
import com.baidu.ContactImportTask;
import com.baidu.DailyTaskScheduler;
import com.baidu.DeferredTask;
import com.baidu.DelegatingView;
import com.baidu.DeviceConfig;
import com.baidu.DictCleaner;
import com.baidu.DownloadRequest;
import com.baidu.EditPopup;
import com.baidu.EditorState;
import com.baidu.EmojiPanel;
import com.baidu.EventBus;
import com.baidu.ExtraKeyMap;
import com.baidu.FakeInputConnection;
import com.baidu.FileStreams;
import com.baidu.FloatCandUtil;
import com.baidu.FloatCursorHelper;
import com.baidu.FloatKeyboardWindow;
import com.baidu.FontManager;
import com.baidu.FontUtils;
import com.baidu.GameCorpusManager;
import com.baidu.GameFloatCandMode;
import com.baidu.GameKeyboardManager;
import com.baidu.GestureNavUtil;
import com.baidu.GuideManager;
import com.baidu.HardCandidateBar;
import com.baidu.HardCandidateHandler;
import com.baidu.HintController;
import com.baidu.HintPopup;
import com.baidu.HotwordWatcher;
import okhttp3.ResponseBody;
import com.baidu.ComposingHelper;
import com.baidu.ImeStateController;
import com.baidu.ImeModuleBinder;
import com.baidu.ImePopupContainer;
import com.baidu.ImeSession;
import com.baidu.ImeSettings;
import com.baidu.ImeShortcutController;
import com.baidu.ImeUtils;
import com.baidu.InfoDatabase;
import com.baidu.InputAssistant;
import com.baidu.InputBuffer;
import com.baidu.InputConnectionEvent;
import com.baidu.InputConnectionProvider;
import com.baidu.InputController;
import com.baidu.InputControllers;
import com.baidu.InputCore;
import com.baidu.InputCoreManager;
import com.baidu.InputDispatcher;
import com.baidu.InputEventHandler;
import com.baidu.InputLock;
import com.baidu.InputModeState;
import com.baidu.InputState;
import com.baidu.InputStatLogger;
import com.baidu.InputViewStartEvent;
import com.baidu.Key12CandidateHandler;
import com.baidu.Key26CandidateHandler;
import com.baidu.KeyInputHandler;
import com.baidu.KeyMapSkin;
import com.baidu.KeyTracker;
import com.baidu.KeyboardCache;
import com.baidu.LoadingView;
import com.baidu.KeyboardPanel;
import com.baidu.KeyboardPanelCreatorA;
import com.baidu.KeyboardPanelCreatorB;
import com.baidu.KeyboardPanelCreatorC;
import com.baidu.KeyboardPanelCreatorD;
import com.baidu.KeyboardRefresher;
import com.baidu.KeymapSelector;
import com.baidu.InputType;
import com.baidu.KeymapViewManager;
import com.baidu.Language;
import com.baidu.LanguageSwitchDialog;
import com.baidu.ListConfig;
import com.baidu.LocaleResolver;
import com.baidu.AppLog;
import com.baidu.MenuBarManager;
import com.baidu.ModeSelView;
import com.baidu.ModifierKeyProcessor;
import com.baidu.ModuleHost;
import com.baidu.ModuleHostImpl;
import com.baidu.NavBarEvent;
import com.baidu.NotiItem;
import com.baidu.NotificationCenter;
import com.baidu.NotificationStore;
import com.baidu.NumberKeyProcessor;
import com.baidu.OcrHelper;
import com.baidu.OptionStore;
import com.baidu.PackageDataRegistry;
import com.baidu.PanelRefresher;
import com.baidu.PanelResetHelper;
import com.baidu.PathManager;
import com.baidu.PendingTextInserter;
import com.baidu.PermissionCheckListener;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.PluginRegistry;
import com.baidu.PopupController;
import com.baidu.PopupFactory;
import com.baidu.PopupFlags;
import com.baidu.PreferenceStore;
import com.baidu.PrefsHolder;
import com.baidu.ResetEventHolder;
import com.baidu.AssetInstaller;
import com.baidu.ResourceStrings;
import com.baidu.ResultCallback;
import com.baidu.SceneConfig;
import com.baidu.SearchHintManager;
import com.baidu.SearchServiceCandState;
import com.baidu.SearchPlainCandState;
import com.baidu.StandardCandController;
import com.baidu.DefaultCandController;
import com.baidu.VoiceInputCandState;
import com.baidu.CancelCandController;
import com.baidu.CandController;
import com.baidu.SearchServiceParams;
import com.baidu.SelectionPopupHandler;
import com.baidu.ServiceLocator;
import com.baidu.SessionCleaner;
import com.baidu.SkinCache;
import com.baidu.SkinManager;
import com.baidu.SkinResourceProvider;
import com.baidu.SlideConfig;
import com.baidu.SmartPredictor;
import com.baidu.SmartReplyGate;
import com.baidu.SmartReplyManager;
import com.baidu.AbstractCandidateView;
import com.baidu.SoftView;
import com.baidu.StartupImportTask;
import com.baidu.StatContext;
import com.baidu.StatManager;
import com.baidu.StateCollector;
import com.baidu.ThemeState;
import com.baidu.SubtypeTreeBuilder;
import com.baidu.CoreSaveWaiter;
import com.baidu.TaskRegistry;
import com.baidu.ThemeMode;
import com.baidu.ThreadPools;
import com.baidu.TinyVoiceFloatMode;
import com.baidu.ToastUtil;
import com.baidu.TouchAreaCorrector;
import com.baidu.TraceLog;
import com.baidu.UpdateNotiHelper;
import com.baidu.UsageStatLogger;
import com.baidu.VisibilityFlag;
import com.baidu.VoiceEntryManager;
import com.baidu.VoiceInputState;
import com.baidu.WhitelistManager;
import com.baidu.WindowHiddenEvent;
import com.baidu.facemoji.LatinListener;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.ImeAppRecommendReceiver;
import com.baidu.input.ImeLazyCorpusAddActivity;
import com.baidu.input.ImeListEditorActivity;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.ImeInputObserver;
import com.baidu.input.cocomodule.input.IBaseInput;
import com.baidu.input.cocomodule.international.IIntl;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.panel.ImePanelObserver;
import com.baidu.input.cocomodule.settings.ISettings;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.front.floatwindow.FloatWindowReceiver;
import com.baidu.input.ime.insert.InsertTextHandler;
import com.baidu.input.ime.international.util.ImeSkinCompatActivity;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.util.ColorPicker;
import com.baidu.util.QueueToast;
import com.baidu.util.ScreenStatusUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Input method service that drives the soft keyboard, the hardware-keyboard mode and a set of
 * candidate-bar states. InputCoreManager.romMode is 1 while the soft input view runs, 2 after
 * enterHardKeyboardMode, and 0 otherwise. Most callbacks first offer the event to the module layer
 * through the matching *Module hook and stop when it reports it handled. The service is also the
 * Runnable that startRunner posts to apply deferred skin and keymap work.
 */
@SuppressLint("NewApi")
public final class ImeService extends ObservableImeService implements LatinListener, Runnable {
    /**
     * Shared input buffer, made in onCreate4NonDirectBoot before the panels bind. It is flushed by
     * resetInputPanels, onWindowHidden, requestVoiceTinyView and saveAllSettings, and
     * resetSysState loads its code table from the "sptable" asset the first time shuangpin runs in
     * a Chinese mode.
     */
    public static InputBuffer spTableManager;
    /**
     * Cached navigation-bar setting; -1 means not read yet. onConfigurationChanged puts it back to
     * -1 so isShowNavigationBar reads the setting again, and NavBarObserver overwrites it on each
     * matching change.
     */
    private static int navBarState = -1;
    /**
     * Set by NavBarObserver when the setting's value differs from the previous one; run() clears
     * it in special mode under gesture navigation, and while it is set run() does its deferred
     * work even with romMode 0.
     */
    private static boolean navBarChanged;
    /**
     * Resources taken from the settings module at creation; their configuration feeds lastConfig,
     * the metrics in updateEditorState and the hard-keyboard tip strings.
     */
    private Resources cachedResources;
    /**
     * Hardware-keyboard candidate handler; switchCandHandler installs it in candidateView in mode
     * 2. applyPendingFlags creates it once, as the 12-key or 26-key kind depending on
     * hardKeyboardType, and setHardCand can replace it.
     */
    private HardCandidateHandler candidateHandler;
    /**
     * Candidate list for hardware mode, handed to the controller by switchCandHandler and bound to
     * panelObserver by resetSysState, whose height sets the skin's hard-candidate height.
     */
    private CandidateList panelHandler;
    /**
     * List configuration built from candidateHandler.config in applyPendingFlags; resetSysState
     * binds panelHandler to it outside soft mode.
     */
    private ListConfig panelObserver;
    /**
     * Per-session flags; run() consumes pendingCleanKeyMaps, pendingReset and refreshFlags, and
     * reloadSkin and onStartInput set or clear them.
     */
    public ComposingHelper imeFlags = new ComposingHelper();
    public InputState imeState = new InputState();
    public InputController imeController;
    private ClipStore featureManager;
    /**
     * Hardware key processor; null until applyPendingFlags builds it with bit 1 of reloadFlags on
     * a hardware keyboard. While it is null, onKeyDown and onKeyUp hand keys to the platform.
     */
    public KeyInputHandler keyboardHandler;
    public SoftView softKeyboardView;
    public CandViewHelper softHelper;
    public CandidateView candidateView;
    /** The candidate bar's menu strip (a ModeSelView over the shared MenuBarManager); null while none is shown. */
    public ModeSelView menuBarView;
    public CandViewHelper fallbackHelper;
    /**
     * Hardware-keyboard candidate popup, built inside its own DelegatingView in
     * onCreate4NonDirectBoot; its isShowing state decides whether onStartInput and
     * onStartInputViewInternal keep the current view on a restart.
     */
    public HardKeyboardView candidatePopupView;
    public StateCollector stateCollector;
    /** The skin's on/off state (skinActive), read by the skin animations. */
    public ThemeState themeState;
    public HintController hintController = new HintController();
    /**
     * The editor's hint text, copied in onStartInput and passed to the hint controller's editor
     * listener by syncEditor.
     */
    public CharSequence hintText;
    /**
     * The imeOptions value returned by updateState; its low byte is the editor action read by
     * getActionOption.
     */
    public int editorOptions;
    public int fieldId;
    private HotwordWatcher hotwordWatcher;
    private SmartPredictor smartPredictor;
    /**
     * A system locale waiting for the language-switch guide; applyLocale sets it only when it
     * differs from the last handled locale and a matching language exists, and checkLanguageGuide
     * clears it once handled.
     */
    private Locale pendingLocale;
    public SceneConfig uiState;
    private boolean passwordEditor;
    public int candStateMode;
    public boolean pendingCandRefresh;
    private NavBarObserver navObserver;
    /**
     * Whether the navigation-bar setting lives in Settings.Global rather than Settings.System, as
     * readNavBarGlobal decides at creation; readNavBarSetting and NavBarObserver pick their source
     * from it.
     */
    private boolean settingsUsesGlobal;
    private ModuleHost moduleHost;
    /**
     * Remaining back-key toasts; showBackToast lowers it by one per press while editorFlags[4] is
     * set and stops consuming BACK at zero.
     */
    public byte backPressCount;
    public InsertTextHandler insertTextHandler;
    /**
     * Copy of the configuration at the last onStartInput; in hardware mode onConfigurationChanged
     * returns early when the new configuration equals it.
     */
    private Configuration lastConfig;
    private ImeAppRecommendReceiver appRecReceiver;
    public CandidateContainer candidatesContainer;
    /** Redraws the composing views after the look changed: the inline one in the candidate view, the floating one over it. */
    public final ComposingState composingHelper = new ComposingState() {
        @Override
        public void refresh(boolean inline, com.baidu.input.pub.CoreString text) {
            if (inline) {
                if (candidateView != null) {
                    candidateView.postInvalidate();
                }
            } else if (imeController != null && imeController.overlayPopup != null) {
                imeController.overlayPopup.postInvalidate();
            }
        }
    };
    /**
     * The one Handler the service posts to: it runs this Runnable for startRunner, shows clipboard
     * popups for messages 0 and 1, and serves as getUiHandler. onStartInput creates it with the
     * calling thread's looper, the other paths with the main looper, and onFinishInput drops it.
     */
    private ClipboardHandler clipHandler;
    private Toast toast;
    private String backToastText;
    private FloatWindowReceiver floatWindowReceiver;
    private InputConnectionProvider connectionProvider;
    private InputConnection fakeConnection;
    public CandController currentCandState;
    /**
     * The standard or float state last entered through changeCandState; onStartInputViewInternal
     * switches back to it after a hide.
     */
    private CandController resetCandState;
    /**
     * Set by onWindowHidden so the next input-view start restores resetCandState.
     */
    private boolean needRestoreCand;
    private CandController standardCandState;
    private CandController searchServiceCandState;
    private CandController floatCandState;
    private CandController mockCandState;
    private CandController tinyVoiceCandState;
    private CandController hardKeyboardCandState;
    private CandController tinyVoiceFloatCandState;
    private CandController gameFloatCandState;
    /**
     * The candidate state that was active before the current one, skipping the game-float,
     * tiny-voice-float, search-service and mock states; the game-keyboard exit paths read it to
     * know where to return.
     */
    private CandController preCandState;
    /**
     * Cross-callback flags by index as used here: [0] the last input type was TYPE_NULL, [1] a
     * configuration change that forces a romMode refresh on the next view start, [2] whether the
     * screen was portrait when pending flags were last applied, [3] set at creation, [5] inside
     * the body of onStartInputViewInternal, [6] a configuration change that makes onUnbindInput
     * request a hide, [7] the password status changed in updateState.
     */
    public boolean[] stateFlags = new boolean[9];
    private boolean fullscreenFlag = false;
    /**
     * True until the first input-view start with option 2438 off shows the keyboard hint; hideSoft
     * sets it again.
     */
    private boolean keyboardHintPending = true;
    /**
     * Set when the input view finishes on the emoji panel with layout mode 3 in portrait; the next
     * portrait view start then requests a candidate-view layout.
     */
    private boolean pendingLayoutRefresh = false;
    private NavBarEvent navBarNotifier = new NavBarEvent();
    /**
     * The colour last given to the navigation bar, 0 until updateNavBarColor first changes it.
     */
    private int navigationBarColor = 0;
    /**
     * Module-layer state controller, installed as the interceptor and told when the service is
     * created and the interface is initialized.
     */
    private ImeStateController moduleManager;
    /** Whether the input view is on screen; cleared when the window is hidden. */
    private final java.util.concurrent.atomic.AtomicBoolean inputViewActive = new java.util.concurrent.atomic.AtomicBoolean();

    public ImeService() {
        // The modules are bound before anything else runs, so the module hooks called at the top
        // of each lifecycle callback can find them.
        ImeModuleBinder.bindModule(this, IBaseInput.class);
        ImeModuleBinder.bindModule(this, ISettings.class);
        ImeModuleBinder.bindModule(this, IIntl.class);
        ImeModuleBinder.bindModule(this, IInputCore.class);
        ImeModuleBinder.bindModule(this, IPanel.class);
        moduleManager = new ImeStateController(this);
        setInterceptor(moduleManager);
        // The static reference lets code that only reaches InputCoreManager call back into the
        // service, as many methods here do through InputCoreManager.imeService.
        InputCoreManager.imeService = this;
    }

    /**
     * Idempotent: a second call while a receiver exists does nothing, so the slide listener may
     * call it on every change.
     */
    private void registerFloatWindow() {
        if (floatWindowReceiver == null) {
            floatWindowReceiver = new FloatWindowReceiver();
            floatWindowReceiver.register(this);
        }
    }

    /**
     * The ClipStore is destroyed only when a receiver was registered, so a call with no receiver
     * leaves it alive.
     */
    private void unregisterFloatWindow() {
        FloatWindowReceiver receiver = this.floatWindowReceiver;
        if (receiver != null) {
            receiver.unRegister(this);
            this.floatWindowReceiver = null;
            ClipStore clipStore = this.featureManager;
            if (clipStore != null) {
                clipStore.onDestroy();
            }
        }
    }

    @Override
    public final void onCreate() {
        // When the module hook handles creation, none of the setup below runs and every field it
        // creates stays null.
        if (super.onCreateModule()) {
            return;
        }
        onCreate4NonDirectBoot();
    }

    public void onCreate4NonDirectBoot() {
        // Skin and colour defaults come first because the views and controller built below read
        // them.
        initColorPicker();
        initViews();
        this.cachedResources = ServiceLocator.get(ISettings.class).getResources();
        imeController = new InputController(this);
        ServiceLocator.get(IBaseInput.class).setController(imeController);
        stateCollector = new StateCollector();
        themeState = new ThemeState();
        themeState.refreshSkinFlag();
        KeymapSelector.bind(imeState);
        // The panels take the input buffer when bound, so it is made first.
        spTableManager = new InputBuffer(this);
        KeyboardPanel.bindServices(this);
        HardCandidateHandler.init(this);
        try {
            Uri uriFor;
            // Special mode watches a System setting and reads it now; otherwise readNavBarGlobal
            // both decides whether the Global or the System table holds the setting and caches its
            // value in navBarState.
            if (ThemeMode.isSpecialMode()) {
                uriFor = Settings.System.getUriFor("force_fsg_nav_bar");
                navBarState = readNavBarSetting();
            } else {
                settingsUsesGlobal = readNavBarGlobal(this);
                if (settingsUsesGlobal) {
                    uriFor = Settings.Global.getUriFor("navigationbar_is_min");
                } else {
                    uriFor = Settings.System.getUriFor("navigationbar_is_min");
                }
            }
            if (uriFor != null) {
                navObserver = new NavBarObserver(this);
                ContentResolver contentResolver = getContentResolver();
                if (contentResolver != null) {
                    contentResolver.registerContentObserver(uriFor, true, navObserver);
                }
            }
        } catch (Throwable e) {}
        InputCoreManager.startupDone = false;
        long currentTimeMillis = System.currentTimeMillis();
        InputCoreManager.timestamps[2] = currentTimeMillis;
        BinaryLoader.setContext(this);
        StatContext.setContext(this);
        // The auxiliary controller exists only on accessibility ROMs; a SecurityException leaves
        // it null, and later users check for null.
        if (RomUtil.isAccessibilityRom()) {
            try {
                InputCoreManager.auxController = new AuxiliaryController(this);
            } catch (SecurityException e) {}
        }
        stateFlags[3] = true;
        featureManager = ClipStore.create(this);
        SlideConfig slideConfig = SlideConfig.getInstance();
        // Slide is turned off only when the device supports it, its setting is off and it can
        // still be used; in every other case it is enabled.
        if (DeviceConfig.supportsSlide() && !DeviceConfig.isSlideSettingOn(this) && DeviceConfig.canUseSlide(this)) {
            slideConfig.setEnabled(false);
        } else {
            slideConfig.setEnabled(true);
        }
        // The float-window receiver is registered only while slide is active, and the listener
        // below keeps it in step with later changes.
        if (slideConfig.isSlideActive()) {
            registerFloatWindow();
        }
        slideConfig.setChangeListener(new SlideConfig.SlideChangeListener() {
            @Override
            public void notifyChanged() {
                if (slideConfig.isSlideActive()) {
                    ImeService.this.registerFloatWindow();
                } else {
                    ImeService.this.unregisterFloatWindow();
                }
            }
        });
        insertTextHandler = new InsertTextHandler();
        // The candidate states are made before the views so that later changeCandState calls
        // always find them.
        initCandStates();
        if (softKeyboardView == null) {
            initSoftKeyboardView();
        }
        if (candidateView == null) {
            initCandidateView();
        }
        // Compares the default locale with the last handled one and may queue a language-switch
        // guide for the first input-view start.
        applyLocale(Locale.getDefault());
        smartPredictor = new SmartPredictor();
        GameKeyboardManager.init();
        moduleManager.onServiceCreated();
        ServiceLocator.get(IPanel.class).init(new KeyboardPanelCreatorA(), new KeyboardPanelCreatorB(),
                new KeyboardPanelCreatorC(), new KeyboardPanelCreatorD(), this);
        // The keymap view manager needs the window's decor view, which exists once the service
        // window has been created.
        View decorView = getWindow().getWindow().getDecorView();
        getKeymapViewManager().setDecorView(decorView);
        // The hardware-keyboard popup is wrapped in its own DelegatingView and shown inside it at
        // once.
        DelegatingView popupHolder = new DelegatingView(this);
        candidatePopupView = new HardKeyboardView(this, popupHolder);
        popupHolder.setInputView(candidatePopupView);
        popupHolder.showInputView();
        moduleHost = new ModuleHostImpl(this);
        Resources resources = this.cachedResources;
        // Applies the night or day navigation-bar colour for the starting configuration;
        // onConfigurationChanged repeats this on each change.
        if (resources != null && resources.getConfiguration() != null) {
            updateNavBarColor(this.cachedResources.getConfiguration());
        }
    }

    private void updateNavBarColor(Configuration configuration) {
        // Window.setNavigationBarColor needs API 21, so older releases keep the system colour.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        // Night mode uses a black navigation bar, day mode a white one
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            if (navigationBarColor != Color.BLACK && getWindow() != null && getWindow().getWindow() != null) {
                getWindow().getWindow().setNavigationBarColor(Color.BLACK);
                navigationBarColor = Color.BLACK;
            }
        } else if (navigationBarColor == Color.BLACK && getWindow() != null && getWindow().getWindow() != null) {
            getWindow().getWindow().setNavigationBarColor(Color.WHITE);
            navigationBarColor = Color.WHITE;
        }
    }

    private void initColorPicker() {
        SkinResourceProvider provider = new SkinResourceProvider();
        SkinManager.init(this, provider, provider);
        ColorPicker.DefaultColorBuilder builder = new ColorPicker.DefaultColorBuilder();
        // Special mode uses the theme's selected colour and a fixed unselected colour and sets no
        // float default; the other branch takes float, selected and unselected colours from
        // resources, swapping a fixed selected colour in when the colour config asks for the
        // alternate one.
        if (ThemeMode.isSpecialMode()) {
            builder.setSelectedDefaultColor(ThemeMode.selectedColor).setUnSelectedDefaultColor(-7566196);
        } else {
            builder.setFloatDefaultColor(InputCoreManager.getColor(R.color.color_float_def))
                    .setSelectedDefaultColor(ColorConfig.useAlternateColor() ? -16732991
                            : InputCoreManager.getColor(R.color.color_float_selected_def))
                    .setUnSelectedDefaultColor(InputCoreManager.getColor(R.color.color_float_unselected_def));
        }
        SkinManager.getColorConfig().initDefaultColors(builder.build());
    }

    public KeymapViewManager getKeymapViewManager() {
        // Looked up on each call, so the panel module's current manager is always used.
        return ServiceLocator.get(IPanel.class).getKeymapViewManager();
    }

    private void initViews() {
        // Passed to super directly: the overriding setCandidatesView consults currentCandState,
        // which is still null here.
        candidatesContainer = new CandidateContainer(this);
        super.setCandidatesView(candidatesContainer);
    }

    @Override
    public final void onInitializeInterface() {
        // When the module hook handles initialization, the fonts, views and candidate state below
        // are left as they were.
        if (super.onInitializeInterfaceModule()) {
            return;
        }
        onInit4NonDirectBoot();
    }

    public void onInit4NonDirectBoot() {
        imeController.ensureReady();
        // Any active candidate state is released and romMode cleared first, so the state chosen at
        // the end starts fresh.
        releaseCurrentCandStates();
        InputCoreManager.romMode = 0;
        // Font token from option 220: "acgfont" loads the bundled font, "systemfontoken" or option
        // 2811 being off gives the default typeface, and any other token loads that font with the
        // name from option 221. A null token leaves the typeface unchanged.
        String fontToken = PrefsHolder.settings.getString(220, "systemfontoken");
        String fontName = PrefsHolder.settings.getString(221, getString(R.string.acgfont_preview));
        if (fontToken != null) {
            if (fontToken.equals("acgfont")) {
                FontUtils.loadAcgFontFile(this);
            } else if (fontToken.equals("systemfontoken")) {
                FontUtils.useDefaultTypeface(this);
            } else if (!InputCoreManager.coreSettings.getFlag(2811)) {
                FontUtils.useDefaultTypeface(this);
            } else {
                FontUtils.loadFontByToken(this, fontToken, fontName);
            }
        }
        FontUtils.checkFontOffsets();
        imeController.setHidden(false);
        imeController.hideCandPopup();
        if (softKeyboardView != null && imeFlags.overlayShown) {
            softKeyboardView.setOverlayVisible(false);
        }
        imeController.resetVoiceInput();
        imeController.clearAssociation();
        imeController.dismissPopups();
        // The popup container is made once and reused; an open one is closed so it does not
        // survive the reinitialization.
        if (InputCoreManager.popupContainer == null) {
            InputCoreManager.popupContainer = new ImePopupContainer(this);
        } else if (InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
        imeFlags.overlayShown = false;
        // stateFlags[3] stays set only while option 1800 is on.
        if (stateFlags[3] && !InputCoreManager.coreSettings.getFlag(1800)) {
            stateFlags[3] = false;
        }
        stateCollector.reset();
        // Both helpers are made once and kept across reinitializations.
        if (fallbackHelper == null) {
            fallbackHelper = new CandViewHelper(this);
        }
        if (softHelper == null) {
            softHelper = new CandViewHelper(this);
        }
        FloatCandUtil.switchState(getFloatCandState());
        ImeUtils.updateMetrics(getResources());
        ImeSettings.load(this, true);
        FloatKeyboardWindow.reset();
        if (softKeyboardView == null) {
            initSoftKeyboardView();
        }
        if (candidateView == null) {
            initCandidateView();
        }
        // A view that still has a parent cannot be added to a new one, so both keymap views are
        // detached before they are installed in the window.
        removeViewFromParent(getKeymapViewManager().getInputView());
        removeViewFromParent(getKeymapViewManager().getCandidatesView());
        setInputView(getKeymapViewManager().getInputView());
        // currentCandState was cleared above, so the overriding setCandidatesView passes the view
        // straight to the platform instead of wrapping it.
        setCandidatesView(getKeymapViewManager().getCandidatesView());
        // Float mode wins over the search service, which wins over the standard state.
        if (InputCoreManager.isFloatMode()) {
            changeCandState(getFloatCandState());
        } else if (isSearchServiceOn()) {
            changeCandState(getSearchServiceCandState());
        } else {
            changeCandState(getStandardCandState());
        }
        moduleManager.onInterfaceInitialized();
    }

    public final void initCandidateView() {
        // The wrapper holds the real candidate view and a loading view and starts on the real one.
        DelegatingView delegatingView = new DelegatingView(this);
        candidateView = new CandidateView(this, delegatingView);
        delegatingView.setInputView(candidateView);
        delegatingView.setLoadingView(new CandidateLoadingView());
        delegatingView.showInputView();
    }

    public final void initSoftKeyboardView() {
        // Same arrangement as the candidate view: the wrapper holds the soft keyboard and a
        // loading view and shows the keyboard at once.
        DelegatingView delegatingView = new DelegatingView(this);
        softKeyboardView = new SoftView(this, delegatingView);
        delegatingView.setInputView(softKeyboardView);
        delegatingView.setLoadingView(new LoadingView());
        delegatingView.showInputView();
    }

    public SmartPredictor getSmartPredictor() {
        return smartPredictor;
    }

    public void removeViewFromParent(View view) {
        // The parent is assumed to be a ViewGroup; a view with no parent is left alone.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Restores per-editor state when input starts; restarting is the platform's flag.
     */
    @Override
    public final void onStartInput(EditorInfo info, boolean restarting) {
        // Runs before the input view starts: it refreshes the configuration copy, resets composing
        // and controller state, derives editor flags, may enter hardware mode, and applies
        // one-shot pending work (startup import, pending OCR text, game keyboard refresh).
        if (super.onStartInputModule(info, restarting)) {
            return;
        }
        if (ThemeMode.isSpecialMode()) {
            InputCoreManager.setSpecialMode(ThemeMode.getSpecialValue());
        }
        imeController.ensureReady();
        // A restart that must keep the hardware candidate popup or type 50 on screen returns
        // before any reset; onStartInputViewInternal tests the same condition and then clears
        // keepViewOnRestart.
        if (InputCoreManager.keepViewOnRestart && restarting
                && (imeState.candMode == 2 && candidatePopupView.isShowing() || imeState.type == 50)) {
            return;
        }
        if (lastConfig == null) {
            lastConfig = new Configuration();
        }
        // The copy is taken on each start so hardware-mode configuration checks compare against
        // the configuration current at the last start.
        lastConfig.updateFrom(cachedResources.getConfiguration());
        imeController.setHidden(false);
        imeController.resetStartState();
        ImeSession.getInstance().onStart();
        ComposingHelper flags = this.imeFlags;
        flags.pendingCleanKeyMaps = false;
        flags.pendingReset = false;
        flags.candDirty = false;
        // romMode is kept only for a restart that was not preceded by a configuration change.
        if (!restarting || stateFlags[1]) {
            InputCoreManager.romMode = 0;
        }
        hintText = info.hintText;
        // EditorInfo reports -1 for an unknown selection, so hasSelection is false only when both
        // ends are negative. Example: initialSelStart -1 and initialSelEnd -1 give false; 0 and 0
        // give true.
        imeState.hasSelection = info.initialSelStart >= 0 || info.initialSelEnd >= 0;
        // Without a known selection, hardware mode is left, and with a no-keys keyboard whose
        // hardware keyboard is hidden (keyboard 1, hardKeyboardHidden 2) the pending hardware
        // switch is cancelled.
        if (!imeState.hasSelection) {
            if (InputCoreManager.romMode == 2) {
                InputCoreManager.romMode = 0;
            }
            if (lastConfig.keyboard == 1 && lastConfig.hardKeyboardHidden == 2) {
                InputCoreManager.hardKeyboardPending = false;
            }
        }
        GameKeyboardManager.getInstance().refreshState();
        // Editor flags, controller reset and settings reload happen here, before any branch below
        // reads editorFlags.
        updateEditorState(info.inputType, info.imeOptions, info.fieldId);
        // The handler is made with the calling thread's looper when no other path made it first.
        if (clipHandler == null) {
            clipHandler = new ClipboardHandler();
        }
        this.imeFlags.setState((byte) 10, false);
        // With input disabled, nothing below runs: no import, no hardware mode, no pending text.
        if (InputCoreManager.inputDisabled) {
            return;
        }
        // Option 1800 is cleared before the task starts, so the startup import runs at most once
        // even if another start follows quickly.
        if (InputCoreManager.coreSettings.getFlag(1800) && InputCoreManager.importAllowed && StartupImportTask.isNeeded()) {
            InputCoreManager.coreSettings.setFlag(1800, false);
            new StartupImportTask(this).start();
        }
        // A hardware keyboard already active puts the session into hardware mode straight away.
        if (InputCoreManager.hardKeyboardActive) {
            enterHardKeyboardMode(info.inputType);
        }
        // Text insertion stays disabled until the input view has started; onStartInputViewInternal
        // turns it back on.
        insertTextHandler.setEnabled(false);
        stateFlags[6] = false;
        PackageDataRegistry.getInstance().onPackageStarted(info.packageName);
        GameKeyboardManager.getInstance();
        GameKeyboardManager.init();
        // A TYPE_NULL editor with no options in a whitelisted package gets no keyboard;
        // onEvaluateInputViewShown rejects the same case.
        if (info.inputType == 0 && info.imeOptions == 0 && isNeedHideWhenEditorInfoNull(info.packageName)) {
            hideWindow();
        }
        // Pending text (left by the OCR result screens) is tried once. ocrEnabled is cleared even
        // when the editor does not match, while the text stays for a later attempt.
        if (!TextUtils.isEmpty(OcrHelper.currentLanguage) && OcrHelper.ocrEnabled) {
            if (PendingTextInserter.matches(info.imeOptions, info.inputType, info.fieldId, info.packageName)) {
                InputConnection currentInputConnection = getCurrentInputConnection();
                // A newCursorPosition of 0 puts the cursor before the inserted text, and
                // finishComposingText then commits it as typed text.
                currentInputConnection.setComposingText(OcrHelper.currentLanguage, 0);
                currentInputConnection.finishComposingText();
                OcrHelper.currentLanguage = null;
                ComposeManager.getInstance().finish();
            }
            OcrHelper.ocrEnabled = false;
        }
        if (ComposingPolicy.shouldFinishComposing()) {
            getCurrentInputConnection().finishComposingText();
        }
        // App usage is only recorded while the accessibility manager reports it is enabled.
        if (AcsManager.get(this).isEnabled()) {
            AppUsageTracker.record(info.packageName);
        }
        // On a restart, the current candidate panel's presenter is reset so suggestions from the
        // old text do not survive.
        if (restarting) {
            SoftView softView = InputCoreManager.imeService.softKeyboardView;
            if (softView != null && softView.currentPanel != null && softView.currentPanel instanceof AbstractCandidateView) {
                CandidatePresenter presenter = ((AbstractCandidateView<?>) softView.currentPanel).getPresenter();
                if (presenter != null) {
                    presenter.reset();
                    PanelRefresher.onPanelStarted();
                }
            }
        }
    }

    private void resetInputPanels() {
        // Popups are closed before composing is cleaned and finished, and the buffer is flushed
        // after that, so nothing is left pending when settings are reapplied.
        imeController.dismissPopups();
        imeController.cleanComposing();
        imeController.finishComposing();
        InputBuffer table = ImeService.spTableManager;
        if (table != null) {
            table.flush(false, false);
        }
        ImeSettings.applyPending();
    }

    /**
     * Makes the IME window match its parent and lets the candidates frame's parent take
     * the spare height (weight 1, height 0). Layout exceptions are printed and ignored.
     */
    private void expandWindowLayout() {
        try {
            Window window = getWindow().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // -1 is MATCH_PARENT for both width and height.
            attributes.width = -1;
            attributes.height = -1;
            window.setAttributes(attributes);
            // The candidates frame's parent: a candidate state that doesn't use the container
            // (the hardware keyboard's) puts its own view in the frame, leaving the container out.
            ViewGroup parent = (ViewGroup) getWindow().findViewById(android.R.id.candidatesArea).getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.weight = 1.0F;
            layoutParams.height = 0;
            parent.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStartInputViewInternal(EditorInfo editorInfo, boolean restarting) {
        stateCollector.getSessionState().setActive(true);
        // The window is stretched only on API 28 and later.
        if (Build.VERSION.SDK_INT > 27) {
            expandWindowLayout();
        }
        imeController.ensureReady();
        resetInputPanels();
        ComposeManager composeManager = ComposeManager.getInstance();
        composeManager.onStartInput(editorInfo);
        AsyncTextReader.getInstance().onStart();
        SmartPredictor predictor = this.smartPredictor;
        // Always true; it only feeds the own-editor test near the end.
        boolean sameEditor = true;
        predictor.setActive(true);
        SmartReplyManager.getInstance().onStart();
        // Skin animators from the previous session are released before the keyboard is reset.
        if (KeyMapSkin.sInstance != null && KeyMapSkin.sInstance.panel != null) {
            KeyMapSkin.sInstance.panel.releaseAnimators();
        }
        // After a hide, the last standard or float state comes back unless the hardware-keyboard
        // candidate state is in use on a device that supports it, or a game-float or
        // tiny-voice-float state is active. The flag is cleared in each case, so the restore is
        // tried once per hide.
        if (needRestoreCand) {
            if ((!InputCoreManager.isHardCandSupported() || !isHardKeyboardCandState())
                    && getCurentState() != getGameFloatCandState()
                    && getCurentState() != getTinyVoiceFloatCandState()) {
                changeCandState(resetCandState);
            }
            needRestoreCand = false;
        }
        FloatCandUtil.onPackageStarted(editorInfo.packageName);
        uiState.onPackageStarted(InputCoreManager.currentPackage());
        // A RuntimeException from showing the status icon is ignored so the view still starts.
        if (ImeSettings.statusIconEnabled) {
            try {
                showStatusIcon(R.drawable.logo);
            } catch (RuntimeException e) {}
        }
        UpdateNotiHelper.setPopupPending(true);
        // The keyboard hint shows once after each hideSoft, and never while option 2438 is on.
        if (keyboardHintPending && !InputCoreManager.coreSettings.getFlag(2438)) {
            keyboardHintPending = false;
            softKeyboardView.showHint = true;
        }
        // keepViewOnRestart is consumed here; a restart that keeps the hardware popup or type 50
        // only requests a layout and skips the rest of the start.
        if (InputCoreManager.keepViewOnRestart) {
            InputCoreManager.keepViewOnRestart = false;
            if (restarting && (imeState.candMode == 2 && candidatePopupView.isShowing() || imeState.type == 50)) {
                softKeyboardView.requestLayout();
                return;
            }
        }
        // Marks the body of the view start; cleared again near the end of this method.
        this.stateFlags[5] = true;
        imeState.hasSelection = editorInfo.initialSelStart >= 0 || editorInfo.initialSelEnd >= 0;
        // onFinishInput and configuration changes set editorStateDirty, so the editor flags are
        // derived again for the new field.
        if (InputCoreManager.editorStateDirty) {
            updateEditorState(editorInfo.inputType, editorInfo.imeOptions, editorInfo.fieldId);
        }
        // Soft mode is (re)entered unless hardware mode is active. A restart already in mode 1
        // keeps its state unless a configuration change, a TYPE_NULL editor or a password change
        // flagged it. Example: restarting in mode 1 with stateFlags [0], [1] and [7] all false
        // skips setInputType; a fresh start from mode 0 runs it.
        if (InputCoreManager.romMode != 2 && (!restarting || InputCoreManager.romMode != 1 || stateFlags[1]
                || stateFlags[0] || stateFlags[7])) {
            InputCoreManager.romMode = 1;
            stateFlags[7] = false;
            stateFlags[0] = editorInfo.inputType == 0;
            InputCoreManager.lastInputType = editorInfo.inputType;
            imeController.setInputType(editorInfo.inputType);
        }
        KeyboardPanel.mapLoaded = false;
        // Only a fresh start recounts notices: [0] is the pending item count, [2] the count of
        // type 10, [3] the badge, which copies [0] with option 2150 and adds one more with option
        // 2162 when [2] is above zero. Example: 3 pending items and 2 of type 10 with both options
        // give [3] = 4.
        if (!restarting) {
            InputCoreManager.timestamps[4] = System.currentTimeMillis();
            if (InputCoreManager.noticeCounts != null) {
                InputCoreManager.noticeCounts[0] = 0;
                InputCoreManager.noticeCounts[3] = 0;
                InputCoreManager.noticeCounts[2] = 0;
            }
            InputCoreManager.noticeData = null;
            if (InputCoreManager.noticeCounts == null) {
                InputCoreManager.noticeCounts = new int[4];
            }
            if (InputCoreManager.coreSettings.getFlag(1709)) {
                InputCoreManager.noticeCounts[1] = 1;
            }
            NotificationStore.getInstance().ensureLoaded();
            List<NotiItem> list = NotificationStore.getInstance().getPendingItems();
            InputCoreManager.noticeCounts[0] = list == null ? 0 : list.size();
            InputCoreManager.noticeCounts[2] = NotificationStore.getInstance().countType(10);
            if (InputCoreManager.coreSettings.getFlag(2150)) {
                InputCoreManager.noticeCounts[3] = InputCoreManager.noticeCounts[0];
                if (InputCoreManager.coreSettings.getFlag(2162) && InputCoreManager.noticeCounts[2] > 0) {
                    InputCoreManager.noticeCounts[3]++;
                }
            }
            InputCoreManager.noticeData = NotificationStore.getInstance().buildEntrance();
            // Once the byte counter at 1913 reaches the store's maximum, it is reset and the saved
            // notification text is posted as a system notification.
            int threshold = NotificationStore.getMaxCount();
            if (InputCoreManager.coreSettings.getByte(1913) >= threshold) {
                InputCoreManager.coreSettings.setByte(1913, 0);
                byte[] bs = AssetInstaller.readFile(PathManager.getInstance().getPrivateFilesPath("notification"), true);
                if (bs != null && bs.length > 0) {
                    try {
                        // The file holds UTF-16LE text; any failure while building or posting is
                        // ignored, and the counter has already been reset.
                        String notificationText = new String(bs, "UTF-16LE");
                        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                        PendingIntent contentIntent = PendingIntent.getActivity(this, -1,
                                ActivityLauncher.createIntent(this, 4, -1, true), PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        builder.setSmallIcon(R.drawable.noti).setTicker(getString(R.string.ciku_biword))
                                .setWhen(System.currentTimeMillis()).setContentTitle(getString(R.string.ciku_biword))
                                .setContentText(notificationText).setContentIntent(contentIntent).setAutoCancel(true);
                        // Posting with the same id replaces an earlier notification of this kind
                        // instead of adding one.
                        notificationManager.notify(68, builder.build());
                    } catch (Exception e) {}
                }
            }
        }
        imeFlags.setState((byte) 6, false);
        InputCoreManager.editorFlags[14] = false;
        SkinManager.getLifecycle().onStart();
        EventBus.getInstance().post(new InputViewStartEvent());
        updateWhitelist();
        // Cloud suggestions apply to this editor by its app (the downloaded sug whitelist) and its
        // kind, as SugWhitelistManager matches them.
        imeController.cloudController.getSugController().updateSuggestionState(editorOptions, EditorState.getInputType(), editorInfo.hintText);
        VoiceEntryManager.getInstance().refresh(editorOptions, EditorState.getInputType(), editorInfo.hintText);
        // Only the first matching case runs: an active game keyboard is entered; an editor that
        // leaves the game keyboard exits it; outside Latin mode, enabled tiny voice or a pending
        // zero mode switches to tiny voice; otherwise a leftover voice state is left through
        // clickTinyVoice.
        GameKeyboardManager.getInstance().refreshState();
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            enterGameKeyBoard();
        } else if (GameKeyboardManager.getInstance().shouldExitGame(editorInfo.inputType)) {
            exitGameKeyBoard();
        } else if (!InputCoreManager.isLatinMode()
                && (VoiceEntryManager.getInstance().isTinyVoiceEnabled() || InputModeState.isPendingZeroMode())) {
            switchToTinyVoice();
        } else if (GameKeyboardManager.getInstance().shouldExitGame(editorInfo.inputType)) {
            exitGameKeyBoard();
        } else if (currentCandState instanceof VoiceInputCandState) {
            clickTinyVoice(false);
        }
        if (!RomUtil.needsRuntimePermissionCheck()) {
            PermissionManager.getInstance().reset();
        }
        // While another window holds the input lock the keyboard is not reset; the game keyboard
        // takes a light reset and every other case a full one.
        if (!InputLock.getInstance().isLocked()) {
            if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                resetSysState(false);
            } else {
                resetSysState(true);
            }
            softKeyboardView.requestLayout();
        }
        // The cloud suggestion popup over the candidate bar, in the bar's node, style and level (as
        // the smart-reply bar takes them): made once, restyled on later starts.
        if (candidateView != null && candidateView.candidateList != null) {
            CloudSugPopup.CandParam sugParam = new CloudSugPopup.CandParam(candidateView.candidateList.layoutState,
                    KeyMapSkin.defaultStyle, KeyMapSkin.layerLevel);
            if (imeController.candidatePanel == null) {
                imeController.candidatePanel = imeController.suggestionBar = PopupFactory.createPanel(this, sugParam);
            } else {
                imeController.candidatePanel.setCandParam(sugParam);
            }
        }
        // The auxiliary controller follows the current keyboard panel when it is enabled.
        if (InputCoreManager.auxController != null && InputCoreManager.auxController.isEnabled()) {
            KeyboardPanel panel = softKeyboardView.currentPanel;
            if (panel != null) {
                InputCoreManager.auxController.attach(panel);
            }
        }
        // The start guide runs once: the flag is cleared, action 1 is dispatched and the runner is
        // posted at once.
        if (InputCoreManager.showGuideOnStart && !candidatePopupView.isShowing() && !this.stateFlags[1]) {
            InputCoreManager.showGuideOnStart = false;
            imeController.handleAction(1);
            InputCoreManager.editorFlags[64] = true;
            startRunner(0);
        }
        // The configuration-change flag has served its purpose for romMode and is cleared here.
        this.stateFlags[1] = false;
        insertTextHandler.setEnabled(true);
        if (!restarting) {
            PluginRegistry.get(InputStatLogger.class).log((byte) 22, (byte) 4, imeFlags.keymapId);
        }
        // The shortcut category is computed once and kept while it is non-zero.
        if (imeController.shortcutController != null && imeFlags.editorCategory == 0) {
            imeFlags.editorCategory = imeController.shortcutController.getCategory(editorInfo);
        }
        this.stateFlags[5] = false;
        CandidateView candView = this.candidateView;
        if (candView != null) {
            candView.touchHintPainter.start();
        }
        // Pending clipboard popups are checked only on a fresh start with no active composition.
        if (!restarting && !composeManager.isActive()) {
            handlePendingClip();
        }
        checkIfLockScreen();
        if (PackageDataRegistry.getInstance().isPending() && !PackageDataRegistry.getInstance().isActive()) {
            PackageDataRegistry.getInstance().setActive(false);
        }
        DailyTaskScheduler.runIfDue();
        SearchHintManager.getInstance().onStart();
        checkLanguageGuide();
        // The clipboard reply is posted first; when it is scheduled, the smart-reply watch is
        // switched off so the two do not compete.
        boolean clipReplyScheduled = checkClipboardReply();
        // The single | makes both updates run, so each watcher is enabled or disabled on every
        // fresh start; because | binds tighter than &&, neither runs on a restart. The watcher is
        // shown when either reports true.
        if (!restarting && updateSmartReply(!clipReplyScheduled) | updateSearchHotword()) {
            hotwordWatcher.show();
        }
        if (editorInfo != null) {
            GameKeyboardManager.getInstance().onPackageStarted(editorInfo.packageName);
        }
        // ownEditor is true only when the field id is in ownFieldIds and the editor belongs to
        // this app's own package; any other editor's EditorInfo is stored as lastEditorInfo.
        PendingTextInserter.ownEditor = !PendingTextInserter.ownFieldIds.contains(Integer.valueOf(editorInfo.fieldId))
                || !getPackageName().equals(editorInfo.packageName) ? false : sameEditor;
        if (!PendingTextInserter.ownEditor) {
            PendingTextInserter.lastEditorInfo = editorInfo;
        }
        // The candidate layout left pending by onFinishInputView is requested only in portrait;
        // the flag is cleared in either orientation.
        if (pendingLayoutRefresh) {
            if (InputCoreManager.isPortrait) {
                InputCoreManager.imeService.candidateView.requestLayout();
            }
            pendingLayoutRefresh = false;
        }
        // The window-shown time is traced only until the first input has been recorded.
        long notifyWindowShowTimestamp = windowShownTime;
        if (notifyWindowShowTimestamp > 0L && ImeInputObserver.getFirstInputTime() == 0L) {
            TraceLog.recordTime(3329, notifyWindowShowTimestamp);
        }
        // The views are told last, after the keyboard and candidate state are final.
        InputCoreManager.imeService.candidateView.onViewStart();
        InputCoreManager.imeService.softKeyboardView.onViewStart();
    }

    private void updateWhitelist() {
        // Before the whitelist is ready, the update waits for a callback that reads the package
        // and editor state when it fires, not when it was queued.
        if (WhitelistManager.getInstance().isInit()) {
            WhitelistManager.getInstance().update(InputCoreManager.currentPackage(),
                    InputCoreManager.imeService.editorOptions, EditorState.getInputType());
        } else {
            WhitelistManager.getInstance().whenReady(new ResultCallback() {
                @Override
                public void onResult(Object o) {
                    WhitelistManager.getInstance().update(InputCoreManager.currentPackage(),
                            InputCoreManager.imeService.editorOptions, EditorState.getInputType());
                }
            });
        }
    }

    private void exitFloatForHardKeyboard() {
        // Float mode with the float candidate state is switched off before hardware mode: the
        // float option is stored as the opposite of the current setting, settings and metrics
        // reload, and reloadSkin with type 3 cleans key maps at once.
        if (InputCoreManager.isFloatMode() && currentCandState instanceof StandardCandController) {
            PrefsHolder.settings.putBoolean(PreferenceKeys.getInstance().getKey(200), !ImeSettings.floatEnabled).apply();
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            FloatKeyboardWindow.reset();
            clickFloatMode();
            InputCoreManager.imeService.reloadSkin((byte) 3);
        }
    }

    public int getActionOption() {
        // The low byte of imeOptions, the IME_MASK_ACTION part.
        return editorOptions & 0xff;
    }

    /**
     * Splits imeOptions into the action bits or the remaining bits, depending on whether the
     * current input type is single-line (no 0x20000 flag gives singleLine = 1). Without the no-enter or
     * no-accessory flags, a multi-line editor keeps its action only for IME_ACTION_NEXT (5). With
     * one of those flags, only a multi-line URI editor keeps it. Example: imeOptions = 6 returns 6 on a
     * single-line editor and 0 on a multi-line one.
     */
    public int getHighOption(int imeOptions) {
        int singleLine;
        if ((EditorState.getInputType() & 0x20000) == 0) {
            singleLine = 1;
        } else {
            singleLine = 0;
        }
        if ((0x60000000 & imeOptions) == 0) {
            if (singleLine == 0 && imeOptions != 5) {
                return imeOptions & ~0xff;
            }
        } else if (singleLine != 0 || (EditorState.getInputType() & 0xff0) != 16) {
            return imeOptions & ~0xff;
        }
        return imeOptions & 0xff;
    }

    private boolean checkClipboardReply() {
        // Needs smart reply on, clipboard watching on and a saved clipboard record; the reply is
        // then handled 100 ms later on the main looper and the record's time is reset.
        boolean enabled = SmartReplyManager.getInstance().isEnabled();
        boolean scheduled = false;
        if (!enabled) {
            return false;
        }
        if (ClipboardConfig.getInstance().isEnabled() && ClipboardWatcher.hasSavedRecord()) {
            if (clipHandler == null) {
                clipHandler = new ClipboardHandler(Looper.getMainLooper());
            }
            clipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SmartReplyManager.getInstance().handleClipText(ClipboardWatcher.getLastRecordSource());
                    ClipboardWatcher.resetSaveTime();
                }
            }, 100L);
            scheduled = true;
        }
        return scheduled;
    }

    private boolean updateSmartReply(boolean allowed) {
        // The single & evaluates every check even when allowed is false. Smart reply is watched
        // only in two fixed packages and only when the gate allows the current one.
        boolean enabled = allowed & (SmartReplyManager.getInstance().isEnabled()
                && ("com.tencent.mobileqq".equals(InputCoreManager.currentPackage())
                        || "com.android.mms".equals(InputCoreManager.currentPackage()))
                && SmartReplyGate.getInstance().isAllowed(InputCoreManager.currentPackage()));
        // The watcher is made on first use and shared with updateSearchHotword.
        if (hotwordWatcher == null) {
            hotwordWatcher = new HotwordWatcher(this);
        }
        if (enabled) {
            hotwordWatcher.enable(SmartReplyManager.getInstance().getKeywords());
        } else {
            hotwordWatcher.disable(SmartReplyManager.getInstance().getKeywords());
        }
        return enabled;
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The session is marked inactive before the module hook, so it happens even when the
        // module handles the finish.
        stateCollector.getSessionState().setActive(false);
        byte layoutMode = InputCoreManager.coreSettings.getByte(2592);
        if (softKeyboardView.currentPanel instanceof EmojiPanel && 3 == layoutMode && InputCoreManager.isPortrait) {
            pendingLayoutRefresh = true;
        }
        if (super.onFinishInputViewModule(finishingInput)) {
            return;
        }
        imeController.ensureReady();
    }

    private void switchToTinyVoice() {
        // Float mode with the float candidate state is switched off first, because tiny voice
        // replaces that bar; an already active voice state only has its type set to 53.
        if (InputCoreManager.isFloatMode() && currentCandState instanceof StandardCandController) {
            FloatCandUtil.setFloatEnabled(!ImeSettings.floatEnabled);
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            FloatKeyboardWindow.reset();
            clickFloatMode();
            InputCoreManager.imeService.reloadSkin((byte) 5);
        }
        if (!(currentCandState instanceof VoiceInputCandState)) {
            clickTinyVoice(false);
        } else {
            InputCoreManager.imeService.imeState.setType((byte) 53);
        }
    }

    private void restoreFromGameFloat() {
        // Returns to whatever state came before the game float: the float state is restored
        // through clickGameFloatMode, the tiny-voice state goes through the same path as
        // switchToTinyVoice, and any other state is left through action 127.
        if (getPreCandState() == getFloatCandState()) {
            FloatCandUtil.switchState(getFloatCandState());
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            clickGameFloatMode();
            InputCoreManager.imeService.reloadSkin((byte) 5);
        } else if (getPreCandState() == getTinyVoiceCandState()) {
            if (InputCoreManager.isFloatMode() && currentCandState instanceof StandardCandController) {
                FloatCandUtil.setFloatEnabled(!ImeSettings.floatEnabled);
                ImeSettings.load(this, true);
                ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
                FloatKeyboardWindow.reset();
                clickGameFloatMode();
                InputCoreManager.imeService.reloadSkin((byte) 5);
            }
            if (!(currentCandState instanceof VoiceInputCandState)) {
                clickTinyVoice(false);
            } else {
                InputCoreManager.imeService.imeState.setType((byte) 53);
            }
        } else {
            imeController.handleAction(127);
        }
    }

    private void restoreFromTinyVoiceFloat() {
        // Returns to the tiny-voice state, or to float mode through clickFloatTinyVoice; when the
        // state before was not the float state, float is also switched on again through the
        // opposite of the current setting.
        CandController preCandState = getPreCandState();
        if (preCandState == getTinyVoiceCandState()) {
            switchToTinyVoice();
        } else if (!(preCandState instanceof StandardCandController)) {
            FloatCandUtil.switchState(getFloatCandState());
            FloatCandUtil.setFloatEnabled(!ImeSettings.floatEnabled);
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            FloatKeyboardWindow.reset();
            clickFloatTinyVoice(true);
            InputCoreManager.imeService.reloadSkin((byte) 5);
        } else {
            FloatCandUtil.switchState(getFloatCandState());
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            clickFloatTinyVoice(true);
            InputCoreManager.imeService.reloadSkin((byte) 5);
        }
    }

    public void enterGameKeyBoard() {
        // Game keyboard type 0 uses the tiny-voice float bar; every other type uses the game float
        // bar.
        if (GameKeyboardManager.getInstance().getGameKeyboardType() == 0) {
            switchToFloatTinyVoiceCandState();
        } else {
            switchToGameFloatKeyBoardCandState();
        }
        GameKeyboardManager.getInstance().flushCorpus();
        // The whitelist is loaded only when no corpus files exist yet.
        if (!GameCorpusManager.getInstance().hasCorpusFiles()) {
            GameCorpusManager.getInstance().loadWhitelist();
        }
    }

    public void exitGameKeyBoard() {
        // Picked colours are invalidated first, because both float bars draw with colours picked
        // for the game skin.
        ColorPicker.invalidatePickedColors();
        if (getCurentState() == getTinyVoiceFloatCandState()) {
            restoreFromTinyVoiceFloat();
        } else {
            restoreFromGameFloat();
        }
        GameKeyboardManager.getInstance().release();
        GameKeyboardManager.getInstance().restoreSkin();
    }

    public void switchToGameFloatKeyBoardCandState() {
        // Entering the state it is already in does nothing; outside float mode the controller
        // handles action 127 instead.
        if (currentCandState == getGameFloatCandState()) {
            return;
        }
        if (InputCoreManager.isFloatMode()) {
            FloatCandUtil.switchState(getGameFloatCandState());
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            clickGameFloatMode();
            InputCoreManager.imeService.reloadSkin((byte) 5);
        } else {
            imeController.handleAction(127);
        }
    }

    public void switchToFloatTinyVoiceCandState() {
        // A temporary state is closed with action 4 before switching.
        if (imeState.hasTempState()) {
            imeController.handleAction(4);
            imeController.update();
        }
        // When tiny-voice float is already active, only the type is set to 53.
        if (currentCandState == getTinyVoiceFloatCandState()) {
            InputCoreManager.imeService.imeState.setType((byte) 53);
            return;
        }
        FloatCandUtil.switchState(getTinyVoiceFloatCandState());
        // Outside float mode, float is switched on through the opposite of the current setting and
        // the skin is reloaded; in float mode only settings and metrics are refreshed.
        if (!InputCoreManager.isFloatMode()) {
            FloatCandUtil.setFloatEnabled(!ImeSettings.floatEnabled);
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
            FloatKeyboardWindow.reset();
            InputCoreManager.imeService.reloadSkin((byte) 5);
        } else {
            ImeSettings.load(this, true);
            ImeUtils.updateMetrics(InputCoreManager.imeService.getResources());
        }
        clickFloatTinyVoice(true);
        if (InputCoreManager.isFloatMode()) {
            FloatKeyboardWindow.get(InputCoreManager.getContext()).update(false);
        }
    }

    private boolean updateSearchHotword() {
        boolean available = isSearchAvailable();
        if (this.hotwordWatcher == null) {
            this.hotwordWatcher = new HotwordWatcher(this);
        }
        HotwordWatcher watcher = this.hotwordWatcher;
        if (available) {
            watcher.enable(watcher.getSearchWords());
        } else {
            watcher.disable(watcher.getSearchWords());
        }
        return available;
    }

    private boolean isSearchAvailable() {
        // Search is offered only in portrait, outside float mode, in a chat scene, on ROMs that
        // support it, and when the core reports a search version above zero.
        if (RomUtil.supportsSearch() && InputCoreManager.isPortrait && !InputCoreManager.isFloatMode()
                && ChatSceneFilter.getInstance().isChatScene()) {
            int searchVersion = -1;
            if (InputCoreManager.inputCore != null) {
                // Core calls hold the core's monitor, as every other core access in this class
                // does.
                synchronized (InputCoreManager.inputCore) {
                    searchVersion = InputCoreManager.inputCore.PlGetSearchVersion();
                }
            }
            if (searchVersion > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean closeLargeImageWindow() {
        // Only the search-service state can have a large image window; any other state returns
        // false.
        CandController searchState = this.searchServiceCandState;
        return searchState != null && searchState instanceof SearchServiceCandState
                && ((SearchServiceCandState) searchState).closeLargeImageWindow();
    }

    private void handlePendingClip() {
        // Each clipboard action is valid for 30 seconds. In this app's own editor with scene 4, a
        // recent paste is committed straight into the field; elsewhere a saved record triggers
        // message 0 and a recent copy message 1 after 100 ms. Expired times are reset. Example: a
        // paste 12 s ago is committed; one 45 s ago is only cleared.
        if (ClipboardConfig.getInstance().isEnabled()) {
            if (isOwnEditorScene((byte) 4)) {
                if (ClipboardWatcher.hasPasteTime()) {
                    if (System.currentTimeMillis() - ClipboardWatcher.getPasteTime() < 30000L) {
                        InputConnection currentInputConnection = getCurrentInputConnection();
                        if (currentInputConnection != null) {
                            ImeLazyCorpusAddActivity.setClipPasted(true);
                            currentInputConnection.commitText(ClipboardWatcher.getLastPreviewText(), 1);
                            ClipboardWatcher.resetSaveTime();
                            ClipboardWatcher.resetPasteTime();
                        }
                    } else {
                        ClipboardWatcher.resetPasteTime();
                    }
                }
            } else if (ClipboardWatcher.hasSavedRecord()) {
                if (System.currentTimeMillis() - ClipboardWatcher.getSaveTime() < 30000L) {
                    if (clipHandler == null) {
                        clipHandler = new ClipboardHandler(Looper.getMainLooper());
                    }
                    clipHandler.sendEmptyMessageDelayed(0, 100L);
                } else {
                    ClipboardWatcher.resetSaveTime();
                }
            } else if (ClipboardWatcher.hasRecentCopy()) {
                if (System.currentTimeMillis() - ClipboardWatcher.getCopyTime() < 30000L) {
                    if (clipHandler == null) {
                        clipHandler = new ClipboardHandler(Looper.getMainLooper());
                    }
                    clipHandler.sendEmptyMessageDelayed(1, 100L);
                } else {
                    ClipboardWatcher.resetCopyTime();
                }
            }
        }
    }

    @Override
    public final void onFinishInput() {
        if (super.onFinishInputModule()) {
            return;
        }
        imeController.ensureReady();
        // Pending runner posts are cancelled and the handler dropped; clipboard messages already
        // queued on it are not removed here, and the next start or getUiHandler call makes a new
        // handler.
        ClipboardHandler handler = this.clipHandler;
        if (handler != null) {
            handler.removeCallbacks(this);
            this.clipHandler = null;
        }
        if (imeFlags.overlayShown) {
            imeFlags.overlayShown = false;
            softKeyboardView.clearOverlay(false);
            InputCoreManager.pendingWords = null;
            InputCoreManager.pendingWordCodes = null;
        }
        imeController.dismissPopups();
        // Forces onStartInputViewInternal to derive the editor flags again for the next field.
        InputCoreManager.editorStateDirty = true;
        // While another window holds the input lock the key maps are kept; otherwise they get a
        // light clean.
        if (!InputLock.getInstance().isLocked()) {
            cleanKeyMaps(false);
        }
        // romMode is cleared only when the input view is gone, so a view still on screen keeps its
        // mode.
        if (!isInputViewShown()) {
            InputCoreManager.romMode = 0;
        }
        InputCoreManager.editorSnapshot = null;
    }

    @Override
    public final void onDestroy() {
        if (super.onDestroyModule()) {
            return;
        }
        // The observer is unregistered first, while the content resolver is still usable.
        if (navObserver != null) {
            getContentResolver().unregisterContentObserver(navObserver);
            navObserver = null;
        }
        imeController.ensureReady();
        // The order is: candidate states, key maps and caches, receivers and listeners,
        // notifications, stores and databases, then the destroy waiters. cleanupOnExit runs last
        // because System.exit(0) ends the process and nothing after it would run.
        releaseCandStates();
        cleanKeyMaps(true);
        KeyboardCache.getInstance().clear();
        MenuBarManager.onExit();
        ImeSession.getInstance().release();
        unregisterFloatWindow();
        SlideConfig.getInstance().setChangeListener(null);
        registerAppRec(false);
        TaskRegistry.clearAll();
        AdManager.release();
        ((NotificationManager) getSystemService("notification")).cancel(4369);
        CleanupHelper.cleanup(getApplicationContext());
        PackageDataRegistry.getInstance().release();
        NotificationCenter.getInstance().clean();
        AsyncResourceManager.getInstance().release();
        if (RomUtil.isAccessibilityRom() && InputCoreManager.auxController != null) {
            InputCoreManager.auxController.destroy();
            InputCoreManager.auxController = null;
        }
        NotificationManager systemService = (NotificationManager) InputCoreManager.getContext()
                .getSystemService("notification");
        try {
            systemService.cancelAll();
        } catch (Exception e) {}
        CloudDataManager.getInstance().save();
        VoiceEntryManager.getInstance().saveHitList();
        InfoDatabase.getInstance().close();
        AppResourceManager.get(InputCoreManager.getContext()).release();
        // Waits for pending save tasks before the process is torn down.
        executeAllDestroyWaiter();
        InputCoreManager.cleanupOnExit();
        System.exit(0);
    }

    private void notifyFakeConnection() {
        // Only a fake connection needs the event, which lets listeners re-resolve the connection
        // after the window hides.
        if (InputCoreManager.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            EventBus.getInstance().post(new InputConnectionEvent(0));
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The module returns -1 when it did not handle the key, 1 to consume it and any other
        // value to pass it on.
        int onKeyDownModule = super.onKeyDownModule(keyCode, event);
        if (onKeyDownModule != -1) {
            return onKeyDownModule == 1;
        }
        imeController.ensureReady();
        // With input disabled or imeFlags playing, control goes to the final return and every key
        // is consumed.
        if (!InputCoreManager.inputDisabled && !imeFlags.isPlaying()) {
            // BACK is handled in the switch at the end of this method.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                // Camera and focus keys, SEARCH and the volume keys go to the app unconsumed.
                if (keyCode != KeyEvent.KEYCODE_CAMERA && keyCode != KeyEvent.KEYCODE_FOCUS) {
                    if (keyCode != KeyEvent.KEYCODE_MENU) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return false;
                        }
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                return imeController.handleDpadKey(keyCode);
                            case KeyEvent.KEYCODE_VOLUME_UP:
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                return false;
                            default:
                                // In editors whose input type is 2 or 3, keys not handled above go
                                // to the app.
                                if (EditorState.getInputType() != 3 && EditorState.getInputType() != 2) {
                                    break;
                                }
                                return false;
                        }
                    } else if (InputCoreManager.romMode == 1 && isBackConsumed()) {
                        return true;
                    }
                    // Up to API 23, a printable key (unicode 32 or above, key code up to 127) with
                    // a known selection and hard-key option 3 on switches the session into
                    // hardware mode. hardKeyboardPending becomes true only for keyboard type 0,
                    // and reload bit 1 asks for the hardware keymap.
                    if (Build.VERSION.SDK_INT <= 23 && imeState.hasSelection && InputCoreManager.romMode != 2
                            && !InputCoreManager.hardKeyboardActive && ImeSettings.hardKeyOptions[3]
                            && event.getUnicodeChar() >= 32 && keyCode <= 127) {
                        InputCoreManager.hardKeyboardPending = InputCoreManager.hardKeyboardType == 0;
                        InputCoreManager.reloadFlags |= 1;
                        InputCoreManager.hardKeyboardActive = true;
                        enterHardKeyboardMode(EditorState.getInputType());
                        // The view is re-evaluated and laid out only when a keyboard height is
                        // already known.
                        if (InputCoreManager.keyboardHeight > 0) {
                            updateInputViewShown();
                            softKeyboardView.requestLayout();
                        }
                    }
                    // Type 0 means no hardware keyboard handling, so the platform gets the key.
                    if (InputCoreManager.hardKeyboardType == 0) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (!InputCoreManager.hardKeyboardActive && EditorState.getInputType() == 0) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (keyboardHandler == null) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (InputCoreManager.romMode == 0) {
                        // On API 24 and later the window is shown when the platform allows the
                        // soft input with the hardware keyboard; below 24, or when it doesn't, any
                        // key other than MENU and SEARCH switches into hardware mode.
                        if (Build.VERSION.SDK_INT >= 24
                                && (Build.VERSION.SDK_INT < 24 || onEvaluateInputViewShownSuper())) {
                            showWindow(true);
                        } else if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_SEARCH) {
                            enterHardKeyboardMode(EditorState.getInputType());
                        }
                    }
                    if (InputCoreManager.romMode == 2) {
                        // In hardware mode, a soft view that should show without the hardware
                        // candidate state leaves the key to the platform; otherwise hardKeyCount
                        // is reset and keyboardHandler gets the key first.
                        if (!isHardKeyboardCandState() && onEvaluateInputViewShown()) {
                            return super.onKeyDown(keyCode, event);
                        }
                        imeState.hardKeyCount = 0;
                        if (keyboardHandler.onKeyDown(keyCode, event)) {
                            return true;
                        }
                    }
                    return super.onKeyDown(keyCode, event);
                }
                return false;
            }
            boolean letAppSeeBack;
            // In the MM edit scene with the search-action flag set, BACK is handled here and then
            // also passed to the app by returning false.
            if (isMmEdit() && InputCoreManager.editorFlags[21]) {
                letAppSeeBack = true;
            } else {
                letAppSeeBack = false;
            }
            // Soft mode: the back toast or an open panel consumes BACK; otherwise the controller
            // handles it. Hardware mode: the toast first, then BACK is handled only when the
            // candidate view takes it. With no mode the app gets BACK.
            switch (InputCoreManager.romMode) {
                case 1:
                    if (InputCoreManager.editorFlags[4]) {
                        if (showBackToast()) {
                            return true;
                        }
                    } else if (isBackConsumed()) {
                        return true;
                    }
                    imeController.handleBack();
                    return !letAppSeeBack;
                case 2:
                    if (InputCoreManager.editorFlags[4] && showBackToast()) {
                        return true;
                    }
                    if (candidateView.handleBack()) {
                        imeController.handleBack();
                        return !letAppSeeBack;
                    }
                    return false;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same tri-state module result as onKeyDown.
        int onKeyUpModule = super.onKeyUpModule(keyCode, event);
        if (onKeyUpModule != -1) {
            return onKeyUpModule == 1;
        }
        imeController.ensureReady();
        if (!InputCoreManager.inputDisabled && !imeFlags.isPlaying()) {
            // Keys the app should see return false inside this block; BACK and MENU fall through
            // to the consumed-panel test; other keys break out of it to the hardware path.
            checkKeys: {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS) {
                        return false;
                    }
                    if (keyCode != KeyEvent.KEYCODE_MENU) {
                        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_VOLUME_UP:
                                case KeyEvent.KEYCODE_VOLUME_DOWN:
                                    break;
                                default:
                                    if (EditorState.getInputType() != 3 && EditorState.getInputType() != 2) {
                                        break checkKeys;
                                    }
                                    return false;
                            }
                        }
                        return false;
                    }
                }
                if (InputCoreManager.romMode == 1 && isBackConsumed()) {
                    return true;
                }
            }
            // On a hardware keyboard, key releases go to keyboardHandler in hardware mode under
            // the same rules as onKeyDown; BACK and everything else go to the platform.
            if (keyCode != KeyEvent.KEYCODE_BACK && InputCoreManager.hardKeyboardType != 0) {
                if (!InputCoreManager.hardKeyboardActive && EditorState.getInputType() == 0) {
                    return super.onKeyUp(keyCode, event);
                }
                if (keyboardHandler == null) {
                    return super.onKeyUp(keyCode, event);
                }
                if (InputCoreManager.romMode == 2) {
                    if (!isHardKeyboardCandState() && onEvaluateInputViewShown()) {
                        return super.onKeyUp(keyCode, event);
                    }
                    if (keyboardHandler.onKeyUp(keyCode, event)) {
                        return true;
                    }
                }
                return super.onKeyUp(keyCode, event);
            }
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private final boolean isBackConsumed() {
        // The checks run in order and the first true one wins: the back toast flag, the
        // handwriting panel, the sub panel, then an open popup of type 8 or 15. Later panels are
        // not asked once an earlier one takes the key.
        if (InputCoreManager.editorFlags[4]) {
            return true;
        }
        SoftView softView = this.softKeyboardView;
        if (softView != null && softView.handwritingPanel != null && this.softKeyboardView.handwritingPanel.handleBack()) {
            return true;
        }
        SoftView softView1 = this.softKeyboardView;
        if (softView1 != null && softView1.subPanel != null && this.softKeyboardView.subPanel.handleBack()) {
            return true;
        }
        return InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()
                && (InputCoreManager.popupContainer.getType() == 8 || InputCoreManager.popupContainer.getType() == 15);
    }

    @Override
    public final void onComputeInsets(InputMethodService.Insets insets) {
        if (super.onComputeInsetsModule(insets)) {
            return;
        }
        // In fullscreen the platform's default insets stay; otherwise only the container's region
        // is touchable and both top insets come from the container, so the app is laid out above
        // the bar.
        if (!isFullscreenMode()) {
            int topInsets = candidatesContainer.getInsets();
            insets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
            insets.touchableRegion.set(candidatesContainer.getTouchableRegion());
            insets.visibleTopInsets = topInsets;
            insets.contentTopInsets = topInsets;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // Before the configuration check is ready, nothing is done, not even the module hook.
        if (!ConfigCheck.isReady()) {
            return;
        }
        if (configuration != null) {
            updateNavBarColor(configuration);
        }
        if (this.lastConfig != null) {
            getKeymapViewManager().onConfigurationChanged();
        }
        // Forces isShowNavigationBar to read the setting again, since the change may have moved
        // the navigation bar.
        navBarState = -1;
        imeController.ensureReady();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // In landscape (orientation 2), the skin is reloaded at once when the new width differs
        // from the longer stored side. Example: stored 1080 by 2340 and a landscape width of 2340
        // keeps the skin; a width of 2400 reloads it with type 4.
        if (configuration != null && configuration.orientation == 2) {
            short s = InputCoreManager.screenWidth > InputCoreManager.screenHeight ? InputCoreManager.screenWidth
                    : InputCoreManager.screenHeight;
            if ((short) displayMetrics.widthPixels != s) {
                reloadSkin((byte) 4);
            }
        }
        // Candidate states are released and animations and reset events cleared, so
        // onInit4NonDirectBoot can choose a state again.
        releaseCurrentCandStates();
        InputEventHandler.setAnimationsPaused(true);
        ResetEventHolder.getInstance().reset(true);
        if (configuration != null) {
            String language = InputCoreManager.normalizeLanguage(configuration.locale.getLanguage());
            // A new system language reloads the strings and restarts the input core under its
            // monitor.
            if (!InputCoreManager.languageCode.equals(language)) {
                InputCoreManager.languageCode = language;
                ResourceStrings.reload(this);
                if (InputCoreManager.inputCore != null) {
                    synchronized (InputCoreManager.inputCore) {
                        InputCoreManager.releaseCore();
                        InputCoreManager.initCore(this);
                    }
                }
            }
        }
        if (imeController.popupPanel != null) {
            imeController.popupPanel.dismiss();
        }
        // Both flags force work on the next start: stateFlags[1] refreshes romMode and
        // settingsDirty reloads settings.
        stateFlags[1] = true;
        InputCoreManager.settingsDirty = true;
        // In hardware mode, a configuration equal to the one at the last start needs no further
        // work.
        if (InputCoreManager.romMode == 2) {
            Configuration config = this.lastConfig;
            if (config != null && config.equals(configuration)) {
                return;
            }
        }
        if (InputCoreManager.romMode == 1) {
            softKeyboardView.onOrientationChanged();
            imeFlags.inComposing = false;
            if (imeState.tempState != 0 && softKeyboardView.handwritingPanel != null) {
                softKeyboardView.handwritingPanel.close();
            }
        }
        if (imeState.hasTempState()) {
            HardKeyboardView popupView = this.candidatePopupView;
            if (popupView != null) {
                popupView.dismiss();
            }
        }
        InputCoreManager.coreSettings.save(false);
        // An orientation different from the one saved in stateFlags[2] sets reload bits 1 and 2; a
        // game keyboard with option 70 on is also hidden.
        if (configuration != null && stateFlags[2] != (configuration.orientation == 1)) {
            GameKeyboardManager.getInstance().refreshState();
            InputCoreManager.reloadFlags = 3;
            if (GameKeyboardManager.getInstance().isGameKeyboardActive() && InputCoreManager.coreSettings != null
                    && InputCoreManager.coreSettings.getFlag(70)) {
                hideSoft(true);
            }
        } else if (displayMetrics != null && displayMetrics.widthPixels != InputCoreManager.screenWidth
                || InputCoreManager.boardAdjustCount > 0 && (InputCoreManager.boardLeft <= -10
                        || InputCoreManager.boardRight >= InputCoreManager.screenWidth + 10)) {
            InputCoreManager.reloadFlags = 3;
            String message = "ImeService.onConfigurationChange, orientation not change, density changed: isPortrait="
                    + InputCoreManager.isPortrait + ", screenW=" + InputCoreManager.screenWidth + ", boardW=("
                    + InputCoreManager.boardRight + "-" + InputCoreManager.boardLeft + ")="
                    + InputCoreManager.boardWidth + ", display=" + displayMetrics;
            TraceLog.addLog(3331, message);
            AppLog.e("InputWindowDisplay", message);
        } else if (configuration != null && configuration.hardKeyboardHidden != 2) {
            InputCoreManager.reloadFlags |= 1;
        }
        InputCoreManager.editorStateDirty = true;
        // Unlike the other callbacks, the module hook runs only after the shared state above has
        // been updated.
        if (super.onConfigurationChangedModule(configuration)) {
            return;
        }
        // Makes the next onUnbindInput ask the platform to hide the window.
        stateFlags[6] = true;
        ClipStore clipStore = this.featureManager;
        if (clipStore != null) {
            clipStore.onConfigureChaned(configuration);
        }
        if (configuration != null) {
            applyLocale(configuration.locale);
        }
    }

    private void applyLocale(Locale locale) {
        // Any earlier pending locale is dropped first; a new one is kept only when it differs from
        // the saved one (state option 47) and the registry knows its language.
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
            clearPendingLocale();
            String string = PrefsHolder.statePrefs.getString(47, null);
            if ((string == null || !string.equals(locale.toString()))
                    && ComponentRegistry.getInstance().findLanguage(locale.getLanguage(), locale.toString()) != null) {
                this.pendingLocale = locale;
            }
        }
    }

    private void checkLanguageGuide() {
        Locale locale = this.pendingLocale;
        // Nothing happens while the game keyboard is active, and the locale stays pending for a
        // later start.
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage()) && !GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            Language current = ComponentRegistry.getInstance().getCurrentLanguage();
            Language target = ComponentRegistry.getInstance().findLanguage(this.pendingLocale.getLanguage(),
                    this.pendingLocale.toString());
            // When no switch is needed, the locale is saved as handled so it is not checked again.
            if (!needsLanguageSwitch(current, target, this.pendingLocale)) {
                PrefsHolder.statePrefs.putStringAt(47, this.pendingLocale.toString()).apply();
                clearPendingLocale();
                return;
            }
            if (softKeyboardView != null && InputCoreManager.popupContainer != null) {
                ImePopupContainer popup = InputCoreManager.popupContainer;
                // The dialog is posted 100 ms later; when the popup is already open nothing is
                // posted and the locale stays pending for the next start.
                if (!popup.isShowing()) {
                    getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The locale may have been handled during the delay, and the popup may
                            // have opened, so both are checked again before showing.
                            if (ImeService.this.pendingLocale == null) {
                                return;
                            }
                            if (!popup.isShowing() && !InputCoreManager.isPopupBlocked()) {
                                popup.setPopupHandler(new LanguageSwitchDialog(InputCoreManager.popupContainer, target,
                                        ImeService.this.findChineseKeymap(ImeService.this.pendingLocale)));
                                popup.showAt(InputCoreManager.imeService.getKeymapViewManager().getInputView());
                                PrefsHolder.statePrefs.putStringAt(47, ImeService.this.pendingLocale.toString()).apply();
                                ImeService.this.clearPendingLocale();
                            }
                        }
                    }, 100L);
                }
            }
        }
    }

    private boolean needsLanguageSwitch(Language current, Language target, Locale locale) {
        // Only locales in the guide list can need a switch; a different language always needs one.
        // For the same Chinese language, the keymap for TW or HK must match the active one, and a
        // plain Chinese locale needs a switch away from either of those keymaps. Example: a zh_CN
        // locale with the TW keymap active returns true.
        if (target != null && locale != null) {
            if (!isLanguageInGuideList(locale.getLanguage())) {
                return false;
            }
            if (!target.equals(current)) {
                return true;
            }
            if (!SubtypeTreeBuilder.isChinese(target)) {
                return false;
            }
            InputType wanted = findChineseKeymap(locale);
            InputType active = ComponentRegistry.getInstance().getKeymaps(InputCoreManager.isPortrait).getKeymap(current);
            if (wanted != null) {
                return !wanted.equals(active);
            }
            if (isChineseKeymap(active)) {
                return !active.equals(wanted);
            }
            return false;
        }
        return false;
    }

    private boolean isLanguageInGuideList(String language) {
        // Exact, case-sensitive match against the resource list.
        String[] stringArray = getResources().getStringArray(R.array.language_guide_list);
        if (stringArray != null) {
            for (String item : stringArray) {
                if (TextUtils.equals(item, language)) {
                    return true;
                }
            }
        }
        return false;
    }

    private InputType findChineseKeymap(Locale locale) {
        // Only Chinese locales for TW or HK map to a keymap, compared case-insensitively; every
        // other locale gives null.
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            if ("TW".equalsIgnoreCase(locale.getCountry())) {
                return ComponentRegistry.getInstance().findKeymap("注音");
            }
            if ("HK".equalsIgnoreCase(locale.getCountry())) {
                return ComponentRegistry.getInstance().findKeymap("仓颉");
            }
        }
        return null;
    }

    private boolean isChineseKeymap(InputType keymapType) {
        // True only for the two keymaps findChineseKeymap can return.
        if (keymapType == null) {
            return false;
        }
        return "注音".equals(keymapType.getLocale()) || "仓颉".equals(keymapType.getLocale());
    }

    private void clearPendingLocale() {
        pendingLocale = null;
    }

    public void onBeforeLanguageSwitch(Language language) {
        // Switching to Chinese resets the current candidate state and restarts smart reply; any
        // other language leaves a voice state through clickTinyVoice, otherwise resets a non-zero
        // state, and tells smart reply the language changed.
        if (SubtypeTreeBuilder.isChinese(language)) {
            CandController candState = this.currentCandState;
            if (candState != null) {
                candState.resetState();
            }
            SmartReplyManager.getInstance().onStart();
        } else {
            CandController candState = this.currentCandState;
            if (candState instanceof VoiceInputCandState) {
                clickTinyVoice(true);
            } else if (candState != null && candState.getState() != 0) {
                this.currentCandState.resetState();
            }
            SmartReplyManager.getInstance().onLanguageChanged();
        }
    }

    public final boolean isMmEdit() {
        // Scene 1 counts only while a connection exists.
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection == null) {
            return false;
        }
        return InputCoreManager.editorScene == 1;
    }

    public final boolean isARExperience() {
        // Scene 6 counts only while a connection exists.
        return getCurrentInputConnection() != null && InputCoreManager.editorScene == 6;
    }

    private boolean isOwnEditorScene(byte scene) {
        // Needs a connection, this app's own package and the given scene.
        return getCurrentInputConnection() != null && "com.baidu.input_heisha".equals(InputCoreManager.currentPackage())
                && InputCoreManager.editorScene == scene;
    }

    /**
     * Tears down the per-session state. Afterwards romMode is 1 if the input view is still
     * shown. Otherwise mode 1 drops to 0 and mode 2 is kept.
     */
    /** When the window last showed (ms); traced until the first input is recorded. */
    private long windowShownTime;

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        // Recorded so the next input-view start can trace the time from window show to first
        // input.
        windowShownTime = System.currentTimeMillis();
        notifyWindowShow();
    }

    @Override
    public final void onWindowHidden() {
        if (super.onWindowHiddenModule()) {
            return;
        }
        // The buffer is flushed before anything else so no typed data is lost when the window
        // goes.
        spTableManager.flush(false, false);
        imeController.ensureReady();
        AsyncTextReader.getInstance().onStop();
        SkinManager.getLifecycle().onStop();
        EventBus.getInstance().post(new WindowHiddenEvent());
        notifyFakeConnection();
        FloatKeyboardWindow.get(InputCoreManager.getContext()).onWindowHidden();
        hideStatusIcon();
        // The MM edit scene is told that the keyboard is going away.
        if (isMmEdit()) {
            getCurrentInputConnection().performPrivateCommand("ime_off", null);
        }
        PluginRegistry.get(InputStatLogger.class).log((byte) 19, (byte) 7, (byte) 0);
        PluginRegistry.get(InputStatLogger.class).flush();
        imeController.setHidden(true);
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
        if (imeController.popupPanel != null) {
            imeController.popupPanel.dismiss();
        }
        // In soft mode the composing text is cleaned and the composing flag cleared.
        if (InputCoreManager.romMode == 1) {
            imeController.cleanComposing();
            imeFlags.inComposing = false;
        }
        imeController.hideCandPopup();
        imeController.dismissPopups();
        imeController.resetStartState();
        if (InputCoreManager.romMode == 1 && imeFlags.overlayShown) {
            softKeyboardView.setOverlayVisible(false);
        }
        imeController.resetVoiceInput();
        imeController.clearAssociation();
        imeController.finishComposing();
        imeController.clearState();
        imeController.cancelDelayed();
        // Candidate mode and refresh flags are cleared only when the input view has gone, so a
        // view still shown keeps them.
        if (isInputViewShown()) {
            InputCoreManager.romMode = 1;
        } else {
            imeFlags.refreshFlags = 0;
            imeState.candMode = 0;
            if (InputCoreManager.romMode == 1) {
                InputCoreManager.romMode = 0;
            }
        }
        // The list editor is opened after the window hides; a start from a service needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (imeState.openListEditor) {
            imeState.openListEditor = false;
            Intent intent = new Intent();
            intent.setClass(this, ImeListEditorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key", 48424);
            intent.putExtra("langtype", imeState.typeGroup);
            intent.putExtra("label", softKeyboardView.currentPanel.primaryWords);
            startActivity(intent);
            ClipStore clipStore = this.featureManager;
            if (clipStore != null) {
                clipStore.onListEditorOpened();
            }
        }
        // Any keep-view request ends with the hide.
        InputCoreManager.keepViewOnRestart = false;
        if (InputCoreManager.imeService.candidateView != null) {
            SkinAnimDrawer animator = InputCoreManager.imeService.candidateView.touchHintPainter;
            if (animator.isActive()) {
                animator.pause();
            }
        }
        InputEventHandler.setAnimationsPaused(true);
        InputDispatcher.reset();
        ResetEventHolder.getInstance().reset(true);
        BearheadManager.getInstance().visible = false;
        BearheadManager.getInstance().dismiss();
        BearheadManager.getInstance().reset();
        VisibilityFlag.sceneShowing = false;
        if (InputCoreManager.isFloatMode()) {
            FloatKeyboardWindow.get(this).dismiss();
        }
        ImeSkinCompatActivity.finishIfExist();
        PackageDataRegistry registry = PackageDataRegistry.getInstance();
        if (registry.isActive()) {
            registry.finish();
        }
        // Option 2439 gates touch-data refresh and the logo config check, which runs when more
        // than 24 hours (86400000 ms) have passed since the timestamp at 2720.
        boolean featureEnabled = InputCoreManager.coreSettings.getFlag(2439);
        if (GuideManager.getInstance().isShowing()) {
            GuideManager.getInstance().dismiss();
        }
        InputLock.setHidden(true);
        if (featureEnabled) {
            TouchAreaCorrector.getInstance().refreshUsrTouchData();
            if (System.currentTimeMillis() - InputCoreManager.coreSettings.getLong((short) 2720) > 86400000L) {
                if (InputCoreManager.networkType > 0) {
                    CloudApi.getInstance().requestLogoConfig(new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((ResponseBody) o);
                        }

                        public void handleResponse(ResponseBody response) {
                            try {
                                ImeService.this.parseFestivalLogoConfig(response.string());
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onFailure(int i, String s) {}
                    });
                } else {
                    // No network: retry in an hour instead of a day
                    InputCoreManager.coreSettings.setLong((short) 2720,
                            InputCoreManager.coreSettings.getLong((short) 2720) + 3600000L);
                }
            }
        }
        PopupFlags.shown = false;
        // Makes the next input-view start return to resetCandState.
        needRestoreCand = true;
        SearchHintManager.getInstance().onStop();
        CandController candState = this.currentCandState;
        if (candState != null && candState.getState() != 0) {
            this.currentCandState.resetState();
        }
        VoiceEntryManager.getInstance().release();
        VoiceInputState.active = false;
        SmartReplyManager.getInstance().onStop();
        GameKeyboardManager.getInstance().release();
        smartPredictor.setActive(false);
        smartPredictor.clear();
        InputCoreManager.searchSessionActive = false;
        CandController candState1 = this.currentCandState;
        // The search-service state does not outlive a hide: it is hidden and the current state
        // cleared, so the next start restores the standard or float state.
        if (candState1 != null && candState1 == getSearchServiceCandState()) {
            this.currentCandState.onHide(false);
            this.currentCandState = null;
        }
        PreferenceStore statePrefs = PrefsHolder.statePrefs;
        DictCleaner.getInstance().clean();
        // Only clipboard messages are removed; runner posts stay queued.
        ClipboardHandler handler = this.clipHandler;
        if (handler != null) {
            handler.removeMessages(0);
            this.clipHandler.removeMessages(1);
        }
        ComposeManager composeManager = ComposeManager.getInstance();
        if (composeManager.isActive()) {
            composeManager.finish();
        }
        AppResourceManager.get(InputCoreManager.getContext()).pause();
        inputViewActive.set(false);
        PanelRefresher.onPanelHidden();
        SessionCleaner.getInstance().clear();
        PanelResetHelper.getInstance().reset();
    }

    private void parseFestivalLogoConfig(String json) throws Exception {
        try {
            // Text that is not a JSON object is replaced by an empty object before parsing.
            new JSONObject(json);
        } catch (Exception e) {
            json = "{}";
        }
        List<BearheadItem> list = new BearheadListParser().parse(json);
        int anyValid;
        if (list != null) {
            anyValid = 0;
            for (int i = 0; i < list.size(); i++) {
                BearheadItem item = list.get(i);
                // Each valid item's logo is downloaded to a file named by the MD5 of its URL,
                // unless a file named after the item id already exists; the download results are
                // ignored.
                if (item.isValid(SkinManager.getSkin().isInternationalSkin())) {
                    char[] cs = ImeUtils.md5(item.getLogoUrl());
                    if (cs != null) {
                        String logoFileName = new String(cs);
                        File file = new File(PathManager.getInstance().getPrivateExternalFilesPath("/.download/") + item.getId() + "_festival_logo");
                        if (!file.exists()) {
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            DownloadRequest.Builder builder = new DownloadRequest.Builder();
                            builder.url(item.getLogoUrl()).file(new File(PathManager.getInstance().getPrivateExternalFilesPath("/.download/") + logoFileName));
                            builder.build().enqueue(new Callback() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResult((DownloadRequest.Result) o);
                                }

                                public void handleResult(DownloadRequest.Result result) {}

                                @Override
                                public void onFailure(int i, String s) {}
                            });
                        }
                    }
                    anyValid = 1;
                }
            }
        } else {
            anyValid = 0;
        }
        // The config file is written only when at least one item was valid; MODE_PRIVATE replaces
        // an older file.
        if (anyValid != 0) {
            FileOutputStream stream = FileStreams.openFileOutput(this, "festival_logo_config", Context.MODE_PRIVATE);
            try {
                stream.write(json.getBytes());
                stream.flush();
            } finally {
                stream.close();
            }
        }
        // Stamped only after the write succeeds; an exception from the write skips it, so the
        // check repeats on a later hide.
        InputCoreManager.coreSettings.setLong((short) 2720, System.currentTimeMillis());
    }

    @Override
    public final void onBindInput() {
        if (super.onBindInputModule()) {
            return;
        }
        // Popups are closed whenever a client binds.
        imeController.ensureReady();
        imeController.dismissPopups();
    }

    @Override
    public final void onUnbindInput() {
        if (super.onUnbindInputModule()) {
            return;
        }
        imeController.ensureReady();
        InputCoreManager.hardKeyboardPending = false;
        // A pending startup import is prepared on unbind and started only when import is allowed,
        // clearing option 1800 so it runs once.
        if (InputCoreManager.coreSettings.getFlag(1800) && StartupImportTask.isNeeded()) {
            ImeUtils.prepareImport(this);
            if (InputCoreManager.importAllowed) {
                InputCoreManager.coreSettings.setFlag(1800, false);
                new StartupImportTask(this).start();
            }
        }
        imeController.dismissPopups();
        // A showing float keyboard always requests a hide; otherwise the request follows
        // stateFlags[6], which is set by a configuration change.
        if (InputCoreManager.isFloatMode() && FloatKeyboardWindow.get(this).isShowing()) {
            hideSoft(true);
        } else {
            hideSoft(stateFlags[6]);
        }
    }

    @Override
    public final boolean onEvaluateFullscreenMode() {
        // One fixed package never gets fullscreen, checked even before the module hook.
        boolean equals = "com.netease.cloudmusic".equals(InputCoreManager.currentPackage());
        if (equals) {
            return false;
        }
        int onEvaluateFullscreenModeModule = super.onEvaluateFullscreenModeModule();
        if (onEvaluateFullscreenModeModule != -1) {
            return onEvaluateFullscreenModeModule == 1;
        }
        imeController.ensureReady();
        if (softKeyboardView == null) {
            return false;
        }
        if (InputCoreManager.isFloatMode()) {
            return false;
        }
        if (VoiceEntryManager.getInstance().isTinyVoiceEnabled()) {
            return false;
        }
        // The soft view can force fullscreen (1) or forbid it (2). Otherwise fullscreen needs the
        // setting, no global override, the platform's own decision and no no-extract or TYPE_NULL
        // editor; without the setting, only landscape with the ClipStore preference goes
        // fullscreen.
        switch (softKeyboardView.getFullscreenMode()) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                if (ImeSettings.fullscreenAllowed) {
                    if (InputCoreManager.fullscreenDisabled) {
                        return false;
                    }
                    return super.onEvaluateFullscreenMode() && !fullscreenFlag;
                }
                if (!InputCoreManager.isPortrait) {
                    ClipStore clipStore = this.featureManager;
                    if (clipStore != null && clipStore.prefersFullscreen()) {
                        return true;
                    }
                }
                return false;
        }
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        if (super.onViewClickedModule(focusChanged)) {
            return;
        }
        // Clicks that arrive before the service has finished initializing are ignored.
        if (!isServiceInitialFinished()) {
            return;
        }
        imeController.ensureReady();
        if (InputCoreManager.isFloatMode()) {
            FloatCursorHelper.update();
        }
        if (isSearchServiceOn()) {
            // A click in the app while the search editor (type 3) is active finishes composing
            // there and hides its cursor, since input returns to the app's field.
            if (3 == searchServiceCandState.getType()) {
                imeController.finishComposing();
                ((SearchServiceCandState) searchServiceCandState).getSearchEditor().hideCursor();
                EventBus.getInstance().post(new InputConnectionEvent(0));
            }
        } else if (isMockOn()) {
            clickMock();
        }
        if (EditPopup.getInstance() != null && EditPopup.getInstance().isShowing()) {
            imeController.finishComposing();
            EditPopup.getInstance().hideCursor();
            EventBus.getInstance().post(new InputConnectionEvent(0));
        }
        // Clicks while the back-toast flag is set are counted for statistics.
        if (InputCoreManager.editorFlags[4]) {
            StatisticsManager.getInstance().count(662);
        }
    }

    @Override
    @TargetApi(21)
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo info) {
        super.onUpdateCursorAnchorInfo(info);
        imeController.ensureReady();
        if (info != null) {
            CandController candState = this.currentCandState;
            // Only the hardware-keyboard candidate state (type 6) places its popup at the cursor;
            // others ignore the update.
            if (candState != null && candState.getType() == 6) {
                PopupController cursorPopup = ((CancelCandController) this.currentCandState).getPopup();
                Matrix matrix = info.getMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                // Matrix entries 2 and 5 are the x and y translation, so x is the caret's screen x
                // and y its distance from the bottom of the screen, less the status bar.
                int x = (int) (values[2] + info.getInsertionMarkerHorizontal());
                int y = (int) (InputCoreManager.screenHeight - InputCoreManager.statusBarHeight - values[5]
                        - info.getInsertionMarkerBottom());
                // Room for twice the caret's line height plus padding is kept. Example: marker top
                // 100 and bottom 140 with padding 10 give 90; y = 30 becomes 120 and y = -5
                // becomes 90.
                int minSpace = ((int) (info.getInsertionMarkerBottom() - info.getInsertionMarkerTop()) << 1)
                        + InputCoreManager.cursorPadding;
                if (y < minSpace) {
                    if (y < 0) {
                        y = minSpace;
                    } else {
                        y += minSpace;
                    }
                }
                cursorPopup.setPosition(x, y);
            }
        }
    }

    /**
     * Arguments follow InputMethodService: old selection start and end, new selection
     * start and end, composing span.
     */
    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (super.onUpdateSelectionModule(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)) {
            return;
        }
        // Selection updates before initialization has finished are dropped.
        if (!isServiceInitialFinished()) {
            return;
        }
        this.imeController.ensureReady();
        // The update fans out to the international module, the text reader, the predictor, the
        // float cursor, the controller and the soft view's listener.
        ServiceLocator.get(IIntl.class).updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        AsyncTextReader.getInstance().onInputUpdate(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
        smartPredictor.onSelectionChanged(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (InputCoreManager.isFloatMode()) {
            FloatCursorHelper.update();
        }
        InputController controller = this.imeController;
        if (controller != null) {
            controller.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
        SoftView softView = this.softKeyboardView;
        if (softView != null && softView.selectionListener != null) {
            this.softKeyboardView.selectionListener.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
        // Auto-capitalization runs only with the setting on, type group 16, a caret rather than a
        // selection, no composition unless at position 0, and the hardware popup hidden. While the
        // popup container is open the change is deferred through setNeedEnCap.
        if (this.imeController != null && ImeSettings.autoCapEnabled && imeState.typeGroup == 16 && newSelStart == newSelEnd
                && (!imeFlags.inComposing || newSelStart == 0) && !candidatePopupView.isShowing()) {
            if (InputCoreManager.popupContainer != null) {
                InputCoreManager.popupContainer.setNeedEnCap(false);
            }
            boolean needCapital = this.imeController.needCapital();
            // Capitals switch on through action 10 only when neither capital flag is set yet.
            if (needCapital && !InputCoreManager.editorFlags[1] && !InputCoreManager.editorFlags[2]) {
                if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
                    InputCoreManager.popupContainer.setNeedEnCap(true);
                } else {
                    this.imeController.handleAction(10);
                    this.imeController.update();
                }
            } else if (!needCapital && (InputCoreManager.editorFlags[1] || InputCoreManager.editorFlags[2])) {
                if (InputCoreManager.editorFlags[9]) {
                    this.imeController.finishComposing();
                } else if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
                    InputCoreManager.popupContainer.setNeedEnCap(true);
                } else if ((this.imeController.capMode != 1 || !this.imeController.isComposing() || imeState.hardKeyCount != 0)
                        && InputCoreManager.editorFlags[1]) {
                    this.imeController.clearCapital();
                }
            }
        }
        // Closes the selection popup when the selection switches between empty and non-empty.
        // Example: old 5..5 and new 5..9 give 0 ^ 1 = 1.
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()
                && ((oldSelEnd - oldSelStart != 0 ? 1 : 0) ^ (newSelEnd - newSelStart != 0 ? 1 : 0)) != 0
                && InputCoreManager.popupContainer.getPopupHandler() != null
                && InputCoreManager.popupContainer.getPopupHandler() instanceof SelectionPopupHandler) {
            SelectionPopupHandler popupHandler = (SelectionPopupHandler) InputCoreManager.popupContainer.getPopupHandler();
            if (popupHandler.getState() != 0) {
                popupHandler.close();
            }
        }
        InputController controller2 = this.imeController;
        if (controller2 != null && !controller2.getComposer().isEmpty() && this.imeController.hasAssociation()
                && newSelStart == 0 && newSelEnd == 0 && !(oldSelStart == 0 && oldSelEnd == 0)) {
            this.imeController.clearAssociation();
        }
    }

    @Override
    public void invalidateKeyboard(int i, KeyboardExt mKeyboardExt) {
        // Only international Latin mode takes the external keyboard, and only with an
        // international or special skin.
        if (mKeyboardExt != null && InputCoreManager.isInternational() && InputCoreManager.isLatinMode()) {
            if (!SkinManager.getSkin().isInternationalSkin() && !ThemeMode.isSpecialSkin()) {
                return;
            }
            InputCoreManager.mKeyboardExt = mKeyboardExt;
            InputControllers.getSubtypeController().reloadKeyboard(false, false);
        }
    }

    @Override
    public void showSuggestionStrip(SuggestedWords words) {
        // Latin suggestions are ignored outside Latin mode and while the popup container is open.
        if (!InputCoreManager.isLatinMode()) {
            return;
        }
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            return;
        }
        showCandidates(words);
    }

    @Override
    public void showGesturePreviewAndSuggestionStrip(SuggestedWords words, boolean dismissGestureFloatingPreviewText) {
        // Unlike showSuggestionStrip, gesture suggestions are shown even when the popup container
        // is open.
        if (!InputCoreManager.isLatinMode()) {
            return;
        }
        showCandidates(words);
    }

    private void showCandidates(SuggestedWords suggestedWords) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The suggestion bar is the keyboard's candidate bar (the candidate view holds none
                // in this layout).
                ImeService.this.softKeyboardView.candidateView.setLatinMode(true);
                ImeService.this.imeController.getCandidateManager().setSuggestedWords(suggestedWords);
                ImeService.this.candidateView.invalidate();
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // Runs at once on the main thread; other threads post to the UI handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            getUiHandler().post(runnable);
        }
    }

    @Override
    public void showEmojiKeyboard() {
        InputController controller = this.imeController;
        if (controller != null) {
            controller.handleAction(7);
        }
    }

    /**
     * The handler is created on the main looper, whichever thread asks for it first.
     */
    private Handler getUiHandler() {
        if (clipHandler == null) {
            clipHandler = new ClipboardHandler(Looper.getMainLooper());
        }
        return clipHandler;
    }

    @Override
    public final void run() {
        // The deferred skin and keymap work runs only with a romMode, or in special mode after a
        // gesture-navigation bar change; otherwise the flags wait for a later post.
        if (InputCoreManager.romMode != 0 || ThemeMode.isSpecialMode() && navBarChanged && GestureNavUtil.isGestureNav()) {
            if (ThemeMode.isSpecialMode() && navBarChanged && GestureNavUtil.isGestureNav()) {
                navBarChanged = false;
            }
            // Full key-map clean and extra-key reload, queued by reloadSkin types 0, 1 and 2.
            if (imeFlags.pendingCleanKeyMaps) {
                imeFlags.pendingCleanKeyMaps = false;
                cleanKeyMaps(true);
                ExtraKeyMap.reload((byte) 0);
            }
            // Byte 1912 is cleared before the reset, which is full or light as imeFlags decides,
            // and the candidate state redraws after it.
            if (imeFlags.pendingReset) {
                imeFlags.pendingReset = false;
                InputCoreManager.coreSettings.clearByte(1912);
                resetSysState(imeFlags.shouldResetFull());
                PluginRegistry.get(InputStatLogger.class).log((byte) 8, (byte) 4, imeFlags.keymapId);
                currentCandState.updateView();
            }
            if (imeFlags.refreshFlags != 0) {
                // The low two bits pick the refresh. Example: refreshFlags 5 gives 5 & 3 = 1, a
                // full rebuild.
                switch ((byte) (imeFlags.refreshFlags & 3)) {
                    case 1:
                        // A full rebuild resets both composers; temporary states 1 and 2 in
                        // candidate mode 1, or 3 and 4 with dec enabled, also clear the
                        // association selection.
                        softKeyboardView.rebuild();
                        imeFlags.refreshFlags = 0;
                        imeController.softComposer.reset();
                        imeController.hardComposer.reset();
                        switch (imeState.tempState) {
                            case 1:
                            case 2:
                                if (imeState.candMode == 1) {
                                    imeController.getAssociation().select(-1);
                                }
                                break;
                            case 3:
                            case 4:
                                if (imeState.candMode == 1 && InputCoreManager.decEnabled) {
                                    imeController.getAssociation().select(-1);
                                }
                                break;
                            default:
                                break;
                        }
                        candidatePopupView.resetCandidateState();
                        // Candidate layout 2 also needs the handler switched and a layout pass
                        // before the popup shows over the keyboard.
                        if (SkinManager.getSkin().getCandLayout() == 2) {
                            switchCandHandler();
                            softKeyboardView.requestLayout();
                        }
                        candidatePopupView.show(softKeyboardView.getKeyboardView());
                        imeController.refreshPopup();
                        softKeyboardView.afterRebuild();
                        break;
                    case 2:
                        // A light refresh resets the composers and redraws; the candidate view
                        // redraws only when marked dirty.
                        imeController.softComposer.reset();
                        imeController.hardComposer.reset();
                        if (imeFlags.candDirty) {
                            candidateView.postInvalidate();
                        }
                        softKeyboardView.postInvalidate();
                        break;
                    default:
                        break;
                }
            }
        }
        // Always runs, whatever the mode, so composing text left dirty is cleaned.
        if (!imeController.isComposingClean()) {
            imeController.cleanComposing();
        }
        if (InputCoreManager.isFloatMode() && FloatKeyboardWindow.get(this).isShowing()) {
            FloatKeyboardWindow.get(this).update(false);
        }
    }

    /**
     * Checks run in order, and the first decisive one wins: special-skin loading, hidden packages,
     * runtime permissions, the platform decision, a one-shot launch, the guide, and last the input
     * lock. Falling through resets romMode to 0.
     */
    @Override
    public final boolean onEvaluateInputViewShown() {
        // Same tri-state module result as onKeyDown.
        int onEvaluateInputViewShownModule = super.onEvaluateInputViewShownModule();
        if (onEvaluateInputViewShownModule != -1) {
            return onEvaluateInputViewShownModule == 1;
        }
        imeController.ensureReady();
        // While the black skin loads, a toast explains why the keyboard stays hidden.
        if (ThemeMode.isSpecialMode() && InputCoreManager.blackSkinLoading) {
            QueueToast.show(InputCoreManager.getContext().getText(R.string.load_black_skin_hint), InputCoreManager.getContext());
            return false;
        }
        // A TYPE_NULL editor with no action in a whitelisted package is recorded and kept hidden.
        if (EditorState.getInputType() == 0 && getActionOption() == 0
                && isNeedHideWhenEditorInfoNull(InputCoreManager.currentPackage())) {
            StatManager.getInstance().record(50179, InputCoreManager.currentPackage());
            return false;
        }
        if (RomUtil.needsRuntimePermissionCheck()) {
            // While a permission request is running, the keyboard may show.
            if (PermissionManager.getInstance().isChecking()) {
                return true;
            }
            int missing = PermissionManager.getInstance().getMissingPermissions();
            // A non-zero missing set other than 256 starts a request; the keyboard then shows only
            // if storage writing is already granted. Contacts are imported after the request if
            // reading them is allowed and option 2439 is on.
            if (missing > 0 && missing != 256) {
                PermissionManager.getInstance().setChecking(true);
                PermissionManager.getInstance().request(PermissionManager.getInstance().getPermissions(missing), missing,
                        new PermissionCheckListener() {
                            @Override
                            public void onPermissonChecked(boolean[] results, int i) {
                                if (PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS")
                                        && OptionStore.getInstance().getFlag(2439)) {
                                    new ContactImportTask(null, (byte) 0, InputCoreManager.getContext(), false).start();
                                }
                            }
                        }, false);
                return PermissionUtil.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        // On API 24 and later the platform must agree; up to 23, hardware mode shows the view only
        // for the hardware candidate state and skips every check below.
        if (Build.VERSION.SDK_INT > 23) {
            if (!super.onEvaluateInputViewShown()) {
                return false;
            }
        } else if (InputCoreManager.romMode == 2) {
            if (isHardKeyboardCandState()) {
                return true;
            }
            return false;
        }
        // Byte 1888 set to 3 launches a one-shot activity; it is cleared first so the launch
        // happens once.
        if (InputCoreManager.coreSettings.getByte(1888) == 3) {
            InputCoreManager.coreSettings.clearByte(1888);
            ActivityLauncher.launch(this, (byte) 36, null);
            return false;
        }
        if (GuideManager.getInstance().needShow()) {
            GuideManager.getInstance().show(this);
            return false;
        }
        // Even when the platform allows it, the view shows only if the input lock can be taken.
        if (super.onEvaluateInputViewShown()) {
            return tryAcquireInputLock();
        }
        InputCoreManager.romMode = 0;
        return false;
    }

    public boolean onEvaluateInputViewShownSuper() {
        // True when the platform's setting asks for the soft input alongside a hardware keyboard,
        // or when the hardware keyboard is hidden.
        boolean shouldShowImeWithHardKeyboard = shouldShowImeWithHardKeyboard();
        if (shouldShowImeWithHardKeyboard) {
            return true;
        }
        return getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    public boolean shouldShowImeWithHardKeyboard() {
        // Reads the platform's private settings observer by reflection; when the field or method
        // is missing, the platform's own onEvaluateInputViewShown answers instead.
        try {
            Field declaredField = InputMethodService.class.getDeclaredField("mSettingsObserver");
            declaredField.setAccessible(true);
            Object o = declaredField.get(this);
            Method declaredMethod = o.getClass().getDeclaredMethod("shouldShowImeWithHardKeyboard");
            declaredMethod.setAccessible(true);
            return (Boolean) declaredMethod.invoke(o);
        } catch (Exception e) {
            return super.onEvaluateInputViewShown();
        }
    }

    private boolean tryAcquireInputLock() {
        // When another window holds the lock, the view is hidden if shown and a toast tells the
        // user why.
        if (!InputLock.getInstance().tryLock()) {
            if (isInputViewShown()) {
                hideSoft(true);
            }
            ToastUtil.show(this, getString(R.string.evaluate_input_shown_hint), 0);
            return false;
        }
        // After a successful tryLock the lock is held only while the hidden state is cleared; each
        // path unlocks it again and returns true.
        try {
            InputLock.setHidden(false);
        } catch (Throwable e) {
            if (InputLock.getInstance().isLocked()) {
                InputLock.getInstance().unlock();
                return true;
            }
            return true;
        }
        if (!InputLock.getInstance().isLocked()) {
            return true;
        }
        InputLock.getInstance().unlock();
        return true;
    }

    /**
     * fullClear selects a full clear: controllers, hardware layouts, caches, and keymapId set to -1 so
     * that keymaps reload.
     */
    public final void cleanKeyMaps(boolean fullClear) {
        // The light part always runs: hard key state, key tracker, the soft view's maps and the
        // popup's current handler.
        InputCoreManager.hardKeyState = 0;
        InputCoreManager.keymapReset = true;
        KeyTracker.getInstance().reset();
        SoftView softView = this.softKeyboardView;
        if (softView != null) {
            softView.cleanKeyMaps();
        }
        HardKeyboardView popupView = this.candidatePopupView;
        if (popupView != null) {
            popupView.releaseCurrent();
        }
        if (fullClear) {
            InputControllers.releaseControllers();
            InputCoreManager.hardKeyLayout = null;
            InputCoreManager.hardKeyAltLayout = null;
            CandidateCache.clear();
            ExtraKeyMap.clear();
            ExtraKeyMap.clearExtra();
            imeFlags.keymapId = -1;
            if (InputCoreManager.keymapCache != null) {
                InputCoreManager.keymapCache.clear();
            }
        }
    }

    /**
     * Derives editor flags from EditorInfo.inputType and imeOptions, and returns imeOptions
     * unchanged for editorOptions. fullscreenFlag is set by IME_FLAG_NO_EXTRACT_UI (0x10000000) or
     * by a TYPE_NULL input type, and it keeps onEvaluateFullscreenMode from going fullscreen.
     * Example: inputType 0x81 (text class, password variation) with imeOptions 3
     * (IME_ACTION_SEARCH) on a single-line field sets editorFlags[29], passwordEditor and
     * editorFlags[21].
     */
    public int updateState(int inputType, int imeOptions) {
        fullscreenFlag = (imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        fullscreenFlag |= inputType == 0;
        // These flags are derived from scratch for each editor, so none carry over from the
        // previous one.
        InputCoreManager.editorFlags[17] = false;
        InputCoreManager.editorFlags[21] = false;
        InputCoreManager.editorFlags[23] = false;
        InputCoreManager.editorFlags[27] = false;
        InputCoreManager.editorFlags[63] = false;
        InputCoreManager.editorFlags[57] = false;
        InputCoreManager.editorFlags[60] = false;
        InputCoreManager.editorFlags[65] = false;
        // Kept to detect a password status change at the end.
        boolean wasPassword = InputCoreManager.editorFlags[29];
        InputCoreManager.editorFlags[29] = false;
        int singleLine;
        if ((0x20000 & inputType) == 0) {
            singleLine = 1;
        } else {
            singleLine = 0;
        }
        int variation = inputType & 0xff0;
        // Without the no-enter or no-accessory flags, a single-line editor maps action 2 (GO) to
        // [23], 3 (SEARCH) to [21], 4 (SEND) to [27] and 5 (NEXT) to [17]; a URI variation (16)
        // also sets [23]. A multi-line editor only keeps NEXT.
        if ((imeOptions & 0x60000000) == 0) {
            int action = imeOptions & 0xff;
            if (singleLine != 0) {
                switch (action) {
                    case 2:
                        InputCoreManager.editorFlags[23] = true;
                        break;
                    case 3:
                        InputCoreManager.editorFlags[21] = true;
                        break;
                    case 4:
                        InputCoreManager.editorFlags[27] = true;
                        break;
                    case 5:
                        InputCoreManager.editorFlags[17] = true;
                        break;
                    default:
                        break;
                }
                if (variation == 16) {
                    InputCoreManager.editorFlags[23] = true;
                }
            } else if (action == 5) {
                InputCoreManager.editorFlags[17] = true;
            }
        } else if (singleLine == 0 && variation == 16) {
            InputCoreManager.editorFlags[23] = true;
        }
        // Variation 1952 sets scene 5; every other variation resets the scene to 0.
        if (variation == 1952) {
            InputCoreManager.editorScene = 5;
        } else {
            InputCoreManager.editorScene = 0;
        }
        // Class 2 (number) and 4 (datetime) set [60], class 3 (phone) sets [65]. Other classes go
        // by variation: URI sets [63], email address (32) sets [57], and the password variations
        // 128, 144 and 224 set [29] and passwordEditor.
        switch (inputType & 0xf) {
            case 2:
            case 4:
                InputCoreManager.editorFlags[60] = true;
                passwordEditor = false;
                break;
            case 3:
                InputCoreManager.editorFlags[65] = true;
                passwordEditor = false;
                break;
            default:
                passwordEditor = false;
                if (variation != 16) {
                    if (variation != 32) {
                        if (variation != 128 && variation != 144 && variation != 224) {
                            break;
                        }
                        InputCoreManager.editorFlags[29] = true;
                        passwordEditor = true;
                        break;
                    }
                    InputCoreManager.editorFlags[57] = true;
                    break;
                }
                InputCoreManager.editorFlags[63] = true;
                break;
        }
        // OR-ed in so a password change stays flagged until the next soft-mode entry clears
        // stateFlags[7].
        stateFlags[7] |= InputCoreManager.editorFlags[29] != wasPassword;
        return imeOptions;
    }

    public boolean isPasswordEditor() {
        return passwordEditor;
    }

    private final void updateEditorState(int inputType, int imeOptions, int fieldId) {
        // Editor flags first, then composer, association and controller are reset so nothing from
        // the previous field remains.
        this.fieldId = fieldId;
        editorOptions = updateState(inputType, imeOptions);
        imeController.getComposer().reset();
        imeController.getAssociation().setSource(null);
        imeController.reset();
        ImeUtils.updateMetrics(cachedResources);
        // The single & clears the hardware-keyboard flag for TYPE_NULL editors and keeps it
        // otherwise.
        InputCoreManager.hardKeyboardActive = inputType != 0 & InputCoreManager.hardKeyboardActive;
        // Settings reload fully only when marked dirty, and the mark is consumed here.
        ImeSettings.load(this, InputCoreManager.settingsDirty);
        InputCoreManager.settingsDirty = false;
        KeymapSelector.reset();
        if (imeController.inputAssistant == null) {
            imeController.inputAssistant = new InputAssistant(this);
        }
        InputCoreManager.editorStateDirty = false;
        InputCoreManager.editorFlags[9] = false;
        getSmartPredictor().reset();
        CandidateCache.setMode(0);
        imeController.onEditorReset();
        // Hardware tips are loaded once, and only on a hardware keyboard.
        if (InputCoreManager.hardKeyboardType != 0 && ResourceStrings.hardTips == null) {
            ResourceStrings.hardTips = cachedResources.getStringArray(R.array.hardtip);
        }
    }

    private void applyPendingFlags() {
        // While another window holds the input lock the flags stay set for a later call; otherwise
        // they are cleared before use.
        if (InputCoreManager.reloadFlags != 0 && !InputLock.getInstance().isLocked()) {
            byte flags = InputCoreManager.reloadFlags;
            InputCoreManager.reloadFlags = 0;
            // Bit 2 is a full reload of skin, keymaps and caches; bit 4, used only without bit 2,
            // is a light clean with new heights and the hardware extra map.
            if ((flags & 2) != 0) {
                ComposingHelper imeFlags = this.imeFlags;
                imeFlags.skinLoaded = false;
                imeFlags.keymapLoaded = false;
                cleanKeyMaps(true);
                KeyboardCache.getInstance().clear();
                ExtraKeyMap.reload((byte) 0);
            } else if ((flags & 4) != 0) {
                cleanKeyMaps(false);
                ExtraKeyMap.resetHeight();
                if (InputCoreManager.hardKeyboardType != 0) {
                    ExtraKeyMap.load((byte) 0);
                    if (candidateHandler != null && ExtraKeyMap.get(0) != null) {
                        candidateHandler.setKeys(ExtraKeyMap.get(0).keys);
                    }
                }
            }
            // Bit 1 on a hardware keyboard loads the keycode table: a custom skin reads the
            // private "keycode" file, and the default skin reads the 12-key or 26-key asset.
            // Example: reloadFlags 3 runs the full reload and then this load.
            if ((flags & 1) != 0 && InputCoreManager.hardKeyboardType != 0) {
                StringBuilder builder = new StringBuilder();
                byte[] bs;
                if (!ImeSettings.skinName.equals(ResourceStrings.defaultSkinName)) {
                    bs = AssetInstaller.readFile(builder.append(PathManager.getInstance().getPrivateFilesPath("keycode")).toString(), false);
                } else {
                    builder.append("skink/");
                    if (InputCoreManager.hardKeyboardType == 1) {
                        builder.append("k12");
                    } else {
                        builder.append("k26");
                    }
                    bs = AssetReader.readAsset(this, builder.toString());
                }
                // Keyboard type 1 gets the number processor, every other type the modifier
                // processor.
                if (InputCoreManager.hardKeyboardType == 1) {
                    keyboardHandler = new NumberKeyProcessor(this);
                } else {
                    keyboardHandler = new ModifierKeyProcessor(this);
                }
                keyboardHandler.keyMapTable.load(bs, true);
                ExtraKeyMap.load((byte) 0);
                // The candidate handler and list are made once and then reused, while the key set
                // and layout come from the freshly loaded extra map.
                if (candidateHandler == null) {
                    if (InputCoreManager.hardKeyboardType == 1) {
                        candidateHandler = new Key12CandidateHandler();
                    } else {
                        candidateHandler = new Key26CandidateHandler();
                    }
                }
                if (panelHandler == null) {
                    panelHandler = new CandidateList();
                }
                if (ExtraKeyMap.get(0) != null) {
                    candidateHandler.setKeys(ExtraKeyMap.get(0).keys);
                    InputCoreManager.hardKeyLayout = ExtraKeyMap.get(0).panel;
                }
                panelObserver = ImePanelObserver.createConfig(candidateHandler.config);
            }
            stateFlags[2] = InputCoreManager.isPortrait;
        }
    }

    /**
     * Enters hardware-keyboard mode (romMode 2). enteringHard is captured before the mode
     * changes, so the second pass only happens on the first entry. That pass reloads the editor
     * state, applies pending flags and resets input events.
     */
    private final void enterHardKeyboardMode(int inputType) {
        // Soft panels are hidden and the hardware symbols loaded once before the mode changes.
        ServiceLocator.get(IPanel.class).hideAllPanels();
        ImeSettings.symPanelShown = false;
        imeController.hardComposer.reset();
        if (ResourceStrings.hardSymbols == null) {
            ResourceStrings.hardSymbols = AssetInstaller.loadStringList(this, "hardsym");
        }
        // International builds switch to the Chinese subtype, which the hardware keyboard uses.
        if (InputCoreManager.isInternational()) {
            Language language = ComponentRegistry.getInstance().getLanguage("zh");
            InputControllers.getControllerFor(language).switchToSubtype(language);
        }
        int enteringHard = InputCoreManager.romMode != 2 ? 1 : 0;
        InputCoreManager.romMode = 2;
        exitFloatForHardKeyboard();
        // With hardware candidates supported, the board takes the bar's width and the hardware
        // candidate state is entered if needed; cursor updates 3 ask for an immediate and a
        // monitored update, which onUpdateCursorAnchorInfo uses to place the popup.
        if (InputCoreManager.isHardCandSupported()) {
            InputCoreManager.boardWidth = (short) HardCandidateBar.getWidth();
            if (!isHardKeyboardCandState()) {
                changeCandState(getStandardCandState());
                clickHardKeyboard();
                updateInputViewShown();
            }
            getCurrentInputConnection().requestCursorUpdates(3);
        } else {
            changeCandState(getStandardCandState());
        }
        stateFlags[0] = inputType == 0;
        imeController.setInputType(inputType);
        // Hardware association is off in type group 16, and also when the extra map has no key
        // titles; ExtraKeyMap.get(0) is assumed to exist here.
        this.imeFlags.hardAssoc = ImeSettings.hardAssocEnabled;
        InputState state = this.imeState;
        if (state != null && state.typeGroup == 16) {
            this.imeFlags.hardAssoc = false;
        }
        if (this.imeFlags.hardAssoc) {
            if (ExtraKeyMap.get(0).keyTitle == null) {
                ComposingHelper flags = this.imeFlags;
                flags.hardAssocReady = false;
                flags.hardAssoc = false;
            } else {
                this.imeFlags.hardAssocReady = true;
            }
        }
        InputCoreManager.hardKeyAltLayout = ExtraKeyMap.get(0).keyTitle;
        // A held input lock aborts hardware mode: romMode goes back to 0 and the hardware flag is
        // cleared. Disabled input also drops back to 0.
        if (!InputLock.getInstance().isLocked()) {
            resetSysState();
            if (InputCoreManager.inputDisabled) {
                InputCoreManager.romMode = 0;
            }
        } else {
            InputCoreManager.romMode = 0;
            InputCoreManager.hardKeyboardActive = false;
        }
        stateFlags[1] = false;
        // On first entry the keymap is requested, the editor state is derived again, pending flags
        // are applied and the reset runs a second time with the loaded keymap.
        if (enteringHard != 0) {
            InputCoreManager.reloadFlags |= 1;
            updateEditorState(inputType, editorOptions, fieldId);
            applyPendingFlags();
            if (!InputLock.getInstance().isLocked()) {
                resetSysState();
                if (InputCoreManager.inputDisabled) {
                    InputCoreManager.romMode = 0;
                }
            } else {
                InputCoreManager.romMode = 0;
                InputCoreManager.hardKeyboardActive = false;
            }
            InputEventHandler.setAnimationsPaused(true);
            InputDispatcher.reset();
            ResetEventHolder.getInstance().reset(true);
        }
    }

    public final void startRunner(int delayMillis) {
        // 0 posts at once, a negative delay cancels queued posts and a positive one posts after
        // that many milliseconds. Without a handler, for example after onFinishInput dropped it,
        // the call does nothing.
        ClipboardHandler handler = this.clipHandler;
        if (handler != null) {
            if (delayMillis == 0) {
                handler.post(this);
            } else if (delayMillis < 0) {
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, delayMillis);
            }
        }
    }

    /**
     * requestHide also asks the platform to hide through requestHideSelf. keyboardHintPending is reset so
     * the keyboard hint shows again on the next start.
     */
    public final void hideSoft(boolean requestHide) {
        // The log comes first, then candidates, sub panels and overlay are cleared before the
        // window hides.
        PluginRegistry.get(InputStatLogger.class).log((byte) 8, (byte) 7, (byte) 0);
        setCandidatesViewShown(false);
        if (imeState.tempState > 0) {
            imeController.closeSubPanels();
        }
        if (imeFlags.overlayShown) {
            imeFlags.overlayShown = false;
            SoftView softView = this.softKeyboardView;
            if (softView != null) {
                softView.clearOverlay(false);
            }
            InputCoreManager.pendingWords = null;
            InputCoreManager.pendingWordCodes = null;
        }
        keyboardHintPending = true;
        hideWindow();
        if (requestHide) {
            requestHideSelf(0);
        }
        // romMode is cleared and keymapId set to -1, so the next start reloads the keymap.
        InputCoreManager.romMode = 0;
        imeFlags.keymapId = -1;
    }

    public final void changeCandState(boolean show) {
        // Candidate layout 2 without the compact bar re-initializes the candidate view, and
        // temporary states above 1 refresh the soft view's bar.
        if (SkinManager.getSkin().getCandLayout() == 2 && !SkinManager.getSkin().isCompactCand()) {
            candidateView.init();
            if (imeState.tempState > 1) {
                SoftView softView = this.softKeyboardView;
                if (softView != null) {
                    softView.refreshCandBar();
                }
            }
        }
        // Showing needs imeFlags' permission and a hidden view; hiding always closes the popup but
        // keeps the bar while imeFlags asks or the search service is on.
        if (show) {
            if (imeFlags.canShowCandidates() && !candidateView.isShown()) {
                setCandidatesViewShown(true);
            }
        } else {
            imeController.hideCandPopup();
            if (imeFlags.keepCandidates() || isSearchServiceOn()) {
                return;
            }
            setCandidatesViewShown(false);
            imeController.onCandidatesHidden();
        }
    }

    public final void resetSysState() {
        resetSysState(false);
    }

    /**
     * fullRefresh requests a full refresh of the soft controller. Some core calls lock on the core; the sp
     * table is loaded from the asset only once.
     */
    public final void resetSysState(boolean fullRefresh) {
        // The shortcut controller is made once when the core supports shortcuts.
        if (this.imeController.shortcutController == null && InputCoreManager.supportsShortcuts()) {
            this.imeController.shortcutController = new ImeShortcutController(this);
        }
        // The core's key map is cleaned only outside temporary states.
        if (!imeState.hasTempState() && InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlCleanKeyMap();
            }
        }
        InputCore core = InputCoreManager.inputCore;
        if (core != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlSetStrBeforeCursor(new char[0], 0);
            }
            // Shuangpin uses the custom scheme only in the 12-key hardware state with a custom
            // scheme chosen, else the default one; an empty scheme switches shuangpin off.
            if (ImeSettings.shuangpinOn && imeState.isChineseMode()) {
                if (InputCoreManager.spUseCustom && imeState.hardKeyboardType == 1) {
                    InputCoreManager.inputCore.PlSetSP(InputCoreManager.customSpScheme);
                } else {
                    InputCoreManager.inputCore.PlSetSP(InputCoreManager.defaultSpScheme);
                }
                if (spTableManager.codeTable == null) {
                    byte[] bs = AssetReader.readAsset(this.imeController.context, "sptable");
                    if (bs != null) {
                        spTableManager.loadCodeTable(bs);
                    }
                }
            } else {
                InputCoreManager.inputCore.PlSetSP("");
            }
        }
        ExtraKeyMap.setEngineState(this.imeController.getEngineState());
        // Soft mode reloads the active controller; any other mode prepares the hardware list and
        // applies the state outside temporary states.
        if (InputCoreManager.romMode == 1) {
            KeyboardRefresher.reset();
            InputControllers.getActiveController().reloadKeyboard(true, fullRefresh);
        } else {
            imeFlags.hardModeDirty = true;
            CandidateList list = this.panelHandler;
            if (list != null) {
                list.bind(panelObserver);
                SkinManager.getSkin().setHardCandHeight((short) this.panelHandler.height);
            }
            if (!imeState.hasTempState()) {
                InputCoreManager.is12KeyHard = InputCoreManager.hardKeyboardType == 1;
                imeState.applyState(this.imeController);
            }
            InputCoreManager.hardKeyState = 0;
        }
        // Integer division: a base key height of 100 gives 33.
        SoftView.panelUnitHeight = InputCoreManager.baseKeyHeight / 3;
        this.imeController.setHidden(false);
        InputController controller = this.imeController;
        controller.hasPendingCommit = false;
        // The selection listener is reset between beginReset and endReset so it sees the keyboard
        // mid-reset.
        controller.getKeyboardState().beginReset();
        // The cloud controller starts with hardware association, input type 37 or a cloud mode
        // other than 2.
        if (imeFlags.hardAssoc || EditorState.getInputType() == 37 || ImeSettings.cloudMode != 2) {
            this.imeController.cloudController.init();
        }
        if (softKeyboardView.selectionListener != null && InputCoreManager.editorFlags[56] && imeFlags.refreshFlags == 0) {
            softKeyboardView.selectionListener.onReset();
        }
        this.imeController.getKeyboardState().endReset();
        // The candidate handler is chosen before the bar is shown, so the bar shows the right
        // candidates.
        switchCandHandler();
        if (imeFlags.needShowCandidates()) {
            changeCandState(true);
        }
        this.imeController.refreshTopBar();
        this.imeController.refreshHint();
        this.imeController.refreshStatus();
        switch (InputCoreManager.romMode) {
            case 1:
                updateFullscreenMode();
                break;
            case 2:
                {
                    // The default skin shows a shortcut hint when the controller builds a
                    // non-empty one.
                    if (ImeSettings.skinName.equals(ResourceStrings.defaultSkinName)
                            && this.imeController.shortcutController != null) {
                        String shortcutHint = this.imeController.shortcutController.buildHintText();
                        if (shortcutHint.length() > 0) {
                            HintPopup.show(shortcutHint, false);
                        }
                    }
                    InputCoreManager.hardCandShown = false;
                    this.imeController.refreshHardCand();
                    KeyInputHandler handler = this.keyboardHandler;
                    if (handler != null) {
                        handler.setLayoutMode(InputCoreManager.hardKeyboardType == 1);
                    }
                    break;
                }
            default:
                break;
        }
        if (InputCoreManager.romMode == 2) {
            imeState.hardKeyboardType = InputCoreManager.hardKeyboardType;
        }
        imeState.syncState(this.imeController.state, getApplicationContext());
        // refreshLevel 1 is set just before update, as refreshSwitchWithHW does.
        InputCoreManager.refreshLevel = 1;
        this.imeController.update();
    }

    public void checkNeedReloadSkin(byte oldInputLang, byte newInputLang) {
        // The game float bar reloads its skin only when switching between languages 1 and 2 in
        // either direction.
        if (getCurentState() == getGameFloatCandState() && (oldInputLang == 1 && newInputLang == 2 || oldInputLang == 2 && newInputLang == 1)) {
            ImeUtils.updateMetrics(getResources());
            reloadSkin((byte) 5);
        }
    }

    public final void handleShiftStat() {
        // keyboardHandler must exist, so this is only valid after hardware mode has loaded it.
        if (keyboardHandler.getModeState() == 0) {
            keyboardHandler.toggleMode();
        }
    }

    public final void switchCandHandler() {
        // editorFlags[59] forces the soft view's handler in every mode.
        if (InputCoreManager.editorFlags[59]) {
            candidateView.setHandler(softKeyboardView.candHandler);
        } else {
            switch (InputCoreManager.romMode) {
                case 1:
                    // In soft temporary states, layout 2 removes the handler and other layouts
                    // keep the current one.
                    if (imeState.hasTempState()) {
                        if (SkinManager.getSkin().getCandLayout() == 2) {
                            candidateView.setHandler(null);
                        }
                        break;
                    }
                    candidateView.setHandler(softKeyboardView.candHandler);
                    break;
                case 2:
                    imeFlags.candDirty = true;
                    imeController.setHardCandidateList(panelHandler);
                    candidateView.setHandler(candidateHandler);
                    break;
                default:
                    break;
            }
        }
        // Outside hardware mode before initialization, only pendingCandRefresh is set; otherwise
        // the view is re-initialized at once and the switch announced.
        if (InputCoreManager.romMode != 2 && !isServiceInitialFinished()) {
            pendingCandRefresh = true;
        } else {
            candidateView.init();
            EventBus.getInstance().post(new CandHandlerSwitchEvent());
            pendingCandRefresh = false;
        }
    }

    public final void onKeyboardHeightChanged(int i) {
        // The level is stored offset by 3. Example: 5 gives level 2; the same level as stored does
        // nothing.
        int level = i - 3;
        if (ImeSettings.keyboardHeightLevel == level) {
            return;
        }
        ImeSettings.keyboardHeightLevel = (byte) level;
        cleanKeyMaps(false);
        ExtraKeyMap.resetHeight();
        resetSysState();
        softKeyboardView.requestLayout();
        candidateView.requestLayout();
    }

    public void requestVoiceTinyView() {
        // An open tiny-voice panel is closed and the buffer flushed before action 40 resets the
        // keyboard.
        if (InputCoreManager.imeService.isTinyVoiceOn() && InputCoreManager.imeService.imeController.tinyVoicePanel != null) {
            InputCoreManager.imeService.imeController.tinyVoicePanel.dismiss();
        }
        if (!imeState.hasTempState()) {
            spTableManager.flush(false, false);
        }
        imeController.handleAction(40);
        resetSysState();
        softKeyboardView.requestLayout();
    }

    private void doSave(boolean z, boolean z1) {
        saveAllSettings(z, z1);
    }

    public final CoreSaveWaiter save2Core(boolean z, boolean z1) {
        // The save runs as a deferred task and the returned waiter lets callers wait for it.
        return new DeferredTask().submit(() -> doSave(z, z1));
    }

    /**
     * Each store is saved only when it exists.
     */
    private void saveAllSettings(boolean z, boolean z1) {
        InputBuffer table = ImeService.spTableManager;
        if (table != null) {
            table.flush(z, z1);
        }
        // Core settings and the plugin loggers are always saved; user words need option 1812 and
        // phrases option 1815 as well.
        InputCoreManager.coreSettings.save(true);
        if (InputCoreManager.coreSettings.getFlag(1812) && InputCoreManager.userWordStore != null) {
            InputCoreManager.userWordStore.save(z);
        }
        if (InputCoreManager.coreDictStore != null) {
            InputCoreManager.coreDictStore.save(z);
        }
        PluginRegistry.get(UsageStatLogger.class).save(z);
        PluginRegistry.get(InputStatLogger.class).save(z);
        if (InputCoreManager.coreSettings.getFlag(1815) && InputCoreManager.phraseStore != null) {
            InputCoreManager.phraseStore.save(z);
        }
        if (InputCoreManager.contactStore != null) {
            InputCoreManager.contactStore.save(z);
        }
        if (InputCoreManager.symbolStore != null) {
            InputCoreManager.symbolStore.save(z);
        }
        PluginRegistry.get(ClickStatLogger.class).save(z);
        NotificationStore.getInstance().saveItems(z);
        TraceLog.save();
        BaseLog.flushAll(z);
    }

    public final void reloadSkin() {
        reloadSkin((byte) 0);
    }

    /**
     * reloadType selects the kind of reload. 1 toggles night mode and persists it in option 32. 5 only
     * invalidates picked colours. 0, 1 and 2 defer key-map cleaning to run(), while other values
     * clean at once. Before the service is initialized, those other values set pendingReload and
     * return without queuing the reset.
     */
    public final void reloadSkin(byte reloadType) {
        SkinCache.getInstance().clear();
        // With keymap 0 or type 53, action 4 runs before the reload.
        if (this.imeFlags.keymapId == 0 || imeState.type == 53) {
            imeController.handleAction(4);
        }
        if (reloadType == 1) {
            ImeSettings.setNightMode(!ImeSettings.nightMode);
            InputCoreManager.coreSettings.setFlag(32, ImeSettings.nightMode);
            ColorPicker.invalidatePickedColors();
        }
        if (reloadType == 5) {
            ColorPicker.invalidatePickedColors();
        }
        ComposingHelper flags = this.imeFlags;
        flags.skinLoaded = false;
        flags.keymapLoaded = false;
        if (reloadType == 0 || reloadType == 2 || reloadType == 1) {
            this.imeFlags.pendingCleanKeyMaps = true;
        } else {
            cleanKeyMaps(true);
            ExtraKeyMap.reload((byte) 0);
            if (!isServiceInitialFinished()) {
                this.imeFlags.pendingReload = true;
                return;
            }
        }
        // Every path that reaches here queues a reset in run() through the runner.
        InputCoreManager.editorFlags[14] = false;
        this.imeFlags.pendingReset = true;
        startRunner(0);
        imeController.clearAssociation();
    }

    public final void refreshSwitchWithHW(boolean z) {
        // Stores the hardware-switch flag, reapplies the panel type and refreshes.
        InputCoreManager.editorFlags[54] = z;
        KeymapSelector.applyPanelType(imeState.type);
        InputCoreManager.refreshLevel = 1;
        imeController.update();
    }

    public final void copyFirstWord() {
        // Candidate mode 1 copies from the hardware popup, any other mode from the candidate bar.
        if (imeState.candMode == 1) {
            candidatePopupView.copyFirstWord();
        } else {
            candidateView.copyFirstWord();
        }
    }

    public final void registerAppRec(boolean register) {
        // Registering twice is a no-op; the receiver only accepts broadcasts from senders holding
        // the app's permission.
        if (register) {
            if (this.appRecReceiver == null) {
                this.appRecReceiver = new ImeAppRecommendReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addAction("android.intent.action.PACKAGE_CHANGED");
                filter.addDataScheme("package");
                registerReceiver(this.appRecReceiver, filter, "com.baidu.input_heisha.permission.REGISTERRECEIVE", null);
            }
        } else {
            ImeAppRecommendReceiver receiver = this.appRecReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
                this.appRecReceiver = null;
            }
        }
    }

    public final void makeToast(String text, int duration) {
        // Null cancels the current toast; text replaces the stored reference with a new toast
        // without cancelling the old one.
        if (text == null) {
            Toast current = this.toast;
            if (current != null) {
                current.cancel();
                this.toast = null;
            }
        } else {
            this.toast = Toast.makeText(this, text, duration);
            FontManager.getInstance().applyTypeface(this.toast, "typefacename");
            this.toast.show();
        }
    }

    private final boolean showBackToast() {
        // Each press while the count is above zero shows one toast and consumes BACK. Example: a
        // count of 2 consumes two presses and lets the third through.
        byte count = this.backPressCount;
        if (count > 0) {
            this.backPressCount = (byte) (count - 1);
            if (backToastText == null) {
                backToastText = getString(R.string.toast_backkey);
            }
            makeToast(backToastText, 0);
            // Gravity 81 is bottom and horizontally centred, raised above the keyboard, candidate
            // bar, bottom bar and navigation offset.
            toast.setGravity(81, 0, InputCoreManager.keyboardHeight + InputCoreManager.candHeight
                    + InputCoreManager.bottomBarHeight + InputCoreManager.navBarOffset);
            return true;
        }
        return false;
    }

    public final void switchKeymapByOptionId(byte optionId) {
        SoftView softView = this.softKeyboardView;
        // Works only while the soft view is shown and the current keymap's index differs from the
        // option.
        if (softView != null && softView.isShown()) {
            InputType current = KeymapSelector.getCurrentKeymap();
            if (current != null && LocaleResolver.typeToIndex(current.getType()) != optionId) {
                InputType secondary = KeymapSelector.getSecondaryKeymap();
                // When the secondary keymap also differs, the default language's keymap for the
                // option is selected first.
                if (secondary != null && LocaleResolver.typeToIndex(secondary.getType()) != optionId) {
                    KeymapSelector.setKeymap(LocaleResolver.findInputTypeByCode(SubtypeTreeBuilder.buildDefaultLanguage(), optionId));
                }
                // The option is the index of an input type; the state takes that type's code.
                byte type = LocaleResolver.typeToCode(LocaleResolver.indexToType(optionId));
                imeState.changeType(type);
                imeState.setInputLanguage(type);
                imeController.handleAction(107);
                imeController.update();
            }
        }
    }

    public void initVirtualHeight() {
        View view = softKeyboardView.getKeyboardView();
        // Float mode keeps its earlier values.
        if (InputCoreManager.isFloatMode()) {
            return;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int height = rect.height();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: screen height 2340 and a keyboard at y 1500 with visible height 800 give bottom
        // 2300 and a gap of 40; a bottom below the screen gives a gap of 0.
        int bottom = height + 0 + location[1];
        InputCoreManager.virtualBottom = bottom <= InputCoreManager.screenHeight ? InputCoreManager.screenHeight - bottom : 0;
        // The keyboard's bottom above that gap: the logo menu lays itself out against it.
        InputCoreManager.keyboardBottom = InputCoreManager.screenHeight - InputCoreManager.virtualBottom;
    }

    private void initCandStates() {
        // Each state is made once and reused across sessions until released.
        if (standardCandState == null) {
            standardCandState = new SearchPlainCandState(this);
        }
        if (floatCandState == null) {
            floatCandState = new StandardCandController(this);
        }
        if (searchServiceCandState == null) {
            searchServiceCandState = new SearchServiceCandState(this);
        }
        if (mockCandState == null) {
            mockCandState = new DefaultCandController(this);
        }
        if (tinyVoiceCandState == null) {
            tinyVoiceCandState = new VoiceInputCandState(this);
        }
        if (hardKeyboardCandState == null) {
            hardKeyboardCandState = new CancelCandController(this);
        }
        if (gameFloatCandState == null) {
            gameFloatCandState = new GameFloatCandMode(this);
        }
        if (tinyVoiceFloatCandState == null) {
            tinyVoiceFloatCandState = new TinyVoiceFloatMode(this);
        }
    }

    private void releaseCandStates() {
        // Each state is released and its field cleared; the current and reset fields may point at
        // the same objects as the others.
        CandController standard = this.standardCandState;
        if (standard != null) {
            standard.release();
            this.standardCandState = null;
        }
        CandController floating = this.floatCandState;
        if (floating != null) {
            floating.release();
            this.floatCandState = null;
        }
        CandController search = this.searchServiceCandState;
        if (search != null) {
            search.release();
            this.searchServiceCandState = null;
        }
        CandController mock = this.mockCandState;
        if (mock != null) {
            mock.release();
            this.mockCandState = null;
        }
        CandController tinyVoice = this.tinyVoiceCandState;
        if (tinyVoice != null) {
            tinyVoice.release();
            this.tinyVoiceCandState = null;
        }
        CandController current = this.currentCandState;
        if (current != null) {
            current.release();
            this.currentCandState = null;
        }
        CandController reset = this.resetCandState;
        if (reset != null) {
            reset.release();
            this.resetCandState = null;
        }
        CandController hardKeyboard = this.hardKeyboardCandState;
        if (hardKeyboard != null) {
            hardKeyboard.release();
            this.hardKeyboardCandState = null;
        }
    }

    public final CandController getHardKeyboardCandState() {
        return hardKeyboardCandState;
    }

    public CandController getFloatCandState() {
        return floatCandState;
    }

    public CandController getSearchServiceCandState() {
        return searchServiceCandState;
    }

    public CandController getStandardCandState() {
        return standardCandState;
    }

    public CandController getMockCandState() {
        return mockCandState;
    }

    public CandController getTinyVoiceCandState() {
        return tinyVoiceCandState;
    }

    public CandController getTinyVoiceFloatCandState() {
        return tinyVoiceFloatCandState;
    }

    public CandController getGameFloatCandState() {
        return gameFloatCandState;
    }

    public CandController getResetCandState() {
        return resetCandState;
    }

    private void syncEditorAsync() {
        // Runs on a pool thread, after the new candidate state is already in place.
        ThreadPools.getPoolExecutor().execute(() -> syncEditor());
    }

    private void syncEditor() {
        // The hint controller is told about the new editor, and the core's text-before-cursor is
        // cleared under its monitor.
        if (InputCoreManager.imeService.hintController != null) {
            InputCoreManager.imeService.hintController.getEditorListener().onEditorChanged(editorOptions,
                    EditorState.getInputType(), hintText);
        }
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlSetStrBeforeCursor(new char[0], 0);
            }
        }
    }

    public void changeCandState(CandController newState) {
        // Null or the state already active is ignored.
        if (newState != null) {
            CandController oldState = this.currentCandState;
            if (oldState != newState) {
                int i = 0;
                if (oldState != null) {
                    // Going from the search service to mock passes true to onHide; every other
                    // change passes false.
                    if (getSearchServiceCandState() == oldState && getMockCandState() == newState) {
                        oldState.onHide(true);
                    } else {
                        oldState.onHide(false);
                    }
                }
                // preCandState is updated only when leaving a non-transient state. Example:
                // standard to game float stores standard, and game float to tiny-voice float keeps
                // standard.
                if (oldState != getGameFloatCandState() && oldState != getTinyVoiceFloatCandState()
                        && oldState != getSearchServiceCandState() && oldState != getMockCandState()) {
                    preCandState = this.currentCandState;
                }
                this.currentCandState = newState;
                // The search-service state needs the candidates frame shown before its onShow
                // runs.
                if (this.currentCandState == getSearchServiceCandState() && isInputViewShown()) {
                    setCandidatesViewShown(true);
                }
                newState.onShow();
                if (needsEnterTransition(oldState, newState)) {
                    newState.attachView();
                }
                newState.updateView();
                // The old type is 0 when no state was active.
                int oldType = oldState != null ? oldState.getType() : i;
                EventBus.getInstance().post(new CandStateTypeEvent(oldType, newState.getType()));
                // Only the standard and float states become the state restored after a hide.
                if (getStandardCandState() == newState || getFloatCandState() == newState) {
                    resetCandState = newState;
                }
                syncEditorAsync();
            }
        }
    }

    private void releaseCurrentCandStates() {
        CandController current = this.currentCandState;
        if (current != null) {
            // The two float modes picked colours for their skins, so those colours are invalidated
            // first.
            if (current == getGameFloatCandState() || this.currentCandState == getTinyVoiceFloatCandState()) {
                ColorPicker.invalidatePickedColors();
            }
            this.currentCandState.release();
            this.currentCandState = null;
        }
        CandController reset = this.resetCandState;
        if (reset != null) {
            reset.release();
            this.resetCandState = null;
        }
    }

    private boolean needsEnterTransition(CandController from, CandController to) {
        // Only the switch between standard and search service, in either direction, skips
        // attaching the view.
        if (getStandardCandState() == from && getSearchServiceCandState() == to) {
            return false;
        }
        return getSearchServiceCandState() != from || getStandardCandState() != to;
    }

    public void clickSearch() {
        // These click methods forward to the current state and do nothing when none is active.
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.clickSearch();
        }
    }

    public void goToSearchService(SearchServiceParams params) {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.goToSearchService(params);
        }
    }

    public void clickFloatMode() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.clickFloatMode();
        }
    }

    public void clickHardKeyboard() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.clickHardKeyboard();
        }
    }

    public void clickMock() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.onSearchStart();
        }
    }

    public void clickTinyVoice(boolean z) {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.onOther(z);
        }
    }

    public void clickFloatTinyVoice(boolean z) {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.clickVoice(z);
        }
    }

    public void clickGameFloatMode() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            candState.clickGameFloatMode();
        }
    }

    public CandController getPreCandState() {
        return preCandState;
    }

    public VerticalCategoryBean findCategoryByEditorContent() {
        // The current state is cast to the search-service type only while it is on and input goes
        // through a fake connection.
        if (isSearchServiceOn() && isFakeInputConnection()) {
            return ((SearchServiceCandState) currentCandState).findCategoryByEditorContent();
        }
        return null;
    }

    public boolean isSearchServiceOn() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            return candState.isSearchServiceOn();
        }
        return false;
    }

    public boolean isTinyVoiceOn() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            return candState.isDirectMode();
        }
        return false;
    }

    public boolean isVoiceEnranceOn() {
        CandController candState = this.currentCandState;
        if (candState == null) {
            return false;
        }
        return candState.getState() != 0;
    }

    public boolean isHardKeyboardCandState() {
        CandController candState = this.currentCandState;
        return candState != null && candState.getType() == 6;
    }

    public boolean isFakeInputConnection() {
        return getCurrentInputConnection() instanceof FakeInputConnection;
    }

    public boolean isMockOn() {
        CandController candState = this.currentCandState;
        if (candState != null) {
            return candState.isMockOn();
        }
        return false;
    }

    public InputConnection getSysConnection() {
        // Wrapped one way when wrapping is enabled and another way otherwise, both around the
        // platform's connection.
        InputConnection currentInputConnection = super.getCurrentInputConnection();
        if (InputCoreManager.wrapConnection && currentInputConnection != null) {
            return ConnectionWrapper.wrap(currentInputConnection);
        }
        return ConnectionWrapper.wrapDefault(currentInputConnection);
    }

    public InputConnection getParentInputConnection() {
        // Bypasses both the module layer and the connection provider.
        return super.getCurrentInputConnection();
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        // The module layer's connection wins; otherwise the provider is asked, and when it has
        // none but a pending state, an event is posted and it is asked once more.
        InputConnection currentInputConnectionModule = super.getCurrentInputConnectionModule();
        if (currentInputConnectionModule != null) {
            return currentInputConnectionModule;
        }
        if (connectionProvider == null) {
            connectionProvider = new InputConnectionProvider(this);
        }
        InputConnection currentInputConnection = connectionProvider.getCurrentInputConnection();
        if (currentInputConnection == null && connectionProvider.getPendingState() != 0) {
            EventBus.getInstance().post(new InputConnectionEvent(0));
            currentInputConnection = connectionProvider.getCurrentInputConnection();
        }
        return currentInputConnection;
    }

    public InputConnection getFakeInputConnection() {
        return fakeConnection;
    }

    public void setFakeInputConnection(InputConnection fakeConnection) {
        this.fakeConnection = fakeConnection;
    }

    public CandController getCurentState() {
        return currentCandState;
    }

    @Override
    public void setCandidatesView(View view) {
        CandController candState = this.currentCandState;
        // States that allow voice have the view wrapped in the container, which is detached from
        // its old parent first; other states pass the view straight to the platform.
        if (candState != null && candState.isVoiceAllowed()) {
            candidatesContainer.clearViews();
            candidatesContainer.setCandidatesView(view);
            // After a configuration change the window's views are new; the container leaves the
            // old candidates frame first.
            removeViewFromParent(candidatesContainer);
            super.setCandidatesView(candidatesContainer);
        } else {
            super.setCandidatesView(view);
        }
    }

    public boolean isSearchCandAvailable() {
        CandController candState = this.currentCandState;
        return candState instanceof SearchPlainCandState && ((SearchPlainCandState) candState).isSearchCandAvailable();
    }

    public boolean isNeedHideWhenEditorInfoNull(String s) {
        return VoiceEntryManager.getInstance().isInWhitelist(s);
    }

    @Override
    public void sendDownUpKeyEvents(int keyEventCode) {
        // Delete cancels the prediction unless the predictor is deleting; arrow keys leave it;
        // every other key cancels it.
        if (keyEventCode == KeyEvent.KEYCODE_DEL) {
            if (!smartPredictor.isDeleting()) {
                smartPredictor.cancel();
            }
        } else if (keyEventCode != KeyEvent.KEYCODE_DPAD_UP && keyEventCode != KeyEvent.KEYCODE_DPAD_DOWN && keyEventCode != KeyEvent.KEYCODE_DPAD_LEFT && keyEventCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            smartPredictor.cancel();
        }
        super.sendDownUpKeyEvents(keyEventCode);
    }

    public boolean isHardwareAccelerated() {
        return ServiceLocator.get(ISettings.class).isHardwareAccelerated();
    }

    public void setHardCand(HardCandidateHandler candidateHandler, CandidateList panelHandler, ListConfig panelObserver) {
        this.candidateHandler = candidateHandler;
        this.panelHandler = panelHandler;
        this.panelObserver = panelObserver;
    }

    @Override
    public void onInitFinish(EditorInfo info, boolean restarting) {
        // Both views are marked ready and laid out once the module layer has finished starting.
        InputCoreManager.imeService.candidateView.onViewReady();
        InputCoreManager.imeService.candidateView.requestLayout();
        InputCoreManager.imeService.softKeyboardView.onViewReady();
        InputCoreManager.imeService.softKeyboardView.requestLayout();
    }

    public void checkIfLockScreen() {
        InputCoreManager.isLockScreen = ScreenStatusUtils.isLockScreen();
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
    }

    private static boolean readNavBarGlobal(Context context) {
        // The Global table holds the setting only when it reads 0 or 1; the value is cached either
        // way. Example: a missing setting reads -1, so the System table is used.
        try {
            int state = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", -1);
            navBarState = state;
            if (state == 0 || state == 1) {
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }

    public boolean isShowNavigationBar() {
        // Reads the setting lazily after a reset; only 0 counts as shown.
        if (-1 == navBarState) {
            navBarState = readNavBarSetting();
        }
        return navBarState == 0;
    }

    private int readNavBarSetting() {
        // A missing setting reads 0, while a failure to read it leaves -1.
        int state = -1;
        try {
            state = ThemeMode.isSpecialMode() ? Settings.System.getInt(getContentResolver(), "force_fsg_nav_bar", 0)
                    : settingsUsesGlobal ? Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0)
                    : Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0);
        } catch (Throwable e) {}
        return state;
    }

    @Override
    public InputMethodService getInputMethodService() {
        return this;
    }

    @Override
    public final void onExtractedTextClicked() {}

    final class NavBarObserver extends ContentObserver {
        private ImeService owner;

        private NavBarObserver(ImeService owner) {
            // Changes are delivered on the main looper.
            super(new Handler(owner.getMainLooper()));
            this.owner = owner;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only ROMs that support the toggle react. A change to the watched setting updates the
            // cache and the changed flag, and outside float mode in landscape or with gesture
            // navigation it refreshes metrics, closes the popup, finishes composing and reloads
            // the skin.
            if (RomUtil.supportsNavBarToggle()) {
                Uri watchedUri = null;
                try {
                    if (ThemeMode.isSpecialMode()) {
                        watchedUri = Settings.System.getUriFor("force_fsg_nav_bar");
                    } else if (ImeService.this.settingsUsesGlobal) {
                        watchedUri = Settings.Global.getUriFor("navigationbar_is_min");
                    } else {
                        watchedUri = Settings.System.getUriFor("navigationbar_is_min");
                    }
                } catch (Throwable e) {}
                if (watchedUri != null && watchedUri.equals(uri)) {
                    int state = ImeService.this.readNavBarSetting();
                    int previous = ImeService.navBarState;
                    ImeService.navBarState = state;
                    ImeService.navBarChanged = previous != ImeService.navBarState;
                    if (state == 0 || state == 1) {
                        if (state == 0) {
                            ImeService.this.navBarNotifier.setState(0);
                        } else {
                            ImeService.this.navBarNotifier.setState(1);
                        }
                        if (!InputCoreManager.isFloatMode() && (!InputCoreManager.isPortrait || GestureNavUtil.isGestureNav())) {
                            ImeUtils.updateMetrics(ImeService.this.getResources());
                            if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShown()) {
                                InputCoreManager.popupContainer.dismiss();
                            }
                            ImeService.this.imeController.finishComposing();
                            ImeService.this.reloadSkin();
                        }
                    }
                }
                // The notifier is posted for every change on such ROMs, even when the URI did not
                // match.
                EventBus.getInstance().post(ImeService.this.navBarNotifier);
            }
        }
    }

    static final class ClipboardHandler extends Handler {
        public ClipboardHandler(Looper looper) {
            super(looper);
        }

        /**
         * Without a looper argument the handler uses the calling thread's looper.
         */
        public ClipboardHandler() {}

        @Override
        public void handleMessage(Message message) {
            // Message 0 shows the popup for a saved record, message 1 for a copy; each timestamp
            // is reset only when the popup was shown.
            switch (message.what) {
                case 0:
                    if (ClipboardWatcher.showCopyPopup(ClipboardWatcher.getLastRecordSource(), true)) {
                        ClipboardWatcher.resetSaveTime();
                    }
                    break;
                case 1:
                    if (ClipboardWatcher.showCopyPopup(ClipboardWatcher.getLastRecordSource(), false)) {
                        ClipboardWatcher.resetCopyTime();
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }
}
