package com.baidu.input.ime.ocr.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty screen that closes at once. The result screens start it in a cleared task so that the
 * user is back in the app they came from, whose editor then receives the recognised text.
 */
public class OcrEmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
