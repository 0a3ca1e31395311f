package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.JsPromptResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * J63: a page's JSON call (prompt "BdboxApp:{obj, func, args}") reaches BridgeChromeClient.onJsPrompt,
 * runs the native CopyTextHandler (the text lands on the clipboard) and the page gets the answer.
 * The program registers no JS object for its BridgeHandlers, so the page's object is made here:
 * a @JavascriptInterface method handing the call to the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class J63WebBridgeTest {

    public static class PageBridge {
        private final Context context;

        PageBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String copyText(String json) {
            final String[] answer = new String[1];
            new CopyTextHandler(context).handle(json, new BridgeCallback() {
                @Override
                public void onResult(String result) {
                    answer[0] = result;
                }
            });
            return answer[0];
        }
    }

    private static String prompt(BridgeChromeClient client, BdWebView view, String message) {
        android.webkit.JsPromptResult raw = new android.webkit.JsPromptResult(r -> { });
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(android.webkit.JsPromptResult.class, raw));
        assertTrue(client.onJsPrompt(view, "https://localhost/page.html", message, "", result));
        return raw.getStringResult();
    }

    @Test
    public void pageCopyCallCopiesAndIsAnswered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdWebView view = new BdWebView(activity);
        view.addJavascriptInterface(new PageBridge(activity), "ImeBridge");
        BridgeChromeClient client = new BridgeChromeClient(view);

        String answer = prompt(client, view,
                "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"copyText\",\"args\":[\"{\\\"text\\\":\\\"你好 web\\\"}\"]}");
        JSONObject json = new JSONObject(answer);
        assertEquals(0, json.getInt("error"));
        assertEquals("200", json.getString("result"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好 web", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An object the page names but nobody added is refused with error 101.
        JSONObject missing = new JSONObject(prompt(client, view,
                "BdboxApp:{\"obj\":\"Nobody\",\"func\":\"copyText\",\"args\":[\"{}\"]}"));
        assertEquals(101, missing.getInt("error"));
    }
}
