/*
 * Draws and drives the horizontal category strip of the emoji panel. It is one row of equal-width
 * cells that show package icons or text labels, chosen by the persisted category, with recommended
 * items from an EmojiRecommendView spliced into the lists. The constructor and drawContent call
 * initData when the category changes or dirty is set, and initData rebuilds the cached drawables,
 * labels, colors and scroll limits that drawing relies on. The owner forwards touches to onDown,
 * onMove and onUp in that order; these scroll the strip, select a cell and open its page, start a
 * fling, or arm a long-press delete dialog. Animation runs on the inner Handler, which reposts
 * itself every 10 or 25 ms and asks the keyboard view to redraw on each step.
 */
package com.baidu;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.MiVibrateUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class EmojiCategoryStrip {
    /**
     * Text and tint colors start from the skin; for a non-default skin, initData replaces all four
     * from ColorPicker on its first run and whenever dirty is set.
     */
    public int selectedColor = SkinManager.getSettings().isDefaultSkin() ? ColorPicker.getDefaultSelectedColor() : Global.getColor(R.color.color_emoji_category_text_pressed);
    public int unselectedColor = SkinManager.getSettings().isDefaultSkin() ? ColorPicker.getDefaultUnSelectedColor() : Global.getColor(R.color.color_emoji_category_text_normal);
    public int pressedBackColor = Global.getColor(R.color.color_emoji_category_back_pressed);
    public int normalBackColor = Global.getColor(R.color.color_emoji_category_back_normal);

    /**
     * When false, drawText and drawIcon skip the pressed background and selected tint for the
     * selected or touched cell.
     */
    private boolean highlightEnabled = true;
    /**
     * Number of cells that fit across bounds; initData divides the width by it to get mCellWidth.
     */
    private int visibleCount;
    /**
     * Both start at -1; initData copies category into lastCategory so drawContent can tell when
     * the stored category has changed.
     */
    private int category = -1;
    private int lastCategory = -1;
    private int selectedIndex;
    private String[] symbolLabels;
    private BitmapDrawable[] faceDrawables;
    private BitmapDrawable[] pkgDrawables;
    private String[] tabLabels;
    private BitmapDrawable arManagerDrawable;

    private Rect bounds;
    private Rect cellRect = new Rect();
    private int mCellWidth;
    private int mCellHeight;
    private int itemCount;

    /**
     * Horizontal offset in pixels of the first cell; the touch, fling and smooth-scroll code keeps
     * it within 0..maxScroll.
     */
    private int scrollX;
    private int maxScroll;
    /**
     * True while smooth-scroll or fling messages are pending; initData uses it to ask the running
     * animation to stop.
     */
    private boolean scrolling = false;
    private boolean moved = false;
    /**
     * Set on down and cleared on up; the delayed long-press message only acts while it is still
     * true.
     */
    private boolean longPressPending = false;
    /**
     * Touch coordinates relative to bounds; downOffsetX is the previous x, so each move scrolls
     * only by the distance since the last event.
     */
    private int downX;
    private int downY;
    private int downOffsetX;
    private int lastTouchY;
    private long lastTouchTime = 0;

    /**
     * Times and x positions of the last two move events, which computeFling turns into a release
     * velocity.
     */
    private long lastEventTime;
    private long prevMoveTime;
    private int prevScrollX;
    private int currentX;
    Paint paint = new SystemFontTextPaint();

    private BitmapDrawable dividerDrawable;

    /**
     * Screen column of a cell pinned over the scrolled icons in category 2, or -1 for none;
     * initData resets it to -1 for every category.
     */
    private int pressedIndex = -1;

    private float colorMatrixValues[] = {
            0.53F, 0, 0, 0, 0,
            0, 1.6F, 0, 0, 0,
            0, 0, 2.24F, 0, 0,
            0, 0, 0, 1, 0
    };

    private ColorMatrix colorMatrix = new ColorMatrix(colorMatrixValues);

    private ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
    private LightingColorFilter normalColorFilter;
    private LightingColorFilter selectedColorFilter;

    private InputController host = Global.imeService.imeController;
    /**
     * Set by stopScroll; the next animation message clears it together with scrolling and posts no
     * further step.
     */
    private boolean stopRequested = false;

    private Resources mResources = Global.imeService.getResources();

    /**
     * May be null, in which case no recommended items are merged and the lists hold only the
     * package manager's entries.
     */
    private EmojiRecommendView extraProvider;
    /**
     * Forces initData to rebuild every cached array, drawable, color and filter; drawIcon and the
     * delete dialog set it when the underlying data changes.
     */
    public boolean dirty = false;

    /**
     * Reads the stored category and selection and builds the caches. Leaving dirty set makes the
     * first drawContent run initData again with every cache rebuilt.
     */
    public EmojiCategoryStrip(Rect bounds, EmojiRecommendView extraProvider) {
        this.bounds = bounds;
        this.extraProvider = extraProvider;
        category = Global.coreSettings.getInt(2592);
        selectedIndex = Global.coreSettings.getInt(2593);
        initData();
        dirty = true;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(bounds);
        drawContent(canvas);
        canvas.restore();
    }

    private void drawContent(Canvas canvas) {
        clipRegion.set(bounds);
        // Category and selection are re-read on every frame, so a change stored elsewhere shows on
        // the next redraw and, for a new category, triggers initData.
        category = Global.coreSettings.getInt(2592);
        selectedIndex = Global.coreSettings.getInt(2593);
        if (category != lastCategory || dirty) {
            initData();
            dirty = false;
        }
        paint.setColor(normalBackColor);
        canvas.drawRect(bounds, paint);
        int left, top, right, bottom;
        top = bounds.top;
        // The first cell starts scrollX pixels left of bounds and each loop shifts cellRect right
        // by one cell width; cells outside bounds are cut off by the clip set in draw.
        cellRect.set(bounds.left - scrollX, top, bounds.left - scrollX + mCellWidth, top + mCellHeight);
        switch (category) {
            case 0:
                for (int i = 0; i < faceDrawables.length; i++) {
                    // A cell is highlighted when it is the stored selection or the cell under the
                    // current finger.
                    drawIcon(canvas, faceDrawables[i], cellRect, (selectedIndex == i || touchedIndex == i), i);
                    cellRect.set(cellRect.left + mCellWidth, cellRect.top, cellRect.right + mCellWidth, cellRect.bottom);
                }
                break;
            case 1:
                for (int i = 0; i < symbolLabels.length; i++) {
                    drawText(canvas, symbolLabels[i], cellRect, selectedIndex == i || touchedIndex == i);
                    // The new-content tip shows on the third symbol cell while flag 2810 is set;
                    // onDown clears that flag when this cell is touched.
                    if (i == 2 && Global.coreSettings.getFlag(2810)) {
                        drawNewTip(canvas, paint, cellRect, Global.getScale());
                    }
                    cellRect.set(cellRect.left + mCellWidth, cellRect.top, cellRect.right + mCellWidth, cellRect.bottom);
                }
                break;
            case 2:
                int pkgListItemCount = AppContext.emojiPkgManager.icons.get(2).size();
                if (extraProvider != null) {
                    pkgListItemCount += extraProvider.getItemCount(2);
                }

                // Clamps the selection to the last package cell, e.g. 5 items with a selection of
                // 7 give 4.
                if (selectedIndex >= pkgListItemCount) {
                    selectedIndex = pkgListItemCount - 1;
                }

                // The pinned cell uses an unscrolled column, bounds.left + mCellWidth *
                // pressedIndex, which is removed from both the canvas clip and clipRegion before
                // the scrolled icons are drawn.
                if (pressedIndex != -1) {
                    left = bounds.left + mCellWidth * pressedIndex;
                    right = bounds.left + mCellWidth * (pressedIndex + 1);
                    clipRegion.op(left, bounds.top, right, bounds.bottom, Region.Op.DIFFERENCE);
                    canvas.clipRect(left, bounds.top, right, bounds.bottom, Region.Op.DIFFERENCE);
                }
                for (int i = 0; i < pkgDrawables.length; i++) {
                    drawIcon(canvas, pkgDrawables[i], cellRect, (selectedIndex == i || touchedIndex == i), i);
                    cellRect.set(cellRect.left + mCellWidth, cellRect.top, cellRect.right + mCellWidth, cellRect.bottom);
                }
                if (pressedIndex != -1) {
                    // Draw the pinned cell on top of the scrolled cells
                    canvas.restore();
                    canvas.save();
                    // The restore drops the clip set in draw, so clipRegion, which is bounds minus
                    // the pinned column plus the current cellRect, is turned into a path and used
                    // as the new clip.
                    clipRegion.op(cellRect, Region.Op.UNION);
                    clipRegion.getBoundaryPath(clipPath);

                    canvas.clipPath(clipPath);
                    drawIcon(canvas, pkgDrawables[pressedIndex], cellRect, selectedIndex == pressedIndex, pressedIndex);
                    dividerDrawable.setBounds(cellRect.right - 1, cellRect.top, cellRect.right, cellRect.bottom);
                    dividerDrawable.draw(canvas);
                }
                break;
            case 3:
                // Every cell but the last draws a tab label; the last draws arManagerDrawable. The
                // tip on the first tab shows while preference 87 is true, and onDown clears it on
                // touch.
                for (int i = 0, length = tabLabels.length; i < length; i++) {
                    if (i < length - 1) {
                        drawText(canvas, tabLabels[i], cellRect, selectedIndex == i || touchedIndex == i);
                        if (i == 0 && PrefsHolder.prefs.getBoolean(87, false)) {
                            drawNewTip(canvas, paint, cellRect, Global.getScale());
                        }
                    } else {
                        drawIcon(canvas, arManagerDrawable, cellRect, selectedIndex == i || touchedIndex == i, i);
                    }
                    cellRect.set(cellRect.left + mCellWidth, cellRect.top, cellRect.right + mCellWidth, cellRect.bottom);
                }
        }
    }

    private void initData() {
        lastCategory = category;
        // Each rebuild resets the scroll, then repositions it below so the selected cell is
        // visible.
        scrollX = 0;
        switch (category) {
            case 0:
                // The symbol category uses 4 wider cells, the other categories 5; any other
                // category value keeps the previous count.
                visibleCount = 5;
                if (pressedIndex != -1) pressedIndex = -1;
                break;
            case 1:
                visibleCount = 4;
                if (pressedIndex != -1) pressedIndex = -1;
                break;
            case 2:
                visibleCount = 5;
                if (pressedIndex != -1) pressedIndex = -1;
                break;
            case 3:
                visibleCount = 5;
                if (pressedIndex != -1) pressedIndex = -1;
                break;
        }

        // E.g. a 500 px wide strip with 5 visible cells gives 100 px cells, and 12 items give
        // maxScroll = 1200 - 500 = 700.
        mCellWidth = bounds.width() / visibleCount;
        mCellHeight = bounds.height();
        itemCount = AppContext.emojiPkgManager.categoryIds.get(category).size();
        int preItemCount = 0;
        if (extraProvider != null) {
            preItemCount = extraProvider.getItemCount(category);
            itemCount += preItemCount;
        }
        maxScroll = itemCount * mCellWidth - bounds.width();
        // With fewer items than fit, the strip cannot scroll at all.
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        // Centers the selection when it can: with 5 visible, 100 px cells and 12 items, selection
        // 6 gives scrollX 400 (cells 4 to 8), selection 11 gives 700 (the end), and selection 2
        // stays at 0.
        if (selectedIndex > visibleCount / 2 && selectedIndex + visibleCount / 2 < itemCount) {
            scrollX = (selectedIndex - visibleCount / 2) * mCellWidth;
        } else if (selectedIndex + visibleCount / 2 >= itemCount && itemCount > visibleCount) {
            scrollX = (itemCount - visibleCount) * mCellWidth;
        }
        if (dividerDrawable == null || dirty) {
            dividerDrawable = (BitmapDrawable) Global.imeService.getResources().getDrawable(R.drawable.emoji_divider);
        }

        int newFaceCount = AppContext.emojiPkgManager.icons.get(0).size();
        if (extraProvider != null) {
            preItemCount = extraProvider.getItemCount(0);
        }

        // Face icons keep the first package icon in slot 0, then the recommended images, then the
        // remaining icons. E.g. 4 icons and 2 recommendations give [icon0, rec0, rec1, icon1,
        // icon2, icon3]. The array is rebuilt when missing, dirty, or when its length differs from
        // the package icon count.
        if (faceDrawables == null || faceDrawables.length != newFaceCount || dirty) {
            faceDrawables = new BitmapDrawable[newFaceCount + preItemCount];
            int index = 0;
            if (faceDrawables.length > 0) {
                faceDrawables[0] = new BitmapDrawable(mResources,
                        AppContext.emojiPkgManager.icons.get(0).get(0));
                if (preItemCount > 0) {
                    ArrayList<RecommendManager.RecommendItem> preList = extraProvider.getItems(0);
                    for (int i = 0; i < preItemCount; i++) {
                        faceDrawables[i + 1] = preList.get(i).image;
                    }
                }
                index = preItemCount + 1;
                for (int i = 1; i < newFaceCount && index < faceDrawables.length; i++, index++) {
                    faceDrawables[index] = new BitmapDrawable(mResources,
                            AppContext.emojiPkgManager.icons.get(0).get(i));
                }
            }
        }

        int newSymbolCount = AppContext.emojiPkgManager.categoryIds.get(1).size();
        if (extraProvider != null) {
            preItemCount = extraProvider.getItemCount(1);
        }

        // Symbol labels hold the names of the first three ids, then the recommended items' extra
        // text, then the remaining names. E.g. 6 ids and 2 recommendations give [n0, n1, n2, r0,
        // r1, n3, n4, n5]. The first loop reads three ids, so a non-empty list needs at least
        // three.
        if (symbolLabels == null || symbolLabels.length != newSymbolCount || dirty) {
            symbolLabels = new String[newSymbolCount + preItemCount];
            int index = 0;
            if (symbolLabels.length > 0) {
                for (int i = 0; i < 3; i++, index++) {
                    String codeStr = AppContext.emojiPkgManager.categoryIds.get(1).get(i);
                    String label = AppContext.emojiPkgManager.getPkgName(codeStr, 1);
                    symbolLabels[index] = label;
                }
                if (preItemCount > 0) {
                    ArrayList<RecommendManager.RecommendItem> preList = extraProvider.getItems(1);
                    for (int i = 0; i < preItemCount; i++, index++) {
                        symbolLabels[index] = preList.get(i).extra;
                    }
                }
                for (int i = index - preItemCount; i < newSymbolCount; i++, index++) {
                    String codeStr = AppContext.emojiPkgManager.categoryIds.get(1).get(i);
                    String label = AppContext.emojiPkgManager.getPkgName(codeStr, 1);
                    symbolLabels[index] = label;
                }
            }
        }

        int pkgListItemCount = AppContext.emojiPkgManager.icons.get(2).size();
        if (extraProvider != null) {
            preItemCount = extraProvider.getItemCount(2);
        }

        // Package icons hold the built-in packages first, then the recommended images, then the
        // downloaded ones shifted by the recommendation count. E.g. 2 built-ins, 5 icons and 1
        // recommendation give [b0, b1, r0, i2, i3, i4].
        if (pkgDrawables == null || pkgDrawables.length != pkgListItemCount || dirty) {

            pkgDrawables = new BitmapDrawable[pkgListItemCount + preItemCount];
            if (pkgDrawables.length > 0) {
                for (int i = 0; i < EmojiPkgManager.BUILTIN_PKGS.length; i++) {
                    pkgDrawables[i] = new BitmapDrawable(mResources,
                            AppContext.emojiPkgManager.icons.get(2).get(i));
                }
                if (preItemCount > 0) {
                    ArrayList<RecommendManager.RecommendItem> preList = extraProvider.getItems(2);
                    for (int i = 0; i < preItemCount; i++) {
                        pkgDrawables[EmojiPkgManager.BUILTIN_PKGS.length + i] = preList.get(i).image;
                    }
                }
                for (int i = EmojiPkgManager.BUILTIN_PKGS.length; i < pkgListItemCount; i++) {
                    pkgDrawables[i + preItemCount] = new BitmapDrawable(mResources,
                            AppContext.emojiPkgManager.icons.get(2).get(i));
                }
            }
        }

        if (DeviceUtil.useDefaultSelectedColor()) {
            selectedColor = ColorPicker.getDefaultSelectedColor();
        }

        // Tab labels carry no recommended items and map one to one onto the category ids.
        int newTabCount = AppContext.emojiPkgManager.categoryIds.get(3).size();
        if (tabLabels == null || tabLabels.length != newTabCount || dirty) {
            tabLabels = new String[newTabCount];
            for (int i = 0; i < newTabCount; i++) {
                String codeStr = AppContext.emojiPkgManager.categoryIds.get(3).get(i);
                String label = AppContext.emojiPkgManager.getPkgName(codeStr, 3);
                tabLabels[i] = label;
            }
        }

        if (arManagerDrawable == null) {
            arManagerDrawable = new BitmapDrawable(mResources, BitmapFactory.decodeResource(
                    Global.imeService.getResources(), R.drawable.emoji_ar_manager));
        }
        // For custom skins, unselected text keeps its RGB but has its alpha byte ANDed with 0xCC
        // (0xFF becomes 0xCC), and the pressed background uses alpha 0x32, a faint wash of the
        // same color.
        if (!isDefaultSkin() && (firstInit || dirty)) {
            selectedColor = ColorPicker.getSelectedColor();
            unselectedColor = ColorPicker.getUnSelectedColor() & 0xCCFFFFFF;
            normalBackColor = ColorPicker.getFloatColor();
            pressedBackColor = ColorPicker.getUnSelectedColor() & 0x32FFFFFF;
        }
        // A LightingColorFilter with a zero multiplier and the color as the add term turns every
        // pixel's RGB into that color while keeping alpha, so icons become flat silhouettes in the
        // text color.
        if (normalColorFilter == null || dirty) {
            normalColorFilter = new LightingColorFilter(0x000000, unselectedColor);
        }
        if (selectedColorFilter == null || dirty) {
            selectedColorFilter = new LightingColorFilter(0x000000, selectedColor);
        }
        arManagerDrawable.setColorFilter(normalColorFilter);
        // A rebuild resets scrollX, so any running animation is asked to stop at its next tick.
        if (scrolling) {
            stopScroll();
        }
        firstInit = false;
    }

    private boolean isDefaultSkin() {
        return SkinManager.getInstance().isDefaultSkin();
    }

    private void stopScroll() {
        stopRequested = true;
    }

    private boolean firstInit = true;

    /**
     * Null labels are skipped, so a cell with no label is left blank.
     */
    private void drawText(Canvas canvas, String text, Rect rect, boolean highLight) {
        if (text == null) {
            return;
        }
        if (highLight && highlightEnabled) {
            paint.setColor(pressedBackColor);
            canvas.drawRect(rect, paint);
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3.0F);
        paint.setTextSize(15.0F * Global.getScale());
        paint.setColor(unselectedColor);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int height = rect.bottom - rect.top;
        // Baseline for vertical centering: with a 60 px cell, fontMetrics.top -20 and bottom 5,
        // the text is 25 px tall and y = top + 17 + 20 = top + 37.
        int y = rect.top
                + (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), y, paint);
    }

    /**
     * Draws the new-content badge with its bottom-left corner at the cell's horizontal center and
     * 40% of its height, so the badge extends up and to the right. The bitmap is decoded again on
     * each call.
     */
    private void drawNewTip(Canvas canvas, Paint paint, Rect rect, float dpiRatio) {
        BitmapDrawable tip = new BitmapDrawable(mResources, BitmapFactory.decodeResource(
                mResources, R.drawable.emoji_store_new_tips));
        if (tip.getBitmap() != null) {
            int left = (int) (rect.left + rect.width() * 0.5f);
            int top = (int) (rect.top + rect.height() * 0.4f);
            // Scales above 1 are damped by 0.7. E.g. a 50x40 bitmap at scale 1 gives 40x32; in a
            // 100x40 cell the space is 50x16, so scale = min(1.25, 0.5) = 0.5 and the badge
            // becomes 20x16, placed at the cell's top.
            if (dpiRatio > 1f) {
                dpiRatio *= 0.7f;
            }
            int tipWidth = (int) (0.8f * tip.getBitmap().getWidth() * dpiRatio);
            int tipHeight = (int) (0.8f * tip.getBitmap().getHeight() * dpiRatio);

            // Shrink the tip so it fits into the upper right quarter of the cell
            if (tipWidth > rect.right - left || tipHeight > top - rect.top) {
                float scale = Math.min((rect.right - left) / (float) tipWidth,
                        (top - rect.top) / (float) tipHeight);
                tipWidth = (int) (tipWidth * scale);
                tipHeight = (int) (tipHeight * scale);
            }

            Rect r = new Rect(0, 0, tipWidth, tipHeight);
            r.offset(left, top - tipHeight);
            tip.setBounds(r);
            tip.setAlpha(paint.getAlpha());
            tip.draw(canvas);
        }
    }

    /**
     * Starts a touch; coordinates are made relative to bounds and the cell under the finger is
     * highlighted until onUp.
     */
    public boolean onDown(int x, int y) {
        x -= bounds.left;
        y -= bounds.top;
        longPressPending = true;
        // E.g. scrollX 250, x 130 and 100 px cells give cell 3.
        touchedIndex = (scrollX + x) / mCellWidth;
        if (category == 1 && touchedIndex == 2 && Global.coreSettings.getFlag(2810)) {
            Global.coreSettings.setFlag(2810, false);
        }
        if (category == 3 && touchedIndex == 0) {
            PreferenceStore ps = PrefsHolder.prefs;
            if (ps.getBoolean(87, false)) {
                ps.putBooleanAt(87, false).apply();
            }
        }
        // For package and symbol cells that are not recommended slots, the cell's list position is
        // stored and a long-press check is posted 1000 ms later. Any move refreshes lastTouchTime
        // and onUp clears longPressPending, so either one stops the delete dialog.
        if (category == 2 || category == 1) {
            int index = (scrollX + x) / mCellWidth;
            if (!needsTip(category, index)) {
                setTipPosition(category, index);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        lastTouchTime = System.currentTimeMillis();
        downX = x;
        downY = y;
        downOffsetX = x;
        lastTouchY = y;
        moved = false;
        return true;
    }

    // Maps a cell position to its index in the label list, skipping recommended items
    private void setTipPosition(int category, int position) {
        if (extraProvider != null) {
            int preItemCount = extraProvider.getItemCount(category);
            // In the package category cell 0 maps to 0 and later cells drop the recommended count,
            // e.g. 2 recommendations map cell 4 to 2. In the symbol category cells from 3 on are
            // shifted the same way, e.g. cell 5 maps to 3.
            if (category == 2) {
                if (position == 0) {
                    pendingPosition = 0;
                } else {
                    pendingPosition = position - preItemCount;
                }
            } else if (category == 1) {
                if (position >= 3) {
                    pendingPosition = position - preItemCount;
                } else {
                    pendingPosition = position;
                }
            }
        } else {
            pendingPosition = position;
        }
    }

    // Whether the position belongs to a recommended item
    private boolean needsTip(int category, int position) {
        if (extraProvider == null) {
            return false;
        }
        boolean result = false;
        // Returns true only when recommendation data is ready and the cell is a recommended slot:
        // cells 1..count for packages, and cells 3..count+2 for symbols.
        if (category == 2) {
            if (EmojiRecommendView.isDataReady()) {
                int count = extraProvider.getItemCount(category);
                if (count > 0 && position <= count) {
                    if (position != 0) {
                        result = true;
                    }
                }
            }
        } else if (category == 1) {
            if (EmojiRecommendView.isDataReady()) {
                int count = extraProvider.getItemCount(category);
                if (count > 0 && position < 3 + count) {
                    if (position >= 3) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Drags the strip: moving the finger right by 15 px lowers scrollX by 15, clamped to
     * 0..maxScroll.
     */
    public boolean onMove(int x, int y) {
        x -= bounds.left;
        y -= bounds.top;
        lastTouchTime = System.currentTimeMillis();
        prevMoveTime = lastEventTime;
        lastEventTime = System.currentTimeMillis();
        // Only horizontal travel of more than 30 px from the down point counts as a drag; smaller
        // movement still scrolls, but the release is treated as a tap.
        if (Math.abs(x - downX) > 30) {
            moved = true;
        }
        scrollX -= x - downOffsetX;
        if (scrollX > maxScroll) {
            scrollX = maxScroll;
        } else if (scrollX < 0) {
            scrollX = 0;
        }
        downOffsetX = x;
        lastTouchY = y;
        prevScrollX = currentX;
        currentX = x;
        return true;
    }

    /**
     * Ends a touch. A release outside bounds returns false with nothing selected. A drag starts a
     * fling, and a tap selects the cell under the finger.
     */
    public boolean onUp(int x, int y) {
        touchedIndex = -1;
        lastTouchTime = System.currentTimeMillis();
        longPressPending = false;
        boolean inbound = bounds.contains(x, y);
        if (!inbound) {
            return false;
        }
        x -= bounds.left;
        y = bounds.top;
        if (moved) {
            computeFling();
            flingIndex = 0;
            scrolling = true;
            stepFling();
        } else {
            int index = (scrollX + x) / mCellWidth;
            boolean needsScroll = true;
            // A tap on the pinned column selects the pinned cell and leaves the scroll as it is.
            if (pressedIndex != -1 && pressedIndex == x / mCellWidth) {
                index = pressedIndex;
                needsScroll = false;
            }
            if (index < 0) {
                index = 0;
            } else if (index > itemCount - 1) {
                return true;
            }
            if (index == selectedIndex) {
                return true;
            }
            // Stores the new selection, which the next drawContent reads back, and asks an open
            // EmojiPanel to show that page.
            Global.coreSettings.setInt(2593, index);
            if (Global.imeService.softKeyboardView.currentPanel instanceof EmojiPanel) {
                ((EmojiPanel) Global.imeService.softKeyboardView.currentPanel).openPage(category, index, true);
            }

            if (needsScroll) {
                int newPosition = 0;
                // Centers the tapped cell where possible: with 5 visible and 12 items, cell 6
                // scrolls to column 4, cell 1 to column 0, and cell 11 to column 7, the end.
                if (index - visibleCount / 2 < 0) {
                    newPosition = 0;
                } else if (index + visibleCount / 2 > itemCount - 1 && visibleCount <= itemCount) {
                    newPosition = itemCount - visibleCount;
                } else if (itemCount > visibleCount) {
                    newPosition = index - visibleCount / 2;
                }
                // Pending smooth-scroll and fling messages are removed so that two animations
                // never run at once.
                if (scrolling) {
                    handler.removeMessages(0);
                    handler.removeMessages(2);
                }
                scrolling = true;
                newPosition = newPosition * mCellWidth;
                smoothScrollTo(newPosition);
            }
        }
        return true;
    }

    /**
     * A fling lasts at most 40 steps of 25 ms, about one second.
     */
    private static final int MAX_FLING_STEP = 40;

    private int[] flingDeltas = new int[MAX_FLING_STEP];
    private int flingIndex;

    /**
     * The speed is in px/ms from the last two move events. Moves more than 100 ms apart clear the
     * deltas, so no fling follows.
     */
    private void computeFling() {
        // Finger motion to the left (x falling) gives positive deltas, which raise scrollX,
        // matching the drag direction in onMove.
        final boolean forward = prevScrollX > currentX;
        if (Math.abs(lastEventTime - prevMoveTime) > 100) {
            Arrays.fill(flingDeltas, 0);
            return;
        }
        final double lastVelocity = (prevScrollX - currentX) / (double) (lastEventTime - prevMoveTime);
        double averageVelocity = Math.abs(lastVelocity);
        // Velocity falls linearly by v/40 per step, and each step moves by the mean of its start
        // and end velocity times 25 ms. E.g. v = 2 px/ms gives a first step of (2 + 1.95) / 2 * 25
        // = 49 px, with later steps shrinking toward 0.
        double a = -averageVelocity / MAX_FLING_STEP;
        for (int i = 0; i < flingDeltas.length; i++) {
            double delta = averageVelocity + a;
            if (delta < 0) {
                delta = 0;
            }
            flingDeltas[i] = (int) (((averageVelocity + delta) / 2D) * 25D);
            if (!forward) {
                flingDeltas[i] = -flingDeltas[i];
            }
            averageVelocity = delta;
            if (delta == 0) {
                //fill the rest
                for (int j = i + 1; j < flingDeltas.length; j++) {
                    flingDeltas[j] = 0;
                }
                break;
            }
        }
    }

    /**
     * Applies one precomputed delta and reschedules itself through message 2 every 25 ms. At
     * either edge it clamps scrollX and ends the fling at once.
     */
    private void stepFling() {
        if (flingIndex < MAX_FLING_STEP) {
            scrollX += flingDeltas[flingIndex];
            flingIndex++;
            if (scrollX < 0 || scrollX > maxScroll) {
                if (scrollX < 0) {
                    scrollX = 0;
                }
                if (scrollX > maxScroll) {
                    scrollX = maxScroll;
                }
                Global.imeService.softKeyboardView.postInvalidate();
                scrolling = false;
                return;
            }
            if (flingIndex < flingDeltas.length) {
                handler.sendMessageDelayed(handler.obtainMessage(2), 25);
            } else {
                Global.imeService.softKeyboardView.postInvalidate();
                scrolling = false;
            }
        }
    }

    /**
     * Brings the stored selection into view after it changes elsewhere. Any running animation is
     * cancelled first, and stopRequested is cleared so the new scroll is not stopped by a stale
     * request.
     */
    public void scrollToSelection() {
        selectedIndex = Global.coreSettings.getInt(2593);
        if (scrolling) {
            handler.removeMessages(0);
            handler.removeMessages(2);
            stopRequested = false;
            scrolling = false;
        }
        // With scrollX 300, 100 px cells and 5 visible (first visible cell 3), selection 2 scrolls
        // to 200 so it becomes the first cell, and selection 9 scrolls to 500 so it becomes the
        // last; cells 4 to 7 leave the scroll alone.
        if (selectedIndex - scrollX / mCellWidth <= 0) {
            scrolling = true;
            smoothScrollTo(selectedIndex * mCellWidth);
        } else if (selectedIndex - scrollX / mCellWidth >= visibleCount) {
            int index = selectedIndex - visibleCount + 1;
            scrolling = true;
            smoothScrollTo(index * mCellWidth);
        }
    }

    /**
     * Moves 10 px per 10 ms tick toward x and snaps once within 20 px. E.g. from 0 to 45 it steps
     * to 10, 20 and 30, then snaps to 45 and clears scrolling. The target travels in arg1 of
     * message 0.
     */
    private void smoothScrollTo(int x) {
        boolean needsUpdate = true;
        if (Math.abs(x - scrollX) < 20) {
            scrollX = x;
            needsUpdate = false;
        } else if (x > scrollX) {
            scrollX += 10;
        } else if (x < scrollX) {
            scrollX -= 10;
        }
        if (needsUpdate) {
            handler.sendMessageDelayed(handler.obtainMessage(0, x, 0), 10);
        } else {
            Global.imeService.softKeyboardView.postInvalidate();
            scrolling = false;
        }
    }

    /**
     * Cell under the current finger, highlighted like the selection; -1 after onUp.
     */
    private int touchedIndex = -1;

    private final void drawIcon(Canvas canvas, BitmapDrawable drawable, Rect rect,
                                boolean highLight, int iconIndex) {
        if (drawable == null || rect == null) {
            return;
        }
        Bitmap bm = drawable.getBitmap();
        // A missing or recycled bitmap is reloaded through the package manager. On success, dirty
        // makes the next draw rebuild the drawables and host.update requests that redraw. This
        // frame leaves the cell empty either way.
        if (bm == null || bm.isRecycled()) {
            if (!AppContext.emojiPkgManager.reloadIcon(category, iconIndex)) {
                return;
            }
            dirty = true;
            host.update();
            return;
        }
        if (highLight && highlightEnabled) {
            paint.setColor(pressedBackColor);
            canvas.drawRect(rect, paint);
        }
        float w = bm.getWidth();
        float h = bm.getHeight();
        float cellW = rect.width();
        float cellH = rect.height();
        // Icons are shrunk to fit 60% of the cell and centered. E.g. a 120x60 bitmap in a 100x80
        // cell gets scale min(0.5, 0.8) = 0.5, becoming 60x30 at offset (20, 25).
        if (w > cellW * 0.6f || h > cellH * 0.6f) {
            float scale = Math.min(cellW / w * 0.6f, cellH / h * 0.6f);
            w = (int) (w * scale);
            h = (int) (h * scale);
        }
        int left = rect.left + ((int) (cellW - w) >> 1);
        int top = rect.top + ((int) (cellH - h) >> 1);
        Rect r = new Rect(left, top, (int) (left + w), (int) (top + h));
        // Tinting applies to every face icon but only to built-in package icons, so recommended
        // and downloaded package images keep their own colors.
        if (category == 0) {
            if (highLight && highlightEnabled) {
                drawable.setColorFilter(selectedColorFilter);
            } else {
                drawable.setColorFilter(normalColorFilter);
            }
        }
        if (category == 2) {
            if (iconIndex < EmojiPkgManager.BUILTIN_PKGS.length) {
                if (highLight && highlightEnabled) {
                    drawable.setColorFilter(selectedColorFilter);
                } else {
                    drawable.setColorFilter(normalColorFilter);
                }
            }
        }
        drawable.setBounds(r);
        drawable.draw(canvas);
    }

    /**
     * List position of the cell under a long press, set by setTipPosition and read by
     * onLongPressDelete.
     */
    private int pendingPosition;

    private final void vibrateFeedback() {
        if (Global.imeService == null || Global.imeService.getKeymapViewManager() == null) {
            return;
        }
        MiVibrateUtil.vibrate(Global.imeService.getKeymapViewManager().getKeymapView(), 30L);
    }

    /**
     * Runs from the long-press message. It returns without a dialog while the package manager's
     * update state is 1 or 2, when storage is not ready or permitted (showing a toast), or when
     * the position is past the list end.
     */
    private final void onLongPressDelete() {
        if (AppContext.emojiPkgManager.getUpdateState() == 2) {
            return;
        }
        if (AppContext.emojiPkgManager.getUpdateState() == 1) {
            return;
        }
        EmojiInitializer.initStorageDirs(host.imeService);
        if (!Global.sdcardReady || !PermissionUtil.hasStoragePermission()) {
            ToastUtil.show(host.imeService, R.string.insert_sdcard, 1);
            return;
        }
        if (pendingPosition >= AppContext.emojiPkgManager.categoryIds.get(category).size()) {
            return;
        }
        if (pendingPosition < 0) {
            pendingPosition = 0;
        }
        vibrateFeedback();
        final String label = AppContext.emojiPkgManager.categoryIds.get(category).get(pendingPosition);
        // Ids of two characters or fewer are never offered for deletion, and the confirm handler
        // checks this again before removing.
        if (label == null || label.length() <= 2) {
            return;
        }
        final InputAlertDialog dialog = new InputAlertDialog(host.imeService);
        if (category == 2) {
            dialog.setTitle(R.string.str_emoji_del_title);
        } else {
            dialog.setTitle(R.string.str_sym_del_title);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

        });
        dialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(label) && label.length() > 2) {
                    AppContext.emojiPkgManager.remove(label, category);
                    Global.coreSettings.addCount((short) 330);
                    dirty = true;
                    // When the removed entry leaves the selection at or past the new last index,
                    // the selection moves to that index and the strip scrolls to center it. This
                    // uses itemCount from before the removal, since initData has not run yet.
                    if (selectedIndex >= AppContext.emojiPkgManager.categoryIds.get(category).size() - 1) {
                        selectedIndex = AppContext.emojiPkgManager.categoryIds.get(category).size() - 1;
                        int index;
                        if (selectedIndex - visibleCount / 2 < 0) {
                            index = 0;
                        } else if (selectedIndex + visibleCount / 2 > itemCount - 1 && visibleCount <= itemCount) {
                            index = itemCount - visibleCount;
                        } else {
                            index = selectedIndex - visibleCount / 2;
                        }
                        scrolling = true;
                        smoothScrollTo(index * mCellWidth);
                    }
                    if (Global.imeService.softKeyboardView.currentPanel instanceof EmojiPanel) {
                        ((EmojiPanel) Global.imeService.softKeyboardView.currentPanel).openPage(category, selectedIndex, false);
                    }
                }
                host.update();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is typed as an attached dialog and given the keyboard view's window token,
        // because an input method service has no activity window to show it over.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.token = host.imeService.softKeyboardView.getWindowToken();
        window.setAttributes(lp);
        FontUtils.showDialog(dialog);
        Global.currentDialog = dialog;
    }

    /**
     * Message 0 advances a smooth scroll, 1 checks for a long press, and 2 advances a fling. Both
     * animation messages redraw first and end the animation if stopRequested is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    boolean dispatchEvent = true;
                    Global.imeService.softKeyboardView.postInvalidate();
                    if (stopRequested) {
                        EmojiCategoryStrip.this.stopRequested = false;
                        EmojiCategoryStrip.this.scrolling = false;
                        dispatchEvent = false;
                    }
                    if (dispatchEvent) {
                        smoothScrollTo(msg.arg1);
                    }
                    break;
                case 1:
                    // The message is posted 1000 ms after onDown, but it acts only if no move or
                    // up has happened in the last second.
                    if (longPressPending && System.currentTimeMillis() - lastTouchTime >= 1000) {
                        onLongPressDelete();
                    }
                    break;
                case 2:
                    dispatchEvent = true;
                    Global.imeService.softKeyboardView.postInvalidate();
                    if (stopRequested) {
                        EmojiCategoryStrip.this.stopRequested = false;
                        EmojiCategoryStrip.this.scrolling = false;
                        dispatchEvent = false;
                    }
                    if (dispatchEvent) {
                        stepFling();
                    }
                    break;
            }
        }
    };

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Scratch region and path reused by drawContent to build the clip that leaves out the pinned
     * cell.
     */
    private Region clipRegion = new Region();
    private Path clipPath = new Path();

    /**
     * Checks only the upper end: with scrollX 0, 100 px cells and 3 items, x up to 299 px from
     * bounds.left is in range, and y is ignored.
     */
    public boolean isInRange(int x, int y) {
        x -= bounds.left;
        y = bounds.top;
        int index = (x + scrollX) / mCellWidth;
        return index <= itemCount - 1;
    }
}
