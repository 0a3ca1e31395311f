/*
 * Shows a font row's state as button text, using the codes handled in setState. recoveryState puts
 * the button back in sync when it is bound to a font: it follows a running download through the
 * download manager, keyed by the font token, or else shows whether the font is installed. Download
 * progress and outcomes arrive in onProcessChanged from the runner's download thread. They are
 * posted to the view's UI thread, and a finished download of either outcome is removed from the
 * manager.
 */
package com.baidu.input.acgfont;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.AcgFontDownloadManager;
import com.baidu.DownInstallListener;
import com.baidu.input_heisha.R;

/**
 * The download/use button of a font row: it shows the state (0 download, 1 downloading with the
 * percent, 3 use, 4 failed, 5 in use) and follows a running download of its font.
 */
public class AcgFontButton extends TextView implements DownInstallListener {
    /**
     * Stays null until setFontInfo. While it is null, recoveryState does nothing and the callbacks
     * skip marking the font installed and removing it from the manager.
     */
    private AcgFontInfo fontInfo;
    private byte type;
    /**
     * Holds the last state code. DOWNLOADING progress writes it directly as 1, so getState reports
     * 1 while the text shows the percent.
     */
    private int state;

    public AcgFontButton(Context context) {
        super(context);
    }

    public AcgFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setFontInfo(AcgFontInfo info) {
        fontInfo = info;
    }

    public AcgFontInfo getFontInfo() {
        return fontInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Codes 0 and 2, and any other unknown value, fall to the default download label. Code 1
        // starts at "0%" until the first progress report replaces it.
        switch (state) {
            case 1:
                setText("0%");
                break;
            case 3:
                setText(R.string.acgfont_use);
                break;
            case 4:
                setText(R.string.download_fail);
                break;
            case 5:
                setText(R.string.skin_downloaded);
                break;
            default:
                setText(R.string.bt_download);
                break;
        }
    }

    /** Shows the font's state again: a running download is followed, else installed or not. */
    public void recoveryState() {
        if (fontInfo == null) {
            return;
        }
        // A true result from attachListener is taken to mean this token's download is still
        // running and now reports to this button.
        if (fontInfo.fontToken != null && AcgFontDownloadManager.getInstance().attachListener(fontInfo.fontToken, this)) {
            setState(1);
        } else if (state != 5) {
            setState(fontInfo.getInstallStatus() == AcgFontInfo.InstallStatus.INSTALL ? 3 : 0);
        }
    }

    @Override
    public void onProcessChanged(final AcgFontDownInstallRunner.ErrorType errorType, int pos, final String downloadedLength) {
        // The runner calls this on its own download thread, so the text change is posted to the
        // view's UI thread.
        post(() -> {
            switch (errorType) {
                case DOWNLOADING:
                    // Sets the field rather than calling setState(1), which would reset the text
                    // to "0%". For example, a report of "42" shows "42%".
                    state = 1;
                    setText(downloadedLength + "%");
                    break;
                case SUCCESS:
                    if (fontInfo != null) {
                        fontInfo.setInstallStatus(AcgFontInfo.InstallStatus.INSTALL);
                        AcgFontDownloadManager.getInstance().remove(fontInfo.fontToken);
                    }
                    setState(3);
                    break;
                // DOWNLOAD_FAILED, INSTALL_FAILED and CANCELLED all land here and show as the
                // failed state 4.
                default:
                    if (fontInfo != null) {
                        AcgFontDownloadManager.getInstance().remove(fontInfo.fontToken);
                    }
                    setState(4);
                    break;
            }
        });
    }
}
