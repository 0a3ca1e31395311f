/*
 * Runs once to fire a DOM CustomEvent in the control's current web view.
 */
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

import org.json.JSONObject;

/** Sends the page event (with its parameters as detail) to the page of the current web view. */
class DispatchEventAction implements Runnable {
    final HistoryWebViewControl control;
    final PageEvent event;
    final String params;

    DispatchEventAction(HistoryWebViewControl control, PageEvent event, String params) {
        this.control = control;
        this.event = event;
        this.params = params;
    }

    @Override
    public void run() {
        BdWebView view = control.getCurrentWebView();
        // Nothing is sent when there is no current view, the view is destroyed, or no event was
        // given.
        if (view == null || view.isDestroyed() || event == null) {
            return;
        }
        // JSONObject.quote turns params into a JavaScript string literal, so detail arrives as a
        // string, not a parsed object. Params of {"a":1} reach the page as the text {"a":1}, and
        // null params become JavaScript null.
        String detail = params != null ? JSONObject.quote(params) : "null";
        // The event type is quoted the same way. The script's result is not used, since no
        // callback is passed.
        view.evaluateJavascript("document.dispatchEvent(new CustomEvent(" + JSONObject.quote(event.getType())
                + ", {detail: " + detail + "}))", null);
    }
}
