package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Base of the long jobs that talk to the user through dialogs: an alert with up to three buttons,
 * a progress dialog, and results from a worker reported through toUI. {@link #run()} refreshes the
 * dialogs on the main thread and subclasses extend it per state; state 1 means the last alert is
 * up, so any button ends the job. Ending the job closes the dialogs and the hosting activity.
 */
public abstract class ProgressAlertTask implements Runnable, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, UiCallback, TaskProgressCallback {

    /** toUI message carrying a progress percentage as text. */
    protected static final int MSG_PROGRESS = 40;

    protected Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The information texts; a byte title id picks one of them. */
    protected final String[] messages = ResourceStrings.infos;
    protected AlertDialog alertDialog;
    protected ProgressDialog progressDialog;
    protected String message;
    /** The title of the job's dialogs. */
    protected String title;
    protected int progress;
    /** Progress already made before a resumed download; new percentages scale above it. */
    protected int baseProgress;
    protected volatile boolean running = true;
    protected int state;
    /** The next progress dialog shows a bar instead of a spinner. */
    protected boolean styleDirty;
    protected ContactImportTask task;
    private boolean finished;

    public ProgressAlertTask(Context context) {
        this.context = context;
    }

    private String title(byte titleId) {
        return messages != null && titleId >= 0 && titleId < messages.length ? messages[titleId] : null;
    }

    // ---- alerts ----

    /** Shows an alert; a button resource of 0 leaves that button out. */
    protected void showAlert(String title, String msg, View view, int positive, int negative, int neutral) {
        dismissAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (positive != 0) {
            builder.setPositiveButton(positive, this);
        }
        if (negative != 0) {
            builder.setNegativeButton(negative, this);
        }
        if (neutral != 0) {
            builder.setNeutralButton(neutral, this);
        }
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    protected void buildAlert(byte titleId, String msg, int positive, int negative, int neutral) {
        showAlert(title(titleId), msg, null, positive, negative, neutral);
    }

    protected void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    // ---- progress ----

    protected void buildProgress(byte titleId, String msg) {
        buildProgress(title(titleId), msg);
    }

    /** Shows the progress dialog with a cancel button: a bar after {@link #styleDirty}, else a spinner. */
    protected void buildProgress(String title, String msg) {
        dismissProgress(true);
        progressDialog = new ProgressDialog(context);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(styleDirty ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
        styleDirty = false;
        progressDialog.show();
    }

    /** Closes the progress dialog; {@code forget} also drops it so a new one is built next time. */
    protected void dismissProgress(boolean forget) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (forget) {
            progressDialog = null;
        }
    }

    /** Takes a percentage as text and shows it above the base progress. */
    protected void setProgressFromText(String text) {
        int percent;
        try {
            percent = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return;
        }
        percent = Math.max(0, Math.min(100, percent));
        progress = baseProgress + percent * (100 - baseProgress) / 100;
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /** The user cancelled the progress: the job ends. */
    protected void onProgressCancelled() {
        running = false;
        finish();
    }

    // ---- hooks ----

    /** A button of the alert was pressed; true ends the job. */
    protected boolean shouldFinish(int buttonId) {
        return true;
    }

    protected void onBeforeFinish() {
    }

    /** A worker reported a state change (see {@link #toUI(int, int)}). */
    protected void onProgressUpdate(int type, int value) {
    }

    /** A worker reported a message (see {@link #toUI(int, String[])}). */
    protected void onMessage(int what, String[] args) {
    }

    /** Refreshes the dialogs for the current state. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /** Stops the job and closes its dialogs. */
    public void clean() {
        running = false;
        dismissProgress(true);
        dismissAlert();
    }

    /** Ends the job: closes the dialogs and the hosting activity. */
    protected void finish() {
        if (finished) {
            return;
        }
        finished = true;
        onBeforeFinish();
        clean();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---- callbacks ----

    @Override
    public void toUI(int what, String[] args) {
        if (what == MSG_PROGRESS && args != null && args.length > 0) {
            setProgressFromText(args[0]);
            return;
        }
        onMessage(what, args);
        handler.post(this);
    }

    @Override
    public void toUI(int code, int extInfo) {
        onProgressUpdate(code, extInfo);
        handler.post(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (progressDialog != null && dialog == progressDialog && which == DialogInterface.BUTTON_NEGATIVE) {
            running = false;
            onProgressCancelled();
        } else if (state == 1) {
            finish();
        } else if (shouldFinish(which)) {
            finish();
        } else {
            dismissAlert();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    // ---- helpers ----

    /** Workers (download listeners) call these from their own thread: the toast goes to the main thread. */
    protected void showToast(final String text, final int duration) {
        handler.post(() -> Toast.makeText(context, text, duration).show());
    }

    protected void showToastFromResource(final int resId, final int duration) {
        handler.post(() -> Toast.makeText(context, resId, duration).show());
    }

    protected static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Whether the bytes, written as hexadecimal, are the text (letter case ignored). */
    public static boolean hexEquals(byte[] bytes, String hex) {
        if (bytes == null || hex == null || hex.length() != bytes.length * 2) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0 || ((hi << 4) | lo) != (bytes[i] & 0xFF)) {
                return false;
            }
        }
        return true;
    }
}
