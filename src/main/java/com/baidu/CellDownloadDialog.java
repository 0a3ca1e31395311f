/*
 * Installs a cell dictionary from a URI. An http or https URI is downloaded into a private cache
 * file, and the outcome arrives as message 9. onMessage accepts the file only when its first four
 * bytes match one of two header values. run() in state 24 then installs it through the input core,
 * enables it and clears related notifications. Any other scheme is treated as a local path and
 * installed at once; onBeforeFinish reports RESULT_OK with a boolean "result" extra that is true
 * only after a successful state-24 install.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.pub.CellInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.net.URI;

public class CellDownloadDialog extends ProgressAlertTask {
    /**
     * Title shown in the progress and success text; null leaves the name out.
     */
    private String cellName;
    /**
     * Cache file for a download, or the decoded local path for any other scheme.
     */
    private String cellPath;
    /**
     * Becomes 1 only when run() installs a downloaded cell successfully.
     */
    private int installResult = 0;

    public CellDownloadDialog(Context context, final String path,
                              final String title) {
        super(context);
        // An empty path finishes the task before anything is shown.
        if (TextUtils.isEmpty(path)) {

            finish();
            return;
        }

        // When the private "Uz.bin" file is larger than 7237632 bytes, the user must confirm
        // before installing; cancel goes to this task's own listener.
        if (new File(PathManager.getInstance().getPrivateFilesPath("Uz.bin"))
                .length() > 7237632) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name);
            builder.setMessage(messages[85]);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.bt_install,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startInstall(path, title);
                        }
                    });
            builder.setNegativeButton(R.string.bt_cancel, this);
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            startInstall(path, title);
        }
    }

    private void startInstall(String destination, String title) {
        String scheme = null;
        try {
            // A URI that cannot be parsed finishes the task. A URI without a scheme leaves scheme
            // null, and nothing further happens.
            scheme = URI.create(destination).getScheme();
        } catch (final Exception e) {
            finish();
        }

        if (null != scheme) {
            if (scheme.equals("http") || scheme.equals("https")) {
                cellPath = PathManager.getInstance().getPrivateCachePath("fsw");
                this.cellName = title;
                if (null == title) {
                    buildProgress((byte) 27, messages[28]);
                } else {
                    buildProgress((byte) 27,
                            new StringBuilder().append(messages[28]).append(
                                    messages[29]).append(title).toString());
                }
                DownloadRequest.Builder builder = new DownloadRequest.Builder();
                builder.url(destination);
                builder.target(new File(cellPath));
                // ETag checking is turned on only when the URL contains "cketag=1".
                if (!TextUtils.isEmpty(destination) && destination.contains("cketag=1")) {
                    builder.checkEtag(true);
                }
                builder.build().start(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        onDownloadResult((DownloadRequest.DownloadResult) result);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // Failure sends message 9 with null arguments, which onMessage treats as a
                        // failed download.
                        toUI(9, null);
                    }

                    void onDownloadResult(final DownloadRequest.DownloadResult res) {
                        String[] args = res.isSuccess() ? new String[]{"true"} : null;
                        toUI(9, args);
                    }
                });


            } else {
                AppContext.initInputCore(context);
                int scheme3slash = scheme.length() + 3;
                cellPath = decodeUrl(destination.substring(scheme3slash));
                this.title = messages[51];
                buildProgress(this.title, messages[13]);
                int id = AppContext.inputCore.PlCellInstall(cellPath);
                // A negative id from the core means the install failed.
                if (id < 0) {
                    message = messages[10];
                } else {
                    message = messages[11];
                }
                dismissProgress(true);
                showAlert(new StringBuilder().append(this.title).append(
                        messages[9]).toString(), message, null, 0, 0, R.string.bt_confirm);
            }
        }
    }

    @Override
    protected void onMessage(int type, String[] arg) {
        if (type == 9) {
            message = null;
            // Starts as failure and is cleared only when the header matches.
            int errId = 1;
            if (arg != null) {
                byte[] raw = FileHelper.readFile(cellPath, false);
                // Needs at least 5 bytes; the first four are read as a little-endian int.
                if (raw != null && raw.length >= 5) {
                    // a known cell file header means the download can be installed
                    int id = raw[0] & 0xFF | (raw[1] & 0xFF) << 8
                            | (raw[2] & 0xFF) << 16 | (raw[3] & 0xFF) << 24;
                    if (id != 1953524066 && id != 2004051042) {
                        int len = raw.length;
                        int start = 0;
                        while (start < len) {
                            if (raw[start] == '|') {
                                break;
                            }
                            ++start;
                        }
                        // Text after the first '|' becomes the error message: "err|bad" gives
                        // "bad". Without a '|' no message is set and the default text is used.
                        if (++start < len) { // |后的描述文字
                            try {
                                message = new String(raw, start, raw.length - start, "UTF-8");
                            } catch (final Exception e) {

                            }
                        }
                    } else {
                        errId = 0;
                    }
                }
            }
            if (errId != 0) {
                // Failure returns to state 0 with an error message; success moves to state 24 for
                // installing.
                state = 0;
                if (message == null) {
                    message = messages[30];
                }
            } else {
                state = 24;
            }
        }
    }

    @Override
    public void run() {
        if (!running) return;
        switch (state) {
            case 24: {
                if (cellName == null) {
                    buildProgress((byte) 31, messages[33]);
                } else {
                    buildProgress((byte) 31,
                            new StringBuilder().append(messages[33]).append(
                                    messages[29]).append(cellName).toString());
                }
                // State 1 is set before installing, so a second post of this task does not install
                // again.
                state = 1;
                int result = AppContext.inputCore.PlCellInstall(cellPath);
                dismissProgress(true);
                if (result < 0) {
                    buildAlert((byte) 31, messages[32], 0, 0,
                            R.string.bt_confirm);
                } else {
                    installResult = 1;
                    StringBuilder sb = new StringBuilder(messages[34]);
                    if (cellName != null) {
                        sb.append(messages[29]).append(cellName);
                    }
                    buildAlert((byte) 31, sb.toString(), 0, 0,
                            R.string.bt_confirm);
                    CellInfo cellInfo = new CellInfo();
                    // The returned id is used to look up the cell, enable it while holding the
                    // core lock and cancel notifications of kinds 9 and 17 keyed by its server
                    // guid.
                    AppContext.inputCore.PlCellGetinfoById(cellInfo, result);
                    synchronized (AppContext.inputCore) {
                        AppContext.inputCore.
                                PlCellEnable(cellInfo.getID(), true);
                    }
                    NotificationStore st = NotificationStore.getInstance();
                    st.ensureLoaded();
                    st.cancelMatching(9, 0, String.valueOf(cellInfo.server_guid));
                    st.cancelMatching(17, 0, String.valueOf(cellInfo.server_guid));
                }
            }
            break;
            default:
                super.run();
        }
    }

    @Override
    protected void onBeforeFinish() {
        // The context must be an Activity, and the result is RESULT_OK even when the install
        // failed.
        Intent intent = new Intent();
        intent.putExtra("result", (1 == installResult));
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
