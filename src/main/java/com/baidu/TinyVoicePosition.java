/*
 * Keeps the tiny-voice floating window's left, top and right edges in preferences, with separate
 * keys for each orientation, while height is a fixed percentage that cannot be changed. Getters
 * run syncDefaults, read the dp value, convert it to pixels, and clamp it or fall back to
 * applyDefault. applyDefault computes a default from the screen width or a fixed top and writes it
 * back under the same key. Defaults are selected by preference key rather than option id, and the
 * OptionStore passed in is never written. The top edge is bounded above by the system insets and
 * below by FloatCandUtil's tiny-voice offset plus a fixed margin.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;

public class TinyVoicePosition implements FloatPosition {

    /**
     * Converted to pixels once, when the class is initialised; getTop subtracts it together with
     * the tiny-voice offset to keep the window away from the bottom edge.
     */
    private static final int bottomMargin = DensityUtils.toPx(40.0f);

    /**
     * Reads preferences, not coreSettings. When the left and right keys of the current orientation
     * both read 0 (a missing key counts as 0), all edges are regenerated with save false.
     */
    private void syncDefaults() {
        if(PrefsHolder.prefs.getInt(getDefaultPrefKey((byte) 0), 0) == 0
                && PrefsHolder.prefs.getInt(getDefaultPrefKey((byte) 2), 0) == 0
                && PrefsHolder.prefs.getInt(getDefaultPrefKey((byte) 2), 0) == 0
                && PrefsHolder.prefs.getInt(getDefaultPrefKey((byte) 2), 0) == 0)
            resetAll(AppContext.isPortrait, AppContext.coreSettings, false);
    }

    @Override
    public int getLeft() {
        syncDefaults();
        // 使用dp单位存储
        int left = DensityUtils.toPx(PrefsHolder.prefs.getInt(getPrefKey((byte) 0), 0));
        // A missing key gives 0, which is kept as a left edge; only a stored negative value
        // triggers the default.
        if (left < 0) {
            // 获取默认值
            left = applyDefault(getDefaultPrefKey((byte) 0), AppContext.coreSettings, false);
        }
        return left;
    }

    @Override
    public void setLeft(int left) {
        // Clamps to 0..screenWidth pixels before storing the value as dp.
        if (left < 0) {
            left = 0;
        } else if(left > AppContext.screenWidth) {
            left = AppContext.screenWidth;
        }
        PrefsHolder.prefs.putInt(getPrefKey((byte) 0), DensityUtils.toDp(left)).apply();
    }

    @Override
    public void resetAll(boolean isPortrait, OptionStore opts, boolean save) {
        // Only sides 0 to 2 are reset; the height keys from getKeyFor's default branch have no
        // case in applyDefault.
        String key = null;
        key = getKeyFor((byte) 0, isPortrait);
        applyDefault(key, opts, save);
        key = getKeyFor((byte) 1, isPortrait);
        applyDefault(key, opts, save);
        key = getKeyFor((byte) 2, isPortrait);
        applyDefault(key, opts, save);
    }


    /**
     * The orientation comes from AppContext.isPortrait at call time, and sides outside 0..2 return
     * null.
     */
    public String getPrefKey(byte side) {
        String key = null;
        boolean isPortrait = AppContext.isPortrait;
        switch (side) {
            case 0:
                key = isPortrait? "float_tinyvoice_left_portait" : "float_tinyvoice_left_land";
                break;
            case 1:
                key = isPortrait? "float_tinyvoice_top_portait" : "float_tinyvoice_top_land";
                break;
            case 2:
                key = isPortrait? "float_tinyvoice_right_portait" : "float_tinyvoice_right_land";
                break;
        }
        return key;
    }

    private String getDefaultPrefKey(byte side) {
        return getKeyFor(side, AppContext.isPortrait);
    }

    /**
     * opts is never used, and save affects only the top cases. Unknown keys, including the height
     * keys, write nothing and return 0.
     */
    public int applyDefault(String key, OptionStore opts, boolean save) {
        int nativeValue = 0;
        int dp;
        switch (key) {
            case "float_tinyvoice_left_portait":
            case "float_tinyvoice_left_land":
                // The left default is width*(100-p)/100 minus 50.33 dp. A 1080 px portrait width
                // with p 79 gives 226.8 before the dp offset, and a 1920 px landscape width with p
                // 33.33 gives about 1280.
                nativeValue = (int) (AppContext.screenWidth * (100.0f - (getLeftPercent())) / 100 - DensityUtils.toPx(50.33f));
                dp = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt(key, dp).apply();
                break;
            case "float_tinyvoice_top_portait":
                // The preference always gets the literal 1380, even when save zeroes the return
                // value; getTop reads it as 1380/10 = 138 before converting to pixels.
                nativeValue = save? 0 : DensityUtils.toPx(1380.0f);
                dp = 1380;
                PrefsHolder.prefs.putInt(key, dp).apply();
                break;
            case "float_tinyvoice_top_land":
                // Landscape uses the same fixed 1380 as portrait.
                nativeValue = save? 0 : DensityUtils.toPx(1380.0f);
                dp = 1380;
                PrefsHolder.prefs.putInt(key, dp).apply();
                break;
            case "float_tinyvoice_right_portait":
            case "float_tinyvoice_right_land":
                // The right default sits 50.33 dp in from the screen's right edge, whatever the
                // orientation.
                nativeValue = AppContext.screenWidth - DensityUtils.toPx(50.33f);
                dp = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt(key, dp).apply();
                break;
        }
        return nativeValue;
    }

    @Override
    public boolean isFloatEnabled() {
        // Key 306 pairs with onVisibilityChanged; an unset key means disabled.
        return PrefsHolder.prefs.getBoolean(PreferenceKeys.getInstance().getKey(306),false);
    }

    @Override
    public void onVisibilityChanged(boolean enable) {
        PrefsHolder.prefs.putBoolean(PreferenceKeys.getInstance().getKey(306), enable).apply();
    }

    @Override
    public int getDefaultMode() {
        // Key 305 pairs with setAlphaValue; 0xff is returned when the key is unset.
        return PrefsHolder.prefs.getInt(PreferenceKeys.getInstance().getKey(305),0xff);
    }

    @Override
    public void setAlphaValue(int value) {
        PrefsHolder.prefs.putInt(PreferenceKeys.getInstance().getKey(305),value).apply();
    }

    public float getLeftPercent() {
        // In this class only applyDefault's left default uses this value.
        return AppContext.isPortrait? 79 : 33.33f;
    }

    public float getHeightPercent() {
        // getHeight returns this directly, so height is 79 in portrait and 72.22 in landscape.
        return AppContext.isPortrait? 79 : 72.22f;
    }

    @Override
    public void setRight(int right) {
        // Only the upper bound is applied; getRight replaces a stored non-positive value with the
        // default when it reads it.
        if (right > AppContext.screenWidth) {
            right = AppContext.screenWidth;
        }
        PrefsHolder.prefs.putInt(getPrefKey((byte) 2), DensityUtils.toDp(right)).apply();
    }

    @Override
    public int getRight() {
        syncDefaults();
        // 使用dp单位存储
        int right = DensityUtils.toPx(PrefsHolder.prefs.getInt(getPrefKey((byte) 2), 0));
        // Clamps to screenWidth without writing back; zero or below, including a missing key,
        // falls back to the default.
        if (right > AppContext.screenWidth) {
            // 防止悬浮窗拖出屏幕
            right = AppContext.screenWidth;
        } else if (right <= 0) {
            right = applyDefault(getDefaultPrefKey((byte) 2), AppContext.coreSettings, false);
        }
        return right;
    }

    @Override
    public void setTop(float top) {
        if (top > AppContext.screenHeight) {
            top = AppContext.screenHeight;
        }
        // The ten times scale matches the division by 10 in getTop.
        PrefsHolder.prefs.putInt(getPrefKey((byte) 1), DensityUtils.toDp(top*10)).apply();
    }

    @Override
    public int getTop() {
        syncDefaults();
        // The value is read at ten times scale and divided by 10 before conversion; a missing key
        // gives 0, so the window starts at mid-height.
        int top = DensityUtils.toPx(PrefsHolder.prefs.getInt(getPrefKey((byte) 1), 0)/10);
        if (top <= 0) {
            // 首次使用默认居中
            top = AppContext.screenHeight/2;
            setTop(top);
        }
        // The bottom limit is screenHeight minus the tiny-voice offset and bottomMargin, for
        // example 1920 - 200 - 120 = 1600. Each clamp is saved, so later reads start in range.
        if (top >= AppContext.screenHeight - FloatCandUtil.getTinyVoiceOffset() - bottomMargin) {
            // 防止拖过屏幕底部
            top = AppContext.screenHeight - FloatCandUtil.getTinyVoiceOffset() - bottomMargin;
            setTop(top);
        } else if (top <= (AppContext.topInset+AppContext.topOffset)) {
            top = AppContext.topInset+AppContext.topOffset;
            setTop(top);
        }
        return top;
    }

    @Override
    public String getResourceDir() {
        return "1080/";
    }

    @Override
    public void setDebugFlag(boolean enable) {
        // Only sets ImeSettings.tinyVoice; no preference is written, and isPersistent still
        // returns true.
        ImeSettings.tinyVoice = enable;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Unlike getPrefKey, this takes the orientation as an argument and maps every type other than
     * 0..2 to a height key.
     */
    public String getKeyFor(byte type, boolean portrait) {
        String key;
        switch (type) {
            case 0:
                key = portrait? "float_tinyvoice_left_portait" : "float_tinyvoice_left_land";
                break;
            case 1:
                key = portrait? "float_tinyvoice_top_portait" : "float_tinyvoice_top_land";
                break;
            case 2:
                key = portrait? "float_tinyvoice_right_portait" : "float_tinyvoice_right_land";
                break;
            default:
                key = portrait ? "float_tinyvoice_height_portait" :  "float_tinyvoice_height_landscape";
        }
        return key;
    }

    @Override
    public String getTip(boolean isPortrait) {
        // Returns no tip for either orientation.
        return "";
    }

    @Override
    public float getHeight() {
        return getHeightPercent();
    }

    /**
     * The call is ignored, so getHeight keeps returning the percentage.
     */
    @Override
    public void setHeight(float height) {
    }
}
