package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * J19: smart reply is turned on from the logo menu, after first-run consent, once the user has
 * turned on the keyboard's accessibility service that reads the chat; the choice is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class J19SmartReplyTest {

    @Test
    public void smartReplyMenuAfterConsentTurnsItOn() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // The host's part of the user turning on the keyboard's accessibility service.
        Settings.Secure.putString(application.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                application.getPackageName() + "/com.baidu.input.AcsService");
        SearchJobsIme.start(new EditText(application), "com.tencent.mobileqq");
        AppContext.coreSettings.setByteOption(1802, 0);
        assertFalse(SmartReplyManager.getInstance().isAiReplyOn());

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SMART_REPLY_OFF, (short) 0, "smart reply").execute();
        ShadowLooper.idleMainLooper();
        AlertDialog consent = (AlertDialog) AppContext.dialog;
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(SmartReplyManager.getInstance().isAiReplyOn());
    }
}
