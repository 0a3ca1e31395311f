/*
 * Downloads an image from a URL into a private external folder with its own notification, and on
 * success makes the notification open the image in a viewer. start builds a BatchDownloadRequest
 * wrapped in the inner PicNotificationTask, whose buildNotification draws each state.
 * onStateChange acts only once the task reports its outcome. onCreateCancelDialog and onClick
 * share activeTask, so a confirmed cancel stops the task the dialog was built for.
 */
package com.baidu;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;

public class PicDownloader implements DialogInterface.OnClickListener, DownloadItem.StateListener, NotificationTask.CancelDialogCallback {
	private int notifyId;
	private String mName;
	private String mUrl;
	private Context mContext;
	private boolean isPublic;
	private NotificationTask activeTask;

	public PicDownloader(Context context, String url, int bizId, boolean isPublic) {
		mContext = context.getApplicationContext();
        // bizId is cast to short before the id is built, so values outside the short range wrap;
        // for example 70000 becomes 4464.
        notifyId = TaskRegistry.makeId((byte) 1, (short) bizId);
        mUrl = url;
        this.isPublic = isPublic;
	}

	public void start() {
	    // A second start for the same id is ignored while a task is registered under it.
	    if (TaskRegistry.hasTask(notifyId)) {
	        return;
	    }
	    // The file name is the decimal hashCode of the URL, possibly with a leading minus sign.
	    // The same URL always maps to the same file, and different URLs can share one.
	    mName = hashName(mUrl);
        BatchDownloadRequest.FileInfo fileInfo = new BatchDownloadRequest.FileInfo(mUrl,
                PathManager.getInstance().getPrivateExternalFilesPath("/search/pic/") + mName);
		fileInfo.isPublic = isPublic;
        NotificationTask task = new PicNotificationTask(new BatchDownloadRequest().setup(fileInfo));
        task.setStateListener((DownloadItem.StateListener) this);
        task.bindNotification(mContext, notifyId, null, mContext.getString(R.string.download) + mName);
        task.setDialogCallback((NotificationTask.CancelDialogCallback)this);
        task.startTask(notifyId);
	}

	@Override
	public void onStateChange(DownloadItem item, int state) {
		if(state != 3){
		    return;
		}
		if(!item.isSuccess()){
            // A failure ends here without touching the notification; only error code 2 defers the
            // item.
            if (item.getErrorCode() == 2) {
                TaskRegistry.deferTask(mContext, item);
            }
		    return;
		}
		NotificationTask nt = (NotificationTask)item;
		DownloadItem internalTask = nt.getInnerTask();
		if (internalTask instanceof BatchDownloadRequest) {
			// Only a BatchDownloadRequest inner task gets the view intent and label; any other
			// inner task leaves the notification as it is.
			Intent intent = buildViewIntent(((BatchDownloadRequest) internalTask).getFileInfo().path);
			String label = mContext.getResources().getString(R.string.view_pic);
			nt.setSuppressEnd(true);
			nt.updateNotification(3, label, intent, NotificationTask.IntentType.ACTIVITY);
		}
	}

	@Override
	public void onCreateCancelDialog(NotificationTask task, DialogBuilder builder) {
		activeTask = task;
        builder.setMessage(mName + "\n" + mContext.getString(R.string.installer_cancel_downloading), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (activeTask != null)
                    activeTask.cancel();
                break;
        }
        // activeTask is cleared after any button, so a later click does nothing until
        // onCreateCancelDialog sets it again.
        activeTask = null;
	}

	private Intent buildViewIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FileShareUtils.addPermission(intent);
		intent.setDataAndType(FileShareUtils.getUri(mContext, path),"image/*");
		return intent;
	}
	
    private String hashName(String url) {
        return url.hashCode() + "";
    }

	class PicNotificationTask extends NotificationTask {
		public PicNotificationTask(DownloadItem task) {
			super(task);
		}
		
		@Override
		public Notification buildNotification(int state, Notification notification,
				String title) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
			String label;
			// State 1 draws the progress layout as an ongoing notification that is not
			// auto-cancelled, and state 2 uses the default drawing. State 3 builds a fresh
			// auto-cancelling notification titled with the success or failure label, with the
			// given title as its text. Any other state returns the passed notification unchanged.
			switch(state){
				case 1:
					// The passed notification is reused, so only the first progress update creates
					// one, and each update replaces its content view.
					if (notification == null) {
						notification = new Notification(R.drawable.noti, 
								mContext.getResources().getString(R.string.downloading_pic),
								System.currentTimeMillis());
					}
					notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
				    notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notification.contentView = new RemoteViews(mContext.getPackageName(), 
							R.layout.status_progress);
					notification.contentView.setTextViewText(R.id.status_title, 
					        mContext.getString(R.string.doing) + getProgressText());
					break;

				case 2:
					notification = super.buildNotification(state, notification, title);
					break;

			    case 3:
			        label = mContext.getResources().getString(R.string.downloaded_pic_failed);
			        if(super.isSuccess()){
			            label = mContext.getResources().getString(R.string.downloaded_pic);
                    }
                    builder.setSmallIcon(R.drawable.noti)
                           .setTicker(label)
                           .setWhen(System.currentTimeMillis())
                           .setAutoCancel(true)
                           .setContentTitle(label)
                           .setContentText(title);
                    notification = builder.build();
                    break;

                default:
                    break;

			}
			
			return notification;
		}
	}
}
