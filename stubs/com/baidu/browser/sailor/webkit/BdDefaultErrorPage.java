// Stand-in for the browser SDK (not available): the page shown when a page can't load: a
// plain text view with the failure.
package com.baidu.browser.sailor.webkit;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BdDefaultErrorPage extends TextView {
    public BdDefaultErrorPage(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("The page could not be loaded.");
    }

    public void setError(int errorCode, String description) {
        setText("The page could not be loaded (" + errorCode + "): " + description);
    }
}
