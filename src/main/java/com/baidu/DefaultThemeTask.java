/*
 * Resets the keyboard theme to the default. In night mode it applies the manager's dark theme;
 * otherwise it applies the plain default layout. On success the ThemeInfo chosen in the
 * constructor is added to the theme manager. ThemeApplyTask's execute still supplies the locking,
 * busy checks and result reporting.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

/**
 * 把输入法的皮肤重置为默认皮肤
 */
public final class DefaultThemeTask extends ThemeApplyTask {

    public DefaultThemeTask(TaskProgressCallback callback, Context context) {
        super(callback, ThemeColors.isNightMode() ?
                getCurrentTheme() : createDefaultTheme(context), context);
        // Replaces the 101 set by ThemeApplyTask's constructor; execute passes this code to the
        // listener.
        code = 102;
    }

    @Override
    protected int applyTheme() throws Exception {
        // Unlike the parent's applyTheme, a failure here has no reapplyDefault fallback, and
        // setCurrentTheme is never called.
        resetToDefaultTheme();
        final int result;
        if (ThemeColors.isNightMode()) {
            result = applyDarkTheme();
        } else {
            result = applyDefaultLayout();
        }
        if (isSuccess(result)) {
            ThemeManager.getInstance().addTheme(themeInfo);
        }
        return result;
    }


    private static ThemeInfo createDefaultTheme(final Context context) {
        final ThemeInfo result = new ThemeInfo((byte) 3);
        result.name = context.getString(R.string.label_def);
        result.path = context.getString(R.string.label_def);
        result.order = 0;
        return result;
    }

    private static ThemeInfo getCurrentTheme() {
        return ThemeManager.getInstance().getDarkTheme();
    }

}
