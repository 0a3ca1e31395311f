package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import com.baidu.input.AcsService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Once smart reply is on, a chat message of a supported app, read by the keyboard's
 * accessibility service, brings a reply from the cloud on the candidate bar; a tap puts it into the
 * message. (Its own class: the whitelist gate and the clipboard watcher live for the process.)
 */
@RunWith(RobolectricTestRunner.class)
public class SmartReplyCloudTest {

    @Test
    public void aChatMessageBringsAReplyFromTheCloudOnceSmartReplyIsOn() throws Exception {
        // The cloud's stand-in (UDP localhost:4040, the engine stand-in's plain format): a smart
        // reply (type 101) made from the message the request carries after the title.
        java.net.DatagramSocket cloud = com.baidu.input.CloudInputTest.bindCloudPort();
        new Thread(() -> {
            try {
                java.net.DatagramPacket packet = new java.net.DatagramPacket(new byte[4196], 4196);
                cloud.receive(packet);
                String request = new String(packet.getData(), 12, ((packet.getData()[10] & 0xFF) << 8) + (packet.getData()[11] & 0xFF), "UTF-8");
                String check = request.substring(request.indexOf("check="), request.indexOf('\n', request.indexOf("check=")) + 1);
                byte[] body = (check + "101\t好," + request.substring(request.indexOf('\uFFFF') + 2).trim() + "\n").getBytes("UTF-8");
                byte[] answer = new byte[12 + body.length];
                answer[11] = (byte) body.length;
                System.arraycopy(body, 0, answer, 12, body.length);
                cloud.send(new java.net.DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (java.io.IOException closed) {
                // the test is over
            }
        }).start();
        try {
            android.app.Application application = RuntimeEnvironment.getApplication();
            // The host's part of the user turning on the keyboard's accessibility service.
            Settings.Secure.putString(application.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    application.getPackageName() + "/com.baidu.input.AcsService");
            EditText editor = new EditText(application);
            com.baidu.input_heisha.ImeService ime = SearchJobsIme.start(editor, "com.tencent.mobileqq", true);
            // The keyboard's start loads the shipped whitelist in the background; the chat app is on it.
            for (int i = 0; i < 100 && !SmartReplyGate.getInstance().isPackageSupported("com.tencent.mobileqq"); i++) {
                Thread.sleep(20);
            }
            assertTrue(SmartReplyGate.getInstance().isPackageSupported("com.tencent.mobileqq"));
            AppContext.coreSettings.setByteOption(1802, 0);
            assertFalse(SmartReplyManager.getInstance().isAiReplyOn());

            SmartReplyTest.turnOnFromTheMenuWithConsent();

            // The system binds the service; the other side's message (left) in the chat window.
            AcsService service = Robolectric.setupService(AcsService.class);
            ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
            AccessibilityNodeInfo window = TouchSearchTest.node(null, new Rect(0, 0, 320, 470));
            AccessibilityNodeInfo list = TouchSearchTest.node(null, new Rect(0, 40, 320, 400));
            list.setScrollable(true);
            Shadows.shadowOf(window).addChild(TouchSearchTest.node("小王", new Rect(0, 0, 320, 40)));
            Shadows.shadowOf(window).addChild(list);
            Shadows.shadowOf(list).addChild(TouchSearchTest.node("来吗", new Rect(10, 50, 150, 80)));
            Shadows.shadowOf(service).setRootInActiveWindow(window);
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            event.setPackageName("com.tencent.mobileqq");
            service.onAccessibilityEvent(event);
            // Real time for the answer; the keyboard's own one-second fallback is not reached.
            for (int i = 0; i < 40 && !SmartReplyManager.getInstance().isReplyShowing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(SmartReplyManager.getInstance().isReplyShowing());
            SmartReplyTest.tapFirstReply(ime);
            assertEquals("好,来吗", editor.getText().toString());
        } finally {
            cloud.close();
        }
    }
}
