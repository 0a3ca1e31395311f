/*
 * Maps an int platform code to an app package name.
 */
package com.baidu;

public class PackageNames {

    public static String getPackageName(int type) {
        String packageName;
        switch(type) {
            case 1:
                packageName = "com.tencent.mm";
                break;
            case 2:
                packageName = "com.tencent.mm";
                break;
            case 3:
                packageName = "com.tencent.mobileqq";
                break;
            case 4:
                packageName = "com.qzone";
                break;
            case 5:
                packageName = "com.sina.weibo";
                break;
            // Codes 1 and 2 return the same package; any other code, including 0 and negatives,
            // yields null, so callers must handle null.
            default:
                packageName = null;
                break;
        }
        return packageName;
    }
}
