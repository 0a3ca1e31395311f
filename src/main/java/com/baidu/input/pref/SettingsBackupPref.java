/*
 * Runs a cloud backup of settings together with a lazy corpus backup from one preference row,
 * after checking storage access and account login. A confirmed dialog resets the completion flags
 * and posts MSG_BACKUP_MAIN to mHandler, which starts the corpus job, a ConfigDownloader, or both.
 * toUI then either queues MSG_UPLOAD_CKS to build the parameters and upload them with CkUploader,
 * or reports a result. Each job ends through its own completion check, and the row shows success
 * or a failure alert only once every job that was started has reported. Every post to mHandler
 * first drops all queued messages, so at most one step waits at a time.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.baidu.AccountLocator;
import com.baidu.ServerFileInfo;
import com.baidu.CkUploader;
import com.baidu.ConfigDownloader;
import com.baidu.InputCoreManager;
import com.baidu.LazyCorpusBackupManager;
import com.baidu.PermissionUtil;
import com.baidu.ResourceStrings;
import com.baidu.SettingsBackup;
import com.baidu.StatisticsManager;
import com.baidu.ToastUtil;
import com.baidu.UiCallbackWithFlag;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.R;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自定义偏好项，用于设置项和懒词库备份的事件处理。
 * 
 */
