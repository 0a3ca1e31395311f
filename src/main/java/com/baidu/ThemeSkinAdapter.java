/*
 * Supplies a grid of theme skins to an adapter view. The constructor decodes three built-in
 * preview bitmaps and the custom-skin preview, and takes the theme list from ThemeManager. getView
 * binds each row from that list. Position 1 becomes the custom-skin entry. Other rows get applied
 * and ability badges, a preview image, and, in edit mode, a selection mark read from the selected
 * array. A main-looper Handler turns a held touch into a long click, and release recycles the
 * bitmaps and drops the listeners.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ThemeSkinAdapter extends ThemeListAdapter {
    private Bitmap classicDemoBitmap;
    private Bitmap acgDemoBitmap;
    private Bitmap darkDemoBitmap;
    /**
     * One flag per theme position, read by getView in edit mode and counted by getSelectedCount.
     * It is null until setEditable runs, so edit-mode rows must not be bound before that call;
     * notifyDataSetChanged grows it when the list gets longer.
     */
    public boolean[] selected;
    private boolean editable;
    private String customSkinName;
    private Bitmap customBitmap;
    private boolean animationEnabled;
    private LayoutInflater inflater;
    private View.OnClickListener mClickListener;
    private String filterKey;
    private View.OnLongClickListener longClickListener;
    private ArrayList<ThemeInfo> themes;
    /**
     * Bound to the main looper, so the long-click listener runs on the UI thread. Message what 0
     * carries the pressed row view as obj.
     */
    private Handler longPressHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    longClickListener.onLongClick((View) msg.obj);
                    break;
            }
        }
    };

    public ThemeSkinAdapter(Context context, View.OnClickListener clickListener,
                            View.OnLongClickListener longClickListener, String currentThemePath) {
        super(context);

        mClickListener = clickListener;
        this.longClickListener = longClickListener;
        // mContext must be an Activity here; any other Context makes this cast throw
        // ClassCastException.
        inflater = ((Activity) mContext).getLayoutInflater();
        // Must be set before loadCustomBitmap below, which compares the custom theme's preview
        // path with it.
        this.currentThemePath = currentThemePath;
        customSkinName = context.getResources().getString(R.string.custom_skin);
        classicDemoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.classic_def_skin_demo);
        acgDemoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.acg_def_skin_demo);
        darkDemoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.classic_dark_skin_demo);
        loadCustomBitmap();
        themes = ThemeManager.getInstance().getThemes();
    }

    /**
     * Walks the list from last to first. Entries with downloadStatus 0 are left as they are; all
     * others get a status recomputed by resolveShareType from the resolved path, the old status
     * and the token.
     */
    public void updateThemeStates() {
        if ((themes == null) || (themes.size() < 1)) {
            return;
        }

        int index = themes.size() - 1;
        ThemeInfo theme;
        while (index >= 0) {
            theme = themes.get(index);
            if (theme.downloadStatus != 0) {
                theme.downloadStatus = resolveShareType(ThemeInfo.resolvePath(theme.path), theme.downloadStatus, theme.token);
            }
            index--;
        }
    }

    @Override
    public void refreshCurrentPath() {
        // After the parent's refresh, the custom preview is reloaded against currentThemePath, so
        // the custom entry follows the current theme.
        super.refreshCurrentPath();
        loadCustomBitmap();
    }

    public void setFilterKey(String key) {
        // getView clears a non-empty key when it binds a theme that has no built-in preview
        // bitmap.
        filterKey = key;
        notifyDataSetChanged();
    }

    /**
     * Decodes the custom theme's preview only when that preview is the current theme; otherwise it
     * recycles any earlier bitmap. A null result, from either branch or from running out of
     * memory, falls back to the skin_custom drawable. The custom theme is expected to have a
     * non-null previewPath, since equals is called on it.
     */
    private final void loadCustomBitmap() {
        ThemeInfo lastCustomSkin = ThemeManager.getInstance().getCustomTheme();
        if (lastCustomSkin != null && lastCustomSkin.previewPath.equals(currentThemePath)) {
            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            // The first decode only reads the image size into outWidth and outHeight, without
            // allocating pixels.
            scaleOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(lastCustomSkin.previewPath, scaleOptions);
            int longOne = scaleOptions.outWidth > scaleOptions.outHeight
                    ? scaleOptions.outWidth : scaleOptions.outHeight;
            // The limit is twice screenWidth. For a width of 1080 the limit is 2160: a 5000-pixel
            // side gives inSampleSize 5000/2160 = 2, while a 3000-pixel side gives 1, which
            // decodes at full size.
            int shortOne = InputCoreManager.screenWidth << 1;
            if (longOne > shortOne) {
                scaleOptions.inJustDecodeBounds = false;
                scaleOptions.inSampleSize = longOne / shortOne;
            } else {
                // Null options select the plain full-size decode below.
                scaleOptions = null;
            }
            try {
                if (scaleOptions != null) {
                    customBitmap = BitmapFactory.decodeFile(lastCustomSkin.previewPath, scaleOptions);
                } else {
                    customBitmap = BitmapFactory.decodeFile(lastCustomSkin.previewPath);
                }
            } catch (OutOfMemoryError e) {
                customBitmap = null;
            }
        } else {
            if (customBitmap != null) {
                customBitmap.recycle();
                customBitmap = null;
            }
        }
        if (customBitmap == null) {
            customBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.skin_custom);
        }
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the ThemeInfo; callers use getTheme for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder item;
        // Views without a holder tag are inflated fresh. The holder caches the child views, sizes
        // the thumbnail to itemWidth by itemHeight, and loads the rotate animation with a linear
        // interpolator so it spins at a constant speed.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.thm_skin_item, null);
            item = new ViewHolder();
            item.thumbnail = (ImageView) view.findViewById(R.id.local_thumb);
            item.badge = (ImageView) view.findViewById(R.id.skin_flag);
            item.flagView = (ImageView) view.findViewById(R.id.skin_checked);
            item.previewImage = (RoundImageView) view.findViewById(R.id.skin_overlayer);
            // The 3dp corner is scaled by density; a density of 2.0 gives 6 pixels on each corner.
            int corner = (int) (3f * InputCoreManager.density);
            item.previewImage.setRoundCorner(corner, corner, corner, corner);
            item.titleView = (TextView) view.findViewById(R.id.skin_name);
            item.selectedMark = (ImageView) view.findViewById(R.id.skin_abilities);
            item.container = (FrameLayout) view.findViewById(R.id.skin_abilities_container);
            item.thumbnail.getLayoutParams().width = itemWidth;
            item.thumbnail.getLayoutParams().height = itemHeight;
            item.animation = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.anim_flag_abilities_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            item.animation.setInterpolator(linearInterpolator);
            item.abilities = 0;
            item.statusIcon = (ImageView) view.findViewById(R.id.skin_prize_activity);
            view.setTag(item);
        } else {
            item = (ViewHolder) view.getTag();
        }

        item.titleView.setTypeface(FontManager.getInstance().getTypeface());

        // Stores the position in the view id; this view is what both the long-press message and
        // the click listener receive.
        view.setId(position);
        // A new listener is attached on every bind. It returns false so the view still handles
        // clicks itself.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Message m = Message.obtain();
                        m.what = 0;
                        m.obj = v;
                        // The long press fires after the tap timeout is subtracted from the
                        // long-press timeout. For example, timeouts of 500 ms and 100 ms would
                        // call the listener after 400 ms of holding.
                        longPressHandler.sendMessageDelayed(m, ViewConfiguration.getLongPressTimeout() - ViewConfiguration.getTapTimeout());
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        // Any up event removes every pending message with what 0, so a quick tap
                        // never reaches the long-click listener. If the long press was already
                        // delivered, the up is turned into a cancel so no click follows it.
                        if (!longPressHandler.hasMessages(0)) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        longPressHandler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel, for example when the list takes over the gesture to scroll,
                        // drops the pending long press so it cannot fire later.
                        longPressHandler.removeMessages(0);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Reset because the holder is reused across positions.
        item.abilities = 0;
        if (position == 1) {// 第一个位置是自定义皮肤标志
            ThemeInfo custom = getTheme(1);
            item.titleView.setText(customSkinName);
            item.container.setVisibility(View.GONE);
            // Uses the default custom drawable when there is no custom theme, or when its preview
            // is not the current theme.
            if (custom == null || (null != custom.previewPath && !custom.previewPath.equals(currentThemePath))) {
                customBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.skin_custom);
            }
            boolean opened;
            // Preference key 216 records whether the custom entry has been opened. With no prefs
            // loaded it counts as opened, so no "new" badge shows.
            if (PrefsHolder.prefs != null) {
                opened = PrefsHolder.prefs.getBoolean(PreferenceKeys.getInstance().getKey(216), false);
            } else {
                opened = true;
            }
            if (!opened) {
                item.badge.setVisibility(View.VISIBLE);
                item.badge.setImageResource(R.drawable.skin_flag_new);
            } else {
                item.badge.setVisibility(View.GONE);
                customBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.skin_custom);
            }
            item.thumbnail.setImageBitmap(customBitmap);
            // In edit mode the custom entry cannot be tapped.
            if (editable) {
                view.setOnClickListener(null);
            } else {
                view.setOnClickListener(mClickListener);
            }
            // The custom entry hides every selection and status view and returns early, skipping
            // the theme binding below.
            item.flagView.setVisibility(View.GONE);
            item.flagView.setSelected(false);
            item.previewImage.setVisibility(View.GONE);
            item.statusIcon.setVisibility(View.GONE);
            return view;
        }
        ThemeInfo theme = getTheme(position);
        String title = null;
        if (theme != null) {
            title = theme.name;
            String type = theme.path;
            if (theme.type == 2) {
                type = theme.previewPath;
            }
        }
        item.titleView.setText(title);
        item.abilities = theme.abilities;

        if (null != theme) {
            if (theme.hasPrizeActivity) {
                item.statusIcon.setImageResource(R.drawable.skin_prize_activity);
                item.statusIcon.setVisibility(View.VISIBLE);
            } else {
                item.statusIcon.setVisibility(View.GONE);
            }
        }

        // A non-negative flag is used as a drawable resource id for the applied badge; a negative
        // one hides the badge.
        int flag = getAppliedFlag(theme);
        if (flag >= 0) {
            item.badge.setImageResource(flag);
            item.badge.setVisibility(View.VISIBLE);
        } else {
            item.badge.setVisibility(View.GONE);
        }

        // 强化标志
        flag = getAbilityFlag(theme);
        // Same convention as the applied flag, for the ability mark.
        if (flag >= 0) {
            item.selectedMark.setImageResource(flag);
            item.container.setVisibility(View.VISIBLE);
            // The mark spins only when isAvailable is true, ability bit 1 is set and
            // downloadStatus is 2. Otherwise, if bit 2 is set, the spin is stopped; if neither
            // holds, the current animation is left as it is. For example, abilities 3 with status
            // 2 spins, and abilities 3 with status 1 stops.
            if (isAvailable() && theme != null) {
                if ((theme.abilities & 1) == 1 && theme.downloadStatus == 2) {
                    item.selectedMark.startAnimation(item.animation);
                } else if ((theme.abilities & 2) == 2) {
                    item.selectedMark.clearAnimation();
                }
            } else {
                item.selectedMark.clearAnimation();
            }
        } else {
            item.container.setVisibility(View.GONE);
        }

        if (theme != null) {
            // The built-in themes reuse the bitmaps decoded in the constructor; all other themes
            // are loaded through ImageLoader.
            if (theme.isAcgDefault()) {
                item.thumbnail.setImageBitmap(acgDemoBitmap);
            } else if (theme.isClassicDefault()) {
                item.thumbnail.setImageBitmap(classicDemoBitmap);
            } else if (theme.isClassicDark()) {
                item.thumbnail.setImageBitmap(darkDemoBitmap);
            } else {
                if (!TextUtils.isEmpty(filterKey)) {
                    filterKey = null;
                }
                ImageOptions.Builder builder = new ImageOptions.Builder()
                        .setPlaceholder(R.drawable.loading_bg_big)
                        .setErrorImage(R.drawable.loading_bg_big)
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                if (theme != null && !TextUtils.isEmpty(theme.previewName)) {
                    // The local path joins the theme path and previewName, for example "/x/skin"
                    // and "p.png" give "/x/skin/p.png". The load itself uses previewPath wrapped
                    // in the file scheme.
                    builder.setLocalPath(theme.path + File.separator + theme.previewName);
                }
                ImageOptions options = builder.build();
                ImageLoader.with(mContext)
                        .load(Scheme.FILE.wrap(theme.previewPath))
                        .apply(options)
                        .into(item.thumbnail);
            }
            if (editable) {
                // built-in skins, the black skin and the custom entry cannot be selected
                if (theme.isAcgDefault() || theme.isClassicDefault() || (theme.token != null && theme.token.equals(InputCoreManager.getBlackSkinName())) || (position == 1)) {
                    item.badge.setVisibility(View.INVISIBLE);
                    item.flagView.setVisibility(View.INVISIBLE);
                    item.flagView.setSelected(false);
                    item.previewImage.setVisibility(View.INVISIBLE);
                    view.setOnClickListener(null);
                } else {
                    item.badge.setVisibility(View.INVISIBLE);
                    item.flagView.setVisibility(View.VISIBLE);
                    // This relies on selected being sized to the current theme list (setEditable,
                    // notifyDataSetChanged).
                    if (selected[position]) {
                        item.flagView.setSelected(true);
                        item.previewImage.setVisibility(View.VISIBLE);
                    } else {
                        item.flagView.setSelected(false);
                        item.previewImage.setVisibility(View.GONE);
                    }
                    view.setOnClickListener(mClickListener);
                }
                item.selectedMark.setVisibility(View.GONE);
                item.statusIcon.setVisibility(View.GONE);
            } else {
                // Outside edit mode every theme row is clickable, selection marks are hidden and
                // the ability mark is shown.
                item.flagView.setVisibility(View.INVISIBLE);
                view.setOnClickListener(mClickListener);
                item.previewImage.setVisibility(View.INVISIBLE);
                item.flagView.setSelected(false);
                item.selectedMark.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public ThemeInfo getTheme(int position) {
        // Throws IndexOutOfBoundsException for any position at or beyond getCount.
        return themes.get(position);
    }

    @Override
    public final void release() {
        // The four bitmaps are recycled and the fields are cleared, so no row should be bound
        // after this call. The inflater is dropped only when the list is empty.
        super.release();
        if (customBitmap != null) {
            customBitmap.recycle();
        }
        customBitmap = null;
        if (classicDemoBitmap != null) {
            classicDemoBitmap.recycle();
        }
        classicDemoBitmap = null;
        if (acgDemoBitmap != null) {
            acgDemoBitmap.recycle();
        }
        acgDemoBitmap = null;
        if (darkDemoBitmap != null) {
            darkDemoBitmap.recycle();
        }
        darkDemoBitmap = null;
        customSkinName = null;
        if (getCount() == 0) {
            inflater = null;
        }
        mClickListener = null;
        longClickListener = null;

    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public boolean isAvailable() {
        // Both this adapter's own flag and the parent's enabled flag must be set; the result gates
        // the ability animation in getView.
        return animationEnabled && enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // Until ThemeManager has loaded, the current list is kept and the views are only rebound.
        if (ThemeManager.getInstance().isLoaded()) {
            themes.clear();
            themes = ThemeManager.getInstance().getThemes();
            // Rows added while editing start unselected.
            if (selected != null && selected.length < themes.size()) {
                // With 5 flags and 7 themes, the first five flags stay in place and two false
                // flags are added. A shorter list keeps the longer array.
                selected = Arrays.copyOf(selected, themes.size());
            }
        }
        super.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        // Each call, whether entering or leaving edit mode, allocates a fresh array sized to the
        // list, which clears all earlier selections.
        this.editable = editable;
        selected = new boolean[themes.size()];
    }

    public boolean isEditable() {
        return editable;
    }

    public int getSelectedCount() {
        // Returns 0 while selected is null, that is, before setEditable.
        int count = 0;
        if (null != selected) {
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    count++;
                }
            }
        }
        return count;
    }
}
