/*
 * Lays out an overlay of absolutely positioned children above the keyboard: a recognition-mode
 * label, two corner images and a translucent background band. Every child is placed by a
 * remove-then-add with RelativeLayout params whose margins come from a Rect measured against the
 * cached keyboard width and height, so moving a child means rebuilding its params. init() decides
 * which children exist for the current input type. setRectLt/setRectRt then fix the corner images'
 * vertical position, and setSugOffset shifts the label. clean() drops the bitmaps and rects, so
 * the next init() decodes the bitmap again.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

/**
 * 在切换键盘的状态时需要刷新的组件，放到一个view中作为一个group处理。
 */
public class SugOverlayView extends RelativeLayout {

    /**
     * Corner images; rtImage shows rtBitmap, which is ltBitmap rotated 180 degrees, so both
     * corners come from one drawable.
     */
    private ImageView ltImage;
    private ImageView rtImage;
    private Bitmap ltBitmap;
    private Bitmap rtBitmap;
    /**
     * Horizontal extents are set by init(). The width stays zero until then, which makes
     * setRectLt/setRectRt do nothing. Both rects are nulled by clean().
     */
    private Rect ltRect;
    private Rect rtRect;
    private ImeTextView labelView;
    private View backgroundView;
    /**
     * Pixels the label is lifted above its computed position. refreshLabel subtracts it from
     * labelRect, and setSugOffset swaps the old value for a new one.
     */
    private int sugOffset;
    /**
     * Label bounds in keyboard coordinates, kept so setSugOffset can move the label without
     * measuring the text again.
     */
    private Rect labelRect;

    public SugOverlayView(Context context) {
        super(context);
        labelView = new ImeTextView(context);
        labelRect = new Rect();
        ltImage = new ImageView(context);
        rtImage = new ImageView(context);
        ltRect = new Rect();
        rtRect = new Rect();
        backgroundView = new View(context);
        labelView.setTextSize(9f);
    }

