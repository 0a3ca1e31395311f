package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.input.ImeFloatModeActivity;
import com.baidu.input_heisha.R;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The logo menu's float item (action 96) floats the keyboard and saves it; the other item ends
 * it. The float settings screen (code 63) saves its switch too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatKeyboardTest {

    @Test
    public void floatMenuItemTogglesTheFloatingKeyboard() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        // The host shows the keyboard window (its token set where attachToken puts it).
        Binder token = new Binder();
        ReflectionHelpers.setField(kb.ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(kb.ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        String key = PreferenceKeys.getInstance().getKey(200);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_FLOAT_MODE, "float", null).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(PrefsHolder.settings.getBoolean(key, false));
        assertTrue(AppContext.isFloatMode());
        assertEquals(kb.ime.getFloatCandState(), kb.ime.getCurentState());
        // The keyboard floats in its own window.
        assertTrue(FloatKeyboardWindow.get(kb.ime).isShowing());

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_NOT_FLOAT_MODE, "dock", null).execute();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsHolder.settings.getBoolean(key, false));
        assertFalse(AppContext.isFloatMode());
        assertEquals(kb.ime.getStandardCandState(), kb.ime.getCurentState());
        assertFalse(FloatKeyboardWindow.get(kb.ime).isShowing());
    }

    @Test
    public void floatSettingsScreenSavesTheSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        String key = PreferenceKeys.getInstance().getKey(200);
        PrefsHolder.settings.putBoolean(key, false).apply();
        ActivityLauncher.launchByCode(app, (byte) 63, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeFloatModeActivity.class.getName(), started.getComponent().getClassName());

        ImeFloatModeActivity screen = Robolectric.buildActivity(ImeFloatModeActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
        CheckBox floatSwitch = findCheckBox(screen.getWindow().getDecorView(), app.getString(R.string.float_mode_enable));
        floatSwitch.performClick();
        assertTrue(PrefsHolder.settings.getBoolean(key, false));
        assertTrue(ImeSettings.floatEnabled);
        floatSwitch.performClick();
        assertFalse(ImeSettings.floatEnabled);
    }

    private static CheckBox findCheckBox(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
