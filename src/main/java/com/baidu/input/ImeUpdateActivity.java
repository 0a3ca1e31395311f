package com.baidu.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.AppUpdateDialog;
import com.baidu.BackupDialog;
import com.baidu.CellDownloadDialog;
import com.baidu.CikuDownloadDialog;
import com.baidu.CikuUpdateDialog;
import com.baidu.ConfirmDialog;
import com.baidu.DataFileDialog;
import com.baidu.DialogBuilder;
import com.baidu.DictImportTask;
import com.baidu.EmojiDownloadDialog;
import com.baidu.InstallLogTask;
import com.baidu.LanguageFileCheckTask;
import com.baidu.PathManager;
import com.baidu.ResetDefaultsDialog;
import com.baidu.ResourceStrings;
import com.baidu.SilentInstallDialog;
import com.baidu.SyncDialog;
import com.baidu.TaskProgressCallback;
import com.baidu.WordReduceDialog;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.task.NotificationTask;

/**
 * A window-less screen that hosts one of the app's task dialogs, picked by the byte extra "type";
 * the dialog finishes this screen when it is done.
 * <ul>
 * <li>1, 7: check for an app update (AppUpdateDialog; 1 in the background with "background").</li>
 * <li>2: import the contacts into the dictionary (CikuDownloadDialog).</li>
 * <li>3, 26: ask to update the dictionary (CikuUpdateDialog).</li>
 * <li>4, 5: a skin from a notification ("dlink", "name"): opens the skin store.</li>
 * <li>6: install a dictionary cell from "dlink" titled "name" (CellDownloadDialog).</li>
 * <li>8: clear the user data of kind "restype" after asking (ConfirmDialog).</li>
 * <li>9: import the user words from ch3.txt and en2.txt (DataFileDialog); 10: export them there
 * (LanguageFileCheckTask).</li>
 * <li>11: export the file of kind "restype" to storage (BackupDialog).</li>
 * <li>12: import the file of kind "restype" from storage (1, 2 user words, 3 symbols,
 * 4 English words).</li>
 * <li>13: reduce the user words (WordReduceDialog); 14: restore the defaults
 * (ResetDefaultsDialog); 15: sync the dictionary (SyncDialog).</li>
 * <li>17: download and install the apk at "dlink" as task "task_key" (InstallLogTask).</li>
 * <li>18, 19: the running download "id" / "task_key" was tapped: offer to cancel it
 * (18 with "noti_action" other than 0 only closes).</li>
 * <li>27: download the emoji package "name" from "dlink" (EmojiDownloadDialog).</li>
 * <li>30: wait while a skin installs (SilentInstallDialog).</li>
 * </ul>
 */
public class ImeUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.initAppContext(this);
        Intent intent = getIntent();
        byte type = intent.getByteExtra("type", (byte) 0);
        String name = intent.getStringExtra("name");
        String dlink = intent.getStringExtra("dlink");
        byte restype = intent.getByteExtra("restype", (byte) 0);
        switch (type) {
            case 1:
                new AppUpdateDialog(this, false, intent.getBooleanExtra("background", false), false, false);
                break;
            case 7:
                new AppUpdateDialog(this, false, true, false, false);
                break;
            case 2:
                new CikuDownloadDialog(this);
                break;
            case 3:
            case 26:
                new CikuUpdateDialog(this);
                break;
            case 4:
            case 5:
                ActivityLauncher.launchByCode(this, (byte) 9, null);
                finish();
                break;
            case 6:
                new CellDownloadDialog(this, dlink, name);
                break;
            case 8:
                new ConfirmDialog(this, restype, name);
                break;
            case 9:
                new DataFileDialog(this);
                break;
            case 10:
                new LanguageFileCheckTask(this);
                break;
            case 11:
                new BackupDialog(this, restype, name);
                break;
            case 12:
                importFile(restype, name);
                break;
            case 13:
                new WordReduceDialog(this);
                break;
            case 14:
                new ResetDefaultsDialog(this);
                break;
            case 15:
                new SyncDialog(this);
                break;
            case 17:
                new InstallLogTask(this, dlink, intent.getIntExtra("task_key", 0));
                break;
            case 18:
                if (intent.getIntExtra("noti_action", 0) == 0) {
                    showCancelDialog(intent.getIntExtra("id", 0));
                } else {
                    finish();
                }
                break;
            case 19:
                showCancelDialog(intent.getIntExtra("task_key", 0));
                break;
            case 27:
                new EmojiDownloadDialog(this, dlink, name, intent.getIntExtra("task_key", 0));
                break;
            case 30:
                new SilentInstallDialog(this);
                break;
            default:
                finish();
                break;
        }
    }

    /** Asks whether to stop the running download registered under key. */
    private void showCancelDialog(int key) {
        NotificationTask task = NotificationTask.findTask(key);
        if (task == null || task.isFinished()) {
            finish();
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        if (!task.fillCancelDialog(builder)) {
            finish();
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    /** Imports the file of that kind that an export put on the storage, then tells the outcome. */
    private void importFile(byte kind, String title) {
        String fileName;
        int mode;
        switch (kind) {
            case 1:
            case 2:
                fileName = ResourceStrings.sysFiles[1];
                mode = 2;
                break;
            case 3:
                fileName = "sym.ini";
                mode = 3;
                break;
            case 4:
                fileName = ResourceStrings.iptFiles[10];
                mode = 4;
                break;
            default:
                finish();
                return;
        }
        String path;
        try {
            path = PathManager.getInstance().getGlobalExternalPath(fileName);
        } catch (StoragePermissionException e) {
            showResult(title, "没有存储权限，无法导入。");
            return;
        }
        final ProgressDialog progress = ProgressDialog.show(this, title, "正在导入…", true, false);
        final String dialogTitle = title;
        final Handler handler = new Handler(Looper.getMainLooper());
        new DictImportTask(new TaskProgressCallback() {
            @Override
            public void toUI(int code, final int result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        showResult(dialogTitle, result > 0 ? "导入成功。" : "导入失败，请确认文件已放在存储卡中。");
                    }
                });
            }
        }, 1, mode, path, this).start();
    }

    private void showResult(String title, String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
