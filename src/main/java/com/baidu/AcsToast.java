package com.baidu;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input_heisha.R;

/** Tells the user, on the way to the accessibility settings, which service to turn on there. */
public class AcsToast {

    private final Context context;

    public AcsToast(Context context) {
        this.context = context;
    }

    public void show() {
        Toast.makeText(context, R.string.search_service_acs_toast_content, Toast.LENGTH_LONG).show();
    }
}
