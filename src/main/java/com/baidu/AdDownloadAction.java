/*
 * Handles an ad click that leads to an app package: if the package is installed, it opens the app
 * or a web address; otherwise it installs an already downloaded APK or starts a download.
 * readSubclassFields and writeSubclassFields use the same JSON keys, so a saved action reads back
 * into the same state. doClick picks the branch, and getMessage turns the message codes it uses
 * into text.
 */
package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadAction extends AdAppAction {

	protected String clickTitle;
	protected boolean openInWeb;
	protected String webAddress;
	
	protected AdDownloadAction(AdInfo info, JSONObject json) {
		super(info, json);
		initClickType();
	}

	protected AdDownloadAction(JSONObject json) {
		super(json);
		initClickType();
	}
	
	/**
	 * Runs after the superclass constructor in both constructors, so this action's click type is
	 * always 1, whatever the superclass set.
	 */
	private final void initClickType() {
		clickType = 1;
	}
	
	@Override
	public boolean hasClickTarget() {
		return (super.hasClickTarget() || !TextUtils.isEmpty(clickTitle));
	}
	
	@Override
	public boolean isReady() {
		// With pre-download on, readiness depends only on whether the APK is already on disk, and
		// the superclass check is skipped.
		if(preDownload) {
			return isApkDownloaded();
		} else {
			return super.isReady();
		}
	}
	
	@Override
	protected void readSubclassFields(JSONObject json) {
		super.readSubclassFields(json);
		clickTitle = AdJsonParser.getInstance().getText(json, "click_title");
		// Only the value 1 turns a flag on; any other value gives false.
		preDownload = (AdJsonParser.getInstance().getInt(json, "pre_down") == 1 ? true : false);
		openInWeb = (AdJsonParser.getInstance().getInt(json, "other_client_web") == 1 ? true : false);
		webAddress = AdJsonParser.getInstance().getText(json, "other_client_web_address");
	}
	
	@Override
	protected void writeSubclassFields(JSONObject json) throws JSONException {
		super.writeSubclassFields(json);
		// An empty title or address is left out, while both flags are always written as 0 or 1.
		if(!(TextUtils.isEmpty(clickTitle))) {
			json.put("click_title", clickTitle);
		}
		json.put("pre_down", preDownload ? 1 : 0);
		json.put("other_client_web", openInWeb ? 1 : 0);
		if(!(TextUtils.isEmpty(webAddress))) {
			json.put("other_client_web_address", webAddress);
		}
	}
	
	@Override
	protected boolean doClick() {
		
		if(!TextUtils.isEmpty(packageName)) {
			
			// While a download is running, a click only shows the "downloading" message.
			if(downloadTask != null && downloadTask.isRunning()) {
				return showMessage(MESSAGE_DOWNLOADING);
			}
			
			if(AppContext.getPackageInfo2(packageName, 0) != null) {
				
				if(openInWeb) {
					// The activity is started from the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AppContext.getApplication().startActivity(intent);
					return true;
				} else {
					return AdManager.launchPackage(packageName);
				}
				
			} else {
				
				// When the package is not installed, a finished APK is installed; otherwise the
				// download starts under clickTitle.
				if(isApkDownloaded()) {
					
					return installApk();
					
				} else {
					
					showMessage(MESSAGE_DOWNLOAD_START);
					
					return startDownload(packageName, clickTitle);
				}
			}
		}
		return false;
	}
	
	private static final int MESSAGE_DOWNLOAD_START = 1;
	private static final int MESSAGE_DOWNLOADING = 3;
	private static final int MESSAGE_DOWNLOAD_FAIL = 4;
	
	@Override
	protected String getMessage(int type) {
		
		// Both download messages append clickTitle to a resource string; an unknown code gives
		// null.
		String message = null;
		switch(type) {
		case MESSAGE_DOWNLOAD_START:
			message = AppContext.getApplication().getResources().getString(R.string.start_downloading_text) + clickTitle;
			break;
		case MESSAGE_DOWNLOADING:
			message = AppContext.getApplication().getResources().getString(R.string.now_downloading_text) + clickTitle;
			break;
		case MESSAGE_DOWNLOAD_FAIL:
			message = AppContext.getApplication().getResources().getString(R.string.ad_download_fail);
			break;
		default:
			message = null;
			break;
		}
		return message;
	}
}
