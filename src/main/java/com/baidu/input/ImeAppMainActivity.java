/*
 * Shows a splash image or a loaded ad over a tabbed home screen, gates startup on a first-run
 * consent screen and a storage permission, then builds a four-slot tab bar from TabPageManager's
 * pages. onCreate runs launchMainFlow, which loads the splash ad and then either waits for the
 * consent listener or goes straight to checkStoragePermission. Once permission is granted,
 * scheduleSplashHide posts a delayed hide and calls setupAndShow, which resolves the requested
 * page and focus from intent extras, binds views, adds tabs and selects one. The tab bar calls
 * back onActionBarChanged, which pauses the other tabs, resumes the chosen one and refreshes the
 * banner and content container through updateViews. currentIndex is the shared state: it is -1
 * until a tab is accepted, and the banner, key, lifecycle and search handlers all read it.
 */
package com.baidu.input;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.AdInfo;
import com.baidu.AdManager;
import com.baidu.ImageLoader;
import com.baidu.ToastUtil;
import com.baidu.FontManager;
import com.baidu.LoadingAdTab;
import com.baidu.EmojiTabDefaults;
import com.baidu.NetErrorView;
import com.baidu.TabAction;
import com.baidu.TabPager;
import com.baidu.TabPageManager;
import com.baidu.PrefsHolder;
import com.baidu.PermissionCheckListener;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.HttpRequestTask;
import com.baidu.ConfigManager;
import com.baidu.NetworkHelper;
import com.baidu.InputCoreManager;
import com.baidu.ActivityLauncher;
import com.baidu.OptionStore;
import com.baidu.VideoCache;
import com.baidu.ThemeReporter;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.layout.store.search.EmojiStoreSrchActivity;
import com.baidu.input.layout.store.search.SkinStoreSrchActivity;
import com.baidu.input.layout.widget.animtabhost.AnimTabHost;
import com.baidu.input.layout.widget.tabactionbar.TabActionBar;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.DailyTaskScheduler;
import com.baidu.EventLog;
import com.baidu.StatisticsManager;

/**
 * Listens to banner button clicks, tab-bar position changes and changes of the inner animated tab
 * host.
 */
