package com.baidu.input;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.WebBridge;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.input_heisha.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The in-app search page: searches "browse_keyword" (unless "browse_no_search") or opens
 * "browse_url" ("browse_category" 1) in a web view, with a bar to search again. The search
 * address comes from the settings_search_url setting.
 */
public class ImeSearchActivity extends Activity {
    private EditText input;
    private BdWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.browse_search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                open(v.getText().toString());
                return true;
            }
        });
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button go = new Button(this);
        go.setText(R.string.store_search_button);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(input.getText().toString());
            }
        });
        bar.addView(go);
        root.addView(bar);
        webView = new BdWebView(this);
        // The page's JSON calls (BdboxApp prompts) reach the native actions.
        WebBridge.attach(webView);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("browse_url");
        String keyword = intent.getStringExtra("browse_keyword");
        if (intent.getIntExtra("browse_category", 0) == 1 && !TextUtils.isEmpty(url)) {
            input.setText(url);
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(keyword)) {
            input.setText(keyword);
            input.setSelection(keyword.length());
            if (!intent.getBooleanExtra("browse_no_search", false)) {
                open(keyword);
            }
        } else if (!TextUtils.isEmpty(url)) {
            input.setText(url);
            webView.loadUrl(url);
        }
    }

    /** Opens text that is an address as it is, and searches anything else. */
    private void open(String text) {
        text = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            webView.loadUrl(text);
            return;
        }
        try {
            webView.loadUrl(getString(R.string.settings_search_url) + URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            webView.loadUrl(getString(R.string.settings_search_url) + text);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
