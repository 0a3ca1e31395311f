package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.AppContext;
import com.baidu.input.ImeAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The notice screen (key 4), deep links, and the first-run consent before a deep link's target. */
@RunWith(RobolectricTestRunner.class)
public class UserExperienceTest {

    @Test
    public void noticeKeyShowsNoticeText() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ImeUserExperienceActivity.class).putExtra("key", (byte) 4);
        Robolectric.buildActivity(ImeUserExperienceActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String notice = app.getResources().getStringArray(R.array.user_experience_text)[9];
        assertEquals(notice, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void skinDetailLinkOpensSkinTab() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baiduinput://input.example/openSkinDetail?params="
                + Uri.encode("{\"skin_type\":2,\"skin_id\":77,\"skin_token\":\"tk\"}")));
        ImeUserExperienceActivity activity = Robolectric.buildActivity(ImeUserExperienceActivity.class, intent)
                .setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("index", -1));
        assertEquals(1, next.getIntExtra("focus", -1));
        assertEquals(77, next.getBundleExtra("data").getInt("skin_id"));
        assertEquals("tk", next.getBundleExtra("data").getString("skin_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emojiLinkWaitsForFirstRunConsent() {
        startKeyboard();
        // A fresh install: consent not given yet (the settings are one per process).
        AppContext.coreSettings.setByteOption(1802, 0);
        assertTrue(AppContext.isFirstRun());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("remote://input.example/openEmojiDetail?params="
                + Uri.encode("{\"uid\":\"pack9\",\"type\":0}")));
        ImeUserExperienceActivity activity = Robolectric.buildActivity(ImeUserExperienceActivity.class, intent)
                .setup().get();
        // Nothing opens before the person agrees: the consent dialog is up instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog consent = AppContext.dialog;
        assertNotNull(consent);
        assertTrue(consent.isShowing());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(false, AppContext.isFirstRun());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
        assertEquals(48424, next.getIntExtra("key_uid", 0));
    }

    @Test
    public void declinedConsentOpensNothing() {
        startKeyboard();
        // A fresh install: consent not given yet (the settings are one per process).
        AppContext.coreSettings.setByteOption(1802, 0);
        assertTrue(AppContext.isFirstRun());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baiduinput://input.example/openEmojiDetail?params="
                + Uri.encode("{\"uid\":\"pack9\",\"type\":1}")));
        ImeUserExperienceActivity activity = Robolectric.buildActivity(ImeUserExperienceActivity.class, intent)
                .setup().get();
        AlertDialog consent = AppContext.dialog;
        assertTrue(consent.isShowing());

        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AppContext.isFirstRun());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void startKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
    }
}
