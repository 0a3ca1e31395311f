package com.baidu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.meeting.ui.activity.QrcodeActivity;
import com.baidu.input_heisha.R;

/**
 * Launches QrcodeActivity and parses results accordingly.
 */
public class QrCodeScanner {
    private QrCodeResultCallback callback;

    public QrCodeScanner(QrCodeResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Request code 1001 must match the one checked in onActivityResult.
     */
    public void launchQrScanner(Activity activity) {
        Intent intent = new Intent(activity, QrcodeActivity.class);
        intent.putExtra("qrcode_request", 1001);
        intent.putExtra("qrcode_mode", 2000);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Must be forwarded from the host's onActivityResult. Other request codes, cancelled scans and
     * empty results are ignored silently. Only URLs whose host is ime.example or ends with .ime.example reach the
     * callback; anything else shows a toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (1001 == requestCode) {
            // resultCode != RESULT_OK 过滤失败的回调
            if (Activity.RESULT_OK == resultCode) {
                String result = data.getStringExtra("qrcode_result");
                if (!TextUtils.isEmpty(result)) {
                    Uri uri = Uri.parse(result);
                    // uri.getHost() != null 过滤非url的二维码
                    if (uri.getHost() != null && (uri.getHost().equals("ime.example")
                            || uri.getHost().endsWith(".ime.example"))) {
                        callback.onQrCodeUrlResult(result);
                    } else {
                        ToastUtils.show(InputCoreManager.getApplication(),
                                InputCoreManager.getApplication().getString(R.string.meeting_illegal_qrcode),
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    public interface QrCodeResultCallback {
        void onQrCodeUrlResult(String url);
    }
}
