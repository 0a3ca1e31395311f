package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.baidu.input.AcsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * J20: touch-to-search reads the screen through this app's accessibility service. The system
 * finds the service in the manifest and binds it once the user turned it on; bound, the words
 * under a touched point of the app's window are read from the window's nodes (the lookup the
 * touch overlay asks AcsManager for); unbound, nothing can be read.
 */
@RunWith(RobolectricTestRunner.class)
public class J20TouchSearchTest {

    @Test
    public void theBoundServiceReadsTheWordsUnderAPoint() {
        Application application = RuntimeEnvironment.getApplication();
        // The host's part of the user turning on the keyboard's accessibility service.
        Settings.Secure.putString(application.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                application.getPackageName() + "/" + AcsService.class.getName());
        SearchJobsIme.start(new EditText(application), "com.example.chat");
        List<ResolveInfo> declared = application.getPackageManager().queryIntentServices(
                new Intent("android.accessibilityservice.AccessibilityService").setPackage(application.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, declared.size());
        assertEquals(AcsService.class.getName(), declared.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, declared.get(0).serviceInfo.permission);

        // The system binds it and gives it the active window: a line of text in the app.
        AcsService service = Robolectric.setupService(AcsService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AccessibilityNodeInfo window = node(null, new Rect(0, 0, 320, 470));
        Shadows.shadowOf(window).addChild(node("明天天气预报", new Rect(10, 90, 130, 120)));
        Shadows.shadowOf(service).setRootInActiveWindow(window);
        AcsManager manager = AcsManager.getInstance(application);
        assertTrue(manager.isEnabled());

        AcsManager.AcsSearchResult words = manager.fetchSearchResult(75, 100, "chat");
        assertEquals("明天天气预报", words.getWords());
        assertEquals(3, words.getCursor());
        assertNull(manager.fetchSearchResult(200, 300, "chat"));

        service.onUnbind(new Intent());
        assertFalse(manager.isEnabled());
        assertNull(manager.fetchSearchResult(75, 100, "chat"));
    }

    static AccessibilityNodeInfo node(String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setBoundsInScreen(bounds);
        return node;
    }
}
