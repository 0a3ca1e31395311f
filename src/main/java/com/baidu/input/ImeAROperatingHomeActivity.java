/*
 * Landing screen for an AR material. It takes a material id, a url and an activity id either from
 * explicit extras or from a JSON "parameters" query on the launch URI, and it checks that the
 * device supports AR. An ArPresenter, given this activity as its view, drives the download through
 * switchView and the progress and dialog callbacks. When the material is ready, the screen loads
 * it on a pool thread, syncs and updates it if needed, asks for camera permission, and forwards
 * the three values to ImeAROperatingActivity.
 */
package com.baidu.input;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.ARMaterialManager;
import com.baidu.ArContract;
import com.baidu.ArPresenter;
import com.baidu.ArSupportChecker;
import com.baidu.AppContext;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;
import com.baidu.ResultSink;
import com.baidu.ThreadPools;
import com.baidu.ToastUtil;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.layout.widget.ButtonProgressBar;
import com.baidu.input_heisha.R;
import com.baidu.util.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeAROperatingHomeActivity extends ImeHomeFinishActivity implements View.OnClickListener, ArContract.View2 {

    private ButtonProgressBar downloadButton;
    private ImageView closeButton;
    private RelativeLayout messageLayout;
    private ProgressDialog loadingDialog;
    private ArContract.Presenter presenter;
    private int materialId;
    private String url;
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not end this method, so the layout and presenter setup below still run
        // after the redirect to the guider.
        if (!AppContext.isDefaultImeSelected(this)) {
            Intent intent = new Intent(this, ImeGuiderActivity.class);
            intent.putExtra("state", AppContext.getImeState(this));
            intent.putExtra("key", 0xBD28);
            startActivity(intent);
            finish();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A false result means readIntentParams has already shown a toast and called finish for an
        // unsupported version, so no views are built.
        if (!readIntentParams()) {
            return;
        }

        setContentView(R.layout.activity_aroperating_home);
        downloadButton = (ButtonProgressBar) findViewById(R.id.bpb_download);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        messageLayout = (RelativeLayout) findViewById(R.id.rlyt_message);

        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Unsupported devices never get a presenter; onDestroy checks for the null, and onClick is
        // only wired to views that are not in the not-supported layout.
        if (ArSupportChecker.isSupported()) {
            presenter = new ArPresenter(this);
            presenter.begin();
        } else {
            showNotSupportedView();
        }
    }

    /**
     * Read intent params.
     *
     * @return true if read ok, false if failed
     */
    private boolean readIntentParams() {
        Intent intent = getIntent();
        // Key 1 reads plain extras. Key 0, which is also the default when no "key" extra is
        // present, reads the launch URI. Any other key leaves materialId at -1 and url and
        // activityId unchanged.
        int key = intent.getIntExtra("key", 0);
        materialId = -1;

        if (key == 1) {
            materialId = intent.getIntExtra("material_id", -1);
            url = intent.getStringExtra("url");
            activityId = intent.getStringExtra("activity_id");
        } else if (key == 0) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    String params = uri.getQueryParameter("parameters");
                    // A URI without "parameters" still counts as success and keeps materialId at
                    // -1.
                    if (params == null) {
                        return true;
                    }
                    JSONObject json = new JSONObject(params);
                    if (!isVersionSupported(json.optString("version"))) {
                        ToastUtil.show(this, R.string.operating_not_support, Toast.LENGTH_LONG);
                        finish();
                        return false;
                    }
                    materialId = json.optInt("resourceID", -1);
                    url = json.optString("url");
                    activityId = json.optString("activityID");
                } catch (NumberFormatException e) {
                } catch (JSONException e) {
                }
            }
        }

        return true;
    }

    private boolean isVersionSupported(String version) {
        if (version == null) {
            return true;
        } else {
            return VersionUtils.compareVersion("8.5.17.36", version) >= 0;
        }
    }

    /**
     * The dialog is created once and reused on later calls. Cancelling it finishes the whole
     * activity, not just the loading.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.ar_operating_home_loading));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            loadingDialog.show();
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void startDownload() {
        presenter.onDownloadClicked();
    }

    private void cancelDownload() {
        presenter.cancelDownload();
    }

    private void loadMaterial() {
        showLoadingDialog();
        ThreadPools.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, so the reload and any network sync stay off the UI
                // thread.
                final ARMaterialManager materialManager = ARMaterialManager.create().reload();
                // If the id is unknown locally, the code syncs the material list and reloads
                // before looking again. A failed sync ends with a network-failure toast and the
                // screen stays open.
                if (materialManager.getMaterialById(materialId) == null) {
                    ARMaterialManager.syncMaterials(new ResultSink<Boolean>() {
                        @Override
                        public void setResult(Boolean result) {
                            if (result) {
                                materialManager.reload();
                                onMaterialLoaded(materialManager);
                            } else {
                                dismissLoadingDialog();
                                ToastUtil.show(ImeAROperatingHomeActivity.this, getString(R.string.ar_operating_home_loading_fail_net), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    onMaterialLoaded(materialManager);
                }
            }
        });
    }

    private void onMaterialLoaded(ARMaterialManager materialManager) {
        ARMaterial material = materialManager.getMaterialById(materialId);
        // A material that is still missing after sync, such as id -1, goes straight to the AR
        // screen just like an already downloaded one. Only a known but undownloaded material is
        // updated first.
        if (material == null || material.isDownloaded()) {
            dismissLoadingDialog();
            openArActivity();
        } else {
            materialManager.update(material, null, new ResultSink<String>() {
                @Override
                public void setResult(String result) {
                    // The update reports failure with "0" or "1". Any other string, such as "2",
                    // counts as success and opens the AR screen.
                    if (!"0".equals(result) && !"1".equals(result)) {
                        dismissLoadingDialog();
                        openArActivity();
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.show(ImeAROperatingHomeActivity.this, getString(R.string.ar_operating_home_loading_fail), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Skipped once the activity is finishing, for example after the loading dialog was cancelled.
     * Without camera permission, the launch is deferred to onPermissionResult through permission
     * group 16.
     */
    private void openArActivity() {
        if (!isFinishing()) {
            if (!PermissionUtil.checkSelfPermission(Manifest.permission.CAMERA)) {
                PermissionManager permissionManager = PermissionManager.getInstance();
                permissionManager.request(permissionManager.getPermissionsFor(16), 16,
                        (grants, requestCode) -> onPermissionResult(grants, requestCode), true);
            } else {
                Intent intent = new Intent(ImeAROperatingHomeActivity.this, ImeAROperatingActivity.class);
                intent.putExtra("material_id", materialId);
                intent.putExtra("url", url);
                intent.putExtra("activity_id", activityId);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * The screen finishes whether permission is granted or denied. A denial only adds an error
     * toast.
     */
    private void onPermissionResult(boolean[] grants, int requestCode) {
        if (PermissionUtil.allGranted(grants)) {
            Intent intent = new Intent(ImeAROperatingHomeActivity.this, ImeAROperatingActivity.class);
            intent.putExtra("material_id", materialId);
            intent.putExtra("url", url);
            intent.putExtra("activity_id", activityId);
            startActivity(intent);
        } else {
            ToastUtil.show(this, getString(R.string.ar_operating_home_permission_error), Toast.LENGTH_SHORT);
        }

        finish();
    }

    private void showNotSupportedView() {
        setContentView(R.layout.activity_aroperating_home_not_support);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The one button toggles. While a download runs, a tap cancels it and closes the screen;
        // otherwise it starts the download. The close icon goes through presenter.exit instead of
        // finishing directly.
        if (v.getId() == R.id.bpb_download) {
            if (presenter.isDownloading()) {
                cancelDownload();
                finish();
            } else {
                startDownload();
            }
        } else if (v.getId() == R.id.iv_close) {
            presenter.exit();
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // presenter is null when the device lacks AR support. The dialog is dismissed before super
        // so it does not outlive the activity's window.
        if (presenter != null) {
            presenter.onDestory();
        }
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void switchView(int stage) {
        // Stage values other than 0, 1 and 2 are ignored.
        switch (stage) {
            // material ready, load it
            case 0: {
                messageLayout.setVisibility(View.GONE);
                loadMaterial();
            }
            break;

            // waiting for download confirmation
            case 1: {
                downloadButton.setInitText(getString(R.string.ar_operating_home_update_button_download));
                downloadButton.setLoaderType(ButtonProgressBar.Type.DETERMINATE);
                downloadButton.resetProgress();
            }
            break;

            // waiting for update confirmation
            case 2: {
                downloadButton.setInitText(getString(R.string.ar_operating_home_update_button_update));
                downloadButton.setLoaderType(ButtonProgressBar.Type.DETERMINATE);
                downloadButton.resetProgress();
            }
            break;
        }
    }

    @Override
    public void showOEMFlowAlertDialog() {

    }

    @Override
    public void showDownloadStart() {
        downloadButton.setProgress(0);
    }

    @Override
    public void updateProgress(float progress) {
        // Progress is a fraction, so 0.37 becomes 37. Negative values are clamped to 0, and values
        // of 1.0 or more (step 100 and up) are not applied, which leaves the bar at its last value
        // below 100.
        int step = (int) (progress * 100);
        step = step < 0 ? 0 : step;
        if (step < 100) {
            downloadButton.setProgress(step);
        }
    }

    @Override
    public void showDownloadCanceled() {
        ToastUtil.show(this, getString(R.string.plugin_download_cancle), Toast.LENGTH_SHORT);
    }

    @Override
    public void showDownloadFailed() {
        ToastUtil.show(this, getString(R.string.download_fail), Toast.LENGTH_SHORT);
        // The button goes back to its idle determinate state so that another tap can retry the
        // download.
        downloadButton.setLoaderType(ButtonProgressBar.Type.DETERMINATE);
        downloadButton.resetProgress();
    }

    @Override
    public void showProgressDialog(boolean show) {
        if (show) {
            // During install the button shows an indeterminate spinner with the installing text in
            // place of the percentage bar.
            downloadButton.setLoaderType(ButtonProgressBar.Type.INDETERMINATE);
            downloadButton.setIndeterminateText(getString(R.string.bt_installing));
            downloadButton.startLoader();
        } else {
            downloadButton.stopLoader();
        }
    }

    @Override
    public void exitAR() {
        finish();
    }

    @Override
    public void bindPresenter(ArContract.Presenter presenter) {

    }

}