    public void init() {
        // Input type 2 is the only type that gets the corner images; types 2 and 4 can get the
        // background band.
        byte inputMode = AppContext.imeService.imeState.getTypeFlag();
        refreshLabel(false);
        if(ImeSettings.hwLtEnabled) {
            if(2 == inputMode) {
                // The bitmap is decoded and rotated only once; clean() nulls it to force a reload
                // here.
                if(ltBitmap == null) {
                    ltBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.hw_lt);
                    Matrix mtx = new Matrix();
                    mtx.postRotate(180);
                    rtBitmap = Bitmap.createBitmap(ltBitmap, 0, 0, ltBitmap.getWidth(), ltBitmap.getHeight(), mtx, true);
                    ltImage.setImageBitmap(ltBitmap);
                    rtImage.setImageBitmap(rtBitmap);
                }
                // clean() nulls the rects, so they are recreated here before reuse.
                if(ltRect == null) {
                    ltRect = new Rect();
                }
                if(rtRect == null) {
                    rtRect = new Rect();
                }
                // Only the horizontal extents are set here; tops and bottoms come later from
                // setRectLt/setRectRt. For example, a bitmap width of 30 and a cached width of 720
                // give lt [0,30] and rt [690,720].
                ltRect.set(0, 0, 0, 0);
                rtRect.set(0, 0, 0, 0);
                ltRect.right = ltBitmap.getWidth();
                rtRect.right = AppContext.getCachedWidth();
                rtRect.left = rtRect.right - rtBitmap.getWidth();
            }
        } else {
            // With corner images disabled, both views are detached while the bitmaps and rects are
            // kept.
            this.removeView(ltImage);
            this.removeView(rtImage);
        }
        // && binds tighter than ||, so this reads as mode 2, or as mode 4 with flagBoolArray[1]
        // false.
        if(2 == inputMode || 4 == inputMode && !AppContext.flagBoolArray[1]) {
            layoutBackground();
        } else {
            this.removeView(backgroundView);
        }
    }

    /**
     * Adds the background band across the full cached width, pinned to the top of the keyboard
     * area.
     */
    public void layoutBackground() {
        // Detaching first keeps addView from failing on a view that already has a parent, so this
        // method can be called repeatedly.
        removeView(backgroundView);
        backgroundView.setBackgroundColor(0x38ffffff);
        int keyboardHeight = AppContext.getCachedHeight();
        short hwKeyboardHeigth = AppContext.hwKeyboardHeight;
        int candHeight = AppContext.imeService.softKeyboardView.bubbleView == null ? 0
                : AppContext.imeService.softKeyboardView.bubbleView.getCandAreaHeight();
        // In floating layout the band covers the whole height. Otherwise it stops above the
        // handwriting keyboard and the candidate area, e.g. 800 - 500 - 100 = 200.
        int backgroudHeight = AppContext.isLayoutFlagOn() ? keyboardHeight : keyboardHeight - hwKeyboardHeigth - candHeight;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(AppContext.getCachedWidth(),backgroudHeight);
        // The bottom margin takes up the rest, 800 - 200 = 600 in that example, which holds the
        // band at the top.
        rl.setMargins(0, 0, 0, keyboardHeight - backgroudHeight);
        addView(backgroundView, rl);
    }

    /**
     * Rebuilds the recognition-mode label for input type 2 when the search service is off; in
     * every other state the label is only removed.
     */
    public void refreshLabel(boolean isLabelResume) {
        if(!AppContext.imeService.isSearchServiceOn() && 2 == AppContext.imeService.imeState.getTypeFlag()){
            removeView(labelView);
            KeyMapSkin extraMap = ExtraKeyMap.getKeyMap(13);
            int version = 0;
            if(extraMap == null)
                version = 0;
            else {
                version = ExtraKeyMap.getKeyMap(13).version;
            }
            boolean enable = false;
            // The label is shown when the config is enabled or extra key map 13 has a positive
            // version; with neither, it stays removed.
            if(ConfigHolder.getConfig().isEnabled() || version > 0) {
                enable = true;
            }
            if(enable){
                // The label is shown only while nothing is being composed, unless trial mode is
                // on.
                if(TextUtils.isEmpty(AppContext.imeService.imeController.getComposingBuffer().getText()) || AppContext.isTrialEnabled()){
                    int left = 0,topUp,rightTo,bottomHeight;

                    String labelStr = HandWritingState.getRecModeName();
                    labelView.setText(labelStr);
                    // ANDing with 0xccffffff caps alpha at 0xcc, so an opaque colour becomes about
                    // 80% opaque, while a colour of 0 stays fully transparent.
                    labelView.setBackgroundColor(getBackColor() & 0xccffffff);
                    labelView.setTextColor(getLabelColor() & 0xccffffff);
                    Paint p = labelView.getPaint();
                    // The label's size is the text width, or text size, plus padding on each side;
                    // for example, width 40 and padding 4 give 48.
                    rightTo = (int)(p.measureText(labelStr)+AppContext.labelPadding*2);
                    bottomHeight = (int)(p.getTextSize()+AppContext.labelPadding*2);
                    // In floating layout the label sits at the floating candidate window's left
                    // edge plus the nine-patch padding. Its bottom sits at that window's top,
                    // measured from the keyboard bottom.
                    if(AppContext.isLayoutFlagOn()){
                        left = FloatCandUtil.getLeft() + FloatCandUtil.getNinePatchPadding().left;
                        topUp = AppContext.getCachedHeight() - FloatCandUtil.getTop() - bottomHeight;
                        bottomHeight = AppContext.getCachedHeight() - FloatCandUtil.getTop();
                        rightTo += left;
                    }
                    else{
                        // When docked, the label rests on top of the handwriting keyboard and the
                        // extra bottom strip. With heights of 1000, 600 and 50, the bottom is 350,
                        // and a 35-pixel label gives a top of 315.
                        topUp = AppContext.getCachedHeight() - AppContext.hwKeyboardHeight - AppContext.extraBottomHeight - bottomHeight;
                        bottomHeight = AppContext.getCachedHeight() - AppContext.hwKeyboardHeight - AppContext.extraBottomHeight;
                    }
                    // The whole label is lifted by sugOffset; an offset of 10 turns 315..350 into
                    // 305..340.
                    labelRect.set(left, topUp - sugOffset, rightTo, bottomHeight - sugOffset);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(labelRect.width(), labelRect.height());
                    // Right and bottom margins are measured from the cached width and height, so
                    // the params place the view exactly at labelRect.
                    rl.setMargins(labelRect.left, labelRect.top, AppContext.getCachedWidth() - labelRect.right, AppContext.getCachedHeight() - labelRect.bottom);
                    addView(labelView, rl);
                }
            }
        }else{
            removeView(labelView);
        }
    }

    /**
     * Background colour for the label. Without a versioned key map 13 it is the float colour. With
     * one, a custom handwriting skin (layer above 1 and style flag 256) uses the style's float
     * background, night-adjusted, when the theme entry exists, and keeps the float colour when it
     * doesn't. A non-custom skin uses the alternative theme entry, or 0 if that entry is missing.
     */
    private int getBackColor() {
        KeyMapSkin extraMap = ExtraKeyMap.getKeyMap(13);
        int version = extraMap == null ? 0 : extraMap.version;
        int backColor = ColorPicker.getFloatColor();
        if(version > 0) {
            PaletteInfo palette= AppContext.paletteInfo;
            if(palette == null){
                return backColor;
            }
            boolean customHandWrite = KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(256);
            ColorEntry backEntry = null;
            backEntry = KeyMapSkin.cssLoader.getStyle(palette.themeKey);
            if(backEntry != null && customHandWrite) {
                backColor = KeyMapSkin.defaultStyle.floatBackColor;
                if(ImeSettings.nightMode){
                    backColor = GraphicsLibrary.changeToNightMode(backColor);
                }
            }
            if(customHandWrite){
                return backColor;
            } else {
                short key = palette.altThemeKey;
                backEntry = KeyMapSkin.cssLoader.getStyle(key);
                return backEntry != null ? backEntry.color : 0;
            }
        }
        return backColor;
    }

    /**
     * Text colour for the label, or 0 when nothing matches. A versioned key map 13 uses the theme
     * entry, or the style's label colour under a custom handwriting skin, and opaque black when no
     * palette exists. Otherwise the style's float label colour (flag 1) applies, or else the theme
     * entry.
     */
    private int getLabelColor() {
        int labelColor = 0;
        KeyMapSkin extraMap = ExtraKeyMap.getKeyMap(13);
        int version = extraMap == null ? 0 : extraMap.version;
        if(version > 0){
            PaletteInfo palette= AppContext.paletteInfo;
            if(palette == null){
                return 0xff000000;
            }
            boolean customHandWrite = KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(256);
            ColorEntry labelColorE = KeyMapSkin.cssLoader.getStyle(palette.themeKey);
            if(labelColorE != null) {
                if(customHandWrite) {
                    labelColor = KeyMapSkin.defaultStyle.labelColor;
                    if(ImeSettings.nightMode){
                        labelColor = GraphicsLibrary.changeToNightMode(labelColor);
                    }
                } else {
                    labelColor = labelColorE.color;
                }
            }
        } else if(KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(1)){
            labelColor = KeyMapSkin.defaultStyle.floatLabelColor;
            if(ImeSettings.nightMode) {
                labelColor = GraphicsLibrary.changeToNightMode(labelColor);
            }
        } else if(AppContext.paletteInfo != null){
            short key = AppContext.paletteInfo.themeKey;
            ColorEntry labelColorE = KeyMapSkin.cssLoader.getStyle(key);
            if(labelColorE != null) {
                labelColor = labelColorE.color;
            }
        }
        return labelColor;
    }

    /**
     * Moves the label by a new offset without rebuilding it. The old offset is added back to
     * labelRect and the new one subtracted; for example, top 305 with an old offset of 10 and a
     * new one of 25 becomes 290.
     */
    public void setSugOffset(int offset) {
        byte inputMode = AppContext.imeService.imeState.getTypeFlag();
        // Captured before the removal below, so the label is put back only if it was showing.
        boolean labelShown = labelView.getParent() == this;

        if(!AppContext.imeService.isSearchServiceOn() && 2 == inputMode){
            removeView(labelView);
            labelRect.top += sugOffset;
            labelRect.bottom += sugOffset;
        }
        // Outside type 2 only the stored offset changes; refreshLabel applies it on its next run.
        sugOffset = offset;
        if(!AppContext.imeService.isSearchServiceOn() && 2 == inputMode){
            labelRect.top -= sugOffset;
            labelRect.bottom -= sugOffset;
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(labelRect.width(), labelRect.height());
            rl.setMargins(labelRect.left, labelRect.top, AppContext.getCachedWidth() - labelRect.right, AppContext.getCachedHeight() - labelRect.bottom);
            if(labelShown) {
                addView(labelView, rl);
            }
        }
    }

    /**
     * Places the left corner image with its bottom at the given y, using the bitmap's height. It
     * has no effect before init() sets a width or after clean().
     */
    public void setRectLt(int bottom) {
        if(ltRect != null && ltRect.width() > 0) {
            removeView(ltImage);
            ltRect.bottom = bottom;
            ltRect.top = bottom - ltBitmap.getHeight();
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ltRect.width(), ltRect.height());
            rl.setMargins(ltRect.left, ltRect.top, AppContext.getCachedWidth() - ltRect.right, AppContext.getCachedHeight() - ltRect.bottom);
            addView(ltImage, rl);
        }
    }

    /**
     * Returns the live rect, which is null after clean().
     */
    public Rect getRectLt() {
        return ltRect;
    }

    /**
     * Same as setRectLt, for the right corner image, whose x range init() aligned to the right
     * edge.
     */
    public void setRectRt(int bottom) {
        if(rtRect != null && rtRect.width() > 0) {
            removeView(rtImage);
            rtRect.bottom = bottom;
            rtRect.top = bottom - rtBitmap.getHeight();
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(rtRect.width(), rtRect.height());
            rl.setMargins(rtRect.left, rtRect.top, AppContext.getCachedWidth() - rtRect.right, AppContext.getCachedHeight() - rtRect.bottom);
            addView(rtImage, rl);
        }
    }

    public Rect getRectRt() {
        return rtRect;
    }

    /**
     * Detaches the label and corner images and drops the bitmaps and rects; init() recreates them.
     * The background view is left attached.
     */
    public void clean() {
        removeView(labelView);
        ltBitmap = null;
        ltRect = null;
        removeView(ltImage);
        rtBitmap = null;
        rtRect = null;
        removeView(rtImage);
    }

    /**
     * Removes only the label; the next refreshLabel may add it back.
     */
    public void hideLabel(){
        removeView(labelView);
    }
}
