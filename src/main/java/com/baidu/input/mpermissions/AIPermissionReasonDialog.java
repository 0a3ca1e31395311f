/*
 * Shows a non-cancelable dialog that explains a batch of permissions before they are requested. It
 * reveals only those of its fixed storage, audio, location and contacts rows whose permission
 * appears in the supplied list. The view is built in onCreate, so the list must be set before
 * show() is called. Pressing the next button hands the dialog to the ClickListener, which has to
 * dismiss it.
 */
package com.baidu.input.mpermissions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.FontManager;
import com.baidu.AppResourceIds;

import java.util.ArrayList;

public class AIPermissionReasonDialog extends AlertDialog {
    private ClickListener listener;
    private IBinder token;
    private ArrayList<String> mPermissions;
    private int code;

    /**
     * When tokenWindow is non-null the window is attached to that token right away, before show();
     * with null it keeps the theme's default window type. The permission list is only read later,
     * in initViews, so it must not be null by the time the dialog is shown.
     */
    public AIPermissionReasonDialog(ArrayList<String> permissions,
                                    Context context,
                                    IBinder tokenWindow,
                                    ClickListener listener,
                                    int permissionCode) {
        this(context, AppResourceIds.StyleRes.menudialog);
        this.listener = listener;
        token = tokenWindow;
        if (token != null) {
            setWindowLayout();
        }
        mPermissions = permissions;
        code = permissionCode;
    }

    public AIPermissionReasonDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void setWindowLayout() {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
    }

    private void initViews() {
        setContentView(AppResourceIds.LayoutRes.ai_permission_reason_dialog);
        TextView nextBtn = (TextView) findViewById(AppResourceIds.IdRes.next_btn);
        nextBtn.setTypeface(FontManager.getInstance().getTypeface());

        nextBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(AIPermissionReasonDialog.this);
            }
        });
        // Each row uses an exact string match against the list, so a row stays GONE unless its
        // Manifest constant is present; other permissions in the list get no row at all.
        findViewById(AppResourceIds.IdRes.storage_permission)
                .setVisibility(shouldShow(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        findViewById(AppResourceIds.IdRes.voice_permission)
                .setVisibility(shouldShow(Manifest.permission.RECORD_AUDIO));
        findViewById(AppResourceIds.IdRes.location_permission)
                .setVisibility(shouldShow(Manifest.permission.ACCESS_COARSE_LOCATION));
        findViewById(AppResourceIds.IdRes.contact_permission)
                .setVisibility(shouldShow(Manifest.permission.READ_CONTACTS));

        // Back presses and outside touches are ignored, so the next button is the only way out
        // unless the caller dismisses the dialog.
        setCancelable(false);
    }

    private int shouldShow(String permission) {
        return mPermissions.contains(permission) ? View.VISIBLE : View.GONE;
    }

    public interface ClickListener {
        void onClick(AlertDialog dialog);
    }
}
