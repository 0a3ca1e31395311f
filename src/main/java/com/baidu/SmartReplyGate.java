/*
 * Singleton front for the smart-reply whitelist registered under wl_smart_reply. Construction
 * starts one async load, and updateParamVersion clears the loaded flag and sends the new version
 * to the registry. Checks pack the package and an optional version name into a map for
 * invokeCheck. VersionRange parses "min-max" strings and tests dotted versions against closed
 * ranges.
 */
package com.baidu;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmartReplyGate {
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 初始化的时候，先强制load一次，
     */
    private SmartReplyGate() {
        enableSmartReply();
    }

    public static SmartReplyGate getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 异步加载一次白名单，已加载过则不再重复
     */
    public void enableSmartReply() {
        if (initialized.get()) return;
        initialized.set(true);
        // Async, so the caller is not blocked while the whitelist loads.
        DataRegistryFacade.loadWithCallback("wl_smart_reply", true, null);
    }

    /**
     * 更新参数版本号，版本较新时会重新拉取白名单
     */
    public void updateParamVersion(long version) {
        // Clearing the flag lets the next enableSmartReply load again; the Long value matches what
        // SmartReplyWhiteList reads.
        initialized.set(false);
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("wl_param_version", version);
        DataRegistryFacade.send("wl_smart_reply", params);
    }

    public boolean isPackageSupported(String pkg) {
        return isSupported(pkg, null);
    }

    public boolean isSupported(String pkg, String versionName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", pkg);
        // Without a version name the range check receives null, which passes, so any listed
        // package is allowed.
        if (!TextUtils.isEmpty(versionName)) {
            params.put("wl_version_name", versionName);
        }
        return DataRegistryFacade.invokeCheck("wl_smart_reply", params);
    }
   
    static class Holder {
        public static final SmartReplyGate INSTANCE = new SmartReplyGate();
    }

    /**
     * 版本限制的节点
     */
    static class VersionRange {
        //前闭区间，后闭区间
        private List<Pair<String, String>> versionRanges;

        /**
         * 获取版本限定设置
         *
         * @param ranges （null表示不限制） 范围如X.X.X-X.X.X
         *               允许传入多个区间，只要当前版本在区间内，则判断为允许
         *               传入的版本号如果不是X.X.X格式，后果未定
         */
        protected VersionRange(List<String> ranges) {
            // Null or empty input leaves versionRanges null, which allows every version.
            if (ranges == null || ranges.isEmpty()) return;
            versionRanges = new ArrayList<>();
            for (String v : ranges) {
                // "-2.0" splits into an empty lower bound and "2.0", but "1.0-" yields one part
                // because split drops trailing empties, so it is skipped; if every entry is
                // skipped the empty list rejects every non-empty version.
                String[] values = v.split("-");
                if (values.length == 2) {
                    versionRanges.add(new Pair<>(values[0], values[1]));
                }
            }
        }

        /**
         * 检测版本是否在[versionRange]范围内
         *
         * @param version 格式为X.X.X类型
         * @return true表示在范围内，false表示不在范围内
         */
        public boolean isVersionAllowed(String version) {
            boolean isVersionAllowed = true;
            // AND with true, so the result is just isInAnyRange.
            isVersionAllowed &= isInAnyRange(version);
            return isVersionAllowed;
        }

        private boolean isInAnyRange(String v) {
            if (versionRanges != null && !TextUtils.isEmpty(v)) {
                for (Pair<String, String> version : versionRanges) {
                    //如果有规定满足条件小的版本，version应该大于等于最小版本
                    boolean isRangeOK = TextUtils.isEmpty(version.first) || compareVersion(v, version.first) >= 0;
                    //如果有规定满足条件的最大版本，version应该小于等于最大版本
                    isRangeOK &= TextUtils.isEmpty(version.second) || compareVersion(v, version.second) <= 0;
                    // One matching range is enough.
                    if (isRangeOK)
                        return true;
                }
                return false;
            }
            // Reached for a null range list or an empty version, both treated as allowed.
            return true;
        }

        /**
         * 比较两个版本号，v1>v2,返回值>0
         * v1==v2,返回值=0
         * v1<v2,返回值<0
         */
        private int compareVersion(String v1, String v2) {
            String[] v1Values = v1.split("\\.");
            String[] v2Values = v2.split("\\.");
            int count = Math.min(v1Values.length, v2Values.length);
            int result = 0;
            for (int i = 0; i < count; ++i) {
                try {
                    // Numeric comparison, so "10" ranks above "9"; non-numeric segments fall back
                    // to string order.
                    result = Long.valueOf(v1Values[i]).compareTo(Long.valueOf(v2Values[i]));
                } catch (NumberFormatException e) {
                    result = v1Values[i].compareTo(v2Values[i]);
                }
                if (result != 0) {
                    return result;
                }
            }
            if (result == 0) {
                // With equal shared segments, more segments ranks higher: "1.2.0" vs "1.2" gives
                // 1, so it fails an upper bound of "1.2".
                result = v1Values.length - v2Values.length;
            }
            return result;
        }

    }

    /** Whether smart reply may run in the app. */
    public boolean isAllowed(String pkg) {
        // A null package is rejected without a registry call.
        return pkg != null && isPackageSupported(pkg);
    }
}
