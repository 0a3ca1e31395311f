package com.baidu.input.ime.editor.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.AppUpdateDialog;
import com.baidu.NotiItem;
import com.baidu.NotificationStore;
import com.baidu.PathManager;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Update prompt that shows the picture of the update notice (its page address) with an update
 * button. With an installer (AppUpdateDialog) the button starts its update, as a patch when the
 * "saving update" box is ticked; without one it installs the downloaded ime.apk.
 */
public class PatchUpdateImageUpdateDialog extends Dialog {

    private final CheckBox patchBox;
    private final boolean apkReady;
    private AppUpdateDialog installer;

    private PatchUpdateImageUpdateDialog(Context context, String url, boolean apkReady,
                                         boolean patchAvailable, boolean patchChecked) {
        super(context);
        this.apkReady = apkReady;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Glide.with(context).load(url).into(image);

        patchBox = new CheckBox(context);
        patchBox.setText(R.string.update_use_patch);
        patchBox.setChecked(patchChecked);
        patchBox.setVisibility(patchAvailable ? View.VISIBLE : View.GONE);
        root.addView(patchBox);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(R.string.noti_yes);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * The dialog for the picture at url, or null without one. apkReady: the update apk is already
     * downloaded; patchAvailable / patchChecked: the patch choice is offered / preset.
     */
    public static PatchUpdateImageUpdateDialog getDialog(Context context, String url, boolean apkReady,
                                                         boolean patchAvailable, boolean patchChecked) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return new PatchUpdateImageUpdateDialog(context, url, apkReady, patchAvailable, patchChecked);
    }

    /** The picture address of the update notice (special item 16), optionally marking it read. */
    public static String getUrlFromNoti(Context context, boolean markRead) {
        NotificationStore.getInstance().ensureLoaded();
        NotiItem item = NotificationStore.getInstance().getSpecialItem(16);
        if (!(item instanceof NotiItem.UpdateNoti)) {
            return null;
        }
        NotiItem.UpdateNoti noti = (NotiItem.UpdateNoti) item;
        if (noti.updateInfo == null || TextUtils.isEmpty(noti.updateInfo.htmlUrl)) {
            return null;
        }
        if (markRead) {
            noti.markRead();
        }
        return noti.updateInfo.htmlUrl;
    }

    /** Whether the update notice carries a picture to show. */
    public static boolean checkResReady(Context context) {
        return getUrlFromNoti(context, false) != null;
    }

    public void setInstaller(AppUpdateDialog installer, int mode) {
        this.installer = installer;
    }

    private void confirm() {
        dismiss();
        if (installer != null) {
            installer.setPatchChosen(patchBox.getVisibility() == View.VISIBLE && patchBox.isChecked());
            installer.confirmUpdate();
        } else if (apkReady) {
            File file = new File(PathManager.getInstance().getPrivateFilesPath("ime.apk"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileShareUtils.getUri(getContext(), file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileShareUtils.addPermission(intent);
            getContext().startActivity(intent);
        }
    }
}
