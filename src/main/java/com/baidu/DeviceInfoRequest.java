/*
 * Builds one device-description upload and hands it to RequestHelper.uploadAndReport together with
 * the caller's callback. The query map carries version and state values, and the form-style body
 * carries build properties, screen size, memory figures and an MD5 of the installed APK. Both read
 * static state held by InputCoreManager and EmojiInitializer, so that state must be filled before
 * start is called. Several body values are Base64-encoded, and the "enfield" entry names exactly
 * those fields.
 */
package com.baidu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoRequest {
    private int cateId;
    private int subCateId;

    /**
     * Receives whatever uploadAndReport reports. It is passed through unchanged and never invoked
     * here.
     */
    private UiCallback callback;

    public DeviceInfoRequest(int cateId, int subCateId, UiCallback callback) {
        this.cateId = cateId;
        this.subCateId = subCateId;
        this.callback = callback;
    }

    public void start() {
        // The query map is built from subCateId, not from cateId, so only a positive subCateId
        // adds the emgc flag.
        RequestHelper.uploadAndReport(buildQueryMap(subCateId), getBody(), callback);
    }

    /**
     * Produces key=value pairs joined by '&'. Brand, model, resolution, the uaParts[1] value and
     * area are Base64-encoded, while channel and the remaining fields are appended raw.
     */
    private byte[] getBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("brand").append('=').append(
                Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"));
        sb.append('&').append("model").append('=').append(
                Base64Encoder.B64Encode(Build.MODEL, "UTF-8"));
        // The resolution is width and height joined by '*', e.g. 1080 and 1920 give "1080*1920"
        // before encoding.
        sb.append('&').append("resolution")
                .append('=')
                .append(Base64Encoder.B64Encode(InputCoreManager.screenWidth
                                                        + "*" + InputCoreManager.screenHeight,
                                                "UTF-8"));
        // EmojiInitializer.uaParts must hold at least two entries here.
        sb.append('&').append("imei").append('=').append(
                Base64Encoder.B64Encode(EmojiInitializer.uaParts[1], "UTF-8"));
        sb.append('&').append("area").append('=').append(
                Base64Encoder.B64Encode("0", "UTF-8"));
        sb.append('&').append("type").append('=').append("apk");
        sb.append('&').append("original_type").append('=').append(3);
        sb.append('&').append("channel").append('=').append(EmojiInitializer.uaParts[0]);
        sb.append('&').append("version_name")
                .append('=')
                .append(InputCoreManager.versionName);
        sb.append('&').append("version_code").append('=').append(InputCoreManager.versionCode);
        sb.append("&os_version=").append(Build.VERSION.RELEASE);
        CpuInfo cpuInfo = new CpuInfo();
        // Memory sizes are sent in hex. For example, 1073741824 bytes of free memory becomes
        // ava_mem=40000000.
        sb.append("&ava_mem=").append(Long.toHexString(cpuInfo.getAvailMem()));
        sb.append("&tot_mem=").append(Long.toHexString(CpuInfo.getTotalMem()));
        // The usermd5 pair is left out entirely when the hash can't be computed.
        String md5 = getApkMd5(InputCoreManager.packageName);
        if (md5 != null) {
            sb.append("&usermd5=");
            sb.append(md5);
        }
        if (InputCoreManager.packageName != null) {
            sb.append('&').append("package_name").append('=').append(
                    InputCoreManager.packageName);
        }
        // Setting 44 is divided by 1000, e.g. 1500000 becomes 1500. Any stored value below 1000
        // yields 0, and then active_time is omitted.
        long activeTime = InputCoreManager.coreSettings.getLongSetting((short) 44) / 1000L;
        if (activeTime != 0) {
            sb.append('&').append("active_time").append('=').append(activeTime);
        }
        sb.append('&').append("enfield").append('=').append(
                "brand|model|resolution|imei|area");
        // Converts with the platform default charset.
        return sb.toString().getBytes();
    }

    /**
     * The parameter is only tested for being positive. wduver falls back to 0 while no input core
     * exists, and hwu is 1 or 0 depending on whether the first-run guide is still needed.
     */
    private Map<String, String> buildQueryMap(int cateId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("typeid", InputCoreManager.typeId);
        map.put("sp", String.valueOf(InputCoreManager.stateByte));
        map.put("vtype", String.valueOf(CateRequest.gramCateVersion));
        map.put("wduver", String.valueOf(InputCoreManager.inputCore != null ? InputCoreManager.inputCore.PlGetGramVersion() : 0));
        map.put("hwu", String.valueOf(InputCoreManager.needsFirstRunGuide(null) ? 1 : 0));
        if (cateId > 0) {
            map.put("emgc", String.valueOf(1));
        }
        return map;
    }

    /**
     * Returns the lowercase hex MD5 of the package's public APK file. It returns null when the
     * service or name is missing, when the package lookup fails, or when reading or hashing
     * throws, because every exception is swallowed.
     */
    private String getApkMd5(String packName) {
        if (InputCoreManager.imeService == null || packName == null) {
            return null;
        } else {
            PackageManager pm = InputCoreManager.imeService.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(packName, 0);
            } catch (Exception e) {
            }

            if (appInfo == null) {
                return null;
            } else {
                String md5 = null;
                try {
                    FileInputStream fis = new FileInputStream(appInfo.publicSourceDir);
                    byte[] data = EmojiInitializer.md5Data(fis);
                    md5 = EmojiInitializer.md5String(data).toLowerCase(Locale.US);
                    fis.close();
                } catch (Exception e) {
                }
                return md5;
            }
        }
    }
}