public class SettingsBackupPref extends AbsCustPref implements LazyCorpusBackupManager.BackupCallback,
        UiCallbackWithFlag, ServerFileInfo.ChangeListener {
    /**
     * 为 true 时，绑定视图后立即开始备份；备份开始后该标记会被清除掉。
     */
    public static boolean restoreOnBind = false;
    /**
     * onClick resets mainDone, lazyDone, corpusPending and lazyStarted before each run, but a run
     * started through restoreOnBind does not; the results are overwritten as each job reports.
     */
    private boolean allDone = false; // 是否全部备份已完成
    private boolean mainDone = false; // 设置项备份是否已完成
    private boolean lazyDone = false; // 懒词库备份是否已完成
    private boolean mainResult = false; // 设置项备份结果
    private boolean lazyResult = false; // 懒词库备份结果
    private boolean corpusPending = false; // 懒词库备份是否已开始
    
    private boolean lazyStarted = false; // 设置项备份是否已开始
    /**
     * Kept after use so that cancelPendingTasks can stop an upload; a new one is created on each
     * MSG_UPLOAD_CKS.
     */
    private CkUploader keyUploader; // 上传设置项的对象
    private ConfigDownloader configDownloader;
    /**
     * Set from the downloaded files when the task flag is 4 and cleared when it is 1;
     * MSG_UPLOAD_CKS replaces null with empty objects before building the parameters.
     */
    private JSONObject androidConfJson;
    private JSONObject pubConfJson;

    private Context mContext;
    private String mTitle; // 条目标题
    /**
     * Shared singleton; the constructor registers this row as its listener.
     */
    private SettingsBackup backupEngine; // 设置项备份的引擎

    /**
     * 构造器。
     * 
     * @param context 上下文环境
     * @param attrs 配置属性集合
     */
    public SettingsBackupPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        clickType = 26;
        showCancelButton = true;
        mTitle = getTitle().toString();
        backupEngine = SettingsBackup.getInstance();
        backupEngine.setListener(this);
        refreshSummary();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (restoreOnBind) {
            // The flag is cleared when the posted backup starts; a later bind before then
            // replaces the pending message.
            postMessageDelayed(MSG_BACKUP_MAIN, 100);
        }
    }

    @Override
    protected final void handleClick() {
        // Storage is checked first; if ResourceStrings.infos is null, a click with storage
        // available does nothing, because the dialog text is read from it.
        if (!InputCoreManager.sdcardReady || !PermissionUtil.hasStoragePermission()) {
            ToastUtil.show(mContext, mTitle + mContext.getString(R.string.need_sdcard),
                    Toast.LENGTH_LONG);
        } else {
            if (ResourceStrings.infos != null) {
                if (!AccountLocator.getInstance().isLogin()) {
                    // A user who is not logged in is sent to the account screen instead of getting
                    // the confirm dialog.
                    openAccountScreen();
                } else {
                    showAlert();
                }
            }
        }
    }

    public void showAlert() {
        final String msg = ResourceStrings.infos[98];
        buildAlert(mTitle, msg, R.string.bt_confirm, R.string.bt_cancel, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            cancelBackup();
            break;
        case DialogInterface.BUTTON_POSITIVE:
        default:
            if (InputCoreManager.coreSettings != null) {
                InputCoreManager.coreSettings.updateSetting((short) 488);
                StatisticsManager.getInstance().addCount(666);
            }
            // When settings are not flagged for backup (MSG_BACKUP_SUCCESS clears the flag) and
            // the corpus is unchanged, no job runs and the same message as a successful backup is
            // shown.
            if (!SettingsBackup.enabled
                    && !LazyCorpusBackupManager.getInstance().isCorpusUpdated()) {
                showToast(ResourceStrings.infos[101]);
            } else {
                // The flags are cleared so the completion checks don't see the previous run's done
                // state.
                mainDone = lazyDone = false;
                corpusPending = lazyStarted = false;
                postMessage(MSG_BACKUP_MAIN);
            }
        }
    }

    /**
     * 清除待处理的消息后发送指定消息。
     */
    private void postMessage(int what) {
        if (mHandler != null && backupEngine != null) {
            // Removing every queued message also drops a delayed MSG_BACKUP_MAIN from onBindView,
            // so only this message stays queued; nothing is posted when backupEngine is null.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(what);
        }
    }

    private void postMessageDelayed(int what, long delayMillis) {
        if (mHandler != null && backupEngine != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * 刷新摘要中的备份时间
     */
    private void refreshSummary() {
        if(backupEngine != null) {
            String summary = null;
            // While logged out, the stored backup state is deleted and the summary becomes empty.
            if (AccountLocator.getInstance().isLogin()) {
                summary = backupEngine.getBackupDate();
            } else {
                backupEngine.deleteStoredState(); // 没登录，清除已有备份状态
            }
            // 设置最后备份的日期
            if (summary != null) {
                setSummary(ResourceStrings.infos[108] + summary);
            } else {
                setSummary("");
            }
        }
    }
    
    private final void showToast(String msg) {
        if (msg != null) {
            ToastUtil.show(mContext, msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 跳转至账号设置页面。
     */
    private void openAccountScreen() {
        ((ImeSubConfigActivity) context).isReturnFromSYH = true;
        Intent i = new Intent();
        i.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(i, 14);
    }

    /**
     * 取消还未执行完的各种任务，例如正在上传或下载设置项等的过程。
     */
    private void cancelPendingTasks() {
        // Both objects stay set after they finish, so this may also cancel tasks that have already
        // completed; null ones are skipped.
        if (keyUploader != null) {
            keyUploader.cancel(); // 取消设置项上传
        }
        
        if (configDownloader != null) {
            configDownloader.cancel(); // 取消下载配置项
            configDownloader.cancelDownloads();
        }
    }

    @Override
    public void toUI(int msgType, String[] msgValues, int method) {
        switch (msgType) {
        case 106: {
            cancelPendingTasks(); // 如果某步不存在，不影响调用
            if (msgValues != null && backupEngine != null) {
                if (msgValues[0].equals(String.valueOf(true))) { // 通过
                    // Task flag 4 reads both downloaded files and then uploads; 1 clears pending
                    // state and uploads with empty JSON; 2 clears it and reports success; any
                    // other value stops after cancelling tasks.
                    int taskFlag = Integer.parseInt(msgValues[1]);
                    switch (taskFlag) {
                    case 4:
                        // 读取文件
                        androidConfJson = SettingsBackup.readJsonFile("android.conf");
                        pubConfJson = SettingsBackup.readJsonFile("pub.conf");
                        // 开始生成参数，并上传
                        postMessage(MSG_UPLOAD_CKS);
                        break;
                    case 1:
                        androidConfJson = null;
                        pubConfJson = null;
                        backupEngine.clearPendingState();
                        postMessage(MSG_UPLOAD_CKS);
                        break;
                    case 2:
                        backupEngine.clearPendingState();
                        // 发送备份结果
                        onBackupResult(true, method);
                        break;
                    }
                } else { // 失败
                    backupEngine.clearPendingState();
                    onBackupResult(false, method);
                }
            } else { // 如果参数是错误的
                onBackupResult(false, method);
            }
            break;
        }
        // Pending state is cleared whatever the outcome, and null msgValues count as a failure.
        case 107: {
            cancelPendingTasks();
            if (backupEngine != null) {
                backupEngine.clearPendingState();
            }
            if (msgValues != null && msgValues[0].equals(String.valueOf(true))) { // 通过
                onBackupResult(true, method);
            } else { // 失败
                onBackupResult(false, method);
            }
            break;
        }
        }
    }

    /**
     * 判断并报告备份是否完成，如果完成则关闭进度框，并报告结果。
     */
    private final void onBackupResult(boolean result, int method) {
        // Cached backup files are deleted on every result, including the 403 retry path.
        if (backupEngine != null) {
            backupEngine.deleteBackupFiles(); // 删缓存文件
        }
        if (method == 403) { // 刷新账号，成功后重新备份
            closeProgress();
            // On success the backup reruns from MSG_BACKUP_MAIN; a network or system error posts
            // MSG_REFRE_SESSION_FIAL instead.
            AccountLocator.getInstance().refreshAccount(new SapiCallBack<SapiResponse>() {
                @Override
                public void onSuccess(SapiResponse response) {
                    postMessage(MSG_BACKUP_MAIN);
                }

                @Override
                public void onNetworkFailed() {
                    postMessage(MSG_REFRE_SESSION_FIAL);
                }

                @Override
                public void onSystemError(int code) {
                    postMessage(MSG_REFRE_SESSION_FIAL);
                }
            });
        } else {
            mainResult = result;
            mainDone = true;
            // Example: if the corpus job was started and has not reported (lazyDone false),
            // allDone stays false and checkBackupComplete finishes the run later; with lazyResult
            // true and result true, the combined result is true.
            allDone = corpusPending ? (lazyDone && mainDone) : mainDone;
            result = corpusPending ? mainResult && lazyResult : mainResult;
            
            if (allDone) {
                closeProgress();
                
                if (result) {
                    postMessage(MSG_BACKUP_SUCCESS);
                } else {
                    buildAlert(mTitle, mContext.getString(R.string.backup_fail), 0,
                            R.string.bt_confirm, 0);
                    // Keeps settings flagged for backup and saves the corpus state, so the next
                    // run tries again.
                    SettingsBackup.enabled = true;
                    LazyCorpusBackupManager.getInstance().saveData();
                }
            }
        }
    }

    /**
     * 取消备份任务，清除已执行的待备份任务的标记。
     */
    private final void cancelBackup() {
        // Called for the dialog's negative button; it stops running tasks, drops queued steps and
        // removes cached files.
        cancelPendingTasks();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (backupEngine != null) {
            backupEngine.clearPendingState();
            backupEngine.deleteBackupFiles(); // 删缓存文件
        }
    }

    @Override
    public void onDataChanged() {
        // Goes through mHandler so that the summary is refreshed on the handler's looper.
        postMessage(MSG_REFRE_SUMMARY);
    }

    @Override
    public void onLazyCorpusBackupResult(boolean result) {
        lazyDone = true;
        lazyResult = result;
        checkBackupComplete();
    }

    /**
     * 判断并报告备份是否完成，如果完成则关闭进度框，并报告结果。
     */
    private void checkBackupComplete() {
        // Mirror of the check in onBackupResult, gated by lazyStarted. Example: with no config
        // download started and the corpus reporting true, allDone and result are both true and
        // success is posted at once.
        allDone = lazyStarted ? (lazyDone && mainDone) : lazyDone;
        boolean result = lazyStarted ? (mainResult && lazyResult) : lazyResult;
        
        if (allDone) {
            closeProgress();
            
            if (result) {
                postMessage(MSG_BACKUP_SUCCESS);
            } else {
                buildAlert(mTitle, mContext.getString(R.string.backup_fail), 0, R.string.bt_confirm, 0);
                SettingsBackup.enabled = true;
                LazyCorpusBackupManager.getInstance().saveData();
            }
        }
    }


    /**
     * MSG_REFRE_SUMMARY (0) is also the default case, so any unknown code refreshes the summary.
     */
    private static final int MSG_UPLOAD_CKS = 2;
    private static final int MSG_BACKUP_SUCCESS = 3;
    private static final int MSG_BACKUP_MAIN = 1;
    private static final int MSG_REFRE_SESSION_FIAL = 4;
    private static final int MSG_REFRE_SUMMARY = 0;
    
    /**
     * A Handler built without a Looper binds to the creating thread's looper, and handleMessage
     * runs there.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRE_SUMMARY:
            default:
                refreshSummary();
                break;
            case MSG_BACKUP_MAIN: { // 开始备份
                buildProgress(mTitle, ResourceStrings.infos[95]);
                // The corpus job starts only when the corpus has changed; corpusPending makes
                // onBackupResult wait for it.
                if (LazyCorpusBackupManager.getInstance().isCorpusUpdated()) {
                    LazyCorpusBackupManager.getInstance().restoreLazyCorpus(SettingsBackupPref.this);
                    corpusPending = true;
                }
                // restoreOnBind forces the settings download even when settings are not flagged
                // for backup.
                if (SettingsBackup.enabled || restoreOnBind) {
                    configDownloader = new ConfigDownloader(SettingsBackupPref.this, (byte) 0);
                    configDownloader.requestConfig();
                    lazyStarted = true;
                }
                // Cleared here so that a later bind does not start another run.
                restoreOnBind = false;
                break;
            }
            case MSG_UPLOAD_CKS: { // 请求上传备份
                if(androidConfJson == null){
                    androidConfJson = new JSONObject();
                }
                if(pubConfJson == null){
                    pubConfJson = new JSONObject();
                }
                HashMap backupParam = null;
                if(backupEngine != null){
                    backupParam = backupEngine.buildBackupJson(mContext, androidConfJson, pubConfJson);
                }
                // An empty or null parameter map uploads nothing, cancels pending tasks and
                // reports a failure.
                if (backupParam != null && backupParam.size() > 0) {
                    // Keeping the uploader in the field lets cancelPendingTasks stop it.
                    keyUploader = new CkUploader(SettingsBackupPref.this, backupParam);
                    keyUploader.uploadKeys();
                } else { // 错误情况
                    cancelPendingTasks(); // 如果某步不存在，不影响调用
                    onBackupResult(false, 0);
                }
                break;
            }
            case MSG_BACKUP_SUCCESS: { // 备份完成
                refreshSummary();
                showToast(ResourceStrings.infos[101]);
                // Clears the flag so that a later click with an unchanged corpus skips the backup.
                SettingsBackup.enabled = false; // 备份完成
                break;
            }
            case MSG_REFRE_SESSION_FIAL: {
                // The session is cleared before the dialog, whose confirm button reopens the
                // account screen for a new login.
                AccountLocator.getInstance().clearSession();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(mTitle);
                builder.setMessage(ResourceStrings.infos[109]);
                builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAccountScreen();
                    }
                }).setNegativeButton(R.string.bt_cancel, 
                   new DialogInterface.OnClickListener(){
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                	}
                );
                InputCoreManager.dialog = builder.create();
                InputCoreManager.dialog.show();
                break;
            }
            }
        }
    };
}
