/*
 * A Runnable that, when run, registers the held object under the held name as a JavaScript
 * interface on the control's current web view.
 */
package com.baidu;

/** Adds the JS interface to the current web view. */
class AddJsInterfaceAction implements Runnable {
    final HistoryWebViewControl control;
    final Object object;
    final String name;

    AddJsInterfaceAction(HistoryWebViewControl control, Object object, String name) {
        this.control = control;
        this.object = object;
        this.name = name;
    }

    @Override
    public void run() {
        control.getCurrentWebView().addJavascriptInterface(object, name);
    }
}
