package com.baidu.input.meeting.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The QR code scanner of meeting notes. Scanning needs the camera, a device that is not here: the
 * screen returns no code (RESULT_CANCELED) and closes. A scanned code would come back as the
 * extra "qrcode_result".
 */
public class QrcodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
