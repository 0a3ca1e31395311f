/*
 * Downloads an emoji package to external storage and installs it, driven by a download request
 * that reports back through onStateChange. The constructor builds the package record and resolves
 * its install directory from the uid. If the download file already exists, it asks first, and the
 * positive button starts the download through shouldFinish. Without mounted storage or storage
 * permission it shows a toast and finishes. When the download completes, the package is installed,
 * a tip is shown and the task finishes.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

import java.io.File;

public class EmojiDownloadDialog extends ProgressAlertTask implements DownloadItem.StateListener {
    private EmojiPkgFactory.EmojiPkg downloadInfo;
    private String[] installTips;

    /**
     * @param ctx the Context.
     */
    public EmojiDownloadDialog(Context ctx, String url, String uid, int id) {
        super(ctx);
        downloadInfo = EmojiPkgFactory.newEmojiPkg(id);
        downloadInfo.url = url;
        downloadInfo.uid = uid;
        downloadInfo.id = id;
        // From their use below, tip 0 means install success, 1 install failure and 2 download
        // failure.
        installTips = ctx.getResources().getStringArray(R.array.emoji_install_tip);
        EmojiInitializer.initStorageDirs(ctx);
        if (InputCoreManager.sdcardMounted) {
            try {
                this.downloadInfo.installDir = PathManager.getInstance()
                        .getGlobalExternalPath("/.emoji/") + uid;
            } catch (StoragePermissionException e) {
                // After a storage permission failure, it shows the download failure tip and
                // finishes without downloading.
                showToast(installTips[2], Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // path is the downloaded file inside the install directory; its presence means the
            // package was fetched before.
            downloadInfo.path = downloadInfo.installDir + SkinResources.extArray[17];
            File instDir = new File(downloadInfo.path);
            if (instDir.exists()) {
                // Download starts the download again through shouldFinish; cancel finishes the
                // task.
                buildAlert((byte) 40, ctx.getString(R.string.noti_already_downloaded), R.string.bt_download,
                        R.string.bt_cancel, 0);
            } else {
                startDownload();
            }
        } else {
            showToastFromResource(R.string.sdcard_removed, Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void startDownload() {
        styleDirty = true;
        buildProgress((byte) 51, ResourceStrings.getText((byte) 21));
        BatchDownloadRequest request = new BatchDownloadRequest();
        // A single file entry is downloaded from the package url straight to path, with this
        // object as both listener and tag.
        request.addEntry(new BatchDownloadRequest.FileEntry(downloadInfo.url, downloadInfo.path));
        request.setListener(this);
        request.setTag(this);
        request.execute(TaskRegistry.makeId((byte) 2, downloadInfo.id));
    }

    @Override
    public void onStateChange(DownloadItem item, int status) {
        // Status 3 is handled as completion: the progress is dismissed and the task always
        // finishes, whatever the outcome.
        if (status == 3) {
            dismissProgress(true);
            if (item.isSuccess()) {
                boolean succ = downloadInfo.install();
                if (succ) {
                    // Only a successful install cancels notifications matching this package's id
                    // and uid.
                    NotificationStore.getInstance().cancelMatching(51, downloadInfo
                            .id, downloadInfo.uid);
                }
                String tip = installTips[succ ? 0 : 1];
                showToast(tip, Toast.LENGTH_SHORT);
            } else {
                showToast(installTips[2], Toast.LENGTH_SHORT);
            }
            finish();
        } else if (status == 2) {
            // Status 2 only updates the progress text with the item's current progress.
            setProgressFromText(Integer.toString(item.getProgress()));
        }
    }

    @Override
    protected boolean shouldFinish(int buttonId) {
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            startDownload();
            // Returning false keeps the task open while the download runs; any other button
            // finishes it.
            return false;
        }
        return true;
    }
}
