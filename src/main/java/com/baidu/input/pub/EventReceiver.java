/*
 * Receives system and app broadcasts for the input method service and sends each action to its own
 * handler. Charging runs the prompt gates, and screen-off hides the keyboard and runs restart
 * checks. A navigation-bar status broadcast re-measures the screen width, and a custom action
 * finishes URL insertion. Package events update caches and logs, and Wi-Fi connectivity queues an
 * upload. onReceive tests actions in order and mostly returns after the first match, but package
 * replaced and removed fall through to the final step, where the service saves its state to the
 * core. The width fields and bar state are static, so every receiver instance shares them.
 */
package com.baidu.input.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.AdManager;
import com.baidu.ArModuleManager;
import com.baidu.BaseLog;
import com.baidu.CandidateKeyboardPopup;
import com.baidu.EmojiInitializer;
import com.baidu.EventLog;
import com.baidu.FloatCandUtil;
import com.baidu.HotPatchManager;
import com.baidu.HourlyPromptGate;
import com.baidu.InputCoreManager;
import com.baidu.InstallLogTask;
import com.baidu.InstalledPackageCache;
import com.baidu.MinutePromptGate;
import com.baidu.NetworkHelper;
import com.baidu.PackageDataRegistry;
import com.baidu.ServiceLocator;
import com.baidu.SystemInfoUploadTask;
import com.baidu.TaskScheduler;
import com.baidu.ToastUtil;
import com.baidu.TurbonetManager;
import com.baidu.bbm.waterflow.implement.WaterflowAppEvent;
import com.baidu.input.cocomodule.settings.ISettings;
import com.baidu.input.ime.insert.InsertTextHandler;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ScreenStatusUtils;

import java.util.List;

public final class EventReceiver extends BroadcastReceiver {
    /**
     * Null when built by the no-argument constructor; only the final save step checks for that.
     */
    private ImeService imeService;

    public EventReceiver(ImeService imeService) {
        this.imeService = imeService;
        init();
    }

    /**
     * 配置过程使用
     */
    public EventReceiver() {
        init();
    }

    /**
     * Lazily creates the shared recorder so the package branch can call recordEvent on it.
     */
    private void init() {
        if (InputCoreManager.waterflowAppEvent == null) {
            InputCoreManager.waterflowAppEvent = new WaterflowAppEvent();
        }
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The power-connected broadcast itself means a charger was plugged in; it carries no
        // battery status extra.
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            NetworkHelper.onPowerConnected(context);
            // The prompt gates are tried only when this core state byte equals 3.
            if (InputCoreManager.stateByteB == 3) {
                MinutePromptGate.tryShow(null);
                HourlyPromptGate.tryShow(null);
            }
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Hides the keyboard first, then runs the hot-patch, module-process and network-stack
            // checks in this order.
            imeService.hideSoft(true);
            HotPatchManager.saveAndRestart();
            ArModuleManager.killProcessIfFlagged();
            TurbonetManager.getInstance().restartIfNeeded();
            return;
        }

