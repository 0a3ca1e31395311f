/*
 * Turns a list of ThemeInfo into grid cells for the skin store. setThemes passes the list and the
 * new items to the base class's replaceItems. getView builds a cell or reuses one, sets its id to
 * its position so the click listener can look up the theme, and loads the thumbnail. Ad items with
 * itemType 2 show only their image. Other items show a name, a badge from getDownloadFlag, a prize
 * icon and an ability flag that may rotate.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class SkinStoreAdapter extends ThemeListAdapter {
    /**
     * Backing list read by getCount and getTheme and handed to replaceItems by setThemes.
     */
    private List<ThemeInfo> themes = new ArrayList();

    private ImageOptions imageOptions;

    public SkinStoreAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.itemClickListener = onClickListener;
        imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY).build();
    }

    /**
     * Always null. Callers use getTheme with the cell's id instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The item size fields are inherited. BoutiqueSkinView reads them after computeLargeItemSize
     * to size its header tiles.
     */
    public int getWidth() {
        return this.itemWidth;
    }

    public int getHeight() {
        return this.itemHeight;
    }

    public int setThemes(List<ThemeInfo> newThemes, boolean hasLoaded) {
        return super.replaceItems(this.themes, newThemes, hasLoaded);
    }

    /**
     * Recomputes every theme's shareType from its parsed path, its current shareType and its
     * token.
     */
    public void refreshStates() {
        for (int i = this.themes.size() - 1; i >= 0; --i) {
            ThemeInfo themeInfo = this.themes.get(i);
            themeInfo.shareType = resolveShareType(ThemeInfo.parsePath(themeInfo.path), themeInfo.shareType,
                    themeInfo.token);
        }

    }

    public final ThemeInfo getTheme(int index) {
        // An index out of range gives null, so a view id that is not a position finds no theme.
        return index >= 0 && index < this.themes.size() ? themes.get(index) : null;
    }

    public int getCount() {
        return this.themes.size();
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A view is reused only when it carries a holder tag, otherwise a new one is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.thm_store_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.skin_thumbnail);
            holder.badge = (ImageView) convertView.findViewById(R.id.skin_flag);
            holder.titleView = (TextView) convertView.findViewById(R.id.skin_name);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.skin_abilities);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.skin_prize_activity);
            holder.container = (FrameLayout) convertView
                    .findViewById(R.id.skin_abilities_container);
            // Each new cell loads its own rotation animation and sets it to a linear interpolator.
            holder.animation = (AnimationSet) AnimationUtils
                    .loadAnimation(this.mContext, R.anim.anim_flag_abilities_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            holder.animation.setInterpolator(linearInterpolator);
            holder.abilities = 0;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setTypeface(FontManager.getInstance().getTypeface());
        // Cleared on every bind, so a reused cell does not keep the previous item's abilities.
        holder.abilities = 0;
        // The position becomes the view id, which BoutiqueSkinView.onClick passes to getTheme.
        convertView.setId(index);
        ThemeInfo theme = this.getTheme(index);
        if (theme != null) {
            convertView.setOnClickListener(this.itemClickListener);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.getLayoutParams().width = this.itemWidth;
            holder.thumbnail.getLayoutParams().height = this.itemHeight;
            String imageUrl = null;
            // Ad items hide the title, badge, ability container and prize icon, take their image
            // from the ad and log an exposure.
            if (theme.itemType == 2) {
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.badge.setVisibility(View.INVISIBLE);
                holder.container.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.GONE);
                imageUrl = theme.adInfo.getImageUrl();
                EventLog.getInstance().logEvent(1, theme.adInfo.getZone(),
                        theme.adInfo.getPosId(), theme.adInfo.getAdId(), null);
            } else {
                if (theme != null && theme.itemType == 1) {
                    EventLog.getInstance()
                            .logEvent(1, theme.adZone, theme.adPosId, 0, theme.token);
                }

                holder.titleView.setText(theme.name);
                imageUrl = theme.thumbUrl;
                holder.titleView.setVisibility(View.VISIBLE);
                int resId;
                holder.abilities = theme.abilities;
                //状态标签
                resId = getDownloadFlag(theme);
                if (resId >= 0) {
                    holder.badge.setImageResource(resId);
                    holder.badge.setVisibility(View.VISIBLE);
                } else {
                    holder.badge.setVisibility(View.GONE);
                }
                //礼包
                if(theme.hasPrize){
                    holder.statusIcon.setImageResource(R.drawable.skin_prize_activity);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.statusIcon.setVisibility(View.GONE);
                }

                //权限标签
                resId = getAbilityFlag(theme);
                if (resId >= 0) {
                    holder.selectedMark.setImageResource(resId);
                    holder.container.setVisibility(View.VISIBLE);

                    if (isAvailable()) {
                        // Bit 0x1 starts the rotation, and 0x2 without 0x1 clears it. For example,
                        // abilities 3 rotates and abilities 2 does not.
                        if ((theme.abilities & 0x1) == 0x1) {
                            holder.selectedMark.startAnimation(holder.animation);
                        } else if ((theme.abilities & 0x2) == 0x2) {
                            holder.selectedMark.clearAnimation();
                        }
                    } else {
                        holder.selectedMark.clearAnimation();
                    }
                } else {
                    holder.container.setVisibility(View.GONE);
                }

            }
            // Only even positions are recorded, such as 0, 2 and 4.
            if (index % 2 == 0) {
                StatManager.getInstance().recordInt(50007, index);
            }
            ImageLoader.with(mContext)
                    .load(imageUrl).apply(this.imageOptions).into(holder.thumbnail);
        }

        return convertView;
    }

}
