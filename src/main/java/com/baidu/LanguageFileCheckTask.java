package com.baidu;

import android.content.Context;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

/**
 * Exports the user words to two files in turn (Chinese words to ch3.txt, English words to
 * en2.txt, the files DataFileDialog imports), then shows one summary alert with a result line for
 * each file.
 */
public class LanguageFileCheckTask extends BaseDialog {
    private int previousValue = 0;
    private int step;
    private int value;

    public LanguageFileCheckTask(Context context) {
        super(context);

        title = messages[17];
        buildProgress(title, messages[18] + messages[19]);

        String path = null;
        try {
            path = PathManager.getInstance().getGlobalExternalPath("ch3.txt");
        } catch (StoragePermissionException e) {
        }
        // Without storage permission nothing is exported and the progress dialog stays open.
        if (path != null) {
            new PathCheckTask(this, (byte) 1, path).start();
        }
    }

    @Override
    protected void onProgressUpdate(int code, int result) {
        // Marks a load result for run(), which is posted right after this on the handler.
        state = 21;
        step = code;
        value = result;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (state == 21 && step == 1) {
            // Kept because value is overwritten by the second file's result.
            previousValue = value;

            title = messages[17];
            buildProgress(title, messages[18] + messages[20]);
            String path = null;
            try {
                path = PathManager.getInstance().getGlobalExternalPath("en2.txt");
            } catch (StoragePermissionException e) {
                return;
            }
            new PathCheckTask(this, (byte) 2, path).start();
        } else if (state == 21 && step == 2) {

            StringBuffer sbuf = new StringBuffer();
            sbuf.append(messages[19]);
            // A negative result selects the failure text.
            if (previousValue >= 0) {
                sbuf.append(messages[21]);
            } else {
                sbuf.append(messages[22]);
            }
            sbuf.append('\n');
            sbuf.append(messages[20]);
            if (value >= 0) {
                sbuf.append(messages[21]);
            } else {
                sbuf.append(messages[22]);
            }
            dismissProgress(true);
            showAlert(messages[17], sbuf.toString(), null, 0, 0, R.string.bt_confirm);
        } else {
            super.run();
        }
    }
}
