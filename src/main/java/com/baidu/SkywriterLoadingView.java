/*
 * Panel view for downloading a module: it inflates a layout with a progress bar, intro image,
 * title text and back button, turns clicks into presenter calls, and shows the presenter's
 * download callbacks on the progress bar. The presenter arrives through bindPresenter and is used
 * without checks by clicks, the consent listener and onDestory, so it must be bound before any of
 * those. The view fields are set in initView, so the other methods need it to have run first.
 * switchView and exitAR do nothing here.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.emojis.arrouter.ARModuleProgressBar;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

public class SkywriterLoadingView extends ArBaseView implements View.OnClickListener,
        ArContract.View2{


    private ARModuleProgressBar progressBar;
    private TextView skywriteText;
    private ImageView introImage;

    private ArContract.Presenter presenter;

    public SkywriterLoadingView(Context context) {
        super(context);
    }

    @Override
    public void switchView(int type) {
        // do nothing
    }

    @Override
    public void showDownloadStart() {
        progressBar.setDownloading(true);
        progressBar.setProgress(0);
        progressBar.postInvalidate();
    }

    @Override
    public void updateProgress(float rate) {
        // The fraction is converted to bar units with truncation: with a max of 100, 0.5 gives 50
        // and 0.999 gives 99. An unchanged value is not set again.
        int progress = (int)(rate * progressBar.getMax());
        if (progress != progressBar.getProgress()) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void showDownloadCanceled() {
        progressBar.setDownloading(false);
        progressBar.setProgress(0);
        progressBar.postInvalidate();
    }

    @Override
    public void showDownloadFailed() {
        progressBar.setDownloading(false);
        progressBar.setProgress(0);
        progressBar.postInvalidate();

        HintPopup.showHintRes(R.string.ar_module_download_failed, false);
    }

    @Override
    public void showOEMFlowAlertDialog() {
        ActivityLauncher.launchByCode(getContext(), (byte) 37, "41");
        // The listener is stored in a static field and replaces any earlier one. Only agreeing
        // starts the download through the presenter; cancelling does nothing.
        ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
            @Override
            public void onCancel(byte request) {}

            @Override
            public void onAgree(byte request) {
                presenter.onDownloadClicked();
            }
        };
    }

    @Override
    public void showProgressDialog(boolean show) {
        // Only showing changes the hint; hiding leaves the current hint in place.
        if (show) {
            progressBar.setHintString(R.string.bt_installing);
            progressBar.postInvalidate();
        }
    }

    @Override
    public void exitAR() {
        //do nothing
    }

    @Override
    protected void initView() {
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.skywriter_module_loading,
                null,
                false);

        RelativeLayout bgView = (RelativeLayout) v.findViewById(R.id.background_view);
        // The themed background applies only when the black skin is available; otherwise the
        // layout's own background stays.
        if (ThemeColors.isBlackSkinAvailable())
            bgView.setBackgroundColor(ThemeColors.getThemedResource(106));


        progressBar = v.findViewById(R.id.ar_download_progress);
        progressBar.setOnClickListener(this);
        introImage = v.findViewById(R.id.intro_image);
        introImage.setImageResource(R.drawable.sky_write_intro);
        skywriteText = v.findViewById(R.id.skywrite_text_0);
        v.findViewById(R.id.ar_module_back_btn).setOnClickListener(this);

        // The layout is sized to the keyboard width and the base class's contentHeight.
        addView(v,
                InputCoreManager.keyboardWidth,
                contentHeight);
    }

    public void setTitleHints(int titleRes, int progressHint) {
        skywriteText.setText(titleRes);
        progressBar.setHintString(progressHint);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
        presenter.onDestory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ar_download_progress:
                // The progress bar works as a toggle: it cancels a running download or starts a
                // new one.
                if (presenter.isDownloading()) {
                    presenter.cancelDownload();
                } else {
                    presenter.onDownloadClicked();
                }
                break;
            case R.id.ar_module_back_btn:
                presenter.exit();
                break;
            default:
        }
    }

    @Override
    public void bindPresenter(ArContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