        // 华为导航栏处理
        if ("com.huawei.navigationbar.statuschange".equals(intent.getAction())) {
            // A true extra maps to 1, and a false or missing one maps to 2. The static default 0,
            // before any broadcast, acts like 2 in refreshScreenSize because only 1 selects the
            // real width.
            navBarState = (byte) (intent.getBooleanExtra("minNavigationBar", false)
                    ? 1 : 2);

            if (!InputCoreManager.isLayoutFlagOn()) {
                refreshScreenSize();
            }
            return;
        }
        if ("com.baidu.input.mm".equals(intent.getAction())) {
            handleInsertUrlResult(intent);
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // An upgrade sends ADDED and REMOVED with EXTRA_REPLACING set, plus REPLACED.
            // Returning here logs only REPLACED and also skips the add/change block below.
            if ((intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
                    && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                //扩展安装应用监测功能如果不是新安装也不是卸载的应用，不在日志里记录
                return;
            }
            // For package broadcasts the data URI is "package:<name>", so the scheme-specific part
            // is the package name.
            String scheme = intent.getData().getSchemeSpecificPart();
            // Converts milliseconds to whole seconds, for example 1700000123456 ms becomes
            // 1700000123.
            long time = System.currentTimeMillis()/1000;
            InputCoreManager.waterflowAppEvent.recordEvent(scheme, intent.getAction(), time);
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                InstalledPackageCache.getInstance().addPackages(scheme);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                InstalledPackageCache.getInstance().removePackages(scheme);
            }
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Only a fresh install reloads the home package list; CHANGED skips it.
                ServiceLocator.get(ISettings.class).loadHomePackages();
            }
            String scheme = intent.getData().getSchemeSpecificPart();
            InstallLogTask.appendEncryptedLog(scheme);
            AdManager.getInstance().onPackageChanged(scheme);
            TaskScheduler.getInstance().notifyListener(scheme);
            PackageDataRegistry.getInstance().onPackageChanged(scheme);
            return;
        }
        if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            handleNetworkChange(((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), context);
            return;
        }

        // The second argument is true only for the shutdown broadcast; any other unmatched action,
        // or package replaced or removed, saves with false.
        if (imeService != null) {
            imeService.save2Core(true, Intent.ACTION_SHUTDOWN.equals(intent.getAction()));
        }
    }

    private void handleNetworkChange(NetworkInfo info, final Context context) {
        // getActiveNetworkInfo returns null when no network is active, so the method returns early
        // then, as it does for an unavailable one.
        if (info == null || !info.isAvailable()) {
            return;
        }

        if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        // The upload waits until the event log send reports it was written. It is dropped if the
        // screen is locked or off at that moment.
        BaseLog.WriteListener listener = new BaseLog.WriteListener() {
            @Override
            public void onWritten() {
                boolean isScreenLockedOrScreenOff = ScreenStatusUtils.isLockOrScreenOff();
                if (isScreenLockedOrScreenOff) {
                    return;
                }

                new SystemInfoUploadTask((byte) 1).execute(context, null);
            }
        };
        EventLog.getInstance().sendAsync(false, false, listener);
    }

    /**
     * 处理插入数据相关
     */
    private final void handleInsertUrlResult(Intent intent) {
        boolean resultShowed = false;
        // A missing result extra reads as 0. Result 0 prepares space deletion, result 1 parses and
        // inserts URLs, and any other value is simply marked as shown.
        byte result = intent.getByteExtra("result", (byte) 0);

        boolean fromSearch = intent.getBooleanExtra("fromSearch", false);
        // Inserts that did not come from search ask for confirmation.
        boolean needConfirm = !fromSearch;

        switch (result) {
            case 0:
                InputCoreManager.imeService.insertTextHandler.prepareDeleteSpace();
                resultShowed = true;
                break;
            case 1:
                //插入短链成功
                List<String> urlList = InputCoreManager.imeService.insertTextHandler.parseUrlIntent(intent);
                if (urlList != null) {
                    InputCoreManager.imeService.insertTextHandler.startInsert(urlList,
                            intent, needConfirm, InsertTextHandler.ActionMode.INSERT_URL);
                    resultShowed = true;
                }
                break;

            default:
                resultShowed = true;
                break;
        }
        // The error toast shows only when result is 1 and parseUrlIntent returned null.
        if (!resultShowed) {
            //no confirm dialog, just show insert error
            ToastUtil.show(InputCoreManager.imeService, R.string.insert_url_generate_error, Toast.LENGTH_SHORT);
        }
    }

    private final void refreshScreenSize() { //实时更新屏幕尺寸
        // getRealMetrics needs API 17, and widths are refreshed only in landscape.
        if (Build.VERSION.SDK_INT >= 17 && !InputCoreManager.isPortrait) {
            // Zero means not yet measured. Because the field is static, each width is read once
            // per process and kept as a short.
            if (realWidth == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                android.view.Display display = ((WindowManager) imeService
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                // getRealMetrics reports the full display, including the navigation bar area,
                // while getMetrics below excludes system decorations.
                display.getRealMetrics(dm);
                realWidth = (short) dm.widthPixels;
            }
            if (appWidth == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                android.view.Display display = ((WindowManager) imeService
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                display.getMetrics(dm);
                appWidth =  (short) dm.widthPixels;
            }
            EmojiInitializer.updateKeyboardConfig(imeService.getResources());
            // With a real width of 2340 and an app width of 2210, a bar state of 1 gives
            // screenWidth 2340, while 2 or 0 gives 2210.
            if (navBarState == 1) {
                InputCoreManager.screenWidth = realWidth;
            } else {
                InputCoreManager.screenWidth = appWidth;
            }

            // cachedShortS starts at the screen width. Special ROM mode replaces it with the popup
            // width, and the layout flag replaces it with the floating candidate span.
            InputCoreManager.cachedShortS = InputCoreManager.screenWidth;
            if (InputCoreManager.isSpecialRomMode()) {
                InputCoreManager.cachedShortS = (short) CandidateKeyboardPopup.getWidth();
            } else if (InputCoreManager.isLayoutFlagOn()) {
                // The span is right minus left, so edges at 100 and 900 give 800.
                InputCoreManager.cachedShortS = (short) (FloatCandUtil.getRight() - FloatCandUtil.getLeft());
            }
            // 重置ShortS屏幕宽度调节的相关变量
            InputCoreManager.cachedShortS = InputCoreManager.screenWidth;
            if (InputCoreManager.isSpecialRomMode()) {
                InputCoreManager.cachedShortS = (short) CandidateKeyboardPopup.getWidth();
            } else if (InputCoreManager.isLayoutFlagOn()) {
                InputCoreManager.cachedShortS = (short) (FloatCandUtil.getRight() - FloatCandUtil.getLeft());
            }
            // Relayout happens only when the layout flag is off, matching the gate in onReceive.
            // Open popups are dismissed before the layout refresh and skin reload.
            if (!InputCoreManager.isLayoutFlagOn()) {
                if (InputCoreManager.popupContainer != null) {
                    InputCoreManager.popupContainer.dismiss();
                }

                imeService.imeController.refreshLayout();
                imeService.reloadSkin();
            }
        }
    }

    /**
     * Kept at 0 until refreshScreenSize first measures it.
     */
    private static short realWidth; //物理屏幕宽度
    private static short appWidth;//应用尺寸
    /**
     * 0 until the first navigation-bar broadcast, then 1 or 2.
     */
    private static byte navBarState;
}
