package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.input.AcsService;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Smart reply is turned on from the logo menu, after first-run consent, once the user has
 * turned on the keyboard's accessibility service that reads the chat; the choice is saved. That
 * service, bound, hands the chat of the app typed in to its listeners. A verification code the user copies is offered as a reply and goes into the message.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartReplyTest {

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

        turnOnFromTheMenuWithConsent();
    }

    @Test
    public void theBoundServiceHandsOnTheChatOfTheAppTypedIn() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        SearchJobsIme.start(new EditText(application), "com.tencent.mobileqq");
        List<String> heard = new java.util.ArrayList<>();
        AcsManager.getInstance(application).addListener((title, msgs) -> heard.add(title + " " + msgs));
        // The system binds the service; the chat window: its title over a list, the other side's
        // message on the left, the user's on the right.
        AcsService service = Robolectric.setupService(AcsService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AccessibilityNodeInfo window = TouchSearchTest.node(null, new Rect(0, 0, 320, 470));
        AccessibilityNodeInfo list = TouchSearchTest.node(null, new Rect(0, 40, 320, 400));
        list.setScrollable(true);
        Shadows.shadowOf(window).addChild(TouchSearchTest.node("小李", new Rect(0, 0, 320, 40)));
        Shadows.shadowOf(window).addChild(list);
        Shadows.shadowOf(list).addChild(TouchSearchTest.node("晚上吃什么", new Rect(10, 50, 150, 80)));
        Shadows.shadowOf(list).addChild(TouchSearchTest.node("火锅", new Rect(200, 90, 310, 120)));
        Shadows.shadowOf(service).setRootInActiveWindow(window);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.other.app");
        service.onAccessibilityEvent(event);
        assertTrue(heard.isEmpty());
        event.setPackageName("com.tencent.mobileqq");
        service.onAccessibilityEvent(event);
        assertEquals("[小李 [Pair{2 晚上吃什么}, Pair{1 火锅}]]", heard.toString());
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
        ReplyCandidate reply = ReflectionHelpers.getField(words.get(0), "content");
        assertEquals("482913", reply.getContent());
        tapFirstReply(ime);
        assertEquals("482913", editor.getText().toString());
    }

    /** A tap on the first reply where the candidate bar drew it. */
    static void tapFirstReply(com.baidu.input_heisha.ImeService ime) {
        TouchDrawable bar = SmartReplyManager.getInstance().getReplyWindow();
        List<?> words = ReflectionHelpers.getField(ReflectionHelpers.getField(bar, "candidateView"), "words");
        // The replies stand in the candidate bar above the keys (the candidate view has the bar's
        // height). The view is drawn (the touch goes where the bar was drawn); a tap on the code's
        // cell puts it into the message.
        android.view.View candidates = ime.candidateView.getHostView();
        assertTrue(candidates.getHeight() > 0);
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        Object strip = ReflectionHelpers.getField(bar, "candidateView");
        Rect cell = new Rect(ReflectionHelpers.<Rect>getField(words.get(0), "bounds"));
        // The code's text takes room in its cell (the skin's candidate style gives it a size).
        assertTrue(cell.width() > 2 * ReflectionHelpers.<Integer>getField(words.get(0), "space"));
        // ... and a line of it fits in the bar's height, as the bar's own words do.
        assertTrue(ReflectionHelpers.<android.graphics.Paint>getField(strip, "textPaint").getFontSpacing() <= candidates.getHeight());
        cell.offset(ReflectionHelpers.<Rect>getField(strip, "bounds").left, 0);
        long time = SystemClock.uptimeMillis();
        candidates.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        candidates.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The logo menu's smart-reply item asks for consent; once given, smart reply is on. */
    static void turnOnFromTheMenuWithConsent() {
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SMART_REPLY_OFF, (short) 0, "smart reply").execute();
        ShadowLooper.idleMainLooper();
        AlertDialog consent = (AlertDialog) AppContext.dialog;
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(SmartReplyManager.getInstance().isAiReplyOn());
    }

    /** A chat app at 6.10.0 lies in the whitelisted range 6.9.0-6.11.0: version parts count as numbers. */
    @Test
    public void whiteListVersionRangeComparesPartsAsNumbers() {
        SmartReplyGate.VersionRange range = new SmartReplyGate.VersionRange(java.util.Collections.singletonList("6.9.0-6.11.0"));
        assertTrue(range.isVersionAllowed("6.10.0"));
        assertFalse(range.isVersionAllowed("6.8.0"));
    }
}
