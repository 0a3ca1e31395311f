/*
 * Serves as the main settings screen: a PreferenceActivity whose preference clicks go to a
 * SettingsPreferenceController, which is also refreshed on every resume. onCreate sets up the
 * title bar, the app context, the account manager when core setting 2439 is on, and the core
 * config, and it closes early when the launch check says so. When setting 1835 is set, it queues
 * itself as a Runnable that moves old phrase and user-word files into the input core. On resume it
 * may show a one-time backup or restore prompt. A stop finishes the screen unless skipStopFinish
 * marks a deliberate jump to another screen.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.AccountLocator;
import com.baidu.AccountManager;
import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.DailyTaskScheduler;
import com.baidu.ImeModuleBinder;
import com.baidu.ImeSettings;
import com.baidu.NetworkHelper;
import com.baidu.PathManager;
import com.baidu.SettingsPreferenceController;
import com.baidu.StatisticsManager;
import com.baidu.TimedTaskScheduler;
import com.baidu.ToastUtil;
import com.baidu.CloudStrings;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.pref.SettingsBackupPref;
import com.baidu.input.pref.SettingsRecoveryPref;
import com.baidu.input_heisha.R;
import com.baidu.util.ScreenStatusUtils;

import java.io.File;
import java.util.Locale;

public final class ImeMainConfigActivity extends PreferenceActivity implements DialogInterface.OnClickListener,Runnable{
    /**
     * titleTextSize and titleTextColor are measured once per process in onResume from the first
     * preference's title, with -1 meaning not measured yet.
     */
    public static float titleTextSize = -1;
    public static int titleTextColor = -1;
    public boolean running;
    /**
     * Set before launching search or the backup/restore screen so that the resulting onStop does
     * not finish this screen; onCreate clears it.
     */
    public boolean skipStopFinish;
    /**
     * 0 means no prompt, 1 a backup prompt and 2 a restore prompt; onResume resets it and onClick
     * reads it to pick which bind flag to set.
     */
    private byte pendingDialogType;  //setting备份 或 还原
    private AlertDialog dialog;
    private SettingsPreferenceController prefHandler;
    private boolean initialized = true;
    private int startupState;
    /**
     * Core setting holding the prompt state: 2 asks for a backup prompt, 1 for a restore prompt,
     * and showBackupDialog stores 3 once either has been shown.
     */
    private static final int CURRENT_ININT = 2506;

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSearch();
        }
    };

    /**
     * On a custom ROM the banner is bound only when there is no action bar; on other ROMs it is
     * always bound.
     */
    private void initTitleBar() {
        if (RomUtil.isCustomRom()) {
            if (getActionBar() == null) {
                bindTitleBanner();
            }
        } else {
            bindTitleBanner();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search action view exists only from API 11 on; older releases get no menu items from
        // here, and the superclass result is returned in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getMenuInflater().inflate(R.menu.search_menu, menu);
            MenuItem search = menu.findItem(R.id.settings_search);
            final View actionView = search.getActionView();
            View searchIcon = actionView.findViewById(R.id.settings_search_icon);
            if (searchIcon != null) {
                searchIcon.setOnClickListener(searchClickListener);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.settings_search:
                openSearch();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 跳转到搜索界面
     */
    private void openSearch() {
        // The flag is raised first so that the stop caused by the launched search screen leaves
        // this screen alive.
        skipStopFinish = true;
        ActivityLauncher.launchByCode(ImeMainConfigActivity.this, (byte) 85, null);
        StatisticsManager.getInstance().addCount(398);
    }

    private void bindTitleBanner() {
        final Window window = getWindow();
        // The custom title layout takes effect only when FEATURE_CUSTOM_TITLE was requested, which
        // onCreate does before super.onCreate on non-custom ROMs.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_title);
        View searchBtn = findViewById(R.id.banner_search);
        // Without the banner layout in place, neither the search button nor the banner title is
        // bound.
        if (searchBtn == null) {
            return;
        }
        searchBtn.setOnClickListener(searchClickListener);
        ((TextView) findViewById(R.id.banner_title)).setText(getTitle());
    }

    @Override
    protected final void onCreate(final Bundle icicle) {
        // Window features must be requested before any content exists, so the theme and custom
        // title are set before super.onCreate.
        if (!RomUtil.isCustomRom()) {
            setTheme(R.style.TitleBar);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        super.onCreate(icicle);

        String language = Locale.getDefault().getLanguage();
        // Only locales whose language code does not start with "en" get the custom banner; English
        // keeps the default title.
        if (!language.startsWith("en")) {
            initTitleBar();
        }

        AppContext.initAppContext(this);
        // When the launch check returns true, the screen closes before the controller exists, so
        // onStop and onDestroy find prefHandler null.
        if (AppContext.checkImeStateOnLaunch(this)) {
            finish();
            return;
        }
        // Initialisation is tried at most once per process while it succeeds; any Throwable leaves
        // initialized false, so onResume tries again.
        if (AppContext.coreSettings.getBoolean(2439) && !AccountManager.initialized) {
            try {
                AccountManager.init(this);
                AccountManager.initialized = true;
            } catch (Throwable e) {
                AccountManager.initialized = false;
            }
        }
        prefHandler = new SettingsPreferenceController(this, (byte)0);
        if (!AppContext.sdcardAvailable) {
            ToastUtil.show(this, CloudStrings.infos[59], 0);
        }
        ImeSettings.applyActivitySettings(this, true);
        // The core config gets the controller's ready state when the IME service and its
        // controller exist; otherwise it is treated as ready.
        if (AppContext.imeService != null && AppContext.imeService.imeController != null) {
            AppContext.updateCoreConfig(false, AppContext.imeService.imeController.isReady());
        }
        else {
            AppContext.updateCoreConfig(false, true);
        }
        running = true;
        AppContext.flagBg = true;
        if (AppContext.coreSettings.isSet(1835)) {
            startupState = 0;
            // The Handler belongs to the main thread's looper, so run() executes on the main
            // thread only after onCreate has returned.
            final Handler handler = new Handler();
            handler.postAtTime(this, 100L);
        }
        try {
            if (ImeModuleBinder.isModuleReady(IInputCore.class)) {
                NetworkHelper.init(this);
                // Prompts and timed tasks run only when the input core module is ready, no reset
                // is pending and this IME is the default. The prompt is skipped while 2439 is on,
                // and the timed tasks are skipped when the screen is locked or off, with slot 3 of
                // timestampTable stamped just before they start.
                if (startupState == 0 && !AppContext.isResetPending() && AppContext.isDefaultImeSelected(this)) {
                    if (!AppContext.coreSettings.getBoolean(2439)) {
                        AppContext.checkAndShowPrompt(this);
                    }
                    if (!ScreenStatusUtils.isLockOrScreenOff()) {
                        AppContext.timestampTable[3] = System.currentTimeMillis();
                        new TimedTaskScheduler(this).execute();
                    }
                }
            }
        } catch (IllegalStateException e) { }
        skipStopFinish = false;
        DailyTaskScheduler.schedule();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // A stop that was not flagged tears down the controller and finishes, so coming back later
        // builds the screen anew.
        if(!skipStopFinish){
            if (prefHandler != null) {
                prefHandler.onDestroy();
            }
            finish();
        }
    }

    @Override
    public final void run() {
        // The flag is cleared and saved before the migration, so a failure further down does not
        // repeat it on the next launch.
        AppContext.coreSettings.setInt(1835, 0);
        AppContext.coreSettings.save(true);
        // For each legacy file, named by infos 36 and 37: if present in private files, it is
        // exported to a cache path, that copy is imported into the core, and then both files are
        // deleted.
        String name = PathManager.getInstance()
            .getPrivateFilesPath(CloudStrings.infos[36]);
        File nm = new File(name);
        if (nm.exists()) {
            String oldSymName = PathManager.getInstance()
                .getPrivateCachePath(CloudStrings.infos[36]);
            // The core is used only while holding its monitor so that the export and import are
            // not interleaved with other threads' use of it.
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlOldCpExport(name, oldSymName);
                AppContext.inputCore.PlPhraseImport(oldSymName, true);
            }
            nm.delete();
            nm = new File(oldSymName);
            if (nm.exists()) {
                nm.delete();
            }
        }
        name = PathManager.getInstance().getPrivateFilesPath(CloudStrings.infos[37]);
        nm = new File(name);
        if (nm.exists()) {
            String oldUeName = PathManager.getInstance()
                .getPrivateCachePath(CloudStrings.infos[37]);
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlOldUeExport(name, oldUeName);
                // User words are imported with mode 2, while the phrase import above passes true.
                AppContext.inputCore.PlImportWords(oldUeName, 2);
            }
            nm.delete();
            nm = new File(oldUeName);
            if (nm.exists()) {
                nm.delete();
            }
        }
    }


    @Override
    protected final void onDestroy() {
        // Clears the flags set in onCreate, dismisses an open prompt so its window does not
        // outlive the activity, and saves core settings.
        super.onDestroy();
        running = false;
        AppContext.flagBg = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AppContext.coreSettings.save(true);
        if (prefHandler != null) {
            prefHandler.onDestroy();
            prefHandler = null;
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(final PreferenceScreen ps, final Preference preference) {
        // flagCb is raised before the controller handles the click, and the superclass still
        // processes the click afterwards.
        AppContext.flagCb = true;
        prefHandler.handlePreferenceClick(ps, preference);
        return super.onPreferenceTreeClick(ps, preference);
    }

    @Override
    public final void onClick(final DialogInterface dialogInt, final int which) {
        // Confirming sets SettingsBackupPref.restoreOnBind for a backup prompt (type 1) or
        // SettingsRecoveryPref.recoverOnBind for a restore prompt (type 2), then launches screen
        // 31 without finishing this one. Cancel only dismisses the dialog.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            skipStopFinish = true;
            if(pendingDialogType == 1){
                SettingsBackupPref.restoreOnBind = true;
            }else if(pendingDialogType == 2){
                SettingsRecoveryPref.recoverOnBind = true;
            }
            ActivityLauncher.launchByCode(ImeMainConfigActivity.this, (byte) 31, null);
            break;
        case DialogInterface.BUTTON_NEGATIVE: // cancel
            dialogInt.dismiss();
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            finish();
            break;
        }
    }


    @Override
    protected final void onResume() {
        super.onResume();
        // Text size is stored in sp as pixels divided by scaledDensity; for example, 42 px at a
        // scaledDensity of 3.0 stores 14.
        if (titleTextColor == -1) {
            PreferenceScreen ps = getPreferenceScreen();
            if (ps != null) {
                Preference pref = ps.getPreference(0);
                if (pref != null) {
                    View category = pref.getView(null, null);
                    TextView title = (TextView) category.findViewById(android.R.id.title);
                    float density = getResources().getDisplayMetrics().scaledDensity;
                    titleTextSize = title.getTextSize() / density;
                    titleTextColor = title.getCurrentTextColor();
                }
            }
        }
        // Reset before the prompt check so that onClick only acts on a prompt shown during this
        // resume.
        pendingDialogType = 0 ;
        if (AccountLocator.getInstance().isLogin()) {
            showBackupDialog();
        }
        // Both branches refresh the controller with 0; while 2439 is on, account initialisation is
        // retried first if it has not yet succeeded.
        if (!AppContext.coreSettings.getBoolean(2439)) {
            if (prefHandler != null) {
                prefHandler.update((byte)0);
            }
        } else {
            if (prefHandler != null) {
                if (!AccountManager.initialized) {
                    try {
                        AccountManager.init(this);
                        AccountManager.initialized = true;
                    } catch (Throwable e) {
                        AccountManager.initialized = false;
                    }
                }
                prefHandler.update((byte)0);
            }
        }
    }

    private final void showBackupDialog() {
        // State 2 gives the backup texts with type 1, and state 1 overrides them with the restore
        // texts and type 2. Storing 3 keeps the prompt from appearing again, and the
        // non-cancelable dialog can only be closed with its buttons.
        if ((AppContext.coreSettings.getInt(CURRENT_ININT) == 2) || (AppContext.coreSettings.getInt(CURRENT_ININT) == 1)) {
            String message = CloudStrings.infos[106];
            String title = getString(R.string.bakup_settings);
            pendingDialogType = 1 ;
            if(AppContext.coreSettings.getInt(CURRENT_ININT) == 1){
                message = CloudStrings.infos[107];
                title = getString(R.string.recovery_settings);
                pendingDialogType = 2 ;
            }
            AppContext.coreSettings.setInt(CURRENT_ININT, 3);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setIcon(R.drawable.noti);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.bt_confirm, this);
            builder.setNegativeButton(R.string.bt_cancel, this);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }
    }
}
