package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The logo menu's input-manager item opens the language and input-type screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class MenuInputTypeTest {

    @Test
    public void inputManagerItemOpensTheInputTypeScreen() {
        KbMiscKeyboard.start();

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_INPUT_MANAGER, "im", null).execute();
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LanguageAndInputTypeSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(48424, started.getIntExtra("key_uid", 0));
    }
}
