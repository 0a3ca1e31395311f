/*
 * Abstract ShareBase for sharing one theme. It holds the context, the theme and the chosen share
 * type, and subclasses supply setShareType and the three share routes. shareByType sends type 6 to
 * shareBySystem and every other type to shareByChannel. Helpers launch the common share activity
 * with ShareInfo entries and write bitmaps to JPEG files.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.ImeUserExperienceActivity;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ThemeShareBase extends ShareBase {

    protected Context mContext;
    /**
     * Uses the same platform codes as getPlatformName; subclasses set it through setShareType.
     */
    protected byte shareType;
    protected ThemeInfo themeInfo;

    public ThemeShareBase(Context context, ThemeInfo theme) {
        mContext = context;
        themeInfo = theme;
    }

    public void setShareListener(ShareController.ShareCallback listener) {
        shareListener = listener;
    }

    public abstract void setShareType(byte type);

    protected abstract void shareByChannel();

    protected abstract void shareBySystem();

    protected abstract void shareByFile();

    protected void shareByType() {
        // 6 is the system share platform
        if (shareType == 6) {
            shareBySystem();
        } else {
            shareByChannel();
        }
    }

    /**
     * Does nothing for a null array; otherwise starts the activity with key 9 and action 8, and
     * the array under "common_share_param".
     */
    protected void launchShareActivity(ShareInfo[] info) {
        if (info != null) {
            Intent i = new Intent();
            i.setClass(mContext, ImeUserExperienceActivity.class);
            i.putExtra("key", (byte) 9);
            i.putExtra("wx_stay_text", false);
            i.putExtra("action", (byte) 8);
            i.putExtra("common_share_param", info);
            mContext.startActivity(i);
        }
    }

    /**
     * Deletes any existing file, writes the bitmap as a JPEG at quality 100, and returns false on
     * any exception; the stream is closed even when compressing fails.
     */
    protected boolean saveBitmap(Bitmap bitmap, String picPath) {
        try {
            File shareFile = new File(picPath);

            if (shareFile.exists()) {
                shareFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(shareFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same names as the ShareBase mapping, with null for types outside 1 to 6.
     */
    @Override
    protected String getPlatformName(byte type) {
        String platformName = null;
        switch (type) {
            case 1:
                platformName = "weixin";
                break;

            case 2:
                platformName = "weixincircle";
                break;

            case 3:
                platformName = "qq";
                break;

            case 4:
                platformName = "qzone";
                break;

            case 5:
                platformName = "weibo";
                break;
            case 6:
                platformName = "system";
                break;
            default:
                break;
        }

        return platformName;
    }
}
