/*
 * Shows the download state of the offline voice package on a DownloadButton and reacts to progress
 * and error reports. onProcessChanged turns each report into a state through setState, or stores
 * an error text and falls back to state 0. The redraw that follows makes onDraw show any stored
 * texts as toasts before painting. Painting depends on type: 1 draws the state content here, and 0
 * hands off to circlePDraw for subclasses. A click listener that is an OfflineVoiceClickListener
 * is kept so that performCancelDown can pass it the handler set through setHandler.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.InputCoreManager;
import com.baidu.OfflineVoiceClickListener;
import com.baidu.StatusCallback;
import com.baidu.ToastUtil;
import com.baidu.input.ime.voicerecognize.offline.IProcessListener;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input_heisha.R;

public class BaseOfflineVoiceStatusButton extends DownloadButton implements
        IProcessListener {

    private Context mContext;

    private StatusCallback downloadStateListener;
    private OfflineVoiceClickListener cancelListener;
    /**
     * Error texts wait in these fields until the next onDraw shows them and clears them.
     */
    private String fetchErrorMessage;
    private String notSupportErrorMessage;
    private String installErrorMessage;
    private String pendingToastMessage;
    private Handler handler;

    public BaseOfflineVoiceStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);

        // Only listeners of this type are remembered for cancelling; other listeners are still set
        // on the view but leave the previous cancelListener in place.
        if (l != null && l instanceof OfflineVoiceClickListener) {
            cancelListener = (OfflineVoiceClickListener) l;
        }
    }

    public void setOnDownloadOfflineVoiceListener(StatusCallback listener) {
        downloadStateListener = listener;
    }

    public void setState(int state, int progress) {
        this.state = state;
        // Only state -1 disables the button. Clearing icon and hint forces drawStateContent to
        // load them again for the new state, and postInvalidate lets callers off the UI thread use
        // this method.
        super.setEnabled(state != -1);
        icon = null;
        hint = null;
        this.progress = progress;
        postInvalidate();
    }

    private void clearPendingMessages() {
        // Each stored text is shown as a toast once, in the order pending, fetch, not-supported,
        // install, and is then cleared so that later draws do not repeat it.
        if (mContext != null && pendingToastMessage != null) {
            ToastUtil.show(mContext, pendingToastMessage, 0);
            pendingToastMessage = null;
        }

        if (mContext != null && fetchErrorMessage != null) {
            ToastUtil.show(mContext, fetchErrorMessage, 0);
            fetchErrorMessage = null;
        }

        if (mContext != null && notSupportErrorMessage != null) {
            ToastUtil.show(mContext, notSupportErrorMessage, 0);
            notSupportErrorMessage = null;
        }

        if (mContext != null && installErrorMessage != null) {
            ToastUtil.show(mContext, installErrorMessage, 0);
            installErrorMessage = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        clearPendingMessages();
        super.onDraw(canvas);

        if (type == 1) {
            drawStateContent(canvas);
        } else if (type == 0) {
            circlePDraw(canvas);
        }
    }

    private void drawStateContent(Canvas canvas) {
        switch (this.state) {
            case 0:
                setBackgroundResource(R.drawable.guide_btef_skin);
                // Adding a third of the text size to the centre y puts the baseline below the
                // centre so the text looks vertically centred; a 30px text sits 10px below the
                // centre.
                canvas.drawText(hint, textBounds.centerX(), textBounds.centerY()
                        + paint.getTextSize() * 1.f / 3, paint);
                break;
            case 4:
            case 3:
                setBackgroundResource(R.drawable.guide_btef_skin);
                // State 4 uses the open icon and state 3 the update icon; the icon and the hint
                // stay cached until setState clears them.
                if (icon == null) {
                    icon = this.getResources().getDrawable(
                            state == 4 ? R.drawable.detail_open : R.drawable.voice_update);
                }

                icon.setFilterBitmap(true);
                icon.setBounds(iconBounds);
                icon.draw(canvas);
                if (hint == null) {
                    int text = R.string.bt_install;

                    if (state == 4) {
                        text = R.string.bt_open;
                    } else if (state == 3) {
                        text = R.string.bt_update;
                    }
                    hint = this.getResources().getString(text);
                }
                // -1 is white as an ARGB int.
                paint.setColor(-1);
                canvas.drawText(hint, textBounds.centerX(),
                        textBounds.centerY() + paint.getTextSize() * 1.f / 3,
                        paint);
                break;
            case 2:
                setBackgroundResource(R.drawable.guide_btef_skin);
                break;
            case 6:
                // Unlike in states 3 and 4, this text is looked up again on every draw.
                hint = this.getResources().getString(
                    R.string.plugin_offlinevoice_wifi_down);
                setBackgroundResource(R.drawable.guide_btef_skin);
                paint.setColor(-1);
                canvas.drawText(hint, textBounds.centerX(), textBounds.centerY()
                        + paint.getTextSize() * 1.f / 3, paint);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProcessChanged(ErrorType errorType, final int step,
            final int total) {
        if (errorType == ErrorType.NO_ERROR) {
            int state = 2;
            // Step 100 means the download finished. The usage code recorded depends on
            // InputCoreManager.stateValue, the state becomes 4, and the listener is posted so it
            // runs on the UI thread after this call returns.
            if (step == 100) {
                if (InputCoreManager.coreSettings != null) {
                    if (InputCoreManager.stateValue == 1) {
                        InputCoreManager.coreSettings.recordUsage((short) 630);
                    } else if (InputCoreManager.stateValue == 3) {
                        InputCoreManager.coreSettings.recordUsage((short) 640);
                    }
                }
                state = 4;
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadStateListener != null) {
                            downloadStateListener.onFinished();
                        }
                    }
                });
            } else {
                // Progress is taken only from unfinished steps; on completion the earlier progress
                // is passed on unchanged. For example, step 42 gives state 2 with progress 42.
                this.progress = step;
            }
            setState(state, progress);
        } else {
            // Each message is the offline voice title followed by the cause; error types not
            // listed leave no message but still reset the state.
            final StringBuilder sb = new StringBuilder(mContext.getString(R.string.offline_voice));
            switch (errorType) {
                case FETCH_ERROR:
                    fetchErrorMessage = sb.append(mContext.getString(R.string.plugin_download_error)).toString();
                    break;

                case NOT_SUPPORT_ERROR:
                    notSupportErrorMessage = sb.append(mContext.getString(R.string.plugin_minversion_error)).toString();
                    break;

                case INSTALL_ERROR:
                    installErrorMessage = sb.append(mContext.getString(R.string.noti_install_fail)).toString();
                    break;
            }
            // This redraw is what shows the stored message, through clearPendingMessages in
            // onDraw.
            postInvalidate();
            recoveryState();
        }
    }

    public void recoveryState() {
        // Returns the button to state 0, which drawStateContent paints with the plain background
        // and the hint.
        setState(0);
        postInvalidate();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void performCancelDown() {
        // Needs both a cancel-capable click listener and a handler; if either is missing, nothing
        // happens.
        if (cancelListener != null && handler != null) {
            cancelListener.notifyHandler(handler);
        }
    }

    /**
     * Empty hook for type 0 buttons; subclasses draw their own content here.
     */
    protected void circlePDraw(Canvas canvas) {
    }

    /**
     * Always accepts the download.
     */
    public boolean onDownloadPrepare(String name, int size) {
        return true;
    }
}
