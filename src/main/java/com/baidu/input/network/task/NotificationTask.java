package com.baidu.input.network.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.DialogBuilder;
import com.baidu.DownloadItem;
import com.baidu.TaskRegistry;
import com.baidu.input.ImeUpdateActivity;

/**
 * Runs another task (a download or a URL look-up) and shows it in a notification: progress while
 * it runs (tapping it offers to cancel), then the outcome. The inner task's states pass on to this
 * task's listener, with the progress mapped into the range set by setProgressRange.
 */
public class NotificationTask extends DownloadItem implements DownloadItem.StateListener {

    /** What the content intent of the finished notification starts. */
    public enum IntentType {
        ACTIVITY,
        BROADCAST,
        SERVICE
    }

    /** Fills the dialog shown when the user taps the running notification. */
    public interface CancelDialogCallback {
        void onCreateCancelDialog(NotificationTask task, DialogBuilder builder);
    }

    /** Same as CancelDialogCallback, for the downloaders that register as a cancel listener. */
    public interface CancelListener {
        void onCreateCancelDialog(NotificationTask task, DialogBuilder builder);
    }

    private static final String CHANNEL_ID = "download";

    protected Context mContext;
    private final DownloadItem innerTask;
    private int notifyId;
    private Notification notification;
    private String title;
    private String message;
    private boolean autoCancel;
    private boolean silent;
    private boolean suppressEnd;
    private int rangeStart = 0;
    private int rangeEnd = 100;
    private Intent contentIntent;
    private IntentType contentType = IntentType.ACTIVITY;
    private CancelDialogCallback dialogCallback;
    private CancelListener cancelListener;

    public NotificationTask(DownloadItem innerTask) {
        this.innerTask = innerTask;
        innerTask.setStateListener(this);
    }

    public DownloadItem getInnerTask() {
        return innerTask;
    }

    public DownloadItem getInnerItem() {
        return innerTask;
    }

    /** Whether the inner task has something to run. */
    public boolean isAvailable() {
        return innerTask.hasSource();
    }

    /** Shows the task in notification id with this title; prev is the notification it replaces. */
    public void setupNotification(Context context, int id, Notification prev, String title) {
        this.mContext = context.getApplicationContext();
        this.notifyId = id;
        this.notification = prev;
        this.title = title;
    }

    public void bindNotification(Context context, int id, Notification prev, String title) {
        setupNotification(context, id, prev, title);
    }

    public Notification getNotification() {
        return notification;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    /** A silent task shows no notification. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The text of the finished notification. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** With true the finished notification is left to updateNotification. */
    public void setSuppressEnd(boolean suppressEnd) {
        this.suppressEnd = suppressEnd;
    }

    /** The part of the notification's progress bar this task fills, e.g. 0-80. */
    public void setProgressRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setDialogCallback(CancelDialogCallback callback) {
        this.dialogCallback = callback;
    }

    /** What tapping the notification starts from now on. */
    public void setContentIntent(Intent intent, IntentType type) {
        this.contentIntent = intent;
        this.contentType = type == null ? IntentType.ACTIVITY : type;
        if (isFinished()) {
            post(3);
        }
    }

    /** Shows the state (1 running, 3 finished) with this text and what tapping starts. */
    public void updateNotification(int state, String label, Intent intent, IntentType type) {
        this.message = label;
        this.contentIntent = intent;
        this.contentType = type == null ? IntentType.ACTIVITY : type;
        post(state);
    }

    /** Lets the cancel callback fill the dialog; false when no callback is set. */
    public boolean fillCancelDialog(DialogBuilder builder) {
        if (dialogCallback != null) {
            dialogCallback.onCreateCancelDialog(this, builder);
            return true;
        }
        if (cancelListener != null) {
            cancelListener.onCreateCancelDialog(this, builder);
            return true;
        }
        return false;
    }

    /** The running NotificationTask registered under key, or null. */
    public static NotificationTask findTask(int key) {
        DownloadItem item = TaskRegistry.getTask(key);
        return item instanceof NotificationTask ? (NotificationTask) item : null;
    }

    @Override
    public boolean hasSource() {
        return innerTask.hasSource();
    }

    @Override
    public void start() {
        innerTask.start();
    }

    @Override
    public void stop() {
        innerTask.stop();
    }

    @Override
    public void onStateChange(DownloadItem item, int state) {
        switch (state) {
            case STATE_STARTED:
                onStarted();
                post(1);
                break;
            case STATE_PROGRESS:
                setProgress(rangeStart + item.getProgress() * (rangeEnd - rangeStart) / 100);
                post(1);
                break;
            case STATE_FINISHED:
                errorState = item.getState();
                complete(item.isSuccess());
                // the listeners may have taken over the finished notification meanwhile
                if (!suppressEnd) {
                    post(3);
                }
                break;
            default:
                break;
        }
    }

    /** The progress as text, e.g. "45%". */
    protected String getProgressText() {
        return getProgress() + "%";
    }

    /**
     * Builds the notification for a state: 1 running (ongoing, with progress; tapping offers to
     * cancel), 3 finished (the message; tapping starts the content intent).
     */
    public Notification buildNotification(int state, Notification previous, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis());
        if (state == 1) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, getProgress(), false)
                    .setContentText(getProgressText());
            Intent cancel = new Intent(mContext, ImeUpdateActivity.class);
            cancel.putExtra("type", (byte) 19);
            cancel.putExtra("task_key", getKey());
            cancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(mContext, notifyId, cancel,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            String text = message;
            if (text == null) {
                text = isSuccess() ? "下载完成" : "下载失败";
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setOngoing(false)
                    .setAutoCancel(autoCancel || contentIntent == null)
                    .setContentText(text);
            if (contentIntent != null) {
                builder.setContentIntent(toPendingIntent(contentIntent));
            }
        }
        return builder.build();
    }

    private PendingIntent toPendingIntent(Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        switch (contentType) {
            case BROADCAST:
                return PendingIntent.getBroadcast(mContext, notifyId, intent, flags);
            case SERVICE:
                return PendingIntent.getService(mContext, notifyId, intent, flags);
            default:
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return PendingIntent.getActivity(mContext, notifyId, intent, flags);
        }
    }

    private void post(int state) {
        if (silent || mContext == null) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
        notification = buildNotification(state, notification, title);
        if (notification != null) {
            manager.notify(notifyId, notification);
        }
    }
}
