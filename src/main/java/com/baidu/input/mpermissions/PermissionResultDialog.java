/*
 * Shows a non-cancelable dialog telling the user a permission was refused, with cancel and ok
 * buttons routed through one click handler to a ResultListener. The layout variant follows
 * PermissionManager's AI-style switch, and the message comes from getRefuseMessage for the code
 * given in the constructor.
 */
package com.baidu.input.mpermissions;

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
import com.baidu.PermissionManager;

public class PermissionResultDialog extends AlertDialog implements View.OnClickListener {
    private ResultListener listener;
    private IBinder token;
    private int code;

    /**
     * code must be assigned before show(), since initViews reads it in onCreate; a non-null token
     * attaches the window before it is shown.
     */
    public PermissionResultDialog(Context context, IBinder tokenWindow,
                                  ResultListener listener, int code) {
        this(context, AppResourceIds.StyleRes.menudialog);
        this.listener = listener;
        token = tokenWindow;
        this.code = code;
        if (token != null) {
            setWindowLayout();
        }
    }

    public PermissionResultDialog(Context context, int theme) {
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
        setContentView(PermissionManager.getInstance().isAiStyle()?//ai方案
                AppResourceIds.LayoutRes.ai_permission_result_dialog:AppResourceIds.LayoutRes.permission_result_dialog);
        TextView cancel = (TextView) findViewById(AppResourceIds.IdRes.cancel_btn);
        TextView ok = (TextView) findViewById(AppResourceIds.IdRes.ok_btn);

        cancel.setTypeface(FontManager.getInstance().getTypeface());
        ok.setTypeface(FontManager.getInstance().getTypeface());

        // Only code 64 replaces the ok label; other codes keep the layout's text.
        if (code == 64) {
            ok.setText(AppResourceIds.StringRes.permission_board_goto);
        }

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        TextView content = (TextView) findViewById(AppResourceIds.IdRes.permission_content);
        content.setText(PermissionManager.getInstance().getRefuseMessage(code));

        // Back presses and outside touches are ignored, leaving the two buttons as the only exits.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // With no listener the buttons are inert. Clicks are told apart by view id and any other
        // id is ignored. Neither branch dismisses the dialog, so the listener must.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == AppResourceIds.IdRes.cancel_btn) {
            listener.onCancel(PermissionResultDialog.this);
        } else if (id == AppResourceIds.IdRes.ok_btn) {
            listener.onConfirm(PermissionResultDialog.this);
        }
    }

    public interface ResultListener {
        void onCancel(AlertDialog dialog);

        void onConfirm(AlertDialog dialog);
    }
}
