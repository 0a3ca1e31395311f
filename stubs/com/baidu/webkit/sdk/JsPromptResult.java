// Stand-in for the web kernel SDK (not available), backed by android.webkit: the answer to a page's prompt() (hands on to
// android.webkit.JsPromptResult).
package com.baidu.webkit.sdk;

public class JsPromptResult {
    private final android.webkit.JsPromptResult result;

    JsPromptResult(android.webkit.JsPromptResult result) {
        this.result = result;
    }

    public void confirm(String value) {
        result.confirm(value);
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
