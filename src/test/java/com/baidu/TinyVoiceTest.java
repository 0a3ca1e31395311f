package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The bar's tiny-voice key switches the keyboard to voice-first mode (panel 21); holding its
 * voice key records, and letting go commits what was said. Saying the correction trigger word
 * ("修改X为Y") shows the correction card and carries the correction out; "删除X" removes X from the
 * editor's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys") // a phone without a hardware keyboard: the soft keyboard shows
public class TinyVoiceTest {
    private ImeService ime;
    private EditText editor;

    @Before
    public void startKeyboard() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        // The host is a phone without a hardware keyboard.
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        ime = Robolectric.buildService(ImeService.class).create().get();
        // The system hands the IME its window token, then shows its window on the editor.
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void clear() {
        System.clearProperty("speech.input");
    }

    /** The candidate bar's tiny-voice key (983044) does this. */
    private KeymapPanel switchToTinyVoice() {
        assertFalse(ime.isTinyVoiceOn());
        ime.clickTinyVoice(true);
        ShadowLooper.idleMainLooper();
        assertTrue(ime.isTinyVoiceOn());
        assertTrue(ime.softKeyboardView.currentPanel instanceof KeymapPanel);
        return (KeymapPanel) ime.softKeyboardView.currentPanel;
    }

    /** Holds the voice key while the words are said (the speech stand-in recognises them), then lets go. */
    private static void say(KeymapPanel panel, String words) {
        System.setProperty("speech.input", words);
        Rect voiceKey = panel.bottomRect;
        assertFalse(voiceKey.isEmpty());
        panel.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, voiceKey.exactCenterX(), voiceKey.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        panel.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, voiceKey.exactCenterX(), voiceKey.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void tinyVoiceKeyOpensVoicePanelAndCommits() {
        KeymapPanel panel = switchToTinyVoice();
        // The panel is drawn, its settings and language keys with the words of their label states.
        android.view.View keys = ime.softKeyboardView.getHostView();
        keys.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(keys.getWidth(), keys.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        say(panel, "明天见");
        assertEquals("明天见", editor.getText().toString());
    }

    @Test
    public void correctionAfterTheTriggerWordChangesTheText() {
        KeymapPanel panel = switchToTinyVoice();
        say(panel, "明天见");
        say(panel, "修改明天为后天");
        assertEquals("后天见", editor.getText().toString());
        // A delete acts on the editor's text; its own words are not committed.
        say(panel, "删除后天");
        assertEquals("见", editor.getText().toString());
    }

    @Test
    public void correctionCardDismissedWhileLeavingLeavesAgainWhenShownAgain() {
        android.widget.FrameLayout box = new android.widget.FrameLayout(ime);
        VoiceCorrectHintCard card = new VoiceCorrectHintCard(new Rect(0, 0, 320, 200), box);
        card.show();
        card.remove();
        shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the out animation starts
        // The keyboard closes while it runs; a while later the card is shown again.
        card.dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        card.show();
        card.remove();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(card.isShowing());
    }

    @Test
    public void secondCorrectionHintStaysItsFullThreeSeconds() throws InterruptedException {
        VoiceCorrectHintCard card = new VoiceCorrectHintCard(new Rect(0, 0, 320, 200), new android.widget.FrameLayout(ime));
        card.show();
        card.showHint("明天");
        Thread.sleep(2000); // the hint's timer runs in real time
        card.showHint("后天");
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(card.isShowing());
        card.dismiss();
    }

    @Test
    public void languagePickerOpensWhenTheKeyboardViewIsMissing() {
        ime.softKeyboardView = null;
        new VoiceInputController().showLanguagePicker();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
