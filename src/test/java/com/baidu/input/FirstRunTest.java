package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.AppContext;
import com.baidu.PrefsHolder;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The launcher sends a new user through the setup guide: enable the keyboard, make it default, finish. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Application app;

    @Before
    public void newProcess() {
        // A new process: the preference stores and the keyboard service of an earlier test are gone.
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** What the system's input-method settings do when the person ticks the keyboard. */
    private void userEnablesKeyboard() {
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.baidu.input_heisha", "com.baidu.input_heisha.ImeService", "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.baidu.input_heisha/.ImeService");
    }

    private ImeGuiderActivity guideFromLauncher(ActivityController<ImeGuiderActivity>[] out) {
        ImeAppMainActivity home = Robolectric.buildActivity(ImeAppMainActivity.class).setup().get();
        assertTrue(home.isFinishing());
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertNotNull(guide);
        assertEquals(ImeGuiderActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(0, guide.getIntExtra("state", -1));
        out[0] = Robolectric.buildActivity(ImeGuiderActivity.class, guide).setup();
        out[0].windowFocusChanged(true);
        return out[0].get();
    }

    @Test
    public void guideEnablesThenSetsDefaultThenOpensHome() {
        @SuppressWarnings("unchecked")
        ActivityController<ImeGuiderActivity>[] c = new ActivityController[1];
        ImeGuiderActivity guider = guideFromLauncher(c);
        assertFalse(guider.isFinishing());
        Button enable = (Button) guider.findViewById(R.id.enable);
        Button setDefault = (Button) guider.findViewById(R.id.setdefault);
        Button finish = (Button) guider.findViewById(R.id.finishsetting);
        String[] texts = app.getResources().getStringArray(R.array.guide);
        assertTrue(enable.isEnabled());
        assertFalse(setDefault.isEnabled());
        assertFalse(finish.isEnabled());
        assertEquals(texts[0], enable.getText().toString());

        // Step one opens the system's keyboard list and starts the watcher that brings the guide back.
        enable.performClick();
        Intent settings = shadowOf(guider).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        assertEquals(texts[5], ShadowToast.getTextOfLatestToast());
        Intent watcher = shadowOf(guider).getNextStartedService();
        assertEquals(AutoBackIntentService.class.getName(), watcher.getComponent().getClassName());

        c[0].pause().stop();
        assertFalse(guider.isFinishing());
        userEnablesKeyboard();
        c[0].restart().resume().windowFocusChanged(true);
        assertFalse(enable.isEnabled());
        assertEquals(texts[2], enable.getText().toString());
        assertTrue(setDefault.isEnabled());
        assertFalse(finish.isEnabled());

        // Step two shows the system's keyboard picker; the person picks this keyboard.
        setDefault.performClick();
        assertEquals(texts[4], ShadowToast.getTextOfLatestToast());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");
        c[0].windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(setDefault.isEnabled());
        assertEquals(texts[3], setDefault.getText().toString());
        assertTrue(finish.isEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        finish.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(guider.isFinishing());
        Intent home = shadowOf(guider).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(ImeAppMainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void leavingWithStepPendingPostsReminder() {
        @SuppressWarnings("unchecked")
        ActivityController<ImeGuiderActivity>[] c = new ActivityController[1];
        ImeGuiderActivity guider = guideFromLauncher(c);
        // The person presses home with the keyboard not enabled.
        c[0].pause().stop();
        assertTrue(guider.isFinishing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getNotification(0xBD28);
        assertNotNull(reminder);
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(ImeMainConfigActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void privacyLinkAsksConsentFirst() {
        @SuppressWarnings("unchecked")
        ActivityController<ImeGuiderActivity>[] c = new ActivityController[1];
        ImeGuiderActivity guider = guideFromLauncher(c);
        // A fresh install: consent not given yet (the settings are one per process).
        AppContext.coreSettings.setByteOption(1802, 0);
        TextView agreement = (TextView) guider.findViewById(R.id.serv_agreement);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        links[1].onClick(agreement);
        // The policy page waits for the consent dialog.
        assertNull(shadowOf(guider).getNextStartedActivity());
        AlertDialog consent = AppContext.dialog;
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppContext.isFirstRun());
        Intent page = shadowOf(guider).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(ImeSearchActivity.class.getName(), page.getComponent().getClassName());
    }
}
