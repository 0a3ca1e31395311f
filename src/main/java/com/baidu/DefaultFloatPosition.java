/*
 * Keeps the floating window's left, top and right edges in preferences, with one key per side and
 * orientation, and keeps its height as a short option in AppContext.coreSettings. Each getter
 * first runs syncDefaults, which fills every side from applyDefault when the current orientation's
 * four options in coreSettings all read 0. The getter then reads the stored value, converts it to
 * pixels, and clamps it or falls back to a computed default. applyDefault derives defaults from
 * the screen size and the orientation percentages, writes the edge preferences and sets the option
 * in the given OptionStore, so preferences and coreSettings get filled together. Visibility,
 * alpha, debug and stat flags are plain preference reads and writes, and getTip turns the stored
 * options into a percentage string.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;

public class DefaultFloatPosition implements FloatPosition {

    /**
     * Read in this class only by saveStatFlag, where it picks between the multi-window and normal
     * stat keys.
     */
    public static boolean multiWindowEnabled = false;

    /**
     * Checks the four option ids of the current orientation, where side 3 is height. Any non-zero
     * value skips the reset, so defaults are generated only while all four read 0. A null
     * coreSettings skips the check entirely.
     */
    private void syncDefaults() {
        if(AppContext.coreSettings != null
                && AppContext.coreSettings.getShortOption(getDefaultSettingId((byte) 0)) == 0
                && AppContext.coreSettings.getShortOption(getDefaultSettingId((byte) 2)) == 0
                && AppContext.coreSettings.getShortOption(getDefaultSettingId((byte) 1)) == 0
                && AppContext.coreSettings.getShortOption(getDefaultSettingId((byte) 3)) == 0)
            resetAll(AppContext.isPortrait, AppContext.coreSettings, false);
    }

    //默认左侧悬浮窗位置, 占屏幕宽度百分比
    public float getLeftPercent() {
        // These are the width share of the default band that applyDefault centres between left and
        // right; for example, 60 on a 1920 px wide screen gives left 384 and right 1536.
        if (AppContext.isPortrait) {
            return 79.0f;
        } else {
            return 60.0f;
        }
    }

    public float getHeightPercent() {
        // Not a pixel value: applyDefault uses it, cast to int (79 or 75), as the default height
        // option.
        if (AppContext.isPortrait) {
            return 79.0f;
        } else {
            return 75.0f;
        }
    }

    @Override
    public int getLeft() {
        // syncDefaults runs first so that a fresh orientation has its preference filled before it
        // is read.
        syncDefaults();
        // 使用dp单位存储
        int left = DensityUtils.toPx(PrefsHolder.prefs.getInt(getPrefKey((byte) 0), 0));
        // A missing key reads as 0, which is kept as a valid left edge, so the default is computed
        // only for a stored negative value.
        if (left < 0) {
            // 获取默认值
            left = applyDefault(getDefaultSettingId((byte) 0), AppContext.coreSettings, false);
        }
        return left;
    }

    @Override
    public void setLeft(int left) {
        // Clamps to 0..screenWidth pixels, then stores the dp value under the current
        // orientation's left key.
        if (left < 0) {
            left = 0;
        } else if(left > AppContext.screenWidth) {
            left = AppContext.screenWidth;
        }
        PrefsHolder.prefs.putInt(getPrefKey((byte) 0), DensityUtils.toDp(left)).apply();
    }

    /**
     * The key depends on AppContext.isPortrait at call time: side 0 is left, 1 is top and 2 is
     * right, and any other side returns null.
     */
    public static String getPrefKey(byte side) {
        String key = null;
        boolean isPortrait = AppContext.isPortrait;
        switch (side) {
            case 0:
                key = isPortrait? "hw_float_left_portait" : "hw_float_left_land";
                break;
            case 1:
                key = isPortrait? "hw_float_top_portait" : "hw_float_top_land";
                break;
            case 2:
                key = isPortrait? "hw_float_right_portait" : "hw_float_right_land";
                break;
        }
        return key;
    }

    /**
     * Resolves the option id for the orientation that is current at call time.
     */
    private static short getDefaultSettingId(byte side) {
        return getSettingId(side, AppContext.isPortrait);
    }

    /**
     * With save true every case yields 0, so the edge preferences and the option are overwritten
     * with 0; with save false the value is computed. An id that getSettingId never produces sets
     * found to false, writes nothing and returns 0. Each edge case writes its own fixed preference
     * key, so the target orientation comes from the id.
     */
    public int applyDefault(short id, OptionStore opts, boolean save) {
        int nativeValue = 0;
        boolean found = true;
        switch (id) {
            case 2542:
                // The left default centres the band as width*(100-p)/200; a 1080 px portrait width
                // with p 79 gives 1080*21/200 = 113.
                nativeValue = (int) (save? 0 : AppContext.screenWidth * (100.0f - (getLeftPercent())) / 200);
                int dpLeftLand = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt("hw_float_left_land", dpLeftLand).apply();
                break;
            case 2544:
                // Top is kept at ten times scale because getTop divides by 10. A 1080 px high
                // landscape screen gives 1080*10*0.532 = 5745, which getTop reads back as roughly
                // 574 px.
                nativeValue = save? 0 : (int) (AppContext.screenHeight * 10 * 0.532f);
                int dpTopLand = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt("hw_float_top_land", dpTopLand).apply();
                break;
            case 2546:
                // The right default mirrors the left one as width*(p+100)/200: a width of 1080
                // with p 79 gives 966, leaving 853 px, about 79%, between the edges.
                nativeValue = (int) (save? 0 : AppContext.screenWidth * (((getLeftPercent()) + 100.0f) ) / 200);
                int dpRightLand = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt("hw_float_right_land", dpRightLand).apply();
                break;
            case 2548:
                // The height default is the percentage itself and is written only to opts, not to
                // preferences.
                nativeValue = (int) (save? 0 : getHeightPercent());
                break;
            case 2518:
                nativeValue = (int) (save? 0 : (AppContext.screenWidth * (100.0f - (getLeftPercent())) / 200));
                int dpLeftPortrait = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt("hw_float_left_portait", dpLeftPortrait).apply();
                break;
            case 2520:
                // A 1920 px high portrait screen gives 1920*10*0.65 = 12480, which getTop reads
                // back as roughly 1248 px.
                nativeValue = save? 0 : (int) (AppContext.screenHeight * 10 * 0.65f);
                int dpTopPortrait = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt("hw_float_top_portait", dpTopPortrait).apply();
                break;
            case 2522:
                nativeValue = (int) (save? 0 : (AppContext.screenWidth * (((getLeftPercent()) + 100.0f)) / 200));
                int dpRightPortrait = DensityUtils.toDp(nativeValue);
                PrefsHolder.prefs.putInt("hw_float_right_portait", dpRightPortrait).apply();
                break;
            case 2524:
                nativeValue = (int)(save? 0 : getHeightPercent());
                break;
            default:
                found = false;
        }
        // The option is set only for a known id and a non-null store; the preference writes above
        // have already happened either way.
        if (found && opts != null)
            opts.setShortOption(id, nativeValue);
        return nativeValue;
    }

    @Override
    public int getTop() {
        syncDefaults();
        // The stored dp value is at ten times scale (see setTop), so it is divided by 10 before
        // being converted to pixels.
        int top = DensityUtils.toPx(PrefsHolder.prefs.getInt(getPrefKey((byte) 1), 0)/10);
        // Zero or below means nothing usable is stored, so mid-height is used and saved, for
        // example 960 on a 1920 px high screen.
        if (top <= 0) {
            // 首次使用默认居中
            top = AppContext.screenHeight/2;
            setTop(top);
        }
        // Clamps the value to [topInset+topOffset, screenHeight] and writes each clamp back, so
        // the stored value stays in range.
        if (top >= AppContext.screenHeight) {
            // 防止拖过屏幕底部
            top = AppContext.screenHeight;
            setTop(top);
        } else if (top <= (AppContext.topInset+AppContext.topOffset)) {
            top = AppContext.topInset+AppContext.topOffset;
            setTop(top);
        }
        return top;
    }

    @Override
    public void setTop(float top) {
        // Only the upper bound is applied here; getTop enforces the lower bound when it reads the
        // value. The factor 10 matches the division in getTop.
        if (top > AppContext.screenHeight) {
            top = AppContext.screenHeight;
        }
        PrefsHolder.prefs.putInt(getPrefKey((byte) 1), DensityUtils.toDp(top*10)).apply();
    }

    @Override
    public int getRight() {
        syncDefaults();
        // 使用dp单位存储
        int right = DensityUtils.toPx(PrefsHolder.prefs.getInt(getPrefKey((byte) 2), 0));
        // Clamps to screenWidth without writing back. A missing key or any non-positive value
        // falls back to the computed default, unlike getLeft, where 0 is kept.
        if (right > AppContext.screenWidth) {
            // 防止悬浮窗拖出屏幕
            right = AppContext.screenWidth;
        } else if (right <= 0) {
            right = applyDefault(getDefaultSettingId((byte) 2), AppContext.coreSettings, false);
        }
        return right;
    }

    @Override
    public void setRight(int right) {
        // Only the upper bound is enforced; getRight later replaces a stored non-positive value
        // with the default.
        if (right > AppContext.screenWidth) {
            right = AppContext.screenWidth;
        }
        PrefsHolder.prefs.putInt(getPrefKey((byte) 2), DensityUtils.toDp(right)).apply();
    }

    @Override
    public float getHeight() {
        syncDefaults();
        // Height comes from coreSettings rather than preferences, under the current orientation's
        // height id; a non-positive value falls back to the percentage default.
        int height = AppContext.coreSettings.getShortOption(getDefaultSettingId((byte) 3));
        if (height <= 0) {
            height = applyDefault(getDefaultSettingId((byte) 3), AppContext.coreSettings, false);
        }
        return height;
    }

    @Override
    public void setHeight(float height) {
        // Writes straight to coreSettings, truncating the float; no preference is involved.
        AppContext.coreSettings.setShortOption(getDefaultSettingId((byte) 3), (int) height);
    }

    @Override
    public void resetAll(boolean isPortrait, OptionStore opts, boolean save) {
        // Side 3 reaches getSettingId's default branch, so all four options (left, top, right and
        // height) of the given orientation are reset.
        short id;
        id = getSettingId((byte) 0, isPortrait);
        applyDefault(id, opts, save);
        id = getSettingId((byte) 1, isPortrait);
        applyDefault(id, opts, save);
        id = getSettingId((byte) 2, isPortrait);
        applyDefault(id, opts, save);
        id = getSettingId((byte) 3, isPortrait);
        applyDefault(id, opts, save);
    }

    @Override
    public boolean isFloatEnabled() {
        // Shares preference key 201 with onVisibilityChanged; an unset key means disabled.
        return PrefsHolder.prefs.getBoolean(PreferenceKeys.getInstance().getKey(201) , false);

    }

    @Override
    public void onVisibilityChanged(boolean enable) {
        PrefsHolder.prefs.putBoolean(PreferenceKeys.getInstance().getKey(201), enable).apply();
    }

    @Override
    public int getDefaultMode() {
        // Shares key 202 with setAlphaValue; 0xff is returned when nothing has been stored.
        return PrefsHolder.prefs.getInt(PreferenceKeys.getInstance().getKey(202), 0xff);
    }

    @Override
    public void setAlphaValue(int value) {
        PrefsHolder.prefs.putInt(PreferenceKeys.getInstance().getKey(202), value).apply();
    }

    @Override
    public String getTip(boolean isPortrait) {
        // Produces four integers joined by '|', taken from the left, top and right options. Width
        // and height are swapped when the requested orientation differs from the current one,
        // because AppContext holds the sizes for the current orientation.
        StringBuilder sb = new StringBuilder();
        short screenWidth = 0;
        short screenHeight = 0;
        if (isPortrait) {
            if (AppContext.isPortrait) {
                screenWidth = AppContext.screenWidth;
                screenHeight = AppContext.screenHeight;
            } else {
                screenWidth = AppContext.screenHeight;
                screenHeight = AppContext.screenWidth;
            }
        } else {
            if (!AppContext.isPortrait) {
                screenWidth = AppContext.screenWidth;
                screenHeight = AppContext.screenHeight;
            } else {
                screenWidth = AppContext.screenHeight;
                screenHeight = AppContext.screenWidth;
            }
        }
        // Example for portrait 1080x1920 with left 113, top 12480, right 966 and padding 0:
        // 11300/1080 = 10, (1920-1248)*100/1920 = 35, 100-89 = 11 and 124800/1920 = 65, giving
        // "10|35|11|65".
        sb.append((int) (((AppContext.coreSettings.getShortOption(getSettingId((byte) 0, isPortrait)) * 100) / screenWidth) + 0.5)).append("|");
        sb.append((int) ((((screenHeight - AppContext.coreSettings.getShortOption(getSettingId((byte) 1, isPortrait)) / 10)) * 100 / screenHeight) + 0.5)).append("|");
        sb.append((int) (100  - (AppContext.coreSettings.getShortOption(getSettingId((byte) 2, isPortrait)) * 100 / screenWidth) + 0.5)).append("|");
        // Padding comes from option 2605 in landscape and 2604 in portrait. The top option is
        // divided by 10 because it is stored at ten times scale.
        int paddingTop = AppContext.coreSettings.getShortOption(2605);
        if (isPortrait) {
            paddingTop = AppContext.coreSettings.getShortOption(2604);
        }
        sb.append((int) ((((AppContext.coreSettings.getShortOption(getSettingId((byte) 1, isPortrait)) / 10 - paddingTop ) * 100 / screenHeight) + 0.5)));
        return sb.toString();
    }

    @Override
    public String getResourceDir() {
        return "game/";
    }

    /**
     * setDebugFlag calls this with the same value, so each debug change also records a stat flag.
     */
    public static void saveStatFlag(boolean enable) {
        // The key follows DefaultFloatPosition.multiWindowEnabled, not the multiWindowEnabled field.
        if (DefaultFloatPosition.multiWindowEnabled) {
            PrefsHolder.prefs.putBoolean("hw_float_multiwin_stat", enable).apply();
        } else {
            PrefsHolder.prefs.putBoolean("hw_float_normal_stat", enable).apply();
        }
    }

    @Override
    public void setDebugFlag(boolean enable) {
        // Key 200 is the one isPersistent reads, so enabling debug here makes isPersistent return
        // true.
        PrefsHolder.prefs.putBoolean(PreferenceKeys.getInstance().getKey(200), enable).apply();
        saveStatFlag(enable);
    }

    @Override
    public boolean isPersistent() {
        return PrefsHolder.prefs.getBoolean(PreferenceKeys.getInstance().getKey(200), false);
    }

    /**
     * These are the ids applyDefault switches on: 2518, 2520, 2522 and 2524 in portrait and 2542
     * to 2548 in landscape, for left, top, right and height. Any side outside 0..2 maps to height,
     * which resetAll relies on with side 3.
     */
    public static short getSettingId(byte side, boolean isPortrait) {
        short id = 0;
        switch (side) {
            case 0:
                id = isPortrait? (short)2518 : (short)2542;
                break;
            case 1:
                id = isPortrait? (short)2520 : (short)2544;
                break;
            case 2:
                id = isPortrait? (short)2522 : (short)2546;
                break;
            default:
                id = isPortrait? (short)2524 : (short)2548;
        }
        return id;
    }
}
