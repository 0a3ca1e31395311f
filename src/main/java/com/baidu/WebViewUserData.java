package com.baidu;

import android.os.Bundle;

/** Data the app keeps with a web view; saved and restored together with the view's state. */
public class WebViewUserData {
    private final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }
}
