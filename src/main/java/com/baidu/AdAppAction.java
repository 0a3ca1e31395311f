/*
 * Click action for an ad that names an app package. A click opens the app detail screen, filled
 * from the ad's rich resource, and the package name also keys the cached APK path. The static
 * sIntentLaunched flag is shared by all instances: once the detail screen has been launched, every
 * later doClick here returns false until the flag is cleared elsewhere.
 */
package com.baidu;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input_heisha.ImeUserExperienceActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAppAction extends AdAction {
	
	protected String packageName;
	public static boolean sIntentLaunched;
	
	/**
	 * clickType is set after super returns, so it overrides any "click_type" read from the JSON.
	 */
	protected AdAppAction(AdInfo info, JSONObject json) {
		super(info, json);
		clickType = 2;
	}
	
	protected AdAppAction(JSONObject json) {
		super(json);
		clickType = 2;
	}
	
	@Override
	public boolean hasClickTarget() {
		return (super.hasClickTarget() || !TextUtils.isEmpty(packageName));
	}

	@Override
	protected void writeSubclassFields(JSONObject json) throws JSONException {
		if(!TextUtils.isEmpty(packageName)) {
			json.put("click_package", packageName);
		}
	}

	@Override
	protected void readSubclassFields(JSONObject json) {
		packageName = AdJsonParser.getInstance().getText(json, "click_package");
	}

	@Override
	public boolean isInstalled() {
		if(!TextUtils.isEmpty(packageName)) {
			return (AppContext.getPackageInfo2(packageName, 0) != null);
		} else {
			return super.isInstalled();
		}
	}

	@Override
	protected boolean doClick() {
		
		// The ad's rich resource must be an AppResource; any other resource falls through to
		// false.
		if(!sIntentLaunched && !(TextUtils.isEmpty(packageName))) {
			if(getAdInfo() != null) {
				AdResource res = getAdInfo().getRichResource();
				if(res != null && res instanceof AppResource) {
					return launchDetailActivity((AppResource) getAdInfo().getRichResource());
				}
			}
		}
		return false;
	}
	
	private final boolean launchDetailActivity(AppResource resource) {
		
		if(resource != null) {
			
			Intent intent = new Intent();
			intent.setClass(AppContext.getApplication(), ImeUserExperienceActivity.class);
			// The detail screen gets all its data from these extras, including whether the APK is
			// already cached and whether the package is installed at launch time.
			intent.putExtra("key", (byte) 18);
			intent.putExtra("id", adId);
			intent.putExtra("zoneId", getAdInfo().getZone());
			intent.putExtra("posId", getAdInfo().getPosId());
			intent.putExtra("package", packageName);
			intent.putExtra("displayname", resource.getDisplayName());
			intent.putExtra("icon", resource.getIcon());
			intent.putExtra("thumb1", resource.getThumb1());
			intent.putExtra("thumb2", resource.getThumb2());
			intent.putExtra("description", resource.getDescription());
			intent.putExtra("version", resource.getVersion());
			intent.putExtra("durl", getClickLink());
			intent.putExtra("size", resource.getSize());
			intent.putExtra("apkpath", getApkPath());
			intent.putExtra("downloaded", isApkDownloaded());
			intent.putExtra("installed", (AppContext.getPackageInfo2(packageName, 0) != null) );
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			AppContext.getApplication().startActivity(intent);
			
			sIntentLaunched = true;
			return true;
			
		} else {
			return false;
		}
	}

	@Override
	public String getApkPath() {
		// Null when there is no package name or no ad, and clearCache then deletes nothing.
		return resolveCachePath(packageName);
	}

	@Override
	public void clearCache() {
		String path = getApkPath();
		if(path != null) {
			FileUtils.delete(path);
		}
	}

	@Override
	public String getPackageName() {
		return packageName;
	}
}
