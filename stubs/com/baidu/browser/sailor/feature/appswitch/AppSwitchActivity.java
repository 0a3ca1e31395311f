// Stand-in for the browser SDK (not available): the "open with" screen. It lists the apps that
// can open the intent it was started with (AppListAdapter), with a header row for the recommended
// app (downloaded and installed through BdDownloadHelper when it is missing), a "always use"
// check box and a confirm button. Its views are built in code. The static accessors are what the
// app's listeners use.
package com.baidu.browser.sailor.feature.appswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.baidu.AppItemClickListener;
import com.baidu.AppListAdapter;
import com.baidu.AppSwitchButtonListener;
import com.baidu.AppSwitchUtil;
import com.baidu.ConfirmClickListener;
import com.baidu.DownloadProgressHandler;
import com.baidu.AppSwitchDownloadListener;

import java.io.File;

public class AppSwitchActivity extends Activity {

    /** The list of apps; clearSelection drops the chosen row. */
    public static class AppListView extends ListView {
        public AppListView(Context context) {
            super(context);
            setChoiceMode(CHOICE_MODE_SINGLE);
        }

        public void clearSelection() {
            clearChoices();
            requestLayout();
        }
    }

    /** Download states: 1 not started, 2 running, 3 paused, 4 downloaded. */
    private int downloadState = 1;
    private AppListView appListView;
    private CheckBox alwaysCheckBox;
    private Button confirmButton;
    private Button downloadButton;
    private ProgressBar progressView;
    private RadioButton headerRadio;
    private Handler downloadHandler;
    private Intent targetIntent;
    private String selectedPackage = AppSwitchUtil.APPSWITCH_PACKAGE;
    private AppSwitchDownloadListener downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetIntent = new Intent(getIntent());
        targetIntent.setComponent(null);
        targetIntent.setPackage(null);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        appListView = new AppListView(this);
        headerRadio = new RadioButton(this);
        headerRadio.setText(AppSwitchUtil.APPSWITCH_PACKAGE);
        appListView.addHeaderView(headerRadio);
        appListView.setAdapter(new AppListAdapter(this, targetIntent));
        appListView.setOnItemClickListener(new AppItemClickListener(this));
        root.addView(appListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        progressView = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        progressView.setVisibility(android.view.View.GONE);
        root.addView(progressView);
        alwaysCheckBox = new CheckBox(this);
        alwaysCheckBox.setText(android.R.string.ok);
        root.addView(alwaysCheckBox);
        downloadButton = new Button(this);
        downloadButton.setOnClickListener(new AppSwitchButtonListener(this));
        root.addView(downloadButton);
        confirmButton = new Button(this);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        root.addView(confirmButton);
        setContentView(root);

        downloadHandler = new DownloadProgressHandler(this);
        BdDownloadHelper helper = BdDownloadHelper.getInstance(this);
        helper.setTargetFile(new File(AppSwitchUtil.apkPath));
        String url = getIntent().getStringExtra("download_url");
        if (url != null) {
            helper.setDownloadUrl(url);
        }
        downloadListener = new AppSwitchDownloadListener(this);
        helper.addListener(downloadListener);
        if (isPackageInstalled(this, AppSwitchUtil.APPSWITCH_PACKAGE)) {
            downloadButton.setVisibility(android.view.View.GONE);
        } else if (helper.isDownloadSuccess()) {
            downloadState = 4;
        }
    }

    @Override
    protected void onDestroy() {
        BdDownloadHelper.getInstance(this).removeListener(downloadListener);
        super.onDestroy();
    }

    public void startDownload() {
        downloadState = 2;
        progressView.setVisibility(android.view.View.VISIBLE);
        BdDownloadHelper.getInstance(this).start();
    }

    public void pauseDownload() {
        BdDownloadHelper.getInstance(this).pause();
    }

    public void resumeDownload() {
        downloadState = 2;
        BdDownloadHelper.getInstance(this).resume();
    }

    public static AppListView getAppListView(AppSwitchActivity a) {
        return a.appListView;
    }

    public static CheckBox getAlwaysCheckBox(AppSwitchActivity a) {
        return a.alwaysCheckBox;
    }

    public static Button getConfirmButton(AppSwitchActivity a) {
        return a.confirmButton;
    }

    public static Button getDownloadButton(AppSwitchActivity a) {
        return a.downloadButton;
    }

    public static ProgressBar getProgressView(AppSwitchActivity a) {
        return a.progressView;
    }

    public static RadioButton getHeaderRadio(AppSwitchActivity a) {
        return a.headerRadio;
    }

    public static Handler getDownloadHandler(AppSwitchActivity a) {
        return a.downloadHandler;
    }

    public static Context getHostContext(AppSwitchActivity a) {
        return a;
    }

    public static Intent getTargetIntent(AppSwitchActivity a) {
        return a.targetIntent;
    }

    public static int getDownloadState(AppSwitchActivity a) {
        return a.downloadState;
    }

    public static void setDownloadState(AppSwitchActivity a, int state) {
        a.downloadState = state;
    }

    public static String getSelectedPackage(AppSwitchActivity a) {
        return a.selectedPackage;
    }

    public static void setSelectedPackage(AppSwitchActivity a, String packageName) {
        a.selectedPackage = packageName;
    }

    public static boolean isPackageInstalled(AppSwitchActivity a, String packageName) {
        try {
            a.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkDownloaded(AppSwitchActivity a) {
        return BdDownloadHelper.getInstance(a).isDownloadSuccess();
    }

    /** Hands the downloaded package to the system installer. */
    public static void installApk(AppSwitchActivity a) {
        File apk = BdDownloadHelper.getInstance(a).getTargetFile();
        if (apk == null || !apk.isFile()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            a.startActivity(install);
        } catch (Exception ignored) {
        }
    }
}
