/*
 * Base class for tasks that drive a chain of Android dialogs from background work. Workers report
 * through the two toUI callbacks, which update state or call subclass hooks and then post this
 * object to the handler. run() then shows the alert that matches state. Button clicks and
 * dismissals route through onClick and onDismiss into finish(), which closes an ImeUpdateActivity
 * host. clean() cancels the task, drops both dialogs and stops any run() that is still queued.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input_heisha.R;

import java.net.URLDecoder;

public abstract class BaseDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, UiCallback, TaskProgressCallback, Runnable {
    protected Handler handler;
    protected AlertDialog alertDialog;
    protected String title;
    protected String message;
    /**
     * Loaded from the installer string-array resource. msgId and the indexes used in run() select
     * entries from it, and clean() nulls it.
     */
    protected String messages[];
    /**
     * Selects the branch in run(). While it is 1, onClick finishes on any button outside the
     * progress-cancel case.
     */
    protected byte state;
    protected Context context;
    protected int progress;
    /**
     * Offset the progress bar starts from; setProgressFromText maps the worker's 0–100 value into
     * the range from this value up to 100.
     */
    protected int baseProgress;
    /**
     * Only read when buildProgress creates a new ProgressDialog; an existing dialog keeps whatever
     * buttons it already has.
     */
    protected boolean showCancel = true;
    protected ProgressDialog progressDialog;
    /**
     * One-shot flag: when set, the next buildProgress switches to a horizontal 0–100 bar and then
     * clears it.
     */
    protected boolean styleDirty;
    /**
     * Set false by clean() or by a progress cancel, so that a run() already posted returns without
     * showing anything.
     */
    protected boolean running;
    protected CancelableTask task;
    protected Toast toast;

    public BaseDialog(Context context) {
        this.context = context;
        messages = AppContext.getAppContext().getResources().getStringArray(R.array.installer);
        // new Handler() binds to the looper of the constructing thread, which is where run() and
        // posted toasts execute.
        handler = new Handler();
        running = true;
    }

    // Builds one digit character per byte and compares the result with target.
    public static boolean hexEquals(byte[] bytes, String target) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(toHexChar(bytes[i]));
        }
        return builder.toString().equals(target);
    }

    /**
     * Maps 0–9 to '0'–'9' and 10 upward to 'a' onward, so byte 11 gives 'b' and byte 3 gives '3'.
     */
    private static char toHexChar(byte b) {
        if (b < 10) {
            return (char) (b + '0');
        }
        return (char) (b + 'a' - 10);
    }

    /**
     * Marks coreSettings dirty, then tears down. After this, toUI stops posting and off-thread
     * toasts are dropped, because handler is null.
     */
    public void clean() {
        AppContext.coreSettings.setDirty(true);
        if (task != null) {
            task.cancel();
            task = null;
        }
        dismissAlert();
        dismissProgress(false);
        running = false;
        handler = null;
        messages = null;
    }

    protected void dismissAlert() {
        if (alertDialog != null) {
            // Clears the listener before dismissing so that closing the alert from code does not
            // reach onDismiss and finish the host.
            alertDialog.setOnDismissListener(null);
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * A zero button id leaves that button out. Every button that is added reports to onClick on
     * this object.
     */
    protected final void showAlert(String title, String message, View view, int posid, int negid, int neuid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.wrapContext(context));

        builder.setTitle(title);
        if (view == null) {
            builder.setMessage(message);
            builder.setIcon(R.drawable.noti);
        } else {
            builder.setView(view);
            builder.setIcon(R.drawable.noti);
        }
        // Back and outside touches cannot close the alert, so it only closes through a button or
        // through code.
        builder.setCancelable(false);
        if (posid != 0) {
            builder.setPositiveButton(posid, this);
        }
        if (negid != 0) {
            builder.setNegativeButton(negid, this);
        }
        if (neuid != 0) {
            builder.setNeutralButton(neuid, this);
        }
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // A dismissal caused by a button goes to onDismiss, which finishes the host.
        alertDialog.setOnDismissListener(this);
        FontUtils.showDialog(alertDialog);
    }

    /**
     * msgId indexes messages to get the title.
     */
    protected final void buildAlert(byte msgId, String message, int posid, int negid, int neuid) {
        showAlert(messages[msgId], message, null, posid, negid, neuid);
    }

    protected final void buildProgress(byte msgId, String message) {
        buildProgress(messages[msgId], message);
    }

    protected final void buildProgress(String title, String message) {
        boolean needMakeDialog = true;
        // A progress dialog that is already showing is reused: only its title, message and, if
        // styleDirty is set, its style change, and it is not shown again.
        if (progressDialog != null && progressDialog.isShowing()) {
            needMakeDialog = false;
        } else {
            progressDialog = new ProgressDialog(AppContext.wrapContext(context));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (showCancel) {
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.bt_cancel), this);
            }
            progressDialog.setIcon(R.drawable.noti);
            progressDialog.setOnDismissListener(this);
        }

        progressDialog.setTitle(title);
        progressDialog.setMessage(message);

        if (styleDirty) {
            styleDirty = false;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(false);
            // Starts the bar at baseProgress, capped at 100; for example, a baseProgress of 120
            // shows as 100.
            progress = baseProgress + 0;
            if (progress > 100) {
                progress = 100;
            }
            progressDialog.setProgress(progress);
        }

        if (needMakeDialog) {
            FontUtils.showDialog(progressDialog);
        }
    }

    protected void dismissProgress(boolean checkShowing) {
        if (progressDialog != null) {
            // With checkShowing true, a hidden dialog is left alone and the field stays non-null.
            if (checkShowing && !progressDialog.isShowing()) {
                return;
            }
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showToastFromResource(int sID, int duration) {
        showToast(context.getResources().getString(sID), duration);
    }

    /**
     * Any earlier toast is cancelled first, so only the latest text is visible.
     */
    protected void showToast(CharSequence text, int duration) {
        if(toast != null){
            toast.cancel();
        }
        if(Looper.myLooper() == Looper.getMainLooper()) {
            toast = Toast.makeText(context, text, duration);
            FontManager.getInstance().applyTypeface(toast, "typefacename");
            toast.show();
        }else {
            // Off the main thread, the toast is built on the handler's thread; if clean() has
            // already run, it is silently skipped.
            if (this.handler != null) {
                final CharSequence finalText = text;
                final int finalDuration = duration;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(context, finalText, finalDuration);
                        FontManager.getInstance().applyTypeface(toast, "typefacename");
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Executes on the handler thread after each toUI post. State 0 shows the worker's message;
     * states 1, 3, 5 and 6 close any visible progress dialog and show a fixed messages entry.
     * Every branch has only a neutral confirm button.
     */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        switch (state) {
            case 0:
                buildAlert((byte) 51, message, 0, 0, R.string.bt_confirm);
                break;

            case 1:
                dismissProgress(true);
                buildAlert((byte) 51, messages[57], 0, 0, R.string.bt_confirm);
                break;

            case 3:
                dismissProgress(true);
                buildAlert((byte) 51, messages[30], 0, 0, R.string.bt_confirm);
                break;

            case 5:
                dismissProgress(true);
                // Moving to state 1 makes the next confirm click go straight to finish() in
                // onClick.
                state = 1;
                buildAlert((byte) 51, messages[16], 0, 0, R.string.bt_confirm);
                break;

            case 6:
                dismissProgress(true);
                state = 1;
                buildAlert((byte) 51, messages[58], 0, 0, R.string.bt_confirm);
                break;
        }
    }

    /**
     * Only acts when the host is an ImeUpdateActivity that is not already finishing, so repeated
     * calls run onBeforeFinish at most once per host finish.
     */
    protected void finish() {
        if (context instanceof ImeUpdateActivity) {
            if (!((ImeUpdateActivity) context).isFinishing()) {
                onBeforeFinish();
                ((ImeUpdateActivity) context).finish();
            }
        }
    }

    /**
     * Lets the subclass handle the numeric result first, then posts run() to redraw for the
     * current state.
     */
    @Override
    public void toUI(int code, int result) {
        onProgressUpdate(code, result);
        if (handler != null) {
            handler.post(this);
        }
    }

    protected void onProgressUpdate(int code, int result) {
    }

    @Override
    public void toUI(int code, String[] result) {
        // An empty or null result is treated as failure: state 1 leads run() to the state-1 alert.
        if (result == null || result.length == 0) {
            state = 1;
        } else {
            if (code == 40) {
                // progress value update, no UI refresh needed
                setProgressFromText(result[0]);
                return;
            } else {
                // When font config is enabled, the second element is replaced by its mapped value
                // before the subclass sees it.
                if(FontConfig.getInstance().isEnabled() && result.length > 1){
                    result[1] = FontConfig.getInstance().getValue(result[1]);

                }
                onMessage(code, result);
            }
        }
        if (handler != null) {
            handler.post(this);
        }
    }

    protected void setProgressFromText(String progressF) {
        if (progressDialog == null) {
            return;
        }
        // Scales the worker's value into the remaining range; with baseProgress 20 and text "50",
        // 50 × 80 / 100 + 20 gives 60.
        int pro = (int) (Float.parseFloat(progressF) * (100 - baseProgress) / 100.0F) + baseProgress;
        if (pro > 100) {
            pro = 100;
        } else if (pro < 0) {
            pro = 0;
        }
        progressDialog.setProgress(pro);
    }

    protected void onMessage(int code, String[] result) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel on a visible progress dialog stops further run() work and calls the cancel hook;
        // every other click goes to the alert handlers.
        if (progressDialog != null && progressDialog.isShowing() && which == DialogInterface.BUTTON_NEGATIVE) {
            running = false;
            onProgressCancelled();
        } else {
            if (state == 1) {
                finish();
                return;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositiveClick(dialog, which);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                onNegativeClick(dialog, which);
            } else {
                onNeutralClick(dialog, which);
            }
        }
    }

    protected void onNeutralClick(DialogInterface dialog, int which) {
        finish();
    }

    protected void onNegativeClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * By default every positive click finishes. A subclass that returns false from shouldFinish
     * only closes the alert, which keeps the host open.
     */
    protected void onPositiveClick(DialogInterface dialog, int which) {
        if (shouldFinish(which)) {
            finish();
            return;
        }
        dismissAlert();
    }

    protected boolean shouldFinish(int which) {
        return true;
    }

    /**
     * Reached only for dismissals that did not clear the listener first, meaning button presses
     * rather than dismissAlert or dismissProgress.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Any decoding error, such as a malformed percent sequence, returns the input unchanged.
     */
    protected final String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    protected void onBeforeFinish() {
    }

    /**
     * Default behaviour finishes the host; subclasses can override this to clean up the running
     * work first.
     */
    protected void onProgressCancelled() {
        finish();
    }
}
