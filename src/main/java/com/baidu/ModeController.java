/*
 * Switches the keyboard between user modes 1 and 0 and loads the matching theme. For mode 1,
 * switchMode downloads the package first when it is still missing. Download callbacks become
 * main-looper messages, and their handler passes progress to the ProgressListener and applies mode
 * 1 once the result is "true". Applying a mode saves it, resets the guide flag, notifies the input
 * service and refreshes the UI. It then sets sound, vibration and font for that mode.
 */
package com.baidu;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.baidu.input.theme.ThemeInfo;
import com.baidu.util.DarkUtils;

public class ModeController {

    /**
     * Receives download progress for mode 1; onCancel fires when the download reports "false".
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onCancel();
    }

    private ThemeManager themeManager;
    private ThemeInfo theme;
    private ThemeInstaller.ResultListener callback;
    private Context mContext;
    private ProgressListener progressListener;
    /**
     * Created on the first download callback and bound to the main looper, so listener calls are
     * handled on that looper's thread.
     */
    private ModeHandler handler;


    public ModeController(Context context) {
        mContext = context;
    }

    public void setCallback(ThemeInstaller.ResultListener listener) {
        callback = listener;
    }

    /**
     * Mode 1 loads the Acg theme. Any other value loads the dark theme in night mode and the
     * default theme otherwise.
     */
    public void applyTheme(int mode) {
        themeManager = ThemeManager.getInstance();
        // 获取theme信息
        if (mode != 1) {
            if (ThemeColors.isNightMode()) {
                theme = themeManager.getDarkTheme();
            } else {
                theme = themeManager.getDefaultTheme();
            }
            ThemeInstaller.loadTheme(new ThemeInstaller.LoadRequest(theme), callback);
        } else {
            theme = ThemeManager.getInstance().getAcgTheme();
            ThemeInstaller.loadTheme(new ThemeInstaller.LoadRequest(theme), callback);
        }
    }

    private void startDownload() {
        // Each callback becomes a message carrying extras[0]: id 40 carries a progress string, and
        // every other id becomes message 1 carrying the result string.
        AcgDownloader.downloadPackage(new UiCallback() {
            @Override
            public void toUI(int msgid, String[] extras) {
                if (handler == null) {
                    handler = new ModeHandler(Looper.getMainLooper(), ModeController.this);
                }
                Message message = Message.obtain();
                if (msgid == 40) {
                    message.what = 40;
                    message.obj = extras[0];
                    handler.sendMessage(message);
                } else {
                    message.what = 1;
                    message.obj = extras[0];
                    handler.sendMessage(message);
                }
            }
        });
    }

    // 通知ImeService模式发生变化
    private void notifyModeChanged(final int mode) {
        // Hides the soft keyboard when the service exists, then launches activity code 84 with the
        // mode passed as a string.
        if (InputCoreManager.imeService != null) {
            InputCoreManager.imeService.hideSoft(true);
        }
        ActivityLauncher.launchByCode(mContext, (byte) 84, String.valueOf(mode));
    }

    /**
     * Dark-theme files are copied into the data path first when present. When offline and mode 1
     * still needs its package, only a toast is shown and nothing changes. When online, the mode is
     * applied later by the handler once the download succeeds.
     */
    public void switchMode(final int mode) {
        if (DarkUtils.checkDarkFiles()) {
            DarkUtils.copyDarkThemeToDataPath();
        }

        if (mode == 1 && ThemeUtils.needsAcgDownload()) {
            if (!NetworkHelper.isNetworkConnected()) {
                ThemeUtils.showNetworkErrorToast(InputCoreManager.getAppContext());
                return;
            }
            startDownload();
        } else {
            applyMode(mode);
        }
    }

    /**
     * Saves the mode under key 218 before notifying and refreshing. Values other than 0 and 1 are
     * still saved and notified but skip the sound and font changes below.
     */
    private void applyMode(int mode) {
        // 存储当前使用的用户模式到 SharedPreferences 文件中
        PrefsHolder.prefs.putInt(218, mode).apply();
        //模式更新后重置模式引导图显示状态
        ThemeUtils.saveGuideShownFlag(false);
        // 将mode变化情况通知ImeService
        notifyModeChanged(mode);
        //应用模式时候更新UI
        ImeController.getInstance().refreshUi();
        switch (mode) {
            case 1:
                //改变候选字字号、音量、震动强度
                SoundHelper.resolveVolumeLevel();
                SoundHelper.refreshVibrateLevel();
                // The settings store is created here when it is still null, because flag 2811 is
                // read right after.
                if (InputCoreManager.coreSettings == null) {
                    InputCoreManager.coreSettings = OptionStore.getInstance();
                }
                // 如果用户手动设置了candHintSize标志,则不改变候选字字号
                if (!InputCoreManager.coreSettings.getFlag(2811)) {
                    //设置字体
                    FontUtils.loadAcgFontFile(mContext);
                    // 同步字体矫正值设置
                    FontUtils.syncFontOffsets();
                }
                break;
            // Mode 0 uses the alternate volume resolver and the default typeface instead of the
            // Acg font.
            case 0:
                //改变候选字字号、音量、震动强度
                SoundHelper.resolveVolumeLevelAlt();
                SoundHelper.refreshVibrateLevel();
                if (InputCoreManager.coreSettings == null) {
                    InputCoreManager.coreSettings = OptionStore.getInstance();
                }
                // 如果用户手动设置了candHintSize标志,则不改变候选字字号
                if (!InputCoreManager.coreSettings.getFlag(2811)) {
                    FontUtils.useDefaultTypeface(mContext);
                    // 同步字体矫正值设置
                    FontUtils.syncFontOffsets();
                }

                break;
        }
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    static class ModeHandler extends TypedWeakHandler<ModeController> {
        private ModeController owner;

        public ModeHandler(Looper looper, ModeController ctx) {
            super(looper, ctx);
            owner = ctx;
        }

        @Override
        protected void onPreMessage(Message msg) {
            super.onPreMessage(msg);
            // Progress text that is not a number is dropped because the parse exception is
            // swallowed; with no listener the update is also dropped.
            if (msg.what == 40) {
                if (owner.progressListener != null) {
                    try {
                        owner.progressListener.onProgress(Integer.parseInt((String) msg.obj));
                    } catch (Exception e) {
                    }
                }
            } else if (msg.what == 1) {
                // For message 1, "true" applies mode 1, and "false" shows a network toast and
                // cancels the listener. Null or any other value does nothing.
                if (msg.obj == null) {
                    return;
                }
                if ("true".equals(msg.obj)) {
                    owner.applyMode(1);
                } else if ("false".equals(msg.obj)) {
                    ThemeUtils.showNetworkErrorToast(InputCoreManager.getAppContext());
                    if (owner.progressListener != null) {
                        owner.progressListener.onCancel();
                    }
                }
            }
        }
    }
}
