/*
 * Draws a row of emoji category tabs over the candidate bar area and turns touches on it into tab
 * switches. Each draw reads the selected tab from core setting 2592 and rebuilds flags and bounds
 * through initData. It then paints the background, then the slots, and last two divider lines
 * along the bottom edge. When isCompactLayout is false the row has three or four equal text slots.
 * Otherwise it has four or five slots, and the last, narrower slot shows images instead of text.
 * Presses switch the EmojiPanel tab through hitTestItem and selectItem, while a click on the image
 * slot dispatches controller action 121.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input_heisha.R;
import com.baidu.util.BitmapUtils;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

/**
 * Reuses the keyRect, paint, bgFacade, selectedIndex, pressedIndex and hasRightPanel members
 * inherited from CandidateBar; the geometry fields below are recomputed on every draw.
 */
public class EmojiCategoryBar extends CandidateBar {
    /**
     * Slot count set by initFlags: 3 or 4 in the equal layout, 4 or 5 when the last slot holds the
     * images.
     */
    private int categoryCount;
    /**
     * One rect per slot, left to right, shared by drawing and hitTestItem; rebuilt only when its
     * length differs from categoryCount, so a change of bounds at the same count keeps the old
     * rects.
     */
    private Rect[] itemRects;
    /**
     * Bar bounds from initBounds; onPress treats points on these edges as inside.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Selected tab index copied from setting 2592 at the start of every draw and compared against
     * slot indexes.
     */
    private int selectedIndex2;
    private Resources mResources;
    private Paint paint2;
    /**
     * Constructor defaults; initPaints may replace these colors once, and the two color filters
     * capture whatever values they hold at that moment.
     */
    private int selectedTextColor;
    private int normalTextColor2;
    private int pressedBackColor;
    private int dividerColorTop;
    private int dividerColorBottom;
    /**
     * Both are decoded from the same resource but kept as separate objects, so the selected and
     * normal draws can apply different filters and alpha.
     */
    private BitmapDrawable normalPartitionDrawable;
    private BitmapDrawable selectedPartitionDrawable;
    private String[] categoryNames;
    private LightingColorFilter normalColorFilter;
    private LightingColorFilter selectedColorFilter;
    /**
     * Slot index that presses skip and clicks act on; it equals the last slot index only in the
     * image layout, where categoryCount is one more than normalItemCount.
     */
    private int partitionIndex;
    /**
     * True until the first initPaints run, so the ColorPicker and night-mode color adjustments
     * happen once.
     */
    private boolean needsInit;
    private GradientBackground facadeRenderer;

    private boolean supportsEmojiTabs;
    private boolean isTabletLayout;
    private int normalItemCount;

    /**
     * In dark theme the constructor colors stay in use, apart from night-mode conversion, because
     * initPaints replaces them only when isInputLocked is false.
     */
    public EmojiCategoryBar() {
        selectedTextColor =
                DeviceUtil.isTabletDevice() || ThemeColors.isBlackSkinAvailable() ?
                        ColorPicker.getDefaultSelectedColor() :
                        InputCoreManager.getColor(R.color.color_emoji_cand_text_pressed);
        normalTextColor2 =
                ThemeColors.isBlackSkinAvailable() ?
                        ColorPicker.getDefaultUnSelectedColor() :
                        InputCoreManager.getColor(R.color.color_emoji_cand_text_normal);
        pressedBackColor = InputCoreManager.getColor(R.color.color_emoji_cand_back_pressed);
        dividerColorTop = 0xFFF8FAFE;
        dividerColorBottom = 0xFFD5D9DF;

        paint2 = new SystemFontTextPaint();
        mResources = InputCoreManager.imeService.getResources();

        // Ensures the first draw runs the one-time color setup in initPaints.
        needsInit = true;
        facadeRenderer = new GradientBackground();
    }

    @Override
    public void drawAll2(Canvas canvas, Rect rect) {
        drawCategories(canvas);
        drawDividers(canvas);
    }

