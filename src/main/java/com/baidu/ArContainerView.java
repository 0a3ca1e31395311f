/*
 * A RelativeLayout that serves as the view side of an AR presenter contract. switchView turns a
 * status code into what is shown: leaving AR and opening the camera popup, a download panel, or a
 * hint view. The download callbacks (progress, cancel, failure, dialogs) all forward to the panel
 * that switchView builds for codes 1 and 2, so one of those codes must come first. The panel gets
 * whatever presenter bindPresenter last stored.
 */
package com.baidu;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

public class ArContainerView extends RelativeLayout implements ArContract.View2 {
    private ArContract.Presenter presenter = null;
    private SkywriterLoadingView downloadView = null;
    private RelativeLayout contentLayout = null;
    private final Context context;

    public ArContainerView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void switchView(int viewType) {
        // Codes 1 and 2 share one path, and 3 acts the same as any unknown code. Each call adds a
        // new child and does not remove earlier ones.
        switch (viewType) {
            case 0:
                exitAR();
                CameraPopupManager.getInstance().showCameraPopup();
                break;
            case 1:
            case 2:
                downloadView = createDownloadView(viewType);
                downloadView.bindPresenter(this.presenter);
                this.addView(downloadView);
                break;
            case 3:
                SkywriterHintView statusHintView = new SkywriterHintView(getContext());
                this.addView(statusHintView);
                break;
            default:
                SkywriterHintView hintView = new SkywriterHintView(getContext());
                this.addView(hintView);
                break;
        }
        // This runs after every case, so the keyboard redraws after the container changes.
        if (InputCoreManager.imeService.softKeyboardView != null) {
            InputCoreManager.imeService.softKeyboardView.refresh();
        }
    }

    @Override
    public void showDownloadStart() {
        // downloadView starts as null and is only set by switchView(1) or switchView(2), so this
        // and the other forwarders need one of those calls first.
        this.downloadView.showDownloadStart();
    }

    private SkywriterLoadingView createDownloadView(int status) {
        SkywriterLoadingView view = new SkywriterLoadingView(context);
        // Both statuses set the same title and hint. Any other status keeps the panel's default
        // texts.
        if (status == 1) {
            view.setTitleHints(R.string.skywrite_text0, R.string.ar_download_module);
        } else if (status == 2) {
            view.setTitleHints(R.string.skywrite_text0, R.string.ar_download_module);
        }
        return view;
    }

    @Override
    public void updateProgress(float percent) {
        this.downloadView.updateProgress(percent);
    }

    @Override
    public void showDownloadCanceled() {
        this.downloadView.showDownloadCanceled();
    }

    @Override
    public void showDownloadFailed() {
        this.downloadView.showDownloadFailed();
    }

    @Override
    public void showOEMFlowAlertDialog() {
        this.downloadView.showOEMFlowAlertDialog();
    }

    @Override
    public void showProgressDialog(boolean multipleView) {
        this.downloadView.showProgressDialog(multipleView);
    }

    @Override
    public void exitAR() {
        // The dismissal is posted and runs later on the UI thread. In switchView(0), the camera
        // popup request therefore happens before it.
        post(this::dismissAndExit);
    }

    private void dismissAndExit() {
        // 退出AR
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
        // downloadView is null when no download panel was ever created.
        if (downloadView != null) {
            downloadView.exitAR();
        }
    }

    @Override
    public void bindPresenter(ArContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
