/*
 * Two static checks, one on package flags and one on a platform field read by reflection, each
 * returning false whenever anything throws.
 */
package com.baidu.input.mpermissions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

public class PermissionCheck {

    /**
     * 用来判断当前package是否是系统App
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isSystemApp(Context context, String packageName) {
        ApplicationInfo applicationInfo;
        boolean isSystem = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package that cannot be found throws, the exception is swallowed, and the result
            // stays false.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if ((applicationInfo != null)) {
                isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        } catch (Exception e) {
        }

        return isSystem;
    }

    /**
     * Reads the Huawei SUPPORT_SYSTEMAPP_GET_DEVICEID flag by reflection.
     * @return true if the flag is 1
     */
    public static boolean supportNewPermissionCheck(){
        boolean isValid = false;
        try{
            // When the class is absent on a device, Class.forName throws and the method returns
            // false.
            Class<?> clazz = Class.forName("android.telephony.HwTelephonyManager");
            Field field = clazz.getDeclaredField("SUPPORT_SYSTEMAPP_GET_DEVICEID");
            if(field != null){
                field.setAccessible(true);
                // For a static field the receiver argument is ignored, so passing the class object
                // still reads the static value.
                int value = field.getInt(clazz);
                if(value == 1){
                    isValid = true;
                }
            }
        }catch (Exception e){
        }

        return isValid;
    }
}