    public void drawDividers(Canvas canvas) {
        // two separator lines along the bottom edge
        paint2.reset();
        paint2.setStrokeWidth(1);
        paint2.setColor(dividerColorTop);
        canvas.drawLine(left, bottom - 2, right, bottom - 2, paint2);
        paint2.setColor(dividerColorBottom);
        canvas.drawLine(left, bottom - 1, right, bottom - 1, paint2);
    }

    public void drawCategories(Canvas canvas) {
        // Reading the setting each frame keeps the highlight in step with it without any callback.
        selectedIndex2 = InputCoreManager.coreSettings.getSettingValue(2592);
        // initData runs on every draw. Flags and bounds are recomputed each time, rects when the
        // slot count changes, while names, drawables and filters are built only once.
        initData();
        drawBackground(canvas);
        if (isTabletLayout) {
            drawItemsWithPartition(canvas, categoryCount);
        } else {
            drawNormalItems(canvas, categoryCount);
        }
    }

    /**
     * Order matters: initFlags sets categoryCount and isTabletLayout, and initBounds sets left,
     * right, top and bottom; the rect builders below read all of these.
     */
    private void initData() {
        initFlags();
        initBounds();
        initPartitionDrawables();
        if (isTabletLayout) {
            initRectsWide(categoryCount);
        } else {
            initRectsNarrow(categoryCount);
        }
        initCategoryNames();
        initPaints();
    }

    /**
     * ArSupportChecker adds one slot in either layout; for example, supported plus isCompactLayout
     * true gives 5 slots with partitionIndex 4, which is the last slot index.
     */
    private void initFlags() {
        supportsEmojiTabs = ArSupportChecker.isSupported();
        isTabletLayout = isCompactLayout();
        if (supportsEmojiTabs) {
            normalItemCount = 4;
            partitionIndex = 4;
        } else {
            normalItemCount = 3;
            partitionIndex = 3;
        }
        if (!isTabletLayout) {
            if (supportsEmojiTabs) {
                categoryCount = 4;
            } else {
                categoryCount = 3;
            }
        } else {
            if (supportsEmojiTabs) {
                categoryCount = 5;
            } else {
                categoryCount = 4;
            }
        }
    }

    private void initBounds() {
        // The candidate bar's span, as the three-word bar reads it.
        left = InputCoreManager.candBarLeft + InputCoreManager.candPadding;
        right = InputCoreManager.candBarRight - InputCoreManager.candPadding;
        top = InputCoreManager.candBarTop - InputCoreManager.candBarOffset;
        // bottom reuses keyRect's current height, so keyRect must already hold the bar height
        // before the first draw; keyRect is then moved to the new span.
        bottom = top + keyRect.height();
        keyRect.set(left, top, right, bottom);
    }

