/*
 * Decides whether the tablet layout applies, from a stored setting byte and, in auto mode, from
 * the physical screen diagonal. It writes that setting and passes the choice on to SkinManager.
 */
package com.baidu;

import android.util.DisplayMetrics;

public class TabletModeHelper {


    /**
     * Tablet mode
     */
    public byte mode;

    public boolean forceMode = false;

    /**
     * Whether is tablet mode:
     */
    public boolean isTabletMode() {
        // The layout flag overrides everything, and with no settings the answer is false.
        if (InputCoreManager.isLayoutFlagOn()) {
            return false;
        }

        if (InputCoreManager.coreSettings != null) {
            final byte tmpMode = InputCoreManager.coreSettings.getFlagByte(1735);
            if (tmpMode == 0) { // 0 means：auto
                return !InputCoreManager.oneHandMode && isScreenLarge() ? true : false;
            }
            // A setting of 0 means auto, and 1 forces tablet mode; any other value, such as the 2
            // written by setTabletMode(false), gives false.
            return tmpMode == 1 ? true : false;
        }
        return false;
    }

    /**
     * 判断屏幕对角线是否大于5英寸
     */
    private boolean isScreenLarge() {
        // 根据分辨率和密度计算屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        dm = InputCoreManager.imeService.getResources().getDisplayMetrics();
        double x = 0, y = 0;
        if (dm != null) {
            if ((dm.xdpi == 0) || (dm.ydpi == 0)) {
                // 防止被0除
            } else {
                // Converts pixels to inches on each axis. A zero dpi leaves both at 0, so the
                // screen counts as not large.
                x = dm.widthPixels / dm.xdpi;
                y = dm.heightPixels / dm.ydpi;
            }
        }
        // Compares the squared diagonal with 25 to avoid a square root. For example, 1080×1920 px
        // at 420 dpi gives about 2.57² + 4.57² ≈ 27.5, which counts as large.
        return Math.pow(x, 2) + Math.pow(y, 2) > 5 * 5;
    }

    /**
     * 调用公共接口类修改值
     */
    public void setTabletMode(boolean isTablet) {
        // Writes only 1 or 2, so calling this leaves auto mode. SkinManager is told even when no
        // settings object exists.
        if (InputCoreManager.coreSettings != null) {
            if (!isTablet) {
                InputCoreManager.coreSettings.setFlagValue(1735, 2);
            } else {
                InputCoreManager.coreSettings.setFlagValue(1735, 1);
            }
        }

        SkinManager.getInstance().setTabletMode(isTablet);
    }
}
