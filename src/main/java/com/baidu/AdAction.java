/*
 * Base of every ad click action. It reads the common click fields from an ad's JSON and lets a
 * subclass read and write its own fields through two hooks. A click first checks the network and
 * then goes to the subclass's doClick. Subclasses that download an APK share one DownloadTask per
 * action, and the task reports its state back to this object. When the download ends, the object
 * installs the file or shows a failure message chosen by number through getMessage.
 */
package com.baidu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input_heisha.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdAction implements Downloader.StateListener {
	
	/**
	 * Set only by the two-argument constructor and left null otherwise; with no ad,
	 * resolveCachePath and startDownloadInternal do nothing.
	 */
	private AdInfo adInfo;
    protected int adId = -1;
    /**
     * -2 means no zone is known yet; parseFields turns it into -3 when the JSON has no "ad_zone"
     * either.
     */
    protected int zoneId = -2;
    private String clickLink;
    protected int clickType;
    protected boolean autoInstall = true;
    protected boolean preDownload = false;
    protected DownloadTask downloadTask;

	protected AdAction(JSONObject json) {
		if(json != null) {
			parseFields(json);
		}
	}
	
	/**
	 * Both arguments must be non-null, otherwise nothing is parsed and the ids keep their
	 * defaults. The ad's ids are copied first so that JSON keys can override them.
	 */
	protected AdAction(AdInfo info, JSONObject json) {
		if(json != null && info != null) {
			adInfo = info;
			adId = adInfo.getAdId();
			zoneId = adInfo.getZoneId();
			parseFields(json);
		}
	}
	
	public AdInfo getAdInfo() {
		return adInfo;
	}
	
	public int getAdId() {
		return adId;
	}
	
	public String getClickLink() {
		if(TextUtils.isEmpty(clickLink)) {
			return null;
		}
		return clickLink;
	}
	
	public int getClickType() {
		return clickType;
	}
	
	public boolean hasClickTarget() {
		return !(TextUtils.isEmpty(clickLink));
	}
	
	public final void setAutoInstall(boolean value) {
		autoInstall = value;
	}
	
	/**
	 * Runs inside the superclass constructor, before subclass field initializers would run.
	 * Subclass fields assigned through readSubclassFields must therefore stay without
	 * initializers, or the parsed values would be overwritten.
	 */
	private final void parseFields(JSONObject json) {
		if(json != null) {
			clickLink = AdJsonParser.getInstance().getText(json, "click_link");
			if(json.has("ad_id")) {
				adId = AdJsonParser.getInstance().getInt(json, "ad_id");
			}
			if(json.has("ad_zone")) {
				zoneId = AdJsonParser.getInstance().getInt(json, "ad_zone");
			} else if(zoneId == -2) {
				zoneId = -3;
			}
			clickType = AdJsonParser.getInstance().getInt(json, "click_type");
			readSubclassFields(json);
		}
	}
	
	/**
	 * Returns "{}" when there is no click target; after a JSONException the keys put so far are
	 * still returned.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		if(hasClickTarget()) {
			if(AdJsonParser.getInstance() != null) {
				try {
					if(!TextUtils.isEmpty(clickLink)) {
						json.put("click_link", clickLink);
					}
					json.put("click_link", clickLink);
					json.put("ad_id", adId);
					json.put("ad_zone", zoneId);
					json.put("click_type", clickType);
					writeSubclassFields(json);
				} catch (JSONException e) {
					
				}
			}
		}
		return json.toString();
	}
	
	protected abstract void writeSubclassFields(JSONObject json) throws JSONException;
	protected abstract void readSubclassFields(JSONObject json);
	
	/**
	 * Returns true when offline, so the caller treats the click as handled after the toast;
	 * returns false only when there is nothing to click.
	 */
	public boolean performClick() {
		
		// The network state is refreshed before AppContext.stateByteG is read, so the check uses
		// the current connection.
		NetworkHelper.startNetworkMonitor(AppContext.getApplication());
		NetworkHelper.refreshNetworkState(AppContext.getApplication());
		
		if(AppContext.stateByteG <= 0) {
			String strNetworkCheck = AppContext.getApplication().getResources().getString(R.string.network_nonetwork); 
			if(!TextUtils.isEmpty(strNetworkCheck)) {
				ToastUtil.show(AppContext.getApplication(), strNetworkCheck, Toast.LENGTH_SHORT);
			}
			return true;
		}
		
		if(hasClickTarget()) {
			return doClick();
		}
		return false;
	}

	protected abstract boolean doClick();
	
	/**
	 * Null when the name is empty or there is no ad.
	 */
	protected String resolveCachePath(String name) {
		
		String cachePath = null;
		if(!TextUtils.isEmpty(name) && getAdInfo() != null) {
	        cachePath = AdManager.getInstance().getPackageCachePath(name);
		}
		return cachePath;
	}
	
	public boolean isAvailable() {
		return true;
	}
	
	public boolean isReady() {
		return true;
	}
	
	public boolean isInstalled() {
		return false;
	}
	
	public abstract String getPackageName();
	
	public abstract String getApkPath();
	
	protected final boolean isApkDownloaded() {
		
		String apkPath = getApkPath();
		if(!TextUtils.isEmpty(apkPath)) {
			File file = new File(apkPath);
			return file.exists();
		} else {
			return false;
		}
	}
	
	protected final boolean startDownload(String name, String title) {
		String url = getClickLink();
		return startDownloadInternal(name, title, url);
	}
	
	/**
	 * Needs a name, an ad and a URL, else returns false. The task is created once and reused on
	 * later clicks, and a non-empty title limits it to Wi-Fi. Event 3 is logged only when the
	 * start succeeds.
	 */
	protected final boolean startDownloadInternal(String name, String title, String url) {
		
		boolean result = false;
		
		if(!TextUtils.isEmpty(name) && getAdInfo() != null && !TextUtils.isEmpty(url)) {
			
	        String cachePath = resolveCachePath(name);
			if(downloadTask == null) {
				DownloadParams.DownloadItem downloadItem = new DownloadParams.DownloadItem(url, cachePath);
				downloadItem.tag = title;
				downloadItem.showNotification = true;
				downloadItem.allowResume = true;
		    	downloadTask = new DownloadTask(AppContext.getApplication(), downloadItem, (byte) 5, this);
				downloadTask.prepare();
			}
			if(!TextUtils.isEmpty(title)) {
				downloadTask.setWifiOnly(true);
			} else {
				downloadTask.setWifiOnly(false);
			}
			result = downloadTask.start();
			if(result) {
				EventLog.getInstance().logEvent(3, adInfo.getZone(), adInfo.getPosId(), adInfo.getAdId(), null);
			}
		}
		return result;
	}

	@Override
	public void onStateChange(Downloader downloader, int state) {
		
        switch(state) {
     	// State 3 is handled as the end of a download. On success with the file present, the APK
     	// is installed if autoInstall is set; on failure, message 4 is shown. The task is released
     	// either way.
     	case 3:
     		if(downloader.isSuccess()) {
         		if(isApkDownloaded()) {
         			if(autoInstall) {
         				installApk();
         			}
         		}
     		} else {
     			showMessage(4);
     		}
     		
     		if(downloadTask != null) {
     			downloadTask.release();
     		}
     		break;
     	default:
     		break;
		}
	}
	
	/**
	 * Logs event 256 with the package name before launching the installer; returns false when
	 * there is no path or no file.
	 */
	protected boolean installApk() {
		
		String apkPath = getApkPath();
		if(!TextUtils.isEmpty(apkPath)) {
			
			File file = new File(apkPath);
			if(file.exists()) {
				
				EventLog.getInstance().logEvent(256, adInfo.getZone(), adInfo.getPosId(), adInfo.getAdId(), getPackageName());
				
				Intent intent = new Intent();
				// The application context is not an Activity, so Android needs
				// FLAG_ACTIVITY_NEW_TASK to start the installer from it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
	
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				
				AppContext.getApplication().startActivity(intent);
				
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	protected final boolean showMessage(int type) {
		String message = getMessage(type);
		return showToast(message);
	}
	
	protected String getMessage(int type) {
		return null;
	}
	
	/**
	 * Always returns true, so showMessage reports the click as handled even when getMessage gives
	 * null and no toast appears.
	 */
	private final boolean showToast(String message) {
		if(!TextUtils.isEmpty(message)) {
			ToastUtil.show(AppContext.getApplication(), message, Toast.LENGTH_SHORT);			
		}
		return true;
	}
	
	public abstract void clearCache();
}
