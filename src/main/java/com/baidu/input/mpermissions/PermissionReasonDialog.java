/*
 * Shows a non-cancelable dialog explaining why a permission is needed, with continue and close
 * buttons that report to a ReasonListener. Code 256 selects the core style, which hides the icon
 * row and intro text and shows the multi-permission block. Any other code selects the single
 * style, filled with icons and reason text that PermissionManager supplies for that code. The
 * layout is built in onCreate, so the code fixed in the constructor decides the content when the
 * dialog is first shown.
 */
package com.baidu.input.mpermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.FontManager;
import com.baidu.AppResourceIds;
import com.baidu.PermissionManager;

public class PermissionReasonDialog extends AlertDialog {
    private static final int TYPE_SINGLE = 0;/*show single permission info*/
    private static final int TYPE_CORE = 1;/*show core permission info*/

    private ReasonListener listener;
    private IBinder token;
    private int code;
    private int style;

    /**
     * The style is derived from the code here. A non-null tokenWindow attaches the window to that
     * token before show(), while null leaves the theme's default window.
     */
    public PermissionReasonDialog(Context context, IBinder tokenWindow,
                                  ReasonListener listener, int permissionCode) {
        this(context, AppResourceIds.StyleRes.menudialog);
        this.listener = listener;
        token = tokenWindow;
        if (token != null) {
            setWindowLayout();
        }
        code = permissionCode;
        setStyle(code);
    }

    public PermissionReasonDialog(Context context, int theme) {
        super(context, theme);
    }

    private void setStyle(int code) {
        if (code == 256) {
            style = TYPE_CORE;
        } else {
            style = TYPE_SINGLE;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Must run before the window is added, which is why only the constructor calls it.
     */
    private void setWindowLayout() {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
    }

    private void initViews() {
        setContentView(AppResourceIds.LayoutRes.permission_reason_dialog);
        TextView nextBtn = (TextView) findViewById(AppResourceIds.IdRes.next_btn);
        nextBtn.setTypeface(FontManager.getInstance().getTypeface());

        // With a null listener both buttons do nothing, and since the dialog is not cancelable it
        // can then only be dismissed by its owner.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue(PermissionReasonDialog.this);
                }
            }
        });

        findViewById(AppResourceIds.IdRes.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose(PermissionReasonDialog.this);
                }
            }
        });

        LinearLayout iconsLayout = (LinearLayout) findViewById(AppResourceIds.IdRes.p_icons_layout);
        TextView permissionIntro = (TextView) findViewById(AppResourceIds.IdRes.permission_intro);
        TextView title = (TextView) findViewById(AppResourceIds.IdRes.title);
        LinearLayout multiLayout = (LinearLayout) findViewById(AppResourceIds.IdRes.multi_permission_layout);

        if (style == TYPE_SINGLE) {
            // One LayoutParams instance is shared by every icon, each with weight 1, so the icons
            // take equal shares of the row's spare space; a null icon array leaves the row empty
            // but still visible.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] iconIds = PermissionManager.getInstance().getIcons(code);
            if (iconIds != null) {
                for (int iconId : iconIds) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(iconId);
                    params.weight = 1.0f;
                    iconsLayout.addView(icon, params);
                }
            }
            permissionIntro.setTypeface(FontManager.getInstance().getTypeface());
            permissionIntro.setText(PermissionManager.getInstance().getReasonTitle(code));
            iconsLayout.setVisibility(View.VISIBLE);
            permissionIntro.setVisibility(View.VISIBLE);
            multiLayout.setVisibility(View.GONE);
        } else {
            iconsLayout.setVisibility(View.GONE);
            permissionIntro.setVisibility(View.GONE);
            multiLayout.setVisibility(View.VISIBLE);
        }

        // Only codes 64 and 256 replace the title; any other code keeps whatever title the layout
        // defines.
        if (code == 64) {
            title.setText(AppResourceIds.StringRes.permission_title2);

        } else if (code == 256) {
            title.setText(AppResourceIds.StringRes.permission_start_ime);
        }

        setCancelable(false);
    }

    public interface ReasonListener {
        void onContinue(AlertDialog dialog);

        void onClose(AlertDialog dialog);
    }
}
