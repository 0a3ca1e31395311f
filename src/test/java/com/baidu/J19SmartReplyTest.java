package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * J19: smart reply is turned on from the logo menu, after first-run consent, once the user has
 * turned on the keyboard's accessibility service that reads the chat; the choice is saved. A
 * verification code the user copies is offered as a reply and goes into the message.
 */
@RunWith(RobolectricTestRunner.class)
public class J19SmartReplyTest {

    @Test
    public void smartReplyMenuAfterConsentTurnsItOn() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // The host's part of the user turning on the keyboard's accessibility service (the tree
        // declares none yet; the check reads only this package's part of the setting).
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

    @Test
    public void copiedVerificationCodeIsOfferedAsAReply() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        EditText editor = new EditText(application);
        com.baidu.input_heisha.ImeService ime = SearchJobsIme.start(editor, "com.android.mms", true);

        // The user copies a message holding a verification code while the keyboard is up.
        ClipboardManager clipboard = application.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", "您的验证码是482913，5分钟内有效"));
        ShadowLooper.idleMainLooper();

        assertTrue(SmartReplyManager.getInstance().isReplyShowing());
        // The reply bar over the candidates holds the code as its one reply.
        TouchDrawable bar = SmartReplyManager.getInstance().getReplyWindow();
        List<?> words = ReflectionHelpers.getField(ReflectionHelpers.getField(bar, "candidateView"), "words");
        assertEquals(1, words.size());
        CandidateItem2 reply = ReflectionHelpers.getField(words.get(0), "content");
        assertEquals("482913", reply.getContent());
        // The replies stand in the candidate bar above the keys (the candidate view has the bar's
        // height). Choosing the code (what the strip's tap reports; a tap can't hit it here: the
        // built-in skin has no candidate cell style, so the reply font size and the word width are
        // 0) puts it into the message.
        assertTrue(ime.candidateView.getHostView().getHeight() > 0);
        reply.recycle();
        assertEquals("482913", editor.getText().toString());
    }
}
