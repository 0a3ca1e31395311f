package com.baidu.input.layout.store.boutique;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input_heisha.R;

import java.io.File;

/**
 * The detail page of a recommended app, shown in a popup: name, version, size and description,
 * and one button that downloads, installs or opens the app as its install state says.
 */
public class BoutiqueDetailView extends LinearLayout implements View.OnClickListener {
    public interface OnDismissPopListener {
        void onDismissPop();
    }

    /** The download/install/open button; recoveryState shows the item's current state. */
    public class InstallButton extends Button {
        public InstallButton(Context context) {
            super(context);
        }

        public void recoveryState() {
            BoutiqueDetail.InstallStatus status = item == null ? null : item.getInstallStatus();
            if (status == BoutiqueDetail.InstallStatus.INSTALLED) {
                setText(R.string.boutique_open);
            } else if (status == BoutiqueDetail.InstallStatus.INSTALL) {
                setText(R.string.boutique_install);
            } else {
                setText(R.string.boutique_download);
            }
        }
    }

    public final InstallButton installButton;
    private final TextView nameView;
    private final TextView infoView;
    private final TextView descriptionView;
    private PopupWindow popup;
    private BoutiqueDownload item;
    private OnDismissPopListener dismissListener;

    public BoutiqueDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        Button close = new Button(context);
        close.setText(R.string.bt_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.RIGHT;
        addView(close, closeParams);

        nameView = new TextView(context);
        nameView.setTextSize(20);
        nameView.setTextColor(Color.BLACK);
        addView(nameView);
        infoView = new TextView(context);
        infoView.setTextColor(Color.GRAY);
        addView(infoView);

        ScrollView scroll = new ScrollView(context);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(Color.DKGRAY);
        descriptionView.setPadding(0, pad, 0, pad);
        scroll.addView(descriptionView);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        installButton = new InstallButton(context);
        installButton.setOnClickListener(this);
        addView(installButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDismissPopListener(OnDismissPopListener listener) {
        dismissListener = listener;
    }

    /**
     * Shows item in the popup that holds this view. The two flags are the store's display options
     * (recommend badge, statistics) that this page does not use.
     */
    public void init(PopupWindow popup, BoutiqueDownload item, boolean fromStore, boolean report) {
        this.popup = popup;
        this.item = item;
        nameView.setText(item.displayName);
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(item.versionName)) {
            info.append(getContext().getString(R.string.boutique_version, item.versionName));
        }
        if (item.size > 0) {
            if (info.length() > 0) {
                info.append("  ");
            }
            info.append(String.format("%.1fMB", item.size / 1024f / 1024f));
        }
        infoView.setText(info.toString());
        descriptionView.setText(item.description);
        installButton.recoveryState();
    }

    /** The popup went away. */
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissPop();
        }
    }

    private void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        Context context = getContext();
        Intent intent = null;
        BoutiqueDetail.InstallStatus status = item.getInstallStatus();
        if (status == BoutiqueDetail.InstallStatus.INSTALLED) {
            intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
        } else if (status == BoutiqueDetail.InstallStatus.INSTALL && item.getFilePath() != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(item.getFilePath())), "application/vnd.android.package-archive");
        } else if (!TextUtils.isEmpty(item.downloadUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.downloadUrl));
        }
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing on this device can handle it.
        }
    }
}
