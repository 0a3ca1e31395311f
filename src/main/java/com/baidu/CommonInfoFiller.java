/*
 * Fills a report with a JSON array of device and app fields, serialized to a string, and sets the
 * module version from the module context. The array is positional: fixed fields come first in a
 * set order, and subclasses append their own fields after them through appendExtraInfo. Readers of
 * the array rely on index, so reordering or removing an entry shifts every later field.
 */
package com.baidu;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONArray;

public abstract class CommonInfoFiller<T extends ReportInfo> extends InfoFiller<T> {
    public abstract void appendExtraInfo(JSONArray commonInfo, T info, ModuleContext moduleContext);

    @Override
    public T fillInfo(T info, ModuleContext moduleContext) {
        info.setCommonInfo(buildCommonInfo(info, moduleContext));
        info.setModuleVersion(getModuleVersion(moduleContext));
        return info;
    }

    /**
     * Order: id, count, time, app version, SDK level, brand, model, display, product, two ABIs,
     * total memory, available memory, low-memory flag, root flag, module id, screen density, then
     * subclass extras.
     */
    private final String buildCommonInfo(T info, ModuleContext moduleContext) {
        JSONArray commonInfo = new JSONArray();
        commonInfo.put(info.getId());
        commonInfo.put(info.getCount());
        commonInfo.put(info.getTime());
        commonInfo.put(DeviceInfoUtils.getAppVersion((Context) moduleContext.getContext()));
        commonInfo.put(Build.VERSION.SDK_INT);
        commonInfo.put(Build.BRAND);
        commonInfo.put(Build.MODEL);
        commonInfo.put(Build.DISPLAY);
        commonInfo.put(Build.PRODUCT);
        commonInfo.put(Build.CPU_ABI);
        commonInfo.put(Build.CPU_ABI2);
        ActivityManager.MemoryInfo memoryInfo = DeviceInfoUtils.getMemoryInfo((Context) moduleContext.getContext());
        // MemoryInfo.totalMem exists only from API 16; 0 keeps the slot so later indices stay
        // aligned.
        if (Build.VERSION.SDK_INT >= 16) {
            commonInfo.put(memoryInfo.totalMem);
        } else {
            commonInfo.put(0L);
        }
        commonInfo.put(memoryInfo.availMem);
        commonInfo.put(memoryInfo.lowMemory);
        commonInfo.put(RootDetector.isRoot());
        commonInfo.put(moduleContext.getModuleId());
        commonInfo.put(Float.valueOf(DeviceInfoUtils.getScreenDensity()));
        // Runs last, so subclass entries always follow the 17 fixed ones.
        appendExtraInfo(commonInfo, info, moduleContext);
        return commonInfo.toString();
    }

    private final String getModuleVersion(ModuleContext moduleContext) {
        return moduleContext.getVersion();
    }
}