    /**
     * Created only once, so night mode is read only at first use; in night mode the decoded bitmap
     * goes through BitmapUtils.getNightBitmap first.
     */
    private void initPartitionDrawables() {
        if (normalPartitionDrawable == null) {
            if (ImeSettings.nightMode) {
                Bitmap bitmap = BitmapUtils.getNightBitmap(BitmapFactory.decodeResource(mResources, R.drawable.search_emotion));
                normalPartitionDrawable = new BitmapDrawable(mResources, bitmap);
            } else {
                normalPartitionDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.search_emotion);
            }
        }
        if (selectedPartitionDrawable == null) {
            if (ImeSettings.nightMode) {
                Bitmap bitmap = BitmapUtils.getNightBitmap(BitmapFactory.decodeResource(mResources, R.drawable.search_emotion));
                selectedPartitionDrawable = new BitmapDrawable(mResources, bitmap);
            } else {
                selectedPartitionDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.search_emotion);
            }
        }
    }

    /**
     * Copies the first categoryCount entries of emoji_category_level_one, once; the resource array
     * must have at least that many entries.
     */
    private void initCategoryNames() {
        if (categoryNames == null) {
            categoryNames = new String[categoryCount];
            String[] namesFromRes = mResources.getStringArray(R.array.emoji_category_level_one);
            for (int i = 0; i < categoryCount; i++) {
                categoryNames[i] = namesFromRes[i];
            }
        }
    }

    private void initPaints() {
        if (needsInit) {
            facadeRenderer.init(true);
            // With no dark theme, colors come from ColorPicker; an active game keyboard gets a
            // faint white highlight and pure white selected text instead.
            if (!isInputLocked()) {
                if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                    pressedBackColor = 0x1AFFFFFF;
                    selectedTextColor = 0xFFFFFFFF;
                } else {
                    pressedBackColor = 0x50FFFFFF;
                    selectedTextColor = ColorPicker.getSelectedColor();
                }
                normalTextColor2 = ColorPicker.getUnSelectedColor();
                // The top divider becomes fully transparent. The bottom divider takes the
                // unselected color with its alpha byte ANDed down: 0xFF666666 & 0x32FFFFFF gives
                // 0x32666666.
                dividerColorTop = 0;
                dividerColorBottom = normalTextColor2 & 0x32FFFFFF;
            }
            if (ImeSettings.nightMode) {
                normalTextColor2 = GraphicsLibrary.changeToNightMode(normalTextColor2);
                pressedBackColor = GraphicsLibrary.changeToNightMode(pressedBackColor);
                selectedTextColor = GraphicsLibrary.changeToNightMode(selectedTextColor);
                dividerColorTop = GraphicsLibrary.changeToNightMode(dividerColorTop);
                dividerColorBottom = GraphicsLibrary.changeToNightMode(dividerColorBottom);
            }
        }
        if (normalColorFilter == null) {
            // A multiply of 0 discards the bitmap's RGB and adds this color, so icons become flat
            // shapes in that color while keeping their own alpha; the color's alpha is applied
            // separately through setAlpha.
            normalColorFilter = new LightingColorFilter(0, normalTextColor2);
        }
        if (selectedColorFilter == null) {
            selectedColorFilter = new LightingColorFilter(0, selectedTextColor);
        }
        needsInit = false;
    }

    /**
     * In dark theme, or while the soft keyboard view is not shown, the skin layers are composed
     * inside keyRect; otherwise facadeRenderer paints over the bar bounds.
     */
    private void drawBackground(Canvas canvas) {
        if (isInputLocked() || !InputCoreManager.imeService.softKeyboardView.isShown()) {
            // draw compound background for emoji category bar
            canvas.save();
            canvas.clipRect(keyRect);
            int yOffset = 0;

            if (KeyMapSkin.layerLevel > 0) {
                if (SkinManager.getSettings().getOrientation() == 2) {
                    // In orientation 2 the panel bitmap is shifted up by the skin offset.
                    yOffset -= SkinManager.getSettings().getOffset();
                }
                canvas.drawBitmap(KeyMapSkin.panelBitmap, 0, yOffset, paint);
            } else if (bgFacade != null) {
                bgFacade.drawFacade(canvas, paint, keyRect, FacadeState.NORMAL, (byte) 0);
            }

            // The PRESSED facade is drawn over whichever base layer came first, so both layers
            // show.
            if (bgFacade != null) {
                bgFacade.drawFacade(canvas, paint, keyRect, FacadeState.PRESSED, (byte) 0);
            }
            canvas.restore();
        } else {
            facadeRenderer.drawBounds(canvas, left, top, right, bottom);
        }
    }

    /**
     * Each slot gets a label; a selectedIndex2 outside 0 to totalItems-1 highlights none.
     */
    private void drawNormalItems(Canvas canvas, int totalItems) {
        for (int i = 0; i < totalItems; i++) {
            if (selectedIndex2 == i) {
                drawItemText(canvas, categoryNames[i], itemRects[i], true);
            } else {
                drawItemText(canvas, categoryNames[i], itemRects[i], false);
            }
        }
    }

    /**
     * The first totalItems-1 slots get text and the last gets images, so the last entry of
     * categoryNames is never shown in this layout.
     */
    private void drawItemsWithPartition(Canvas canvas, int totalItems) {
        // draw normal items
        for (int i = 0; i < totalItems - 1; i++) {
            if (selectedIndex2 == i && selectedIndex2 != totalItems - 1) {
                drawItemText(canvas, categoryNames[i], itemRects[i], true);
            } else {
                drawItemText(canvas, categoryNames[i], itemRects[i], false);
            }
        }

        // draw partition at last index
        BitmapDrawable drawable = ((BitmapDrawable) mResources.getDrawable(R.drawable.search_partition));
        if (selectedIndex2 == totalItems - 1) {
            drawPartitionIcon(canvas, drawable, selectedPartitionDrawable, itemRects[totalItems - 1], true);
        } else {
            drawPartitionIcon(canvas, drawable, normalPartitionDrawable, itemRects[totalItems - 1], false);
        }
    }

    private void initRectsWide(int totalItems) {

        if (itemRects == null || itemRects.length != totalItems) {
            itemRects = new Rect[totalItems];
            int totalWidth = right - left;
            int ofHeight = top;
            // The width is cut into 2n-1 units, with two units per text slot and one for the last
            // slot. For example, width 900 and 5 slots give units of 100 and text slots 0-200,
            // 200-400, 400-600, 600-800, and the last slot 800-900.
            int eachWidth = totalWidth / (totalItems * 2 - 1);
            for (int i = 0; i < totalItems; i++) {
                if (i != totalItems - 1) {
                    itemRects[i] = new Rect(eachWidth * 2 * i + left, ofHeight, eachWidth * 2 * (i + 1) + left, bottom);
                } else {
                    // The last rect runs to right, so it also absorbs the remainder of the integer
                    // division.
                    itemRects[i] = new Rect(eachWidth * 2 * i + left, ofHeight, right, bottom);
                }
            }
            int startX = itemRects[totalItems - 1].left;
            float scale = InputCoreManager.density;
        }
    }

    private void initRectsNarrow(int totalItems) {
        if (itemRects == null || itemRects.length != totalItems) {
            itemRects = new Rect[totalItems];
            int totalWidth = right - left;
            int ofHeight = top;
            // Equal integer widths. For example, width 901 and 4 slots give 225 each, so the
            // rightmost pixel lies in no rect, and hitTestItem returns 0 for it.
            int eachWidth = totalWidth / totalItems;
            for (int i = 0; i < itemRects.length; i++) {
                itemRects[i] = new Rect(eachWidth * i + left, ofHeight, eachWidth * (i + 1) + left, bottom);
            }
        }
    }

    /**
     * True when the skin settings report a dark theme; callers then skip the pressed highlight and
     * the ColorPicker colors, and drawBackground composes the skin layers.
     */
    public boolean isInputLocked() {
        return SkinManager.getSettings().isDarkTheme();
    }

    private void drawItemText(Canvas canvas, String text, Rect bound, boolean selected) {
        if (bound == null)
            return;
        // The highlight fills the whole slot rect before the text, so the text stays on top.
        if (selected && !isInputLocked()) {
            paint2.setColor(pressedBackColor);
            canvas.drawRect(bound, paint2);
        }
        // setFlags replaces every paint flag with anti-aliasing only.
        paint2.setFlags(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
        paint2.setStrokeWidth(3);
        paint2.setTextSize(15 * InputCoreManager.getFontSize());
        if (selected) {
            paint2.setColor(selectedTextColor);
        } else {
            paint2.setColor(normalTextColor2);
        }
        Paint.FontMetricsInt fontMetrics = paint2.getFontMetricsInt();
        // The text is centered vertically from its font metrics. For example, a 60px slot with
        // metric top -20 and bottom 5 leaves 35px spare, so the baseline is at top + 17 + 20 = top
        // + 37.
        int extraSpace = bound.bottom - bound.top - fontMetrics.bottom + fontMetrics.top;
        int baseY = bound.top + extraSpace / 2 - fontMetrics.top;
        paint2.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(text, bound.centerX(), baseY, paint2);
    }

    /**
     * Draws the search_partition image just left of the slot and the icon centered inside it, both
     * tinted with the filter and alpha for the selection state.
     */
    private void drawPartitionIcon(Canvas canvas, BitmapDrawable searchIconDrawable, BitmapDrawable partitionDrawable, Rect bounds, boolean selected) {
        if (searchIconDrawable == null || partitionDrawable == null || bounds == null)
            return;
        if (selected && !isInputLocked()) {
            paint2.setColor(pressedBackColor);
            canvas.drawRect(bounds, paint2);
        }

        float partitionBitmapWidth = partitionDrawable.getBitmap().getWidth();
        float partitionBitmapHeight = partitionDrawable.getBitmap().getHeight();
        float partitionRectWidth = bounds.width();
        float eachItemHeight = bounds.height();
        float iconBitmapWidth = searchIconDrawable.getBitmap().getWidth();
        float iconBitmapHeight = searchIconDrawable.getBitmap().getHeight();
        // Icon height is capped at 54% of the slot or 22 font units, whichever is smaller.
        float maxPartitionHeight = Math.min(eachItemHeight * 0.54f, 22 * InputCoreManager.getFontSize());

        if (partitionBitmapWidth > partitionRectWidth || partitionBitmapHeight > maxPartitionHeight) {
            // Scales uniformly to fit both limits. For example, a 60x44 bitmap in a 100x100 slot
            // at font size 1 has a cap of 22, so the factor is min(1.67, 0.5) = 0.5, giving 30x22,
            // placed at offset 35 across and 39 down.
            float factor = Math.min(partitionRectWidth / partitionBitmapWidth, maxPartitionHeight / partitionBitmapHeight);
            partitionBitmapWidth = (int) (partitionBitmapWidth * factor);
            partitionBitmapHeight = (int) (partitionBitmapHeight * factor);
        }
        // The left image only shrinks to the slot height, keeping its aspect ratio.
        if (iconBitmapHeight > eachItemHeight) {
            iconBitmapWidth = iconBitmapWidth * (eachItemHeight / iconBitmapHeight);
            iconBitmapHeight = eachItemHeight;
        }
        // The cast applies before the shift, so the leftover space is truncated and then halved to
        // center the icon.
        int left = bounds.left + ((int) (partitionRectWidth - partitionBitmapWidth) >> 1);
        int top = bounds.top + ((int) (eachItemHeight - partitionBitmapHeight) >> 1);
        int right = (int) (left + partitionBitmapWidth);
        int bottom = (int) (top + partitionBitmapHeight);

        // The right edge sits on bounds.left and the top is aligned with the slot, so this image
        // overlaps the preceding text slot.
        Rect iconRect = new Rect(bounds.left - (int) iconBitmapWidth, bounds.top, bounds.left, bounds.top + (int) iconBitmapHeight);
        Rect bitmapRect = new Rect(left, top, right, bottom);
        // Filters and alpha are set on every call, so state left from the previous draw is always
        // overwritten.
        if (!selected) {
            searchIconDrawable.setColorFilter(normalColorFilter);
            searchIconDrawable.setAlpha(Color.alpha(normalTextColor2));
            partitionDrawable.setColorFilter(normalColorFilter);
            partitionDrawable.setAlpha(Color.alpha(normalTextColor2));
        } else {
            searchIconDrawable.setColorFilter(selectedColorFilter);
            searchIconDrawable.setAlpha(Color.alpha(selectedTextColor));
            partitionDrawable.setColorFilter(selectedColorFilter);
            partitionDrawable.setAlpha(Color.alpha(selectedTextColor));
        }


        searchIconDrawable.setBounds(iconRect);
        searchIconDrawable.draw(canvas);
        partitionDrawable.setBounds(bitmapRect);
        partitionDrawable.draw(canvas);
    }

    @Override
    public boolean onDrag(int x, int y, int oldX) {
        return true;
    }

    @Override
    public boolean onPress(int x, int y) {

        // Touches outside the bar are reported as handled but do nothing else.
        if (!(x >= left && x <= right && y <= bottom && y >= top)) {
            return true;
        }
        int position = hitTestItem(x, y);
        // Resets the inherited selection state before any tab change.
        selectedIndex = -2;
        pressedIndex = -1;
        byte value = InputCoreManager.coreSettings.getSettingValue(2592);
        // Leaving tab 1 or tab 2 for any other slot jumps that tab's animation to its last frame
        // and stops it, leaving a still image.
        if (value == 1 && position != 1 && InputCoreManager.imeService.softKeyboardView.currentPanel instanceof EmojiPanel) {
            AnimatedDrawable storeGif = ((EmojiPanel) InputCoreManager.imeService.softKeyboardView.currentPanel).storeAnimation;
            if (storeGif != null) {
                int frameNumb = storeGif.getNumberOfFrames();
                storeGif.setFrame(frameNumb - 1);
                storeGif.stop();
            }
        }
        if (value == 2 && position != 2 && InputCoreManager.imeService.softKeyboardView.currentPanel instanceof EmojiPanel) {
            AnimatedDrawable packGif = ((EmojiPanel) InputCoreManager.imeService.softKeyboardView.currentPanel).packAnimation;
            if (packGif != null) {
                int frameNumb = packGif.getNumberOfFrames();
                packGif.setFrame(frameNumb - 1);
                packGif.stop();
            }
        }
        // The image slot does not switch tabs here; onClick handles it.
        if (position == partitionIndex) {
            return true;
        } else if (position == 3 && !supportsEmojiTabs) {
            ToastUtil.show(InputCoreManager.imeService, InputCoreManager.imeService.getResources().getString(R.string.aremoji_not_support), Toast.LENGTH_SHORT);
            return true;
        }
        selectItem(position);
        return true;
    }

    private void selectItem(int position) {
        if (InputCoreManager.imeService.softKeyboardView.currentPanel instanceof EmojiPanel) {
            ((EmojiPanel) InputCoreManager.imeService.softKeyboardView.currentPanel).switchTab(position, false);
        }
    }

    @Override
    public boolean onClick(int x, int y) {
        if (hitTestItem(x, y) == partitionIndex) {
            InputCoreManager.imeService.imeController.dispatchAction(121);
            StatisticsManager.get().sendStat(420);
            return true;
        }
        return true;
    }

    @Override
    public byte getHitType(int code) {
        return 0;
    }

    /**
     * Returns the first rect containing the point. It returns 0 when no rect contains it or the
     * rects are not built yet, so a miss reads like the first slot. The result is clamped to 0
     * through 4.
     */
    private int hitTestItem(int x, int y) {
        if (itemRects == null)
            return 0;
        int index = 0;
        for (int i = 0; i < itemRects.length; i++) {
            if (itemRects[i].contains(x, y)) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            index = 0;
        }
        if (index > 4) {
            index = 4;
        }
        return index;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // The selection overlay is drawn only when hasRightPanel is set.
        if (hasRightPanel) {
            drawSelection(canvas);
        }
    }

    @Override
    public boolean canShowFacade() {
        return SkinManager.getSettings().getLayoutMode() < 2
                && InputCoreManager.imeService.imeState.type == 50;
    }

    @Override
    protected int getContentWidth() {
        // The bar reports no content width.
        return 0;
    }

    /**
     * True only in portrait with both the layout flag and the mini map off; initFlags stores it in
     * isTabletLayout, which selects the image layout.
     */
    private boolean isCompactLayout() {
        return !InputCoreManager.isLayoutFlagOn()
                && !InputCoreManager.isMiniMapEnabled()
                && InputCoreManager.isPortrait;
    }
}
