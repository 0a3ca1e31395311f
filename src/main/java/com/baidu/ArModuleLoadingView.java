/*
 * Inflates the download or update screen for the AR emoji module and reflects the bound
 * presenter's state on its progress bar. A click on the bar starts or cancels a download through
 * the presenter, and the back button asks it to exit. bindPresenter must run before any click or
 * onDestory, because those call the presenter directly. onCreate loads the guide GIF and onDestory
 * releases it.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.emojis.arrouter.ARModuleProgressBar;
import com.baidu.input.layout.widget.ImeGifView;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.io.IOException;

public class ArModuleLoadingView
        extends ArBaseView
        implements View.OnClickListener, ArContract.View2 {

    //view
    private ARModuleProgressBar mProgressbar;
    private ImeGifView mGifView;
    private TextView mEmojiText0;
    private TextView mEmojiText1;

    private ArContract.Presenter presenter;

    public ArModuleLoadingView(Context context) {
        super(context);
    }

    @Override
    public void switchView(int type) {
        // do nothing
    }

    @Override
    public void showDownloadStart() {
        mProgressbar.setDownloading(true);
        mProgressbar.setProgress(0);
        mProgressbar.postInvalidate();
    }

    @Override
    public void updateProgress(float rate) {
        // Scales the 0..1 rate to the bar's max and truncates it; with a max of 100, a rate of
        // 0.456 gives 45. setProgress runs only when that whole number changes, so repeated
        // callbacks within one step do nothing.
        int progress = (int)(rate * mProgressbar.getMax());
        if (progress != mProgressbar.getProgress()) {
            mProgressbar.setProgress(progress);
        }
    }

    @Override
    public void showDownloadCanceled() {
        mProgressbar.setDownloading(false);
        mProgressbar.setProgress(0);
        mProgressbar.postInvalidate();
    }

    @Override
    public void showDownloadFailed() {
        mProgressbar.setDownloading(false);
        mProgressbar.setProgress(0);
        mProgressbar.postInvalidate();

        // Resets the bar exactly as a cancel does, then also shows a short failure hint.
        HintPopup.showHintRes(R.string.ar_module_download_failed, false);
    }

    @Override
    public void showOEMFlowAlertDialog() {
        // Opens the consent screen and replaces the static consent listener. Agreeing calls the
        // presenter's download click again, and cancelling does nothing.
        ActivityLauncher.launchByCode(getContext(), (byte) 37, "41");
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
        // Only the show case changes the bar: it leaves downloading mode and shows the installing
        // hint. Hiding leaves the bar alone, because finishCheck then either switches view or
        // reports failure.
        if (show) {
            mProgressbar.setDownloading(false);
            mProgressbar.setHintString(R.string.bt_installing);
            mProgressbar.postInvalidate();
        }
    }

    @Override
    public void exitAR() {
        // Sets the input helper's mode, then calls update so the controller applies the change and
        // leaves this panel.
        InputCoreManager.imeService.imeController.inputHelper.setMode((byte) 4);
        InputCoreManager.imeService.imeController.update();
    }

    @Override
    protected void initView() {
        // Inflated without a parent so it can be added below at the keyboard width and
        // contentHeight.
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.ar_module_loading,
                null,
                false);

        RelativeLayout bgView = (RelativeLayout) v.findViewById(R.id.background_view);
        // With a dark skin available, the background uses a themed colour instead of the layout's
        // own.
        if (ThemeColors.isBlackSkinAvailable())
            bgView.setBackgroundColor(ThemeColors.getThemedResource(106));


        mProgressbar = (ARModuleProgressBar) v.findViewById(R.id.ar_download_progress);
        mProgressbar.setOnClickListener(this);
        mGifView = (ImeGifView) v.findViewById(R.id.gif);
        mEmojiText0 = (TextView) v.findViewById(R.id.ar_emoji_text_0);
        mEmojiText1 = (TextView) v.findViewById(R.id.ar_emoji_text_1);

        v.findViewById(R.id.ar_module_back_btn).setOnClickListener(this);

        addView(v,
                InputCoreManager.keyboardWidth,
                contentHeight);
    }

    /**
     * ArViewSwitcher.createView calls this right after construction to pick download or update
     * wording. It relies on initView having found the views.
     */
    public void setTextHints(int text0, int text1, int progressHint) {
        mEmojiText0.setText(text0);
        mEmojiText1.setText(text1);
        mProgressbar.setHintString(progressHint);
    }

    @Override
    public void onCreate() {
        if (mGifView != null) {
            final Resources res = getContext().getResources();
            // An IOException is swallowed, so the panel still opens without the guide animation.
            try {
                mGifView.setGIFRes(res, R.raw.ar_emoji_guide);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onDestory() {
        // The presenter is told first, so it marks itself destroyed and disposes the download task
        // before the GIF is released.
        presenter.onDestory();
        if (mGifView != null) {
            mGifView.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ar_download_progress:
                // One button both starts and cancels, chosen by the presenter's downloading flag.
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
