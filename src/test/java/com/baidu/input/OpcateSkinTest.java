package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.input_heisha.R;
import com.baidu.webkit.sdk.JsPromptResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A store page asks for a skin category page; it opens under its own title and loads. */
@RunWith(RobolectricTestRunner.class)
public class OpcateSkinTest {

    private static String prompt(BdWebView view, String message) {
        android.webkit.JsPromptResult raw = new android.webkit.JsPromptResult(r -> { });
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(android.webkit.JsPromptResult.class, raw));
        assertTrue(view.getWebChromeClient().onJsPrompt(view, "http://localhost/store.html", message, "", result));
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
    public void storePageOpensCategoryPage() {
        Application app = RuntimeEnvironment.getApplication();
        // A category page already open (as the store's header opens it) asks for another one.
        Intent first = new Intent(app, ImeOpcateSkinActivity.class)
                .putExtra("key", 48424).putExtra("url", "http://localhost/cate/1.html").putExtra("name", "节日");
        ImeOpcateSkinActivity page = Robolectric.buildActivity(ImeOpcateSkinActivity.class, first).setup().get();
        BdWebView web = findWebView(page.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals("http://localhost/cate/1.html", shadowOf(web.getSystemWebView()).getLastLoadedUrl());

        prompt(web, "BdboxApp:{\"obj\":\"ImeBridge\",\"func\":\"skinPreview\",\"args\":[\"{\\\"url\\\":\\\"http://localhost/cate/7.html\\\",\\\"name\\\":\\\"动漫皮肤\\\"}\"]}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeOpcateSkinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(48424, next.getIntExtra("key", 0));

        ImeOpcateSkinActivity category = Robolectric.buildActivity(ImeOpcateSkinActivity.class, next).setup().visible().get();
        assertFalse(category.isFinishing());
        TextView heading = (TextView) category.findViewById(R.id.banner_heading);
        assertEquals("动漫皮肤", heading.getText().toString());
        BdWebView categoryWeb = findWebView(category.getWindow().getDecorView());
        assertEquals("http://localhost/cate/7.html", shadowOf(categoryWeb.getSystemWebView()).getLastLoadedUrl());
        // The page sits under the title bar.
        View title = category.findViewById(R.id.activity_title_bar);
        assertTrue(title.getBottom() > 0);
        assertTrue(((View) categoryWeb.getParent()).getTop() >= title.getBottom());

        // The title's back button closes the page.
        category.findViewById(R.id.banner_back).performClick();
        assertTrue(category.isFinishing());
    }

    @Test
    public void withoutLaunchKeyItCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeOpcateSkinActivity.class)
                .putExtra("url", "http://localhost/cate/1.html");
        assertTrue(Robolectric.buildActivity(ImeOpcateSkinActivity.class, intent).setup().get().isFinishing());
    }
}
