/*
 * Builds a row of share buttons and carries out the one the user picks. A button appears for each
 * requested share id whose target app is installed, and always for save (7) and more (6). Each
 * button's view id is its share id, which the single click listener reads. With an item listener
 * set, the choice is handed to it. Otherwise id 7 copies the media to the gallery folder and any
 * other id shares through the share manager. The completion listener, if set, runs after either
 * path.
 */
package com.baidu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Share ids: 1 WeChat, 2 WeChat moments, 3 QQ, 6 more, 7 save to the gallery.
public class ShareView extends LinearLayout {
    private ShareContent shareInfo;
    private int[] shareTypes;
    private Context mContext;
    private View.OnClickListener mClickListener;
    /**
     * rgb(255, 255, 255) is opaque white, used for every button label.
     */
    private static final int textColor = Color.rgb(255, 255, 255);

    /**
     * When set, it receives the share id and replaces the built-in save and share handling.
     */
    interface ShareItemListener {
        void onShareItemClick(int shareType);
    }

    public interface ShareCompletedListener {
        void onShareCompleted(int shareType);
    }

    public ShareView(Context context, int[] shareTypes, ShareContent shareInfo, ShareItemListener itemListener, ShareCompletedListener listener) {
        super(context);
        this.mContext = context;
        this.shareTypes = shareTypes;
        this.shareInfo = shareInfo;
        LayoutInflater.from(context).inflate(R.layout.common_share_view, this, true);
        // v.getId() is the share id set in addShareButtons, not a layout resource id.
        mClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onShareItemClick(v.getId());
                } else {
                    if (v.getId() == 7) {
                        String tips = null;
                        // The save result is shown as a hint; the failure text also appears when a
                        // permission request was just started.
                        boolean ret = saveImage(shareInfo);
                        if (ret) {
                            tips = InputCoreManager.imeService.getResources().getString(R.string.search_image_save_ok);
                        } else {
                            tips = InputCoreManager.imeService.getResources().getString(R.string.search_image_save_fail);
                        }
                        HintPopup.showHint(tips, false);
                    } else {
                        // Sets the platform on the caller's ShareContent object before sharing it.
                        shareInfo.setPlatform(v.getId());
                        ShareHelper.createShareManager(mContext).share(shareInfo);
                        // Hides the soft keyboard when it is showing so that the target app is
                        // visible.
                        if (InputCoreManager.imeService != null
                                && InputCoreManager.imeService.isInputViewShown()) {
                            InputCoreManager.imeService.hideSoft(true);
                        }
                    }
                }
                if (listener != null)
                    listener.onShareCompleted(v.getId());
            }
        };
        addShareButtons();
    }

    private void addShareButtons() {
        ArrayList<TextView> views = new ArrayList<>();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.setType("*/*");
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(share, 0);

        if (shareTypes != null && shareTypes.length > 0) {
            for (int i = 0; i < shareTypes.length; i++) {
                if (hasTargetApp(shareTypes[i], resInfos) || shareTypes[i] == 7) {
                    TextView textView = new ImeTextView(mContext);
                    textView.setTextColor(textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(getShareLabel(shareTypes[i]));
                    // Converts 7 dp to pixels with the screen density, e.g. 7 × 3.0 = 21 px.
                    textView.setCompoundDrawablePadding(
                            (int) (7.0f * InputCoreManager.density));
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            null, getShareIcon(shareTypes[i]), null, null);
                    textView.setId(shareTypes[i]);
                    textView.setOnClickListener(mClickListener);
                    views.add(textView);
                }
            }
        }

        if (!views.isEmpty()) {
            // If the inflated layout has no share_list, no buttons are added.
            LinearLayout shareList = (LinearLayout) findViewById(R.id.share_list);
            if (shareList == null)
                views.clear();
            else {
                for (View item : views) {
                    // MATCH_PARENT width with weight 1 gives every button an equal share of the
                    // row.
                    shareList.addView(item, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1));
                }
            }
        }
    }

    /**
     * Id 6 always qualifies; other ids match when a resolved activity's lower-cased package name
     * equals the name PackageNames returns for that id.
     */
    private boolean hasTargetApp(int shareTo, List<ResolveInfo> resInfos) {
        if (shareTo == 6)
            return true;
        for (ResolveInfo info : resInfos) {
            if (TextUtils.equals(
                    info.activityInfo.packageName.toLowerCase(),
                    PackageNames.getPackageName(shareTo))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids not listed fall back to the generic icon, as getShareLabel falls back to the share title
     * string.
     */
    private Drawable getShareIcon(int shareTo) {
        int resId = R.drawable.icon;
        switch (shareTo) {
            case 1:
                resId = R.drawable.search_share_wx;
                break;
            case 2:
                resId = R.drawable.search_share_wx_cycle;
                break;
            case 3:
                resId = R.drawable.search_share_qq;
                break;
            case 6:
                resId = R.drawable.search_share_more;
                break;
            case 7:
                resId = R.drawable.search_save;
                break;
        }
        return mContext.getResources().getDrawable(resId);
    }

    private int getShareLabel(int shareTo) {
        int resId = R.string.share_to_title;
        switch (shareTo) {
            case 1:
                resId = R.string.wechat;
                break;
            case 2:
                resId = R.string.wechat_moment;
                break;
            case 3:
                resId = R.string.qq_friend;
                break;
            case 6:
                resId = R.string.share_more;
                break;
            case 7:
                resId = R.string.save;
                break;
        }
        return resId;
    }

    /**
     * Returns false without saving when storage permission is missing (a request is started
     * instead), when info is null, when both paths are empty, when a source file is absent or on a
     * copy error. The image is handled first, then the video, and both may be saved. Each
     * destination name is the cache key of the source path plus a fixed extension, so the same
     * source always maps to the same file.
     */
    private boolean saveImage(ShareContent info) {
        if (!PermissionUtil.hasStoragePermission()) {
            PermissionManager.getInstance().request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    2,
                    null);
            return false;
        }

        if (info == null) {
            return false;
        }

        String imgPath = info.getImage();
        String videoPath = info.getLocalVideoPath();
        if (TextUtils.isEmpty(imgPath) && TextUtils.isEmpty(videoPath)) {
            return false;
        }

        if (!TextUtils.isEmpty(imgPath)) {
            if (!new File(imgPath).exists()) {
                return false;
            }
            String destPath;
            try {
                String saveFolder = PathManager.getInstance().getGlobalExternalPathChecked("/images/");
                String name = DiskCacheManager.CacheKeyGenerator.generateKey(imgPath) + SkinResources.extArray[4];
                destPath = saveFolder + name;
                // An existing copy counts as success and is not copied again.
                if (!new File(destPath).exists()) {
                    BaseFileUtils.copyFile(imgPath, destPath);
                    // Scanning the new file makes it visible to gallery apps.
                    MediaScannerConnection.scanFile(InputCoreManager.imeService, new String []{ destPath }, null, null);
                }
            } catch (StoragePermissionException se) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(videoPath)) {
            if (!new File(videoPath).exists()) {
                return false;
            }
            String destPath;
            try {
                String saveFolder = PathManager.getInstance().getGlobalExternalPath("/images/");
                String name = DiskCacheManager.CacheKeyGenerator.generateKey(videoPath) + "." + SkinResources.extArray[22];
                destPath = saveFolder + name;
                // An existing video copy ends the save at once with success.
                if (new File(destPath).exists())
                    return true;
                BaseFileUtils.copyFile(videoPath, destPath);
                MediaScannerConnection.scanFile(InputCoreManager.imeService, new String []{ destPath }, null, null);
            } catch (StoragePermissionException se) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }
}
