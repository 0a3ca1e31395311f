/*
 * Static helpers for the input method: hiding the soft keyboard, asking ActivityManager whether a
 * service is running or an activity is on top, and reading two integer system settings as on/off
 * switches. The helpers keep no state.
 */
package com.baidu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.InputCoreManager;

import java.util.List;

public class CommonUtils {
	
	private static final String FIELD_NAV_BAR = "force_fsg_nav_bar";
	
	private static final String KEY_QUICKREPLY = "quick_reply";
	
	/**
	 * Prefers the IME service's own hideSoft; otherwise hides through InputMethodManager for the
	 * activity's window, doing nothing if no decor view exists yet.
	 */
	public static void closeSoftKeyboard(Activity activity){
		if( InputCoreManager.imeService != null){
			InputCoreManager.imeService.hideSoft(true);
 		}
		else{
			View v = activity.getWindow().peekDecorView();
			if (null != v) {
				InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (null != inputmanger) {
						inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
			}
		}
		
	}
	
	/**
	 * Matches the fully qualified class name exactly; Integer.MAX_VALUE asks for every running
	 * service the system reports.
	 */
	public static boolean isServiceRunning(String serviceName){
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) InputCoreManager.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : services) {
			if (serviceInfo.service.getClassName().equals(serviceName)) {
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}
	
	/**
	 * Checks only the top task's top activity by exact class name; an empty or null name returns
	 * false without querying.
	 */
	public static boolean isActivityForeground(String activityName){
		if(TextUtils.isEmpty(activityName)){
			return false;
		}
		ActivityManager manager = (ActivityManager) InputCoreManager.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(1);			
		if(infos != null && infos.size() > 0){
			if(activityName.equals(infos.get(0).topActivity.getClassName())){
				return true;
			}
		}
		return false;
	}
    /**
     * Settings.Global exists from API 17, hence the version check; only a stored 1 counts as open,
     * and a missing setting reads as 0.
     */
    public static boolean isFullScreenGeatureOpen(Context context){
        
        if(android.os.Build.VERSION.SDK_INT >= 17){
            try {
                int valueOpen = Settings.Global.getInt(context.getContentResolver(), FIELD_NAV_BAR, 0);
                if (valueOpen == 1){
                    return true;
                }else {
                    return false;
                }
            }catch(Exception e){
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    public static boolean isQuickReply(Context context) {
		// Only exactly 1 means enabled; the default 0 covers a missing setting.
		int isOpen = Settings.Secure.getInt(context.getContentResolver(), KEY_QUICKREPLY, 0);
		if(isOpen != 1){
			return false;
		}else{
			return true;
		}
	}
}
