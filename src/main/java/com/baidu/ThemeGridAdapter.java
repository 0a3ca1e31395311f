/*
 * Adapts one of two theme lists to a grid: local `ThemeInfo` entries or store `SortSkinInfo`
 * entries, chosen once at construction. `getView` reuses a cached holder, sets the row's id to its
 * position, sizes the thumbnail from the inherited item size, and loads the preview image. In
 * local mode it also fills the badges and the ability animation, and it logs display events in
 * both modes. Each row gets the same click listener, so callers find the clicked entry by reading
 * the view id back through `getLocalTheme` or `getStoreItem`.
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

public class ThemeGridAdapter extends ThemeListAdapter {
    /**
     * Holds the entries shown in local mode.
     */
    private List<ThemeInfo> localThemes = new ArrayList<>();
    /**
     * Holds the entries shown in store mode.
     */
    private List<SortSkinInfo> storeThemes = new ArrayList<>();
    private ImageOptions imageOptions = null;
    /**
     * When true, local-mode rows report exposure statistics as they are bound.
     */
    private boolean reportExposure = false;
    private boolean isLocalMode = false;

    /**
     * The placeholder and error images are the same drawable, and previews are stretched to fit
     * the thumbnail exactly.
     */
    public ThemeGridAdapter(Context context, View.OnClickListener onClickListener, boolean localMode) {
        super(context);
        this.itemClickListener = onClickListener;
        this.isLocalMode = localMode;
        this.imageOptions = new ImageOptions.ImageOptionsBuilder().placeholder(R.drawable.loading_bg_big).error(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY).build();
    }

    public boolean isLocal() {
        return this.isLocalMode;
    }

    public void setReportExposure(boolean reportExposure) {
        this.reportExposure = reportExposure;
    }

    /**
     * Delegates to the superclass `replaceItems`, which either replaces the local list or appends
     * to it.
     */
    public int updateLocalThemes(List<ThemeInfo> list, boolean appendToLast) {
        return super.replaceItems(this.localThemes, list, appendToLast);
    }

    /**
     * A null list counts as empty. The result is the new store size; for example, 20 existing
     * items plus 10 appended returns 30.
     */
    public int updateStoreThemes(List<SortSkinInfo> list, boolean append) {
        if (!append) {
            this.storeThemes.clear();
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            this.storeThemes.add(list.get(i));
        }
        notifyDataSetChanged();
        return this.storeThemes.size();
    }

    /**
     * Recomputes each local theme's share type from its path type, previous share type and token.
     * It does not notify the grid, so callers must redraw.
     */
    public void refreshThemeStates() {
        for (int size = this.localThemes.size() - 1; size >= 0; size--) {
            ThemeInfo themeInfo = this.localThemes.get(size);
            themeInfo.shareType = resolveShareType(ThemeInfo.resolveType(themeInfo.path), themeInfo.shareType, themeInfo.token);
        }
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public final ThemeInfo getLocalTheme(int position) {
        if (position < 0 || position >= this.localThemes.size()) {
            return null;
        }
        return this.localThemes.get(position);
    }

    public final SortSkinInfo getStoreItem(int position) {
        if (position < 0 || position >= this.storeThemes.size()) {
            return null;
        }
        return this.storeThemes.get(position);
    }

    @Override
    public int getCount() {
        if (this.isLocalMode) {
            return this.localThemes.size();
        }
        return this.storeThemes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        String storePreviewUrl = null;
        ViewHolder viewHolder;
        // A view is reused only when it carries a holder tag; otherwise a new row is inflated.
        if (view != null && view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.thm_store_item, null);
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.skin_thumbnail);
            viewHolder.badge = (ImageView) view.findViewById(R.id.skin_flag);
            viewHolder.titleView = (TextView) view.findViewById(R.id.skin_name);
            viewHolder.selectedMark = (ImageView) view.findViewById(R.id.skin_abilities);
            viewHolder.container = (FrameLayout) view.findViewById(R.id.skin_abilities_container);
            // Each holder loads its own animation instance, so rows never share animation state.
            viewHolder.animation = (AnimationSet) AnimationUtils.loadAnimation(this.mContext, R.anim.anim_flag_abilities_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            viewHolder.animation.setInterpolator(linearInterpolator);
            viewHolder.abilities = 0;
            viewHolder.statusIcon = (ImageView) view.findViewById(R.id.skin_prize_activity);
            view.setTag(viewHolder);
        }
        viewHolder.titleView.setTypeface(FontManager.getInstance().getTypeface());
        // The shared click listener relies on this id being the entry's position.
        view.setId(position);
        viewHolder.thumbnail.getLayoutParams().width = this.itemWidth;
        viewHolder.thumbnail.getLayoutParams().height = this.itemHeight;
        // Reset on every bind, so a recycled row does not keep the previous entry's flags.
        viewHolder.abilities = 0;
        if (this.isLocalMode) {
            ThemeInfo localTheme = getLocalTheme(position);
            if (localTheme != null) {
                String previewUrl;
                // Sort order 2 hides the title and all overlays, takes its preview from the
                // `preview` object, and logs the event with a null token.
                if (localTheme.sortOrder == 2) {
                    viewHolder.titleView.setVisibility(View.INVISIBLE);
                    viewHolder.badge.setVisibility(View.INVISIBLE);
                    viewHolder.container.setVisibility(View.INVISIBLE);
                    viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                    previewUrl = localTheme.preview != null ? localTheme.preview.getImageUrl() : null;
                    // A missing preview leaves the URL null, so only the placeholder image is
                    // shown.
                    EventLog.getInstance().logEvent(1, localTheme.size, localTheme.status, localTheme.skinType.ordinal(), null);
                } else {
                    viewHolder.abilities = localTheme.abilityFlags;
                    int downloadFlag = getDownloadFlag(localTheme);
                    // A negative flag means no badge, and the badge is then removed from the
                    // layout.
                    if (downloadFlag >= 0) {
                        viewHolder.badge.setImageResource(downloadFlag);
                        viewHolder.badge.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.badge.setVisibility(View.GONE);
                    }
                    if (localTheme.hasPrize) {
                        viewHolder.statusIcon.setImageResource(R.drawable.skin_prize_activity);
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.statusIcon.setVisibility(View.GONE);
                    }
                    int abilityFlag = getAbilityFlag(localTheme);
                    if (abilityFlag >= 0) {
                        viewHolder.selectedMark.setImageResource(abilityFlag);
                        viewHolder.container.setVisibility(View.VISIBLE);
                        // When animation is available, bit 1 starts the spin and, failing that,
                        // bit 2 stops it; flags 3 therefore spin, because bit 1 is checked first.
                        // With neither bit set, the mark's animation is left as it was.
                        if (isAvailable()) {
                            if ((localTheme.abilityFlags & 1) == 1) {
                                viewHolder.selectedMark.startAnimation(viewHolder.animation);
                            } else if ((localTheme.abilityFlags & 2) == 2) {
                                viewHolder.selectedMark.clearAnimation();
                            }
                        } else {
                            viewHolder.selectedMark.clearAnimation();
                        }
                    } else {
                        viewHolder.container.setVisibility(View.GONE);
                    }
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(localTheme.name);
                    previewUrl = localTheme.previewUrl;
                    // Only sort order 1 logs the event with its token.
                    if (localTheme.sortOrder == 1) {
                        EventLog.getInstance().logEvent(1, localTheme.size, localTheme.status, localTheme.skinType.ordinal(), localTheme.token);
                    }
                }
                ImageLoader.with(this.mContext).load(previewUrl).apply(this.imageOptions).into(viewHolder.thumbnail);
                // Exposure is reported only for even positions, such as 0, 2 and 4.
                if (this.reportExposure && position % 2 == 0) {
                    StatManager.getInstance().reportInt(50005, position);
                }
            }
        } else {
            // Store rows hide every overlay and the title, and keep the name only as the
            // thumbnail's content description.
            viewHolder.badge.setVisibility(View.GONE);
            viewHolder.container.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.GONE);
            SortSkinInfo storeItem = getStoreItem(position);
            viewHolder.titleView.setVisibility(View.GONE);
            if (storeItem.sortOrder != 2) {
                // Sort order 2 loads its preview url only when a preview exists. Otherwise storePreviewUrl
                // stays null.
                storePreviewUrl = storeItem.picUrl;
            } else if (storeItem.preview != null) {
                storePreviewUrl = storeItem.preview.getImageUrl();
            }
            ImageLoader.with(this.mContext).load(storePreviewUrl).apply(this.imageOptions).into(viewHolder.thumbnail);
            viewHolder.thumbnail.setContentDescription(storeItem.name);
            // Reported on every bind, including rebinds while scrolling.
            StatManager.getInstance().reportInt(50015, position);
            // Sort order 1 logs the event with the category id, sort order 2 with null, and any
            // other order logs nothing.
            if (storeItem.sortOrder == 1) {
                EventLog.getInstance().logEvent(1, storeItem.size, storeItem.status, storeItem.skinType, storeItem.cateId);
            } else if (storeItem.sortOrder == 2) {
                EventLog.getInstance().logEvent(1, storeItem.size, storeItem.status, storeItem.skinType, null);
            }
        }
        view.setOnClickListener(this.itemClickListener);
        return view;
    }
}
