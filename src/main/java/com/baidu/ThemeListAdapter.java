/*
 * Abstract base for theme list adapters. The constructor casts its context to an Activity to get
 * the inflater and the screen width. Subclasses size their cells with computeLargeItemSize or
 * computeSmallItemSize and pick badge drawables with the flag helpers, each of which returns -1
 * when no badge applies. refreshCurrentPath must run before getAppliedFlag, which compares item
 * paths against currentThemePath.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.List;

public abstract class ThemeListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter shares one value, which the most recently constructed adapter
     * overwrote.
     */
    public static int screenWidth;
    protected boolean enabled;
    protected Context mContext;
    public LayoutInflater inflater;
    public View.OnClickListener itemClickListener;
    protected String currentThemePath;
    protected int itemWidth;
    protected int itemHeight;


    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public ThemeListAdapter(Context context) {
        mContext = context;
        inflater = ((Activity) mContext).getLayoutInflater();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().
                getMetrics(dm);
        screenWidth = dm.widthPixels;

        enabled = true;
    }

    /**
     * Width is rounded down to a multiple of 18 and the height is 0.8 of it. With baseScale 2,
     * screen 1080 and 3 columns: margin 12, 1068 / 3 = 356, 356 > 96 so 356 - 23 = 333, rounded
     * down to 324, height 259.
     */
    public void computeLargeItemSize(int colNum) {
        final int margin = (int) (6 * AppContext.baseScale);
        int width = screenWidth - margin;
        itemWidth = width / colNum;
        itemWidth = (itemWidth - (itemWidth > margin * 8 ? itemWidth / 15 : margin)) / 18 * 18;
        itemHeight = (int) (itemWidth * 0.8f);
    }

    /**
     * Same as the large size but subtracts a eighteenth, and the height is 0.28 of the width. With
     * margin 12, screen 1080 and 2 columns: 534 - 29 = 505, rounded down to 504, height 141.
     */
    public void computeSmallItemSize(int colNum) {
        final int margin = (int) (6 * AppContext.baseScale);
        int width = screenWidth - margin;
        itemWidth = width / colNum;
        itemWidth = (itemWidth - (itemWidth > margin * 8 ? itemWidth / 18 : margin)) / 18 * 18;
        itemHeight = (int) (itemWidth * 0.28f);
    }

    public static class ViewHolder {
        FrameLayout container;
        ImageView flagView;
        ImageView thumbnail;
        RoundImageView previewImage;
        ImageView badge;
        ImageView statusIcon;
        TextView titleView;
        public ImageView selectedMark;
        public AnimationSet animation;
        public int abilities;
    }

    /**
     * Only for the default skin token with share type 1 and platform 4 does the result become 4;
     * every other input returns shareType unchanged.
     */
    public int resolveShareType(int shareType, int platform, String token) {
        if (ThemeUtils.getDefaultSkinToken().equals(token)) {
            if (shareType == 1 && (platform == 4)) {
                shareType = platform;
            }
        }

        return shareType;
    }

    /**
     * Without appendToLast the list is cleared first, so a null newList leaves it empty; returns
     * the resulting size after notifying observers.
     */
    public int replaceItems(List<ThemeInfo> list, List<ThemeInfo> newList, boolean appendToLast) {
        if (!appendToLast) {
            list.clear();
        }

        for (int i = 0; newList != null && i < newList.size(); i++) {
            list.add(newList.get(i));
        }
        notifyDataSetChanged();
        return list.size();
    }

    /**
     * Type 2 themes are matched by altPath. Only the last path segments are compared, so "a/blue"
     * matches a current path of "b/blue". The update badge overrides the applied badge when state
     * is 4 and stateByteG is nonzero.
     */
    protected int getAppliedFlag(ThemeInfo themeInfo) {
        int flagResID = -1;
        if (themeInfo == null) {
            return flagResID;
        }
        String path = themeInfo.path;
        if (themeInfo.type == 2) {
            path = themeInfo.altPath;
        }
        if (path != null) {
            String itemPath = path.substring(path.lastIndexOf(File.separator) + 1);
            if (itemPath != null) {
                if (itemPath.equals(currentThemePath.substring(currentThemePath.lastIndexOf(File.separator) + 1))) {
                    flagResID = R.drawable.skin_flag_applied;
                }
            }
        }

        if (themeInfo.state == 4 && AppContext.stateByteG != 0) {
            flagResID = R.drawable.skin_flag_update;
        }

        return flagResID;
    }

    /**
     * States 3 and 4 get the download badge; state 4 switches to the update badge when stateByteG
     * is nonzero.
     */
    protected int getDownloadFlag(ThemeInfo themeInfo) {
        int flagResID = -1;
        if (themeInfo == null) {
            return flagResID;
        }

        if (themeInfo.state == 3 || themeInfo.state == 4) {
            flagResID = R.drawable.skin_flag_download;
        }

        if (themeInfo.state == 4 && AppContext.stateByteG != 0) {
            flagResID = R.drawable.skin_flag_update;
        }
        return flagResID;
    }

    protected void refreshCurrentPath() {
        currentThemePath = ThemeManager.readCurrentThemeKey();
    }

    /**
     * themeInfo must be non-null; bit 0x02 selects the sound badge and bit 0x01 the animation
     * badge.
     */
    protected int getAbilityFlag(ThemeInfo themeInfo) {
        int flagResID = -1;
        if ((themeInfo.abilities & 0x02) == 0x02) {
            flagResID = R.drawable.skin_flag_abilities_sound;
        }
        // the animation flag takes precedence over the sound flag
        if ((themeInfo.abilities & 0x01) == 0x01) {
            flagResID = R.drawable.skin_flag_abilities_animation;
        }
        return flagResID;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reports the same flag as isEnabled.
     */
    public boolean isAvailable() {
        return enabled;
    }

    /**
     * Does nothing here; subclasses may override it to free resources.
     */
    public void release() {

    }
}
