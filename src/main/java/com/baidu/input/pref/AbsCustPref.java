/*
 * Base for preference rows that show progress and alert dialogs for background work, and that pass
 * row clicks through a consent check before the subclass's handleClick. buildProgress, setProgress
 * and buildAlert only store their request in fields and set a flag, then post this object to a
 * Handler. run then does the dialog work on the thread that created that Handler. closeProgress
 * dismisses the progress dialog directly instead. Dialog buttons report back to
 * onClick(DialogInterface, int), where the negative button cancels pendingTask and
 * pendingCallback.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.CloudStrings;
import com.baidu.DictionaryUploader;
import com.baidu.HttpRequestTask;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

public abstract class AbsCustPref extends Preference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, Runnable {
    /**
     * Current progress dialog, or null; built in run and cleared on dismiss, in closeProgress, or
     * when an alert replaces it.
     */
    public ProgressDialog progressDialog;
    protected AlertDialog.Builder alertBuilder;
    private String pendingTitle;
    private String pendingMessage;
    /**
     * Work that the dialogs' negative button cancels in onClick below; subclasses set these.
     */
    protected HttpRequestTask pendingTask;
    protected DictionaryUploader pendingCallback;
    private int progress;
    protected boolean showCancelButton;
    /**
     * Consent category sent to the first-run screen; the default -1 skips the consent check in
     * onClick.
     */
    protected byte clickType;
    /**
     * Created in the constructor, so posts go to the constructing thread's Looper and every dialog
     * change in run happens there.
     */
    private Handler handler;
    protected Context context;
    /**
     * Request flags that run reads and clears; each is set just before the matching post.
     */
    boolean alertPending;
    private boolean progressTitlePending;
    private boolean progressValuePending;
    /**
     * One-shot: when set, the next newly built progress dialog gets a horizontal bar ranging 0 to
     * 100, and the flag is cleared.
     */
    protected boolean needsProgressStyle;

    public AbsCustPref(Context context, AttributeSet t) {
        super(context, t);
        this.showCancelButton = false;
        this.clickType = -1;
        this.handler = new Handler();
        this.context = context;
        this.alertPending = false;
        this.progressTitlePending = false;
        this.progressValuePending = false;
        this.needsProgressStyle = false;
    }

    @Override
    public final void run() {
        // Requests are handled in a fixed order: progress title, then progress value, then alert.
        // If all three are queued before one run, the progress dialog is shown and then dismissed
        // in favour of the alert.
        if (this.progressTitlePending) {
            this.progressTitlePending = false;
            if (isActivityReady()) {
                // Ends true only when a new dialog is built below, so show() is called once per
                // dialog; an already showing dialog just gets its title and message replaced.
                boolean isPreviousShowing = true;
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    isPreviousShowing = false;
                } else {
                    this.progressDialog = new ProgressDialog(getContext());
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.setOnDismissListener(this);
                    if (this.showCancelButton) {
                        // -2 is DialogInterface.BUTTON_NEGATIVE, so pressing Cancel reaches
                        // onClick below and cancels pendingTask and pendingCallback.
                        this.progressDialog.setButton(-2, getContext().getString(R.string.bt_cancel), this);
                    }
                    if (this.needsProgressStyle) {
                        this.needsProgressStyle = false;
                        // Style 1 is ProgressDialog.STYLE_HORIZONTAL; setProgress later feeds
                        // values in this 0 to 100 range.
                        this.progressDialog.setProgressStyle(1);
                        this.progressDialog.setMax(100);
                        this.progressDialog.setIndeterminate(false);
                        this.progressDialog.setProgress(0);
                    }
                }
                this.progressDialog.setTitle(this.pendingTitle);
                this.progressDialog.setMessage(this.pendingMessage);
                this.pendingTitle = null;
                this.pendingMessage = null;
                if (isPreviousShowing) {
                    AppContext.dialog = this.progressDialog;
                    AppContext.dialog.show();
                }
            }
        }
        if (this.progressValuePending) {
            this.progressValuePending = false;
            // A value posted while no dialog exists is dropped; several setProgress calls before
            // one run collapse to the last value.
            if (this.progressDialog != null) {
                this.progressDialog.setProgress(this.progress);
            }
        }
        if (this.alertPending) {
            this.alertPending = false;
            // The progress dialog is closed before the alert appears, and its reference is dropped
            // even when the activity is not ready to dismiss it.
            if (this.progressDialog != null) {
                if (isActivityReady()) {
                    this.progressDialog.dismiss();
                }
                this.progressDialog = null;
            }
            if (this.alertBuilder != null) {
                // If the activity is not ready, the builder is discarded and that alert is not
                // shown.
                if (isActivityReady()) {
                    AppContext.dialog = this.alertBuilder.create();
                    AppContext.dialog.show();
                } else {
                    this.alertBuilder = null;
                }
            }
        }
    }

    /**
     * Requires getContext() to be a PreferenceActivity, or the cast throws ClassCastException;
     * only the two config activities can report ready, and any other activity gives false.
     */
    private boolean isActivityReady() {
        PreferenceActivity activity = (PreferenceActivity) getContext();
        if (activity instanceof ImeSubConfigActivity) {
            return ((ImeSubConfigActivity) activity).isActive;
        }
        if (activity instanceof ImeMainConfigActivity) {
            return ((ImeMainConfigActivity) activity).running;
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Only the negative button cancels work; both the progress dialog's Cancel and alerts
        // built with a negative id end up here.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (this.pendingTask != null) {
                this.pendingTask.setCancelled(true);
            }
            if (this.pendingCallback != null) {
                this.pendingCallback.cancelUpload();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference makes the next buildProgress build a fresh dialog instead of
        // updating a dismissed one.
        if (this.progressDialog != null) {
            this.progressDialog = null;
        }
    }

    @Override
    public final void onClick() {
        // Rows with clickType -1 go straight to handleClick. Otherwise, on first run the consent
        // screen opens with code 37 and the type as text, for example "5" for clickType 5, and
        // handleClick runs only if the user agrees. After first run, clicks are ignored until
        // experience is accepted.
        if (this.clickType > -1) {
            if (AppContext.isFirstRun()) {
                ActivityLauncher.launchByCode(this.context, (byte) 37, "" + this.clickType);
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte type) {
                        AbsCustPref.this.handleClick();
                    }

                    @Override
                    public void onCancel(byte type) {
                    }
                };
                return;
            } else if (!AppContext.experienceAccepted) {
                return;
            }
        }
        handleClick();
    }

    protected final void buildAlert(byte type, String info, int yesc, int noc, int canc) {
        buildAlert(CloudStrings.infos[type], info, yesc, noc, canc);
    }

    /**
     * A button id of 0 leaves that button out; for example (title, msg, 0, 0, R.string.bt_confirm)
     * gives one neutral confirm button. The dialog appears from run about 100 ms later, and every
     * button reports to this object's onClick.
     */
    protected final void buildAlert(String title, String info, int positiveId, int negativeId, int neutralId) {
        this.alertBuilder = new AlertDialog.Builder(getContext());
        this.alertBuilder.setTitle(title);
        if (info != null) {
            this.alertBuilder.setMessage(info);
        }
        if (positiveId != 0) {
            this.alertBuilder.setPositiveButton(positiveId, this);
        }
        if (negativeId != 0) {
            this.alertBuilder.setNegativeButton(negativeId, this);
        }
        if (neutralId != 0) {
            this.alertBuilder.setNeutralButton(neutralId, this);
        }
        this.alertPending = true;
        this.handler.postDelayed(this, 100);
    }

    protected final void buildProgress(byte type, String info) {
        buildProgress(CloudStrings.infos[type], info);
    }

    /**
     * The message gets CloudStrings.waitingText on a second line; run builds or updates the dialog
     * on the Handler thread.
     */
    protected final void buildProgress(String title, String info) {
        this.pendingTitle = title;
        this.pendingMessage = info + "\n" + CloudStrings.waitingText;
        this.progressTitlePending = true;
        this.handler.post(this);
    }

    /**
     * Dismisses only when the activity is ready but always forgets the dialog, so later
     * setProgress calls have no visible effect.
     */
    protected final void closeProgress() {
        if (this.progressDialog != null) {
            if (isActivityReady()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    protected final void setProgress(int val) {
        this.progress = val;
        this.progressValuePending = true;
        this.handler.post(this);
    }

    /**
     * Reached from onClick once the consent check passes, either directly or through the consent
     * listener.
     */
    protected abstract void handleClick();
}
