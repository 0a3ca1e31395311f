/*
 * Click handler for the offline-voice status button. It chooses an action from the button's state:
 * start or download, cancel, or open. A download needs storage and network, registers the button
 * as OfflineVoiceManager's progress listener and asks for the download at the current network
 * type. A cancel stops the download and drops that listener, and an open notifies the optional
 * listener and launches an activity.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.input.ime.voicerecognize.easr.BaseOfflineVoiceStatusButton;
import com.baidu.input_heisha.R;

public class OfflineVoiceClickListener  implements View.OnClickListener {

    public interface OpenListener {
        void onClickOpen();
    }

    private OpenListener openListener;
    private Context mContext;

    @Override
    public void onClick(View view) {
        if (view instanceof BaseOfflineVoiceStatusButton) {
            BaseOfflineVoiceStatusButton button = (BaseOfflineVoiceStatusButton) view;
            // State 0 starts, 2 cancels, 3 downloads and 4 opens; any other state, or a view of
            // another type, is ignored.
            switch (button.getState()) {
                case 0:
                    onStartClick(button);
                    break;
                case 2:
                    onCancelClick(button);
                    break;
                case 3:
                    onDownloadClick(button);
                    break;
                case 4:
                    onOpenClick(button);
                    break;
            }
        }
    }

    public OfflineVoiceClickListener(Context context) {
        this.mContext = context;
    }

    protected void onCancelClick(View view) {
        if (!(view instanceof BaseOfflineVoiceStatusButton)) return;
        BaseOfflineVoiceStatusButton button = (BaseOfflineVoiceStatusButton)view;
        ToastUtil.showToast(mContext, R.string.plugin_download_cancle, 0);
        // cancelDownload also clears the manager's listener, so this button stops getting progress
        // updates before its state is reset.
        OfflineVoiceManager.getInstance().cancelDownload();
        button.recoveryState();
        button.performCancelDown();
    }

    protected void onStartClick(View view) {
        onDownloadClick(view);
    }

    protected void onDownloadClick(View view) {
        if (!(view instanceof BaseOfflineVoiceStatusButton)) return;
        BaseOfflineVoiceStatusButton button = (BaseOfflineVoiceStatusButton)view;

        EmojiInitializer.initStorageDirs(mContext);
        // 授予了sd卡权限且可用
        if (InputCoreManager.sdCardReady && PermissionUtil.hasStoragePermission()) {
            // The network is checked again right away; a state of 0 or below means no connection,
            // and the click ends with a toast.
            NetworkHelper.checkNetwork(mContext);
            if (InputCoreManager.networkState <= 0) {
                ToastUtil.showToast(mContext, R.string.network_nonetwork, 0);
                return;
            }

            // The button is registered even when a download is already running, so a fresh click
            // reattaches its progress display without starting a second download.
            OfflineVoiceManager.getInstance().setProcessListener(button);
            if (!OfflineVoiceManager.getInstance().isDownloading()) {
                button.setProgress(0);
                button.setState(2);
                // The current network type becomes the lowest network type the download needs.
                OfflineVoiceManager.getInstance().requestDownload(InputCoreManager.networkType);
                ToastUtil.showToast(mContext, R.string.plugin_offlinevoice_hint, 1);

                StatManager.getInstance().report(50022, "com.baidu.input.plugin.kit.offlinevoicerec");
                Object tag = button.getTag();
                // A whole-number tag on the button is also reported as a value, for example an
                // entry source.
                if (tag instanceof Integer) {
                    StatManager.getInstance().reportWithValue(50023, (int)tag);
                }
            }
        } else {
            ToastUtil.showToast(mContext, R.string.mm_nosd, 0);
        }
    }

    protected void onOpenClick(View view) {
        if (openListener != null) {
            openListener.onClickOpen();
        }

        // The activity is launched only while the input method service exists.
        if (InputCoreManager.imeService != null) {
            ActivityLauncher.launchByCode(view.getContext(), (byte) 96, null);
        }
    }

    public void notifyHandler(Handler handler) {
        if (handler != null) {
            // Sends an empty Message; the handler must act on the fact of delivery alone.
            handler.sendMessage(new Message());
        }
    }
}
