/*
 * Runs the app update flow: a forced update is built from the stored update notification, and any
 * other update first fetches version data through a DeviceInfoRequest whose reply arrives in
 * onMessage. The reply is parsed into UpdateInfo. If the apk already on disk matches the expected
 * size and MD5, it is installed at once. Otherwise an optional word-data check may fill
 * downloadSpec before showUpdateChoice offers an installer dialog or an update view, or goes
 * straight to confirmUpdate. The view's tag sends the positive button to startDownload or
 * confirmUpdate. The patch flags set by refreshUpdateState are shared by these steps and must be
 * refreshed before they are read.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.input.ime.editor.update.PatchUpdateImageUpdateDialog;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.io.File;

import org.json.JSONObject;

/**
 * 下载升级代理类
 */
public final class AppUpdateDialog extends BaseDialog {

    /**
     * Set again by every constructor. UpdateInfo.parse copies it into apkSpec.path, so a dialog
     * must be built before any parse runs.
     */
    private static String apkPath;
    /**
     * Target path for downloadSpec, which is filled only when the word-data check in onMessage
     * returns a positive status.
     */
    private static String patchPath;

    private boolean appSearchInstalled;
    private boolean patchInstalled;
    private boolean patchAllowed;//是否允许补丁更新
    private boolean patchOffered;//补丁是否提供
    /**
     * True only when no ime apk is present, the server offers a patch, and either the new
     * app-store version or its apk is present. Set by refreshUpdateState.
     */
    private boolean patchAvailable;//补丁最终是否显示
    /**
     * When false, onDismiss skips the base dismissal handling once and then resets itself to true.
     * startDownload clears it so that closing the choice dialog does not end the flow during the
     * new request.
     */
    private boolean dismissHandled = true;
    private String summaryText;
    private UpdateInfo updateInfo;
    private BatchDownloadRequest.DownloadItem downloadSpec;
    private View updateView;
    /**
     * Read by confirmUpdate to choose between the patch update and the full apk download. Written
     * by the checkbox listener and by setPatchChosen.
     */
    private boolean patchChosen;
    private PackageAddedReceiver packageReceiver;
    private boolean forceUpdate;
    /**
     * True for forced or UI-only updates. showUpdateChoice then goes straight to confirmUpdate
     * instead of offering the installer dialog.
     */
    private boolean showPrompt;
    private boolean forceInstallPatch = false;
    private boolean skipPatch;
    /**
     * Kept so that release can dismiss it.
     */
    private PatchUpdateImageUpdateDialog installerDialog;

    public void setPatchChosen(boolean patchChosen) {
        this.patchChosen = patchChosen;
    }

    /**
     * @param isForceUpdate 是否强制更新
     */
    public AppUpdateDialog(Context context, boolean isForceUpdate, boolean bUiOnly, boolean isRecheck, boolean skipPatch) {
        // Delegates with forceInstallPatch set to false.
        this(context, isForceUpdate, bUiOnly, isRecheck, skipPatch, false);
    }

