package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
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

    @Test
    public void copiedVerificationCodeIsOfferedAsAReply() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        EditText editor = new EditText(application);
        SearchJobsIme.start(editor, "com.android.mms", true);

        // The user copies a message holding a verification code while the keyboard is up.
        ClipboardManager clipboard = application.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", "您的验证码是482913，5分钟内有效"));
        ShadowLooper.idleMainLooper();

        assertTrue(SmartReplyManager.getInstance().isReplyShowing());
        // What the reply bar shows over the candidates.
        TouchDrawable bar = SmartReplyManager.getInstance().getReplyWindow();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        org.robolectric.shadows.ShadowCanvas.TextHistoryEvent code = null;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            System.out.println("DBG text " + drawn.getDrawnTextEvent(i).text + " at " + drawn.getDrawnTextEvent(i).x + "," + drawn.getDrawnTextEvent(i).y);
            if ("482913".equals(drawn.getDrawnTextEvent(i).text)) {
                code = drawn.getDrawnTextEvent(i);
            }
        }
        assertNotNull(code);
        // The user taps it: the code goes into the message being written.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, code.x + 5, code.y - 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, code.x + 5, code.y - 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("482913", editor.getText().toString());
    }
}
