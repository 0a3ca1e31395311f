/*
 * Holds the state of an update notice in static fields and mirrors six of them to preferences
 * through loadNotiState, saveNotiState and resetNotiState. isForceUpdateExpired lazily loads that
 * state, then decides whether the remind window of a forced update has run out. getUpdateDialog
 * and handleUpdatePopup use that verdict to choose between a dismissible prompt and a blocking
 * one. Both act only when the downloaded package ime.apk exists in private files. showAlertDialog
 * and copyFile are standalone helpers that share no state with the rest.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.ime.editor.update.PatchUpdateImageUpdateDialog;
import com.baidu.input.ime.editor.update.UpdateDialog;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 更新通知助手类
 */
public class UpdateNotiHelper {

	public static long secondsPerDay = 86400;
	
	//强制升级的提醒天数
	private static int remindDays = -1;
	
	//第一次收到更新通知的时间
	private static long firstNoticeTime = -1;
	
	//强制升级的到期时间 单位秒
	public static long expireTime = -1;
	//是否有新的通知
	private static boolean hasNewNotice = false;
	private static int noticeVersion = -1;
	private static int noticeVersionCode = -1;

	//是否是强制升级
	private static boolean forceUpdate = false;
	
	//检查输入法更新的时间 单位秒
	private static long lastCheckTime = -1;

	/**
	 * Arms handleUpdatePopup for exactly one run; that method clears the flag again whether or not
	 * it showed anything.
	 */
	public static void setPopupPending(boolean pending) {
		popupPending = pending;
	}

	private static boolean popupPending = false;	// 是否需要检查并弹出升级提示

	/**
	 * 设置检查更新的时间 单位秒
	 * @param time
	 */
	public static void setLastCheckTime(long time){
		lastCheckTime = time;
	}
	
	public static boolean getHasNewNotice(){
		return hasNewNotice;
	}
	public static void setHasNewNotice(boolean hasNew){
		hasNewNotice = hasNew;
	}
	
	public static boolean getForceUpdate(){
		return forceUpdate;
	}
	public static void setForceUpdate(boolean force){
		forceUpdate = force;
	}
	
	public static void setRemindDays(int days){
		remindDays = days;
	}
	
	public static long getFirstNoticeTime(){
		return firstNoticeTime;
	}
	public static void setFirstNoticeTime(long time){
		firstNoticeTime = time;
	}
	public static void setExpireTime(long time){
		expireTime = time;
	}
	public static void setNoticeVersion(int version){
		noticeVersion = version;
	}
	public static void setNoticeVersionCode(int versionCode){
		noticeVersionCode = versionCode;
	}
	
	/**
	 * 检测强制升级的提醒是否已过期
	 */
	public static boolean isForceUpdateExpired(Context context){
		// The -1 sentinel makes this load from preferences only until the first load or until
		// resetNotiState. After a load, missing values read back as 0, so the branch is not taken
		// again.
		if (firstNoticeTime == -1)
			loadNotiState(context);
		
		//从第一次通知时间或到期时间开始计算, 任一到期即算过期
		boolean expired = firstNoticeTime > 0 && System.currentTimeMillis() > (firstNoticeTime + remindDays * 86400000L);
		// The second test works in seconds: remindDays*86400000/1000 is days in seconds (3 days
		// gives 259200). It is compared against lastCheckTime, which is also in seconds.
		if (expireTime > 0 && lastCheckTime > (expireTime + remindDays * 86400000L / 1000)) {
			expired = true;
		}
		
		// A non-forced update is never reported as expired, whatever the timestamps say.
		return forceUpdate && expired;
	}
	
	/**
	 * Does not call loadNotiState, so it returns 0 unless state was already loaded or set, or if
	 * firstNoticeTime is not positive.
	 */
	public static int getRemainingRemindDays(){
		int result = 0;
		if(firstNoticeTime > 0){
			long now = System.currentTimeMillis();
			if(now < (firstNoticeTime + remindDays * 86400000L)){
				// This is ceiling division of the time left by one day. With remindDays=3 and 1.5
				// days elapsed, (4d - 1.5d - 1ms) / 1d = 2. With no time elapsed, it gives 3.
				result = (int) (((firstNoticeTime + 86400000L * (remindDays + 1))-now-1)/86400000L);
			}
		}
		// Clamps the result to remindDays, for example when the clock is earlier than
		// firstNoticeTime and the division overshoots.
		return result>remindDays?remindDays:result;
	}
	
