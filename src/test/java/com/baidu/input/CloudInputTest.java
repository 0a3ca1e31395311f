package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.AppContext;
import com.baidu.CandidateBar;
import com.baidu.CandidateItem;
import com.baidu.CloudController;
import com.baidu.ImeSettings;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Cloud input is turned on from the settings' cloud page; on a fresh install the first-run
 * consent comes first, and the keyboard then has cloud input on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudInputTest {

    @Before
    public void newProcess() {
        SettingsHost.enableKeyboard();
    }

    @Test
    public void cloudInputTurnedOnAfterConsent() {
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        // A fresh install: consent not given yet.
        AppContext.coreSettings.setByteOption(1802, 0);
        click(main.getPreferenceScreen(), main.findPreference(PreferenceKeys.getInstance().getKey(6)));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        ImeSubConfigActivity cloudPage = Robolectric.buildActivity(ImeSubConfigActivity.class, page).setup().get();
        String key = PreferenceKeys.getInstance().getKey(43);
        ListPreference mode = (ListPreference) cloudPage.findPreference(key);
        assertNotNull(mode);

        // The person picks "always" (2) in the option's list.
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "2");
        assertFalse("2".equals(mode.getValue()));
        // The first-run consent is asked over the page.
        AlertDialog dialog = AppContext.dialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(cloudPage).getString(key, null));
        // The keyboard starts on a text field.
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, new EditText(cloudPage).onCreateInputConnection(info)),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        assertEquals(2, ImeSettings.cloudInputMode);
        assertTrue(CloudController.isEnabled());
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedPinyinAsksTheCloudAndItsAnswerIsCommitted() throws Exception {
        // The cloud's stand-in on this machine, where the cloud setting (R.array.uri) points: it
        // keeps what it was asked and answers one plain cloud word (type 2) and a suggestion with its
        // action, in the engine stand-in's plain format, framed as the keyboard frames its request
        // (a 12-byte header, then the body).
        final List<String> asked = new CopyOnWriteArrayList<>();
        final DatagramSocket server = bindCloudPort();
        Thread serving = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[4196], 4196);
                    server.receive(packet);
                    byte[] data = packet.getData();
                    int length = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
                    String request = new String(data, 12, length, StandardCharsets.UTF_8);
                    asked.add(request);
                    // The answer names the request it answers by the request's check id.
                    String check = request.substring(request.indexOf("check="));
                    check = check.substring(0, check.indexOf('\n') + 1);
                    // Then a suggestion for the typed letters with its action (open the input as a card).
                    String typed = request.substring(6, request.indexOf('\n'));
                    byte[] body = (check + "2\t你好呀\n9\t你好吗\naction\t2\t1\t7\t1\t\topen:" + typed + "\n")
                            .getBytes(StandardCharsets.UTF_8);
                    byte[] answer = new byte[12 + body.length];
                    answer[10] = (byte) (body.length >> 8);
                    answer[11] = (byte) body.length;
                    System.arraycopy(body, 0, answer, 12, body.length);
                    server.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (java.io.IOException closed) {
                // the test is over
            }
        });
        serving.start();
        try {
            android.app.Application application = RuntimeEnvironment.getApplication();
            // Cloud input "always" (2), as the cloud page saves it.
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString(PreferenceKeys.getInstance().getKey(43), "2").commit();
            // A phone without hardware keys; the user has granted what the keyboard asks for.
            android.content.res.Configuration config =
                    new android.content.res.Configuration(application.getResources().getConfiguration());
            config.keyboard = android.content.res.Configuration.KEYBOARD_NOKEYS;
            config.hardKeyboardHidden = android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES;
            application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
            shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS);
            ImeService ime = Robolectric.buildService(ImeService.class).create().get();
            // What the acceptance of the first-run consent stores (FlowRemindDialog): network
            // features on (core flag 2439, which every cloud request needs).
            AppContext.updateImeEnabled(application, true, true);
            // The host gives the keyboard its window and shows it.
            Binder token = new Binder();
            ReflectionHelpers.setField(ime, "mToken", token);
            ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
            EditText editor = new EditText(application);
            EditorInfo info = new EditorInfo();
            info.inputType = InputType.TYPE_CLASS_TEXT;
            info.packageName = "com.example.editor";
            ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                    ClassParameter.from(InputConnection.class, editor.onCreateInputConnection(info)),
                    ClassParameter.from(EditorInfo.class, info),
                    ClassParameter.from(boolean.class, false));
            ime.showWindow(true);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            // Pinyin touched on the soft keyboard.
            View keyboard = ime.softKeyboardView.getHostView();
            for (char c : "nihao".toCharArray()) {
                Rect key = keyRect(ime.softKeyboardView.currentPanel.candidates, c);
                long time = SystemClock.uptimeMillis();
                keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
                ime.imeController.waitForLoader();
                ShadowLooper.idleMainLooper();
            }
            // The requests go out over UDP as each key is typed: wait for the one for the whole input.
            for (int i = 0; i < 100 && (CloudDataManager.getInstance().getResult() == null
                    || asked.isEmpty() || !asked.get(asked.size() - 1).startsWith("input=nihao\n")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(asked.isEmpty());
            assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).startsWith("input=nihao\n"));
            // The request's text is the text before the cursor with the composing letters once.
            assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).endsWith("\ntext=nihao\n"));
            CloudOutputService offered = CloudDataManager.getInstance().getResult();
            assertNotNull(offered);
            assertEquals("你好呀", offered.word);
            // The suggestion comes with the action the answer gave for it.
            assertEquals("open:nihao", CloudDataManager.getInstance().getSugResults()[1].getSugAction().command);
            // The cloud candidate the candidate bar shows.
            assertEquals("你好呀", AppContext.coreStringHolder.value);

            // The engine holds the plain cloud word among its candidates: the bar shows it second,
            // and a tap there puts it into the editor.
            CandidateBar bar = ime.candidateView.candidateList;
            assertEquals("你好呀", bar.getCellData(1).value);
            View candidates = ime.candidateView.getHostView();
            candidates.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(candidates.getWidth(),
                    candidates.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            Rect slot = ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(1);
            long time = SystemClock.uptimeMillis();
            candidates.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slot.centerX(), slot.centerY(), 0));
            candidates.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, slot.centerX(), slot.centerY(), 0));
            ShadowLooper.idleMainLooper();
            assertEquals("你好呀", editor.getText().toString());
        } finally {
            server.close();
            serving.join(1000);
        }
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListedAppsEditorShowsTheCloudSuggestionsOverTheBarAndATapSearchesOne() throws Exception {
        // The server on this machine: the suggestion whitelist (a browser's address field, ids 1 and
        // 2), Base64 in its JSON; the cloud: two suggestions (type 9) for the typed "jiudian".
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/cloudinput/sapplist", exchange -> {
            byte[] answer = ("{\"status\":1,\"data\":\"" + android.util.Base64.encodeToString(
                    "{\"com.example.browser\":[1,2]}".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        DatagramSocket cloud = bindCloudPort();
        new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[4196], 4196);
                    cloud.receive(packet);
                    String request = new String(packet.getData(), 12, ((packet.getData()[10] & 0xFF) << 8) + (packet.getData()[11] & 0xFF), StandardCharsets.UTF_8);
                    String check = request.substring(request.indexOf("check="), request.indexOf('\n', request.indexOf("check=")) + 1);
                    byte[] body = (check + (request.startsWith("input=jiudian\n") ? "9\t附近酒店\n9\t酒店预订\n" : "")).getBytes(StandardCharsets.UTF_8);
                    byte[] answer = new byte[12 + body.length];
                    answer[11] = (byte) body.length;
                    System.arraycopy(body, 0, answer, 12, body.length);
                    cloud.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (java.io.IOException closed) {
                // the test is over
            }
        }).start();
        try {
            serverAt("http://localhost:" + server.getAddress().getPort());
            android.app.Application application = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putString(PreferenceKeys.getInstance().getKey(43), "2").commit();
            // The keyboard shown on a phone without hardware keys; then a browser's address field.
            com.baidu.KbMiscKeyboard kb = com.baidu.KbMiscKeyboard.shown();
            ImeService ime = kb.ime;
            kb.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            kb.info.packageName = "com.example.browser";
            kb.startInput();
            // Consent given; the server config turns suggestions on and names the whitelist's version.
            AppContext.updateImeEnabled(application, true, true);
            com.baidu.NotificationStore.getInstance().importData("{\"status\":0,\"logo_ads_time\":\"0\",\"message_time\":{\"noti\":1},\"sug\":{\"sug_switch\":true,\"sug_version\":3}}");
            for (int i = 0; i < 100 && ime.imeController.cloudController.getSugController().getWhitelistJson() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The user comes back to the browser's address field and touches "jiudian".
            kb.startInput();
            ShadowLooper.idleMainLooper();
            View keyboard = ime.softKeyboardView.getHostView();
            for (char c : "jiudian".toCharArray()) {
                Rect key = keyRect(ime.softKeyboardView.currentPanel.candidates, c);
                long time = SystemClock.uptimeMillis();
                keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
                keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
                ime.imeController.waitForLoader();
                ShadowLooper.idleMainLooper();
            }
            com.baidu.CloudSugPopup popup = ime.imeController.candidatePanel;
            for (int i = 0; i < 100 && !popup.isShowing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The popup lies over the candidate bar (bottoms level) and draws the suggestions' words.
            assertTrue(popup.isShowing());
            ShadowLooper.idleMainLooper();
            View bar = ime.candidateView.getHostView();
            int[] barAt = new int[2];
            int[] popupAt = new int[2];
            bar.getLocationOnScreen(barAt);
            popup.getLocationOnScreen(popupAt);
            assertEquals(barAt[1] + bar.getHeight(), popupAt[1] + popup.getHeight());
            List<String> drawn = new java.util.ArrayList<>();
            popup.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(popup.getWidth(), popup.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                    drawn.add(text + (paint.getTextSize() > 0 && paint.getAlpha() == 255 ? "" : " (unseen)"));
                }
            });
            assertEquals(java.util.Arrays.asList("附近酒店", "酒店预订"), drawn);

            // A tap on the first word closes the popup and searches it on the keyboard's search page.
            View words = ReflectionHelpers.getField(popup, "candList");
            Rect first = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(words, "sugWords").get(0), "bounds");
            long time = SystemClock.uptimeMillis();
            popup.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, words.getLeft() + first.centerX(), words.getTop() + first.centerY(), 0));
            popup.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, words.getLeft() + first.centerX(), words.getTop() + first.centerY(), 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertFalse(popup.isShowing());
            Intent search = shadowOf(application).getNextStartedActivity();
            assertEquals(ImeSearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals("附近酒店", search.getStringExtra("browse_keyword"));
        } finally {
            serverAt(null);
            server.stop(0);
            cloud.close();
        }
    }

    /** The server setting (null: the default) and no API client left made for the former one. */
    private static void serverAt(String url) throws Exception {
        if (url == null) {
            System.clearProperty("ime.server.url");
        } else {
            System.setProperty("ime.server.url", url);
        }
        ReflectionHelpers.setStaticField(Class.forName("com.baidu.ApiClient"), "client", null);
        ReflectionHelpers.setStaticField(Class.forName("com.baidu.CloudApi"), "cachedApi", null);
    }

    private static Rect keyRect(CandidateItem[] keys, char c) {
        for (CandidateItem key : keys) {
            if (key != null && key.mainCode == c) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }

    private static void click(PreferenceScreen screen, Preference pref) {
        // What a tap on the preference's row does.
        ReflectionHelpers.callInstanceMethod(Preference.class, pref, "performClick",
                ClassParameter.from(PreferenceScreen.class, screen));
    }

    /**
     * The cloud's UDP port on this machine (4040, where the address table points), taken once the
     * test class that may be using it in the other test JVM has let it go.
     */
    public static DatagramSocket bindCloudPort() throws Exception {
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(200)) {
            try {
                return new DatagramSocket(4040, InetAddress.getByName("localhost"));
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
    }
}