public class ImeAppMainActivity extends ImeHomeFinishActivity implements View.OnClickListener,
        AnimTabHost.TabChangedListener,
        TabActionBar.ActionBarChangedListener {
    /**
     * Font preference (key 218) as read at creation; onResume compares it with the stored value
     * and reapplies the font only when they differ.
     */
    private int fontSetting;
    /**
     * Built once by ensureAppViewManager and maps page indexes to bar positions (findPosition) and
     * back (getIndexAt).
     */
    private TabPageManager pageManager;
    /**
     * Indexed by bar position; addTabs, updateBanner and getTabCount read slots 0 to 3, and a null
     * slot means that position has no tab.
     */
    private TabAction[] tabActions;
    /**
     * Milliseconds before the splash is hidden: 1000 by default, 3000 when loadSplashAd gets an
     * ad, and 0 after release.
     */
    private int splashDuration;
    private ImageView splashView;
    private LinearLayout splashAdLayout;
    private LinearLayout containerLinear;
    private AnimTabHost tabHost;
    private ImeTextView bannerTitle;
    private ImageView bannerImage;
    private ImageButton searchButton;
    private ImageView bannerPattern;
    private TabActionBar actionBar;
    /**
     * Filled per position by addTabs and read by updateBanner using currentIndex.
     */
    private String[] bannerTitles;
    private int[] bannerIcons;
    private AdInfo splashAd = null;
    /**
     * -1 after initViews until setCurrentIndex accepts a position from 0 to 3.
     */
    private int currentIndex;
    private Handler mHandler;
    /**
     * Kept in a field so the ad skip button can cancel the pending delayed hide before hiding
     * immediately.
     */
    private Runnable hideSplashRunnable;
    /**
     * Checks splashAd because release clears it.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (splashAd != null) splashAd.performDefaultClick();
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        HttpRequestTask.setContext(this.getApplicationContext());
        mHandler = new Handler();
        InputCoreManager.initAppContext(this);
        // When the launch check returns true, the activity ends before any layout is set and none
        // of the steps below run.
        if (InputCoreManager.checkImeStateOnLaunch(this)) {
            finish();
            return;
        }

        // Fills the shared settings object only if nothing else has set it yet.
        if (InputCoreManager.coreSettings == null) {
            InputCoreManager.coreSettings = OptionStore.getInstance();
        }

        NetworkHelper.initNetwork(this);
        NetworkHelper.refreshNetwork(this);
        NetErrorView.init();

        // Default splash time; loadSplashAd raises it to 3000 ms when an ad is shown.
        splashDuration = 1000;
        // requestWindowFeature must come before setContentView, or Android throws; the splash
        // views must exist before launchMainFlow, because loadSplashAd changes their visibility.
        if (!isFinishing()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main_wel);
            splashAdLayout = (LinearLayout) findViewById(R.id.splash_ad);
            splashView = (ImageView) findViewById(R.id.splash);
            ensureAppViewManager();
            launchMainFlow();
        }

        // The "launcher" extra defaults to true, so an intent without extras is counted as a
        // launcher start.
        Intent i = getIntent();
        if (i != null && i.getBooleanExtra("launcher", true)) {
            InputCoreManager.coreSettings.incrementCounter((short) 570);
            StatisticsManager.getInstance().recordClick(130);
        }

        DailyTaskScheduler.schedule();
        // Remembers the current font preference so that onResume can detect a change made while
        // this screen was away.
        fontSetting = PrefsHolder.prefs.getInt(218, 0);
        ConfigManager.getInstance().invalidate();
    }

    /**
     * Builds the page manager only once. Later calls, for example from setupAndShow after
     * onNewIntent, reuse the pages built from the first intent.
     */
    private void ensureAppViewManager() {
        if (pageManager == null) {
            pageManager = new TabPageManager(this);
            pageManager.loadPriorities();
            pageManager.createPages(getIntent());
            tabActions = pageManager.getPages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 5 and 15 returning RESULT_OK open the skin-try screen; CLEAR_TOP
        // reuses an existing instance in the task stack.
        if ((requestCode == 5 || requestCode == 15) && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_uid", 48424);
            intent.setClass(this, ImeSkinTryActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // actionBar is set only by initViews, so null means the UI was never built: a new intent
        // then runs full setup, behind the consent screen on first run. Otherwise the intent only
        // switches tabs.
        if (actionBar == null) {
            if (InputCoreManager.isFirstRun()) {
                if (InputCoreManager.dialog != null) {
                    InputCoreManager.dialog.dismiss();
                }
                ActivityLauncher.launchByCode(this, (byte) 37, "33");
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte scenario) {
                        setupAndShow();
                    }

                    @Override
                    public void onCancel(byte scenario) {
                        finish();
                    }
                };
            } else {
                setupAndShow();
            }
        } else {
            // resolvePageIndex returns -1 for an unknown page, and the intent is then ignored;
            // setIntent above lets selectTab read "focus" and "details" from this new intent.
            int index = intent.getIntExtra("index", 0);
            if (pageManager.resolvePageIndex(index) != -1) {
                selectTab(pageManager.resolvePageIndex(index));
            }
        }
    }

    /**
     * Loads the splash ad before consent or permission so the splash is visible while those wait.
     * On first run a consent screen is launched and a static listener is registered: agree
     * continues to the permission check, cancel finishes.
     */
    private final void launchMainFlow() {
        if (InputCoreManager.coreSettings != null) {
            InputCoreManager.coreSettings.incrementCounter((short) 654);
        }
        StatisticsManager.getInstance().recordClick(18);

        loadSplashAd();

        NetworkHelper.refreshNetwork(this);

        if (InputCoreManager.isFirstRun()) {
            ActivityLauncher.launchByCode(this, (byte) 37, "33");
            ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                @Override
                public void onAgree(byte scenario) {
                    checkStoragePermission();
                }

                @Override
                public void onCancel(byte scenario) {
                    finish();
                }
            };
        } else {
            checkStoragePermission();
        }
    }

    /**
     * Requests write-storage permission when it is missing, with request code 2: granted goes on
     * to scheduleSplashHide, denied finishes. When permission is already held, it continues at
     * once.
     */
    private void checkStoragePermission() {
        new ThemeReporter().reportThemes();


        if (!PermissionUtil.hasStoragePermission()) {
            PermissionManager.getInstance().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, new PermissionCheckListener() {
                @Override
                public void onPermissonChecked(boolean[] result, int code) {
                    if (result[0]) {
                        scheduleSplashHide();
                    } else {
                        // 没有权限直接退出
                        finish();
                    }
                }
            });
            // Records the time the request was issued, not when it was answered.
            PrefsHolder.prefs.putLong(248, System.currentTimeMillis()).apply();
        } else {
            scheduleSplashHide();
        }
    }

    /**
     * Posts the hide after splashDuration, then builds the UI right away, so the home screen is
     * ready under the splash. finish removes the pending runnable through
     * removeCallbacksAndMessages.
     */
    private final void scheduleSplashHide() {
        /**
         * 延时隐藏Splash
         */
        hideSplashRunnable = new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        };
        mHandler.postDelayed(hideSplashRunnable, splashDuration);
        setupAndShow();
    }

    /**
     * When the shared flag says the SD card is missing, shows a toast, launches screen code 2 and
     * finishes. It returns false even if the activity is already finishing, so callers always
     * stop.
     */
    private final boolean checkSdcardAvailable() {
        if (!InputCoreManager.sdcardAvailable) {
            if (!isFinishing()) {
                ToastUtil.show(this,
                        R.string.app_remove_sdcard_msg,
                        Toast.LENGTH_LONG);
                ActivityLauncher.launchByCode(this, (byte) 2, null);
                finish();
            }
            return false;
        }
        return true;
    }

    private final void setupAndShow() {
        if (!checkSdcardAvailable()) return;

        if (isFinishing()) return;


        Intent intent = getIntent();
        ensureAppViewManager();
        // The "index" extra defaults to 0; an index that resolves to -1 ends the activity instead
        // of showing an empty bar.
        int resolvedIndex = pageManager.resolvePageIndex(intent.getIntExtra("index", 0));
        if (resolvedIndex == -1) {
            finish();
            return;
        }
        // Focus defaults to -1 and is clamped to 0. Only launcher starts pass it through the tab's
        // resolveIndex: for example, no extra gives -1, which becomes 0 and then resolveIndex(0)
        // on the target tab.
        int focusIndex = intent.getIntExtra("focus", -1);
        boolean launcher = intent.getBooleanExtra("launcher", true);
        Bundle data = intent.getBundleExtra("data");

        if (focusIndex < 0) {
            focusIndex = 0;
        }

        if (launcher) {
            focusIndex = resolveFocusIndex(resolvedIndex, focusIndex);
        }

        // initViews must run first because addTabs uses actionBar; selectTab comes last because it
        // needs the added tabs.
        initViews();
        addTabs(resolvedIndex, focusIndex, data);
        selectTab(resolvedIndex);
    }

    /**
     * Maps the page index to a bar position and asks that position's tab to translate the focus.
     * Returns focus unchanged when the slot holds no tab.
     */
    private final int resolveFocusIndex(int index, int focus) {
        int position = pageManager.findPosition(index);

        if (tabActions != null && tabActions[position] != null) {
            return tabActions[position].resolveIndex(focus);
        }


        return focus;

    }

    /**
     * Asks the ad manager for the ad with code 19. With an ad, the splash lasts 3 s, the ad layout
     * is shown, and the skip button cancels the pending hide and hides now. An event of type 1 is
     * logged with the ad's zone, position id and ad id, and the ad image is decoded from its file
     * path. Without an ad, only the plain splash image is shown.
     */
    private final void loadSplashAd() {
        splashAd = AdManager.getInstance().loadAd((byte) 19);
        if (splashAd != null) {
            splashDuration = 3000;//显示图片3s
            splashAdLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_view_splash_ad_jump).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHandler != null)
                        mHandler.removeCallbacks(hideSplashRunnable);
                    hideSplash();
                }
            });

            EventLog.getInstance().logEvent(1, splashAd.getZone(), splashAd.getPosId(), splashAd.getAdId(), null);
            // 开屏大图
            ImageView view = (ImageView) findViewById(R.id.ad_image);
            if (view != null) {
                view.setImageBitmap(BitmapFactory.decodeFile(splashAd.getImagePath()));
                view.setOnClickListener(adClickListener);
            }
        } else {
            splashView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null checks let this run after release has cleared the views. It may run twice, from the
     * skip button and the delayed runnable, with no further effect the second time.
     */
    private void hideSplash() {
        if (splashAdLayout != null && splashAdLayout.getVisibility() != View.GONE) {
            splashAdLayout.setVisibility(View.GONE);
        }

        if (splashView != null && splashView.getVisibility() != View.GONE) {
            splashView.setVisibility(View.GONE);
        }
    }

    /**
     * curIndex is the bar position now shown; lastIndex is the page index at that position,
     * compared below with the target page.
     */
    private final void selectTab(int index) {

        int curIndex = this.getCurrentIndex();//当前主页页签
        int position = pageManager.findPosition(index);
        int lastIndex = pageManager.getIndexAt(curIndex);

        // update content of actionBar
        if (actionBar != null) {
            if (tabActions[position] != null) {

                // The intent's focus goes through the tab's resolveIndex and is then mapped to a
                // position inside the tab host.
                int focusFromUser = getIntent().getIntExtra("focus", -1);
                int focusIndex = tabActions[position].findPosition(tabActions[position].resolveIndex(focusFromUser));
                // When the intent's index has no bar position, the tab's default from
                // resolveIndex(-1) is used as is.
                if (pageManager.findPosition(getIntent().getIntExtra("index", 0)) < 0) {
                    focusIndex = tabActions[position].resolveIndex(-1);
                }

                // Target page already shown: the inner tab host is switched directly, but only
                // when the tab has more than one subpage. Otherwise the old focus item loses focus
                // and the pager page for the target position is set to the focus.
                if (lastIndex == index) {

                    if (tabActions[position].getCount() > 1) {
                        tabHost.setCurrentTab(focusIndex);
                    }
                } else {

                    if (lastIndex != -1) {
                        TabActionBar.FocusItem item = actionBar.getCurrentFocusItem();
                        if (item != null) {
                            item.clearFocus();
                        }
                    }
                    TabPager pager = actionBar.getViewManger();
                    if (position > -1)
                        pager.getPage(position).setCurrentItem(focusIndex);
                }

                // Emoji tabs receive the "details" extra, which defaults to -1.
                TabAction tabActionView = actionBar.getTabActionView(position);
                if (tabActionView instanceof EmojiTabDefaults) {
                    ((EmojiTabDefaults) tabActionView).setDetailIndex(getIntent().getIntExtra("details", -1));
                }

                // 当前聚焦的页面即目标页面时，让TabHost停在目标tab
                if (pageManager.getIndexAt(actionBar.getFocusIndex()) == index && tabActions[position].getCount() > 1) {
                    tabHost.setCurrentTab(focusIndex);
                }
            }
            if (lastIndex != -1) {
                TabActionBar.FocusItem item = actionBar.getCurrentFocusItem();
                if (item != null) {
                    item.clearFocus();
                }
            }
            // Moving the bar's focus is the last step, after the target tab's inner page has been
            // set.
            actionBar.setFocusIndex(position);
        }
    }

    @SuppressWarnings("deprecation")
    private final void initViews() {
        actionBar = (TabActionBar) findViewById(R.id.actionbar);
        actionBar.setOnActionBarChangedListener(this);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        actionBar.setStatusBarHeight(rect.top);
        actionBar.setAppViewManager(pageManager);

        tabHost = (AnimTabHost) findViewById(R.id.container_tabhost);
        tabHost.setAnimTabChangedListener(this);
        containerLinear = (LinearLayout) findViewById(R.id.container_linear);

        // banner
        bannerTitle = (ImeTextView) findViewById(R.id.banner_title);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
        bannerPattern = (ImageView) findViewById(R.id.banner_pattern);

        updateBannerPattern();
        findViewById(R.id.banner_settings).setOnClickListener(this);
        findViewById(R.id.banner_settings_frame).setOnClickListener(this);

        searchButton = (ImageButton) findViewById(R.id.banner_search);
        // Stays hidden until updateBanner finds a current tab that reports hasSearch.
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);

        // Reset to -1 so the first onActionBarChanged, even for position 0, is accepted by
        // setCurrentIndex.
        currentIndex = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Position 0 opens skin search with view_type 0, and position 1 opens emoji search
            // with view_type 1.
            case R.id.banner_search:
                Intent intent = new Intent();
                if (getCurrentIndex() == 0) {
                    intent.setClass(this, SkinStoreSrchActivity.class);
                    intent.putExtra("view_type", 0);
                } else if (getCurrentIndex() == 1) {
                    intent.setClass(this, EmojiStoreSrchActivity.class);
                    intent.putExtra("view_type", 1);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // The settings icon and its surrounding frame share one handler, which launches screen
            // code 2 and bumps a counter.
            case R.id.banner_settings_frame:
            case R.id.banner_settings:
                ActivityLauncher.launchByCode(this, (byte) 2, null);
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.incrementCounter((short) 572);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only 0 to 3 and only a change. For example, with current 2, passing 2 or 4 returns
     * false, which makes onActionBarChanged skip the resume and the refresh.
     */
    private final boolean setCurrentIndex(int index) {
        if (index < 0 || index >= 4 || index == currentIndex)
            return false;

        currentIndex = index;
        return true;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Rebuilds both banner arrays on every call. Only the target position receives the resolved
     * focus; the other tabs start at 0. Null slots keep icon 0 and a null title and add no tab.
     */
    private final void addTabs(int index, int focus, Bundle data) {
        int position;
        bannerTitles = new String[4];
        bannerIcons = new int[4];

        position = pageManager.findPosition(index);

        for (int i = 0; i < 4; i++) {
            bannerIcons[i] = 0;
            bannerTitles[i] = null;
            if (tabActions[i] != null) {
                bannerIcons[i] = tabActions[i].getIconRes();
                bannerTitles[i] = tabActions[i].getSubtitle();
                if (position == i) {
                    actionBar.addTab(tabActions[i].getLabel(),
                            i,
                            tabActions[i].getSelectedIconRes(),
                            tabActions[i].getFocusIconRes(),
                            tabActions[i],
                            focus, data);
                } else {
                    actionBar.addTab(tabActions[i].getLabel(),
                            i,
                            tabActions[i].getSelectedIconRes(),
                            tabActions[i].getFocusIconRes(),
                            tabActions[i],
                            0, data);
                }
            }
        }
    }

    /**
     * Null before initViews and after release, so lifecycle and key callbacks skip the tab then.
     */
    private TabAction getCurrentTabView() {
        return actionBar == null ? null : actionBar.getTabActionView(getCurrentIndex());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TabAction current = getCurrentTabView();
        if (current != null) {
            current.resume();
        }

        // Reapplies the font only when the preference changed while away, for example from 0 to 1,
        // and stores the new value so this is not repeated.
        int currentFont = PrefsHolder.prefs.getInt(218, 0);
        if (currentFont != fontSetting) {
            fontSetting = currentFont;
            FontManager.getInstance().applyFont(this, "typefacename");
        }
        updateBannerPattern();
    }

    /**
     * Reflects the trial flag, which may change while the screen is in the background.
     */
    private void updateBannerPattern() {
        if (bannerPattern != null) {
            if (InputCoreManager.isTrialEnabled())
                bannerPattern.setImageResource(R.drawable.banner_pattern_acg);
            else
                bannerPattern.setImageResource(R.drawable.banner_pattern_classic);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current tab sees key events first; returning true consumes them before the
        // activity's default handling.
        TabAction current = getCurrentTabView();
        if (current != null) {
            if (current.onKeyDown(keyCode, event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        TabAction current = getCurrentTabView();
        if (current != null) {
            if (current.onKeyUp(keyCode, event))
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        TabAction current = getCurrentTabView();
        if (current != null) {
            current.pause();
        }
        // Hides the input service's soft input if it is showing, before the activity pauses.
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }
        super.onPause();
    }

    /**
     * Order matters: updateTabContainer empties and shows the right container, and
     * refreshContentParent then attaches content to whichever container getCurrentParent picks.
     */
    public final void updateViews() {
        updateBanner();
        updateTabContainer();
        refreshContentParent();
    }

    private final void updateBanner() {
        int index = getCurrentIndex();
        // Returns early for -1, which is the state before any tab is accepted.
        if (index < 0 || index >= 4) return;

        String title = bannerTitles[index];
        int icon = bannerIcons[index];
        TabAction view = tabActions[index];

        if (bannerTitle != null) {
            bannerTitle.setText(title);
        }

        if (bannerImage != null) {
            bannerImage.setImageResource(icon);
        }

        if (searchButton != null) {
            if (view.hasSearch()) {
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null slot counts as zero subpages.
     */
    private int getTabCount(int index) {
        if (tabActions[index] != null)
            return tabActions[index].getCount();
        return 0;
    }

    /**
     * More than one subpage uses the tab host; otherwise the linear container is used. Both
     * branches empty the linear container first so that no stale content is left.
     */
    private final void updateTabContainer() {
        int index = getCurrentIndex();
        int count = this.getTabCount(index);
        if (count > 1) {
            if (tabHost != null)
                tabHost.setVisibility(View.VISIBLE);
            if (containerLinear != null) {
                containerLinear.removeAllViews();
                containerLinear.setVisibility(View.GONE);
            }
        } else {
            if (tabHost != null)
                tabHost.setVisibility(View.GONE);
            if (containerLinear != null) {
                containerLinear.removeAllViews();
                containerLinear.setVisibility(View.VISIBLE);
            }
        }
    }

    private final void refreshContentParent() {
        int index = getCurrentIndex();
        ViewGroup parent = this.getCurrentParent();
        actionBar.updateContentView(index, parent);
    }

    /**
     * v is a bar position. Its page index picks the network-error tab type: page 0 gives 0, 1
     * gives 4, 2 gives 1, 3 gives 3, and any other page gives 0.
     */
    @Override
    public void onActionBarChanged(int v) {
        int pos = 0;
        int endIndex;
        byte tab = 0;
        int curIndex = pageManager.getIndexAt(v);
        switch (curIndex) {
            case 0:
                tab = 0;
                break;
            case 1:
                tab = 4;
                break;
            case 2:
                tab = 1;
                break;
            case 3:
                tab = 3;
                break;
            default:
                break;
        }
        NetErrorView.instance.getHelper().setTabType(tab);

        if (InputCoreManager.imeService != null && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }

        // Pauses every tab except the newly chosen position across all four slots, whether or not
        // the index changed.
        endIndex = 4;
        while (pos < endIndex) {
            if (pos != v) {
                TabAction tabAction = actionBar == null ? null : actionBar.getTabActionView(pos);
                if (tabAction != null) {
                    tabAction.pause();
                }
            }
            pos++;
        }
        // Resume, view refresh and counters run only when setCurrentIndex accepts a new position,
        // so reselecting the same tab does nothing more.
        boolean indexChanged = setCurrentIndex(v);
        if (indexChanged) {
            TabAction action = actionBar.getTabActionView(v);
            if (action != null) {
                action.resume();
            }
            updateViews();
            if (InputCoreManager.coreSettings != null) {
                switch (curIndex) {
                    case 0:
                        InputCoreManager.coreSettings.incrementCounter((short) 574);
                        break;
                    case 2:
                        InputCoreManager.coreSettings.incrementCounter((short) 576);
                        break;
                    case 3:
                        InputCoreManager.coreSettings.incrementCounter((short) 582);
                        // On page 3, a loading-ad tab also records click 42 when its ad is ready,
                        // and logs event type 1 for its ad info when present.
                        if (action instanceof LoadingAdTab) {
                            LoadingAdTab t = (LoadingAdTab) action;
                            if (t.isAdReady()) {
                                StatisticsManager.getInstance().recordClick(42);
                            }

                            AdInfo loadingAdInfo = t.getLoadingAdInfo();
                            if (loadingAdInfo != null) {
                                EventLog.getInstance().logEvent(1, loadingAdInfo.getZone(), loadingAdInfo.getPosId(), loadingAdInfo.getAdId(), null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * More than one subpage returns the tab host, exactly one returns the linear container, and
     * zero returns null.
     */
    public final ViewGroup getCurrentParent() {
        int index = getCurrentIndex();
        int count = this.getTabCount(index);
        if (count > 1) { // use container_tabhost
            return tabHost;
        } else if (count == 1) {
            return containerLinear;
        }
        return null;
    }

    @Override
    public void onAnimTabChanged(int newTabId) {
        // Hides a showing soft input on each inner tab switch, then lets the bar focus the new
        // tab's content.
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }
        if (actionBar != null) {
            actionBar.focusContentChildren(newTabId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Dismisses and clears the shared dialog. Exceptions from dismiss are swallowed so
            // release still runs.
            if (InputCoreManager.dialog != null && InputCoreManager.dialog.isShowing()) {
                InputCoreManager.dialog.dismiss();
                InputCoreManager.dialog = null;
            }
        } catch (Exception e) {
        }
        release();
        super.onDestroy();
    }

    private void release() {
        // containerLinear is set only by initViews, so the views, the bar, the error helper and
        // the video cache are released only when the UI was built. The splash fields and the image
        // loader are always released.
        if (containerLinear != null) {
            containerLinear = null;
            tabHost = null;
            bannerTitle = null;
            bannerImage = null;
            bannerTitles = null;
            bannerIcons = null;
            splashAd = null;
            adClickListener = null;
            if (actionBar != null) {
                actionBar.release();
                actionBar = null;
            }

            NetErrorView.instance.getHelper().release();
            VideoCache.getInstance().release();
        }
        splashView = null;
        splashAdLayout = null;
        splashDuration = 0;

        ImageLoader.release(this);
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level on to the image loader's cache.
        ImageLoader.trimMemory(this, level);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev != null) {
            // Only down, move and up are dispatched; an exception during dispatch is swallowed and
            // the event reported as handled. Any other action, such as ACTION_CANCEL, is reported
            // as handled without dispatch.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    try {
                        return super.dispatchTouchEvent(ev);
                    } catch (Exception e) {
                    }
                    return true;
            }
        }
        return true;
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();

        // Drops every pending callback, including the delayed splash hide, once the activity is
        // finishing.
        if (null != mHandler)
            mHandler.removeCallbacksAndMessages(null);

        // On ROMs matched by isSpecialRom, a permission request still in progress has its state
        // reset.
        if ((RomUtil.isSpecialRom()) && PermissionManager.getInstance().isRequesting())
            PermissionManager.getInstance().reset();
    }
}