	/**
	 * 获取升级选择对话框
	 * 
	 * @param context
	 */
	public static Dialog getUpdateDialog(final Context context) {
		// Returns null when no package has been downloaded, so callers must handle the absence of
		// a dialog.
		if(!hasUpdateApk()){
			return null;
		}
		
		// For a non-forced update with a new notice and ready image resources, the image dialog is
		// returned instead, and the text dialog below is not built.
		if(!forceUpdate && hasNewNotice && PatchUpdateImageUpdateDialog.checkResReady(context)){
			String file = 
					PatchUpdateImageUpdateDialog.getUrlFromNoti(context, true);
			if (file != null){
				return PatchUpdateImageUpdateDialog.getDialog(context, file, true, false, false);
			}
		}
		// The special item lookup below depends on the store being loaded first.
		NotificationStore.getInstance().ensureLoaded();
		
		boolean expired = isForceUpdateExpired(context);
		String content = "";
		String info = "";	// 用户更新日志
		
		//升级通知
		final NotiItem specialItem = NotificationStore.getInstance().getSpecialItem(16);
		if(specialItem != null){
			specialItem.markRead();
			if(specialItem instanceof NotiItem.UpdateNoti){
				NotiItem.UpdateNoti updateNoti = (NotiItem.UpdateNoti) specialItem;
				if(!TextUtils.isEmpty(updateNoti.summary)){
					info += updateNoti.summary;
				}
				// The summary may carry a literal backslash-n from its source. It is turned into a
				// real newline, and doubled newlines are then collapsed once.
				if(info.contains("\\n")){
					info = info.replace("\\n", "\n");
				}
				if(info.contains("\n\n")){
					info = info.replace("\n\n", "\n");
				}
			}
		}
		final Context ext = context;
		final Preferences pref = PrefsHolder.preferences;
		// The stored size is divided twice by 1024 to give megabytes, for example 3145728 gives
		// 3.0. Index 0 or 1 picks the non-forced or forced template.
		if(pref.getInt(PreferenceKeys.baG().fc(180), 0) == 4){//软升级
			if(!forceUpdate){
				content = formatSavingText(0, pref.getInt(PreferenceKeys.baG().fc(179), 0)/1024.0/1024.0, context);
			}else{
				content = formatSavingText(1, pref.getInt(PreferenceKeys.baG().fc(179), 0)/1024.0/1024.0, context);
			}
		}
		final UpdateDialog updateDialog = new UpdateDialog(ext,R.style.menudialog);
		// Starts with the not-expired title; only the expired forced branch replaces it.
		String title = context.getString(R.string.noti_title_forceupdate_not_expired);
		updateDialog.setCancelVisibility(View.VISIBLE);
		if(forceUpdate){
			if(!expired){
				// Appends the ceiling count of days left from getRemainingRemindDays.
				content += context.getString(R.string.noti_remind_template, getRemainingRemindDays());
				
			}else{
				content += context.getString(R.string.noti_remind_expired);
				// Hiding cancel together with setCancelable(false) leaves installing as the only
				// way out of the dialog.
				updateDialog.setCancelVisibility(View.GONE);//强制升级过期时，取消按钮不显示
				title = context.getString(R.string.noti_title_forceupdate_expired);
			}
			updateDialog.setCheckVisibility(View.GONE);//不再提醒按钮不显示
		}else{
			updateDialog.setCheckVisibility(View.GONE);
		}
		updateDialog.setTitleText(title);
		updateDialog.setMessageText(content);
		// An empty message hides its view instead of showing a blank area.
		if(!TextUtils.isEmpty(content)){
			updateDialog.setMessageVisibility(View.VISIBLE);
		}else{
			updateDialog.setMessageVisibility(View.GONE);
		}
		
		updateDialog.setInfoText(info);
		View.OnClickListener updListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored while EmojiInstaller reports not ready.
				if(!EmojiInstaller.isReady()){
					return;
				}
				File file = new File(PathManager.getInstance().getPrivateFilesPath("ime.apk"));
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The file is exposed through FileShareUtils as a package-archive URI, and the
				// read permission is added before the package installer is started.
				intent.setDataAndType(FileShareUtils.getUri(ext, file),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				FileShareUtils.addPermission(intent);
				ext.startActivity(intent);
			}
		};
		View.OnClickListener cancelListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				// When the host is an Activity, it is closed along with the dialog.
				if(context instanceof Activity){
					((Activity)context).finish();
				}
			}
		};
		updateDialog.setConfirmListener(updListener);
		updateDialog.setCancelListener(cancelListener);
		updateDialog.setCancelable(false);
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The version is stored only if the check box was ticked. Both branches above hide
				// that box, so this write only happens if the dialog reports a checked state
				// anyway.
				if(updateDialog.isChecked() && specialItem.version > 0){
					pref.putInt(PreferenceKeys.baG().fc(177), specialItem.version).apply();
				}
			
			}
		});
		return updateDialog;
	}

	/**
	 * 获取软升级节省的流量格式化字符串
	 * @param index index=0表示获取非强制升级文本；index=1表示获取强制升级的文本
	 * @param size 下载升级包应该节省的流量，单位为M（2^20Byte）
	 * @param context 上下文对象
	 * @return String 格式化的文本
	 */
	public static String formatSavingText(int index, double size, Context context){
		String[] strs = context.getResources().getStringArray(R.array.array_noti_soft_saving);
		// Returns null when the string array has no entry at the index, so callers may append to
		// or set a null message.
		if(strs.length > index) {
			return String.format(strs[index], size);
		}
		return null;
	}
	
	/**
	 * Clears the in-memory state, including lastCheckTime and hasNewNotice. It removes only the
	 * six keys that saveNotiState writes, so the next isForceUpdateExpired reloads from defaults.
	 */
	public static void resetNotiState(Context context){
		forceUpdate = false;
		
		remindDays = -1;
		firstNoticeTime = -1;
		expireTime = -1;
		noticeVersion = -1;
		noticeVersionCode = -1;
		
		lastCheckTime = -1;

		hasNewNotice = false;
		
		Preferences preferences = PrefsHolder.preferences;
		
		preferences.remove(PreferenceKeys.baG().fc(171)).remove(PreferenceKeys.baG().fc(172)).remove(PreferenceKeys.baG().fc(173))
			.remove(PreferenceKeys.baG().fc(174))
			.remove(PreferenceKeys.baG().fc(175)).remove(PreferenceKeys.baG().fc(176)).apply();
	}
	
	/**
	 * Removes a separate set of keys, including those getUpdateDialog reads for the mode, the size
	 * and the stored version; the notice state is left untouched.
	 */
	public static void clearVersionPrefs(Context context){
		Preferences preferences = PrefsHolder.preferences;
		preferences.remove(PreferenceKeys.baG().fc(177)).remove(PreferenceKeys.baG().fc(178))
				.remove(PreferenceKeys.baG().fc(180)).remove(PreferenceKeys.baG().fc(179)).apply();
	}
	
	/**
	 * Does not read lastCheckTime or hasNewNotice, which stay in memory only.
	 */
	public static void loadNotiState(Context context){
		Preferences preferences = PrefsHolder.preferences;
		
		forceUpdate = preferences.getBoolean(PreferenceKeys.baG().fc(171), false);
		remindDays  = preferences.getInt(PreferenceKeys.baG().fc(172), 0);
		firstNoticeTime = preferences.getLong(PreferenceKeys.baG().fc(173), 0);
		expireTime = preferences.getLong(PreferenceKeys.baG().fc(174), 0);
		
		noticeVersion = preferences.getInt(PreferenceKeys.baG().fc(175), 0);
		noticeVersionCode = preferences.getInt(PreferenceKeys.baG().fc(176), 0);
		
	}
	
	public static void saveNotiState(Context context){
		
		Preferences preferences =  PrefsHolder.preferences;
		
		preferences.putBoolean(PreferenceKeys.baG().fc(171), forceUpdate).putInt(PreferenceKeys.baG().fc(172), remindDays)
				.putLong(PreferenceKeys.baG().fc(173), firstNoticeTime)
				.putLong(PreferenceKeys.baG().fc(174), expireTime)
				.putInt(PreferenceKeys.baG().fc(175), noticeVersion)
				.putInt(PreferenceKeys.baG().fc(176), noticeVersionCode).apply();
	}
	
	public static boolean hasUpdateApk(){
		File file = new File(PathManager.getInstance().getPrivateFilesPath("ime.apk"));
		if (file.exists())
			return true;
		else
			return false;
	}
	
	/**
	 * 检测是否过期, 过期的话弹出更新框
	 *
	 */
	public static boolean handleUpdatePopup(Context context) {
		// The result is true whenever the forced update has expired, even when the fallback path
		// is taken instead of the keyboard popup.
		boolean shown = false;
		if (popupPending) {
			if (context != null && isForceUpdateExpired(context)) {
				shown = true;
				File file = new File(PathManager.getInstance().getPrivateFilesPath("ime.apk"));
				// The in-keyboard popup is used only when the package exists and the input view is
				// currently shown. Otherwise the download notice is raised.
				if (file.exists() && AppContext.imeService != null && 
						((AppContext.imeService.getKeymapViewManager().getInputView() != null) && AppContext
								.imeService.getKeymapViewManager().getInputView().isShown())) {
					AppContext.popupContainer.setPopupHandler((byte) 42);
					AppContext.popupContainer.showAt(
							AppContext.imeService.getKeymapViewManager()
									.getPopupAnchor());
				} else {
					NetworkHelper.showUpdateDownload(context);
					
					//满足条件时直接跳到强制升级提示页面
					if(AppContext.stateByteB > 0 && AppContext.stateByteB < 3){
						Intent intent = new Intent();
						intent.setClass(context, ImeUpdateActivity.class);
						intent.putExtra("type", (byte) 7);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						intent.putExtra("from_keyboard", true);
						context.startActivity(intent);		
					}
					
				}
			}
			// Cleared on every run with the flag set, so a later popup requires another
			// setPopupPending(true).
			popupPending = false;
		}
		return shown;
	}
	
	
	/**
	 * 显示简单的提示窗
	 */
	public static AlertDialog showSimpleDialog(Context context,int icon, String title, String message,
			int positive, DialogInterface.OnClickListener posi, int nega,
			DialogInterface.OnClickListener nege) {
		
		return showAlertDialog(context, icon, title, message, null, positive, posi, nega, nege);
	}
	
	/**
	 * 显示一般提示窗
	 */
	public static AlertDialog showAlertDialog(Context context,int icon,String title,String msg,View view,
			int positLabel,DialogInterface.OnClickListener posi,int nega,DialogInterface.OnClickListener nege){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setIcon(icon);
		// A label of -1 omits that button.
		if(positLabel != -1)
			builder.setPositiveButton(positLabel , posi);
		if(nega != -1)
			builder.setNegativeButton(nega, nege);
		
		if(view != null)
			builder.setView(view);
		
		AlertDialog dlg = builder.create();
		dlg.show();
		return dlg;
	}
	
	
	/** 
	 * 复制单个文件 
	 * @param srcFile 原文件 
	 * @param destFile 复制后的文件 
	 * @return boolean 是否复制成功 
	 */ 
	public static boolean copyFile(File srcFile, File destFile, Context context) { 
		int bytesum = 0; 
		boolean isSuccess = true;
		
		FileInputStream inStream = null; 
		FileOutputStream fs = null;
		
		
		// 源文件或目标文件为空时，直接返回复制失败 
		if (srcFile == null || destFile == null ) 
			return false; 
		

		// 路径相同情况下，也算复制成功
		if (srcFile.equals(destFile)){
			// The same path counts as success without opening any stream.
			return true;
		}
		
		
		try { 
			inStream = new FileInputStream(srcFile); //读入原文件 
			String path = destFile.getAbsolutePath();
			
			if (path != null){
				// Paths inside private files are opened by bare name through openFileOutput. Paths
				// without a separator are also treated as private file names. All other paths are
				// written directly and truncated.
				if (PathManager.getInstance().isExternalPath(path) || PathManager.getInstance().isPrivateCachePath(path)){
					fs = new FileOutputStream(path, false);
				}else if(PathManager.getInstance().isPrivateFilesPath(path)){
					String fileName = path.substring(path.lastIndexOf(File.separatorChar) + 1);
					fs = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				}else{
					if (path.contains(File.separator)){
						fs = new FileOutputStream(path, false);
					}else{
						fs = context.openFileOutput(path, Context.MODE_WORLD_READABLE);
					}
				}
					
			}
			byte[] buffer = new byte[4096]; 
			
			int b;
			// Copies in 4096-byte chunks until read returns -1.
			while ((b = inStream.read(buffer)) >= 0) {
				fs.write(buffer, 0, b);
				bytesum += b;
			}
			fs.flush();
			// An empty source yields false even though no error occurred. The finally block still
			// closes both streams before this value is returned.
			return bytesum > 0;
		} catch (IOException e) { 
			// On a read or write failure, any partly written destination is deleted.
			if (destFile.exists())//文件存在就删除一下。
				destFile.delete();
			isSuccess = false;
		} finally{
			try {
				if (inStream != null)
					inStream.close();
				
				if (fs != null)
					fs.close();
			} catch (IOException e) { 
				//关闭文件失败就删除目标文件
				if (destFile.exists())//文件存在就删除一下。
					destFile.delete();
				isSuccess = isSuccess & false;
			} 
		}
		
		return isSuccess; 
	} 
}
