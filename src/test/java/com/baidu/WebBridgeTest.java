package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.core.ui.BdLinearWidget;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.input.ImeSearchActivity;
import com.baidu.webkit.sdk.JsPromptResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;

/**
 * An in-app page (code 30) gets the JS bridge from the program itself: its web view's chrome
 * client takes the page's JSON call (prompt "BdboxApp:{obj, func, args}"), runs the native
 * CopyTextHandler (the text lands on the clipboard) and the page gets the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private static String prompt(BdWebView view, String message) {
        android.webkit.JsPromptResult raw = new android.webkit.JsPromptResult(r -> { });
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(android.webkit.JsPromptResult.class, raw));
        assertTrue(view.getWebChromeClient().onJsPrompt(view, "https://localhost/page.html", message, "", result));
        return raw.getStringResult();
    }

    private static BdWebView findWebView(View view) {
        if (view instanceof BdWebView) {
            return (BdWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BdWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageCopyCallCopiesAndIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 30, "https://localhost/page.html"));
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ImeSearchActivity.class.getName(), page.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ImeSearchActivity.class, page).setup().get();
        BdWebView view = findWebView(activity.getWindow().getDecorView());
        assertNotNull(view);

        String answer = prompt(view,
                "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"copyText\",\"args\":[\"{\\\"text\\\":\\\"你好 web\\\"}\"]}");
        JSONObject json = new JSONObject(answer);
        assertEquals(0, json.getInt("error"));
        assertEquals("200", json.getString("result"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好 web", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An object the page names but nobody added is refused with error 101.
        JSONObject missing = new JSONObject(prompt(view,
                "BdboxApp:{\"obj\":\"Nobody\",\"func\":\"copyText\",\"args\":[\"{}\"]}"));
        assertEquals(101, missing.getInt("error"));
    }

    /** The page asks whether an emoji was shared: a share from 40 days ago has run out (30 days). */
    @Test
    public void emojiStatusDropsSharesOlderThanThirtyDays() throws Exception {
        File shares = new File(PathManager.getInstance().getPrivateConfigPath("share_emoji_data"));
        shares.getParentFile().mkdirs();
        long day = 24L * 3600 * 1000;
        try (FileWriter out = new FileWriter(shares)) {
            out.write("5," + (System.currentTimeMillis() - 40 * day) + "\n");
            out.write("6," + (System.currentTimeMillis() - day) + "\n");
        }
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 30, "https://localhost/page.html"));
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        BdWebView view = findWebView(Robolectric.buildActivity(ImeSearchActivity.class, page).setup().get()
                .getWindow().getDecorView());

        JSONObject old = new JSONObject(new JSONObject(prompt(view,
                "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"emojiStatus\",\"args\":[\"{\\\"id\\\":5}\"]}")).getString("result"));
        assertFalse(old.getBoolean("share"));
        JSONObject recent = new JSONObject(new JSONObject(prompt(view,
                "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"emojiStatus\",\"args\":[\"{\\\"id\\\":6}\"]}")).getString("result"));
        assertTrue(recent.getBoolean("share"));
    }

    /** The page asks whether a skin was shared: a share from 40 days ago has run out (30 days). */
    @Test
    public void skinShareDropsSharesOlderThanThirtyDays() throws Exception {
        File shares = new File(PathManager.getInstance().getPrivateConfigPath("share_skin_data"));
        shares.getParentFile().mkdirs();
        long day = 24L * 3600 * 1000;
        try (FileWriter out = new FileWriter(shares)) {
            out.write("0,old," + (System.currentTimeMillis() - 40 * day) + "\n");
            out.write("0,recent," + (System.currentTimeMillis() - day) + "\n");
        }
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 30, "https://localhost/page.html"));
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        BdWebView view = findWebView(Robolectric.buildActivity(ImeSearchActivity.class, page).setup().get()
                .getWindow().getDecorView());

        JSONObject old = new JSONObject(new JSONObject(prompt(view,
                "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"skinShare\",\"args\":[\"{\\\"type\\\":0,\\\"token\\\":\\\"old\\\"}\"]}")).getString("result"));
        assertFalse(old.getBoolean("share"));
        JSONObject recent = new JSONObject(new JSONObject(prompt(view,
                "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"skinShare\",\"args\":[\"{\\\"type\\\":0,\\\"token\\\":\\\"recent\\\"}\"]}")).getString("result"));
        assertTrue(recent.getBoolean("share"));
    }

    /** A theme change in day mode tells a browser widget that night mode is off. */
    @Test
    public void themeChangeInDayModeIsNotNight() {
        final boolean[] night = {true};
        BdLinearWidget widget = new BdLinearWidget(RuntimeEnvironment.getApplication()) {
            @Override
            public void onThemeChanged(boolean isNightMode) {
                night[0] = isNightMode;
            }
        };
        BrowserThemeManager.getInstance().setMode(BrowserThemeManager.MODE_DAY);
        widget.dispatchThemeChanged();
        assertFalse(night[0]);
    }
}
