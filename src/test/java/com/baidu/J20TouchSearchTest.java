package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J20: touch-to-search needs this app's accessibility service; while the user has not turned it
 * on, trying it from the guide popup asks to, and confirming opens the system's accessibility
 * settings (code 89); with it on, trying it lays the touch overlay over the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J20TouchSearchTest {

    @Test
    public void tryingWithoutTheServiceOpensAccessibilitySettings() {
        ImeService ime = SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.chat");
        ImePopupContainer popup = InputCoreManager.popupContainer;
        popup.setPopupHandler((byte) 53);
        popup.showAt(ime.getKeymapViewManager().getDefaultKeymapView());
        assertTrue(popup.getPopupHandler() instanceof AcsGuidePopup);

        popup.findViewById(R.id.acs_setting).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) InputCoreManager.themeDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started.getAction());
    }

    @Test
    public void tryingWithTheServiceOnShowsTheTouchOverlay() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // The host's part of the user turning on the keyboard's accessibility service (the tree
        // declares none yet; the check reads only this package's part of the setting).
        Settings.Secure.putString(application.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                application.getPackageName() + "/com.baidu.input.AcsService");
        ImeService ime = SearchJobsIme.start(new EditText(application), "com.example.chat", true);
        ImePopupContainer popup = InputCoreManager.popupContainer;
        popup.setPopupHandler((byte) 53);
        popup.showAt(ime.getKeymapViewManager().getDefaultKeymapView());
        ShadowLooper.idleMainLooper();

        popup.findViewById(R.id.acs_setting).performClick();
        ShadowLooper.idleMainLooper();
        // The overlay comes with the keyboard's next layout.
        ime.softKeyboardView.getView().requestLayout();
        ShadowLooper.idleMainLooper();

        assertTrue(popup.getPopupHandler() instanceof SettingsFeedbackView);
    }
}