    public AppUpdateDialog(Context context, boolean isForceUpdate, boolean bUiOnly,
                           boolean isRecheck, boolean skipPatch, boolean forceInstallPatch) {
        super(context);
        NetworkHelper.init(context);
        apkPath = PathManager.getInstance().getPrivateFilesPath("ime.apk");
        patchPath = PathManager.getInstance()
                .getPrivateCachePath(CloudStrings.iptFiles[13]);
        forceUpdate = isForceUpdate;
        showPrompt = isForceUpdate || bUiOnly;

        this.skipPatch = skipPatch;
        this.forceInstallPatch = forceInstallPatch;

        // A recheck reuses the update info stored in notification item 16, so refreshUpdateState
        // can see its patch data without a new request.
        if (isRecheck) {
            NotiItem.UpdateNoti notiItem = (NotiItem.UpdateNoti) NotificationStore.getInstance()
                    .getSpecialItem(16);
            updateInfo = notiItem.updateInfo;
        }

        // A forced update shows its dialog from stored notification data with no network request.
        // Other updates show progress and wait for onMessage.
        if (forceUpdate) {
            try {
                NotiItem.UpdateNoti notiItem = (NotiItem.UpdateNoti) NotificationStore.getInstance()
                        .getSpecialItem(16);
                summaryText = "";
                //强制更新是否显示计算天数内容
                if (UpdateNotiHelper.getForceUpdate()) {
                    boolean status = UpdateNotiHelper.isForceUpdateExpired(context);
                    // The summary starts with either the remaining-days reminder or the expired
                    // notice, then a blank line, then the changelog with its escaped newlines
                    // expanded.
                    summaryText = !status ? context.getString(R.string.noti_remind_template, UpdateNotiHelper.getRemainingRemindDays()) + "\n\n" :
                            context.getString(R.string.noti_remind_expired) + "\n\n";
                }
                summaryText += formatSummary(notiItem.version, notiItem.summary);
            } catch (Exception e) {
                // Any exception while reading the notification or building the text ends the flow
                // before a dialog is shown.
                finish();
                return;
            }
            // On first run the consent activity opens first. The update dialog appears only after
            // onAgree, and onCancel ends the flow. The listener is held in a static field of that
            // activity.
            if (AppContext.isFirstRun()) {
                ActivityLauncher.launchByCode(context, (byte) 37, "25");
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte uid) {
                        showUpdateDialog();
                    }

                    @Override
                    public void onCancel(byte uid) {
                        finish();
                    }
                };
            } else {
                showUpdateDialog();
            }
        } else {
            // The reply to this request reaches onMessage with msgId 5, where the progress is
            // dismissed.
            buildProgress((byte) 12, messages[13]);
            DeviceInfoRequest request = new DeviceInfoRequest(0, 0, this);
            request.start();
        }
    }

    /**
     * Recomputes the patch flags from install state and updateInfo. Example: the patch is offered
     * and no ime apk exists, but the app store is neither updated nor downloaded, so
     * patchAvailable is false.
     */
    private void refreshUpdateState() {
        //判断AppSearch是否存在并且需要更新.
        appSearchInstalled = InstallStatus.isAppSearchNewVersion
                ();
        //判断imeapk是否存在
        //1.判断下载目录下是否有ime.apk
        patchInstalled = InstallStatus.hasImeApk();
        patchAllowed = InstallStatus.hasAppSearchApk();
        // Stays false while updateInfo is null, which makes patchAvailable false.
        patchOffered = (null != updateInfo) && updateInfo.hasPatch;
        //如果已经下载过补丁包，则不再显示此选项。
        if (patchInstalled) {
            patchAvailable = false;
        }
        //如果没有增量包,则不显示此选项
        else if (!patchOffered) {
            patchAvailable = false;
        }
        //如果大米得有,则可以更新补丁
        else if (appSearchInstalled || patchAllowed) {
            patchAvailable = true;
        } else {
            patchAvailable = false;
        }
    }

    /**
     * Chooses the mode: DOWNLOAD_BY_YAOGM with the patch checkbox hidden when there is no info, no
     * usable patch or skipPatch is set, and DOWNLOAD_BY_DAMI otherwise. An installer dialog, when
     * shown, takes the place of the update view.
     */
    private void showUpdateDialog() {
        refreshUpdateState();
        //优先使用用户选定的值。
        if ((null == updateInfo) || !patchAvailable || skipPatch) {
            if (showInstallerDialog(DOWNLOAD_BY_YAOGM)) {
                return;
            }
            updateView = buildUpdateView();
            updateView.findViewById(R.id.use_patch).setVisibility(View.GONE);
            updateView.setTag(DOWNLOAD_BY_YAOGM);
        } else {
            if (showInstallerDialog(DOWNLOAD_BY_DAMI)) {
                return;
            }
            updateView = buildUpdateView();
            CheckBox patchCb = (CheckBox) updateView.findViewById(R.id.use_patch);
            // The checked-change listener is already attached, so checking the box here also sets
            // patchChosen. An unchanged false value leaves patchChosen as it was.
            patchCb.setChecked(updateInfo.patchChecked);
            updateView.setTag(DOWNLOAD_BY_DAMI);
        }
    }

    /**
     * 是否显示安装器提示
     */
    private boolean showInstallerDialog(int mode) {
        String url = null;
        boolean canInstall = true;
        if (forceUpdate) {
            // A forced update with the day countdown enabled never uses the installer dialog.
            if (UpdateNotiHelper.getForceUpdate()) {
                return false;
            }
            // A forced update takes its URL and resource readiness from the notification. Other
            // updates use htmlUrl and treat resources as ready.
            url = PatchUpdateImageUpdateDialog.getUrlFromNoti(context, true);
            canInstall = PatchUpdateImageUpdateDialog.checkResReady(context);
        } else {
            if (null != updateInfo) {
                url = updateInfo.htmlUrl;
            }
        }
        if (!canInstall || TextUtils.isEmpty(url)) {
            return false;
        }
        boolean patchAvailable = this.patchAvailable;
        boolean wduUpdate = null != updateInfo ? updateInfo.patchChecked : false;
        installerDialog = PatchUpdateImageUpdateDialog.getDialog(context, url, false,
                patchAvailable, wduUpdate);
        if (null != installerDialog) {
            installerDialog.setInstaller(this, mode);
            DialogHelper.showDialog(installerDialog);
        }
        return true;
    }

    /**
     * Inflates the summary view and prepares the dialog, but shows it later through the handler.
     * Callers can therefore hide checkboxes or set the tag on the returned view before it appears.
     */
    private View buildUpdateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.upware_dialog, null);
        TextView summary = (TextView) view.findViewById(R.id.summary);
        summary.setText(summaryText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = context.getString(R.string.app_name);
        String yesStr = context.getString(R.string.bt_yes);
        String noStr = context.getString(R.string.bt_no);
        builder.setCancelable(true);
        // Only an expired forced update changes the button text and makes the dialog
        // non-cancelable. A countdown that has not expired only changes the title.
        if (forceUpdate) {
            if (UpdateNotiHelper.getForceUpdate()) {
                boolean expireStatus = UpdateNotiHelper.isForceUpdateExpired(context);
                title = expireStatus ? context.getString(R.string.noti_title_forceupdate_expired) :
                        context.getString(R.string.noti_title_forceupdate_not_expired);
                yesStr = expireStatus ? context.getString(R.string.noti_yes) : yesStr;
                noStr = expireStatus ? context.getString(R.string.noti_no) : noStr;
                if (expireStatus) {
                    builder.setCancelable(false);
                }
            }
        }
        final CheckBox patchCb = (CheckBox) view.findViewById(R.id.use_patch);
        final CheckBox remindCb = (CheckBox) view.findViewById(R.id.not_remind_again);
        final CheckBox wifiCb = (CheckBox) view.findViewById(R.id.wifi_only);

        if (patchAvailable) {
            patchCb.setVisibility(View.VISIBLE);
        } else {
            patchCb.setVisibility(View.GONE);
        }
        patchCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                patchChosen = isChecked;
            }
        });
        remindCb.setVisibility(View.GONE);
        // The wifi-only box is hidden when networkState is 3 or when the forced update has
        // expired.
        wifiCb.setVisibility(AppContext.networkState == 3 ? View.GONE : View.VISIBLE);
        if(UpdateNotiHelper.isForceUpdateExpired(context)) wifiCb.setVisibility(View.GONE);
        builder.setTitle(title);
        builder.setView(view);
        // Both buttons call onClick on this object, and the dismissal reaches onDismiss.
        builder.setPositiveButton(yesStr, this);
        builder.setNegativeButton(noStr, this);
        final AlertDialog.Builder bld = builder;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dlg = bld.create();
                // Reset on every show, so a flag left over from an earlier startDownload cannot
                // suppress this dialog's dismissal.
                dismissHandled = true;
                dlg.setOnDismissListener(AppUpdateDialog.this);
                dlg.show();
                // This runs after the caller's changes to the view, so counter 224 is added only
                // if the patch box is finally visible. Counter 226 is added as well when the app
                // store is installed.
                if (patchCb.getVisibility() == View.VISIBLE) {
                    StatisticsManager.getInstance().addCount(224);
                    //大米已经安装
                    if (appSearchInstalled) {
                        StatisticsManager.getInstance().addCount(226);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The negative button does nothing here. Its dismissal is handled by onDismiss.
        if (which != DialogInterface.BUTTON_POSITIVE) return;
        // The tag is set by every path that builds updateView, so it is present when a button is
        // pressed.
        int vt = (Integer) updateView.getTag();
        switch (vt) {
            case DOWNLOAD_BY_YAOGM:
                startDownload();
                break;
            case DOWNLOAD_BY_DAMI:
                confirmUpdate();
                break;
        }
    }

    /**
     * Requests the version data again. Its reply goes through onMessage and showUpdateChoice.
     * Clearing dismissHandled keeps the dismissal of the dialog just clicked from ending the flow.
     */
    public final void startDownload() {
        DeviceInfoRequest request =
                new DeviceInfoRequest(0, 0, this);
        request.start();
        buildProgress((byte) 12, messages[13]);
        dismissHandled = false;
    }

    @Override
    protected void onMessage(int msgId, String[] args)
    {
        //获取最新版本信息
        if (msgId == 5) {
            updateInfo = new UpdateInfo();
            // A reply with update other than "Y", or invalid JSON, sets state 5 and stops here.
            if (!updateInfo.parse(args[0])) {
                state = 5;
                return;
            }
            summaryText = formatSummary(updateInfo.versionName, updateInfo.changelog);
            // If the apk on disk already has the expected size and MD5, notification 51 is
            // cancelled and the install is launched with code 8, so no download takes place.
            if (isApkValid(updateInfo.apkSpec)) {
                NotificationManager nm =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(51);
                dismissProgress(true);
                ActivityLauncher.launchByCode(
                        context, (byte) 8, apkPath);
                
                state = -1;
                return;
            }
            //判断当前码表是否需要检查
            if (updateInfo.wduUpdate) {
                int gramVersion = 0;
                // The input core is shared, so it is locked here for the version read, and
                // isApkValid locks it for the MD5 check too.
                synchronized (AppContext.inputCore) {
                    gramVersion = AppContext.inputCore.PlGetGramVersion();
                }
                RequestHelper.queryBiWordCheck(gramVersion, CateRequest.gramCateVersion, 6, new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((CheckBiWordCkBean) result);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showUpdateChoice();
                        state = -1;
                    }

                    public void handleResult(CheckBiWordCkBean cbC) {
                        if (cbC.status > 0) {
                            downloadSpec = new BatchDownloadRequest.DownloadItem();
                            downloadSpec.path = patchPath;
                            downloadSpec.url = cbC.dlink;
                            downloadSpec.md5 = cbC.token;
                            downloadSpec.size = cbC.filesize;
                        }
                        showUpdateChoice();
                        state = -1;
                    }
                });
            } else {
                showUpdateChoice();
            }
            // Set at once, even while the word-data check is still pending.
            state = -1;
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A checked and visible wifi-only box stores core setting 1883 as 1. A checked not-remind
        // box stores the notification version under preference key 178 if it is positive.
        if(null != updateView){
            CheckBox wifiCb = (CheckBox) updateView.findViewById(R.id.wifi_only);
            if (wifiCb.getVisibility() == View.VISIBLE && wifiCb.isChecked()) {
                AppContext.coreSettings.setInt(1883, 1);
            }

            CheckBox remidCb = (CheckBox) updateView.findViewById(R.id.not_remind_again);
            if (remidCb.getVisibility() == View.VISIBLE && remidCb.isChecked()) {
                try {
                    NotiItem notiItem = NotificationStore.getInstance()
                            .getSpecialItem(16);

                    if (notiItem.version > 0) {
                        PrefsHolder.plus.putInt(PreferenceKeys.getInstance().getKey(178),
                                notiItem.version).apply();
                    }

                } catch (Exception e) {
                }
            }
        }
        // False only during startDownload's request, so that one dismissal skips the base
        // handling.
        if (dismissHandled) {
            super.onDismiss(dialog);
        }
        dismissHandled = true;
    }

    private void showUpdateChoice()
    {
        // Posted to the handler because the word-data callback may arrive on another thread. The
        // progress is dismissed before any dialog is shown.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgress(false);
                refreshUpdateState();
                if (showPrompt) {
                    // With forceInstallPatch, a non-empty patchUrl and no skipPatch, the user gets
                    // the patch view. Otherwise the update starts at once through confirmUpdate.
                    if (forceInstallPatch) {
                        boolean hasPatch = (updateInfo.patchUrl != null && !updateInfo.patchUrl.equals(""))
                                && !skipPatch;
                        if (hasPatch) {
                            updateView = buildUpdateView();
                            View wifiCb = updateView.findViewById(R.id.wifi_only);
                            wifiCb.setVisibility(View.GONE);
                            CheckBox patchCb = (CheckBox) updateView.findViewById(R.id.use_patch);
                            patchCb.setChecked(updateInfo.patchChecked);
                            updateView.setTag(DOWNLOAD_BY_DAMI);
                        } else {
                            confirmUpdate();
                        }
                    } else {
                        confirmUpdate();
                    }
                } else {
                    if (showInstallerDialog(DOWNLOAD_BY_DAMI)) {
                        return;
                    }
                    updateView = buildUpdateView();
                    View wifiCb = updateView.findViewById(R.id.wifi_only);
                    wifiCb.setVisibility(View.GONE);
                    CheckBox patchCb = (CheckBox) updateView.findViewById(R.id.use_patch);
                    // Hides the patch box and clears patchChosen when no patch can be used, so
                    // confirmUpdate falls back to the full apk download.
                    if ((updateInfo.patchUrl == null) || updateInfo.patchUrl.equals("") || skipPatch || !patchAvailable) {
                        patchCb.setVisibility(View.GONE);
                        patchChosen = false;
                    } else {
                        patchCb.setChecked(updateInfo.patchChecked);
                    }
                    updateView.setTag(DOWNLOAD_BY_DAMI);
                }
            }
        });
    }

    // 下载apk
    private void startApkDownload()
    {
        // Returns early when updateInfo is null. updateInfo is cleared after the download starts,
        // so a second call starts nothing.
        if (null == updateInfo) {
            return;
        }
        // downloadSpec is null unless the word-data check returned a positive status.
        UpgradeDownloader dl = new UpgradeDownloader(updateInfo.apkSpec, downloadSpec, context);
        dl.start();
        updateInfo = null;
    }

    private void installAppSearchApk()
    {
        if (null == updateInfo) {
            return;
        }
        // Registered before the installer opens, so the package-added broadcast can start the
        // patch update once the app store is installed.
        registerPackageReceiver(context);
        //在大米安装完成事件之后再传达补丁包下载事件。
        // 设置存放apk的路径
        String path = PathManager.getInstance().getPrivateExternalFilesPath("/appsearch/") + "appsearch.apk";
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void launchAppSearchUpdate()
    {
        // Returns early when updateInfo is null. It is cleared after launch, so the receiver
        // cannot start the update twice.
        if (null == updateInfo) {
            return;
        }
        Bundle info = new Bundle();
        info.putString("sname", context.getString(R.string.app_name));
        info.putString("packagename", context.getPackageName());
        // versionCode must be a decimal string, or Integer.valueOf throws NumberFormatException.
        info.putInt("versioncode", Integer.valueOf(updateInfo.versionCode));
        info.putString("downurl", updateInfo.apkSpec.url);
        info.putString("signmd5", updateInfo.signMd5);
        info.putString("tj", updateInfo.signMd5 + context.getString(R.string.app_name));
        info.putString("versionname", updateInfo.versionName);
        info.putString("fparam", "lc");
        info.putString("iconurl", updateInfo.iconUrl);
        info.putString("updatetime", updateInfo.updateTime);
        info.putString("size", String.valueOf(updateInfo.apkSpec.size));
        info.putString("changelog", updateInfo.changelog);
        info.putString("patch_url", updateInfo.patchUrl);
        info.putLong("patch_size", updateInfo.patchSize);

        Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
        intent.addFlags(0x20);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage exists only from API 12, which is why the method carries the TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setPackage("com.baidu.appsearch");
        }

        intent.putExtra("id", context.getPackageName());
        intent.putExtra("backop", "0");
        intent.putExtra("func", "11");
        intent.putExtra("extra_client_downloadinfo", info);
        context.startActivity(intent);
        //唤起之后,清除自身的一些状态
        updateInfo = null;
        downloadSpec = null;
    }

    /**
     * Turns each literal backslash-n in the server text into a real line break. Example:
     * "fix\nbugs", written with a literal backslash-n, becomes two lines.
     */
    private String formatSummary(String version, String summary)
    {
        return summary.replace("\\n", "\n");
    }

    /**
     * Compares the size first, so a missing file (length 0) or a size of 1000 against an expected
     * 1024 returns false without hashing. Only a matching size leads to the MD5 compare.
     */
    private boolean isApkValid(BatchDownloadRequest.DownloadItem spec)
    {
        File dl = new File(spec.path);
        // Test file size
        if (dl.length() != spec.size) {
            return false;
        }

        // Test file integrity
        synchronized (AppContext.inputCore) {
            // The core writes the file's MD5 into this 32-byte buffer, and hexEquals compares it
            // with the expected value.
            byte[] md5 = new byte[32];
            AppContext.inputCore.PlCheckFileMD5(spec.path, md5);
            return hexEquals(md5, spec.md5);
        }
    }

    /**
     * Version, apk, patch and app-store download data parsed from one server reply.
     */
    public static class UpdateInfo
    {
        public String versionName = null;
        public String versionCode = null;
        public String changelog = null;
        public String iconUrl = null;
        public String updateTime = null;
        public String signMd5 = null;
        public String patchUrl = null;
        public String patchMd5 = null;
        public int patchSize = 0;
        public BatchDownloadRequest.DownloadItem apkSpec = null;
        public String appSearchDownloadUrl;
        public boolean hasPatch;
        public boolean patchChecked;
        public String htmlUrl = null;

        public String appName = null;
        public BatchDownloadRequest.DownloadItem appSearchSpec = null;

        public boolean wduUpdate = false;

        public boolean force = false;//强制更新

        /**
         * Returns false unless "update" is "Y" or when any exception occurs. If the server omits
         * updatetime, it defaults to the current time in epoch seconds.
         */
        public boolean parse(String msg)
        {
            try {
                JSONObject jo = new JSONObject(msg);
                String update = jo.optString("update");
                if (!"Y".equals(update)) {
                    return false;
                }

                versionName = jo.optString("version");
                versionCode = jo.optString("vercode");
                changelog = jo.optString("summary");
                signMd5 = jo.optString("signmd5");
                iconUrl = jo.optString("iconurl");
                updateTime = jo.optString("updatetime",
                        String.valueOf(System.currentTimeMillis() / 1000L));
                apkSpec = new BatchDownloadRequest.DownloadItem();
                // Requires the outer apkPath to have been set by a constructor.
                apkSpec.path = apkPath;
                apkSpec.url = jo.optString("dlink");
                apkSpec.inputSign = jo.optString("input_sign");
                apkSpec.md5 = EmojiInstaller.signToMd5(apkSpec.inputSign);
                apkSpec.size = jo.optInt("size");
                // Defaults to null when the key is absent, so hasPatch is false for a missing or
                // empty patch URL.
                patchUrl = jo.optString("patch_downurl", null);
                patchSize = jo.optInt("patch_size");
                patchMd5 = jo.optString("patch_md5");
                htmlUrl = jo.optString("htmlurl");
                hasPatch = !TextUtils.isEmpty(patchUrl);
                patchChecked = jo.optInt("patch_update_checked") == 1;
                appSearchDownloadUrl = jo.optString("as_download_url");
                // Starts downloading the app-store apk in the background while parsing, but only
                // when a patch is offered and that app is neither updated nor downloaded.
                if (hasPatch) {
                    //如果没有安装新版本大米和大米apk包.
                    if (!InstallStatus.isAppSearchNewVersion() && !InstallStatus.hasAppSearchApk()) {
                        downloadAppSearchApk();
                    }
                }
                JSONObject appsearch = jo.optJSONObject("appsearch");
                if (appsearch != null) {
                    appName = appsearch.optString("label");
                    appSearchSpec = new BatchDownloadRequest.DownloadItem();
                    appSearchSpec.url = appsearch.optString("downurl");
                    // The file name is derived from the MD5 of the download URL, so each URL gets
                    // its own file.
                    appSearchSpec.path = PathManager.getInstance().getPrivateExternalFilesPath(
                            new String(EmojiInitializer.md5(appSearchSpec.url)) + SkinResources.extArray[12]);
                    appSearchSpec.md5 = appsearch.optString("apkmd5");
                    appSearchSpec.size = appsearch.optInt("size");
                }
                wduUpdate = "Y".equals(jo.optString("wdu_update"));
                int fc = jo.optInt("force_update");
                // Any positive force_update value marks the update as forced.
                force = fc > 0;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * Downloads the app-store apk in the background to the fixed path read by
         * installAppSearchApk. Counter 234 is added when the download reaches state 3 and
         * succeeded.
         */
        public void downloadAppSearchApk() {
            String path = PathManager.getInstance().getPrivateExternalFilesPath("/appsearch/") + "appsearch.apk";
            BatchDownloadRequest.DownloadItem item = new BatchDownloadRequest.DownloadItem(appSearchDownloadUrl, path);
            item.background = true;
            DownloadTask downloadTask = new DownloadTask(AppContext.getContext(), item, (byte) 0,
                    new Downloader.StateListener() {
                        @Override
                        public void onStateChange(Downloader downloader, int state) {
                            if(state == 3 && downloader.isSuccessful()){
                                StatisticsManager.getInstance().addCount(234);
                            }
                        }
                    }
            );
            downloadTask.setOptions(4, 4);
            downloadTask.start();
        }
    }

    /**
     * Waits for the app-store package to be added or changed. It then launches the patch update,
     * deletes the downloaded installer and unregisters itself.
     */
    class PackageAddedReceiver extends BroadcastReceiver
    {
        private PackageAddedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
                // Package broadcasts carry the package name as the scheme-specific part of a
                // package: URI.
                if ("com.baidu.appsearch".equals(
                        intent.getData().getSchemeSpecificPart())) {
                    launchAppSearchUpdate();
                    deleteAppSearchApk();
                    context.unregisterReceiver(this);

                }
            }
        }

        /**
         * 删除大米更新安装包.
         */
        private void deleteAppSearchApk() {
            String path = PathManager.getInstance().getPrivateExternalFilesPath("/appsearch/") + "appsearch.apk";
            File file = new File(path);
            if (file.exists()) file.delete();
        }
    }

    /**
     * Unregisters any earlier receiver first, so at most one is registered. The package data
     * scheme is required for package broadcasts to match, and only senders holding the given
     * permission are delivered.
     */
    public void registerPackageReceiver(Context context)
    {
        unregisterPackageReceiver(context);
        packageReceiver = new PackageAddedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.getApplicationContext()
                .registerReceiver(packageReceiver, filter, "com.baidu.input_heisha.permission.REGISTERRECEIVE", null);
    }

    /**
     * The receiver may already have unregistered itself in onReceive. The IllegalArgumentException
     * from a second unregister is therefore ignored, and the field is cleared in either case.
     */
    private void unregisterPackageReceiver(Context context) {
        if (null == packageReceiver) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
        }
        packageReceiver = null;
    }

    /**
     * Dismisses the installer dialog and removes the package receiver, so nothing outlives this
     * flow.
     */
    public final void release(){
        if(null != installerDialog){
            installerDialog.dismiss();
            installerDialog = null;
        }
        unregisterPackageReceiver(context);
    }

    /**
     * With patchChosen set, this launches the app-store update directly if that app is installed,
     * or installs it first and continues from the receiver. Otherwise it starts the full apk
     * download, and adds counter 228 when a patch was available but not chosen.
     */
    public void confirmUpdate() {
        //如果选择补丁更新
        if (patchChosen) {
            if (appSearchInstalled) {
                StatisticsManager.getInstance().addCount(230);
                ToastUtil.show(context, R.string.as_installed_patch_update, 0);
                launchAppSearchUpdate();
            } else {
                StatisticsManager.getInstance().addCount(232);
                ToastUtil.show(context, R.string.as_uninstalled_patch_update, 0);
                installAppSearchApk();
            }
        }
        //下载更新完整包
        else {
            if (patchAvailable) {
                StatisticsManager.getInstance().addCount(228);
            }
            startApkDownload();
        }
    }

    /**
     * Tags stored on updateView that tell onClick which action to take.
     */
    private static final int DOWNLOAD_BY_YAOGM = 1;
    private static final int DOWNLOAD_BY_DAMI = 2;
}
