/*
 * Defines the base for one keyboard key drawn from a skin: it works out the key's rectangle, the
 * rectangles of its numbered cells, and the colors and facades taken from a style config and the
 * skin's style loader, then paints layers in a fixed order. onCreate hands InitParams to
 * applyParams, which copies the settings, finds the special cell indexes, resolves colors and
 * places the frame at top 0. onShow builds the content and cell rectangles, prepares cell
 * animations and works out the space key's text color from those rectangles. Each onDraw resets a
 * DrawState, lets the subclass fill it in onPrepareDraw, and draws background, hooks, cells,
 * overlay, border, extras, in-keyboard candidates and the top layer. Cells are numbered from 1, so
 * the per-cell arrays have cellCount + 1 slots.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.util.GraphicsLibrary;

import java.lang.ref.WeakReference;

/**
 * 对应 KeyMapSkin 格式中的一个键的外观、逻辑。
 * <p>
 * 实现键盘布局、静态皮肤。
 */
public abstract class AbstractKeyCell extends VisibleComponent {       
    /**
     * Settings copied into the cell by applyParams; onCreate expects exactly this type.
     */
    public static class InitParams {
        private boolean scaled;
        /**
         * Becomes keyData; scaled only takes effect when this node also reports isActive().
         */
        private WidgetNode layout;
        private StyleConfig colorScheme;
        private byte styleLevel;

        public InitParams(WidgetNode layout, StyleConfig colorScheme, byte styleLevel, boolean scaled) {
            super();
            this.layout = layout;
            this.colorScheme = colorScheme;
            this.styleLevel = styleLevel;
            this.scaled = scaled;
        }
    }

    /**
     * Bound to one ItemRef, this lets that cell's prepare step call back into the owning key cell
     * for drawing and icon placement. Because the view is held through a WeakReference, the
     * delegate does not stop it from being collected; once it is gone the draw calls do nothing
     * and computeFacade returns null.
     */
    static class FacadeDelegate extends LayoutContext {
        private WeakReference<AbstractKeyCell> viewRef;
        private ItemRef cell;

        private FacadeDelegate(AbstractKeyCell view, ItemRef cell) {
            this.viewRef = new WeakReference<AbstractKeyCell>(view);
            this.cell = cell;
        }

        @Override
        protected void drawFacade(Canvas canvas, Paint paint, Rect facadeBounds, FacadeState state) {
            AbstractKeyCell view = viewRef.get();
            if (view != null) {
                view.drawFacade(canvas, paint, facadeBounds, cell, state);
            }
        }

        @Override
        protected void drawFacadeAt(Canvas canvas, Paint paint, Rect contentBounds, FacadeState state, int styleLevel) {
            AbstractKeyCell view = viewRef.get();
            if (view != null) {
                view.drawFacadeWith(canvas, paint, contentBounds, cell, state, null);
            }
        }

        @Override
        protected void drawBaseLayer(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
            AbstractKeyCell view = viewRef.get();
            if (view != null) {
                view.drawBaseLayer(canvas, paint, bounds, cell, state);
            }
        }

        @Override
        protected ColorEntry computeFacade(Rect facadeBounds, Rect contentBounds, FacadeState state, int styleLevel) {
            AbstractKeyCell view = viewRef.get();
            if (view != null) {
                return view.computeFacadeRect(facadeBounds, contentBounds, cell, state);
            }
            return null;
        }
    }

    /**
     * Set in applyParams; onShow, layoutContent and the draw paths read keyData.style.getLayout()
     * directly, so they expect a node that has both a style and a layout.
     */
    public WidgetNode            keyData;

    public ColorEntry             bgFacade;
    // 其它
    public boolean               useFacadeImage;
    /**
     * keyRect inset by the layout padding (vertical padding scaled when isScaled), with the right
     * panel cut off its right side when one exists.
     */
    protected Rect               contentRect;
    protected Rect               rightRect;
    public boolean               hasRightPanel;
    private StyleConfig          colorScheme;
    protected Paint              paint;
    protected short              baseSize;
    /**
     * Slot 0 is unused; slot i holds the rectangle of cell i, or null when that cell is missing.
     * Rebuilt on every onShow.
     */
    protected Rect[]             cellRects;
    protected int                cellCount;
    /**
     * Visibility of each cell at the last layout or draw; set again for every drawn cell in
     * drawCells.
     */
    protected boolean[]          cellActive;
    protected boolean            isScaled;

    private byte                 styleLevel;

    protected Rect               textRect;
    /**
     * Holds the icon width and height last found by computeFacadeRect. It is kept between calls,
     * so a cell with neither an icon nor an imageRes reuses the size of the previous cell.
     */
    private int[]                facadePadding;
    /**
     * Horizontal factor from layoutFrame, applied to cell offsets and sizes in onShow; below 1
     * when a horizontal inset narrows the key.
     */
    private float                scaleX;
    private short                horizontalInset;
    /**
     * In layout mode 2 with scaling, the gap from textRect.bottom to keyRect.bottom; in mode 2
     * without scaling, keyRect.top; otherwise the key height. layoutContent uses keyRect.bottom
     * minus this value as the content top when scaled.
     */
    private int                  bottomOffset;

    // Facade fields.
    protected ColorEntry          facadeNormal;
    private ColorEntry            facadeOverlay;
    protected short              shadowType;
    protected int                normalFillColor;
    private int                  normalTextColor;
    protected int                pressedFillColor;
    protected int                pressedTextColor;
    public int                   normalStrokeColor;
    public int                   pressedStrokeColor;
    public int                   pressedTextColorAlt;
    /**
     * Reset at the start of each onDraw and filled by the subclass; isCellEnabled also reads it
     * outside drawing.
     */
    private final DrawState      drawState;
    public boolean               useAltFacade;

    /**
     * Text color of the space key, worked out in computeTextColors; left unchanged there when no
     * matching facade is found.
     */
    public int                   textColor;
    /**
     * Index of the cell with the matching keyCode, or 0 when there is none; cell numbering starts
     * at 1, so 0 cannot be a real cell.
     */
    protected short              spaceCellIndex;
    protected int                backCellIndex;
    protected int                actionCellIndex;
    protected int                returnCellIndex;

    protected boolean            hasActionCell;
    /**
     * Set when updateCells prepared at least one cell that has an animation, so clearRefresh knows
     * it has animations to reset.
     */
    private boolean              needsRefresh;
    /**
     * Shared scratch rectangle: drawBaseLayer writes it before computeFacadeRect overwrites it in
     * drawFacade, so the base layer must finish with it first.
     */
    protected Rect               tempRect;

    public Rect                  keyRect;
    /**
     * Static, so one bitmap is shared by all instances; computeTextColors samples it under the
     * space cell to judge contrast.
     */
    public static Bitmap backgroundBitmap;

    /**
     * Every rectangle is allocated once here and only changed in place afterwards.
     */
    protected AbstractKeyCell() {
        drawState = new DrawState();
        contentRect = new Rect();
        rightRect = new Rect();
        tempRect = new Rect();
        keyRect = new Rect();
        textRect = new Rect();
    }

    @Override
    protected void onCreate(Object params) {
        // Any other params type fails the cast with a ClassCastException.
        applyParams((InitParams) params);
    }

    /**
     * Style-derived values are filled only when keyData.style is set, and then applyColors reads
     * the layout without a null check, so a style implies a layout. The frame is always placed at
     * top 0; callers move it later with setOffset.
     */
    protected void applyParams(InitParams params) {
        keyData = params.layout;
        colorScheme = params.colorScheme;
        styleLevel = params.styleLevel;
        isScaled = params.scaled && keyData.isActive();

        // 根据 layout 样式填写各个值
        if (keyData.style != null) {
            if (keyData.style.getLayout() != null) {
                // 获取背景
                short bgIdx = keyData.style.getLayout().backgroundStyleId;
                bgFacade = KeyMapSkin.cssLoader.getFacade(bgIdx);
            }

            readCellIndexes();
            applyColors(colorScheme, styleLevel);
        }

        // Placing the frame here also sets scaleX, horizontalInset and bottomOffset, which
        // layoutContent and onShow rely on.
        layoutFrame(0);
    }

    @Override
    protected void onShow() {
        // Must run before the cell loop: centerCellsVertically reads contentRect.
        layoutContent();
        baseSize = 0;
        if (keyData != null && keyData.style != null) {
            if (keyData.style.getLayout() != null) {
                baseSize = (short) keyData.style.getLayout().baseSize;
            }
        }
        if (cellCount > 0) {
            cellRects = new Rect[cellCount + 1];
            cellActive = new boolean[cellCount + 1];
            // 计算cell的纵向缩放比例
            float scaleY = 1.0f;
            // Scaled keys stretch cells vertically by 1 + extraScale; horizontal stretching always
            // uses scaleX. Both branches pass a factor of 1 to scaleCellImages.
            if (isScaled) {
                scaleY += (float) SkinManager.getLayoutMetrics().getExtraScale();
                scaleCellImages(1);
            } else {
                float scale = 1.0f;
                scaleCellImages(scale);
            }
            for (int i = 1; i <= cellCount; ++i) {

                ItemRef cell = keyData.style.getCell(i);
                if (cell != null) {
                    int position = cell.position;
                    // Anchor from the 3x3 position plus the scaled offset. Example: position 5
                    // anchors at keyRect's center; offset[0] 10 with scaleX 0.9 gives left =
                    // centerX + 9, and size[0] 40 gives a width of round(36) = 36.
                    int left = cellX(position) + (int) (cell.offset[0] * scaleX);
                    int top = cellY(position) + (int) (cell.offset[1] * scaleY);
                    cellRects[i] = new Rect(left, top, left + Math.round(cell.size[0] * scaleX), top
                            + Math.round(cell.size[1] * scaleY));
                    cellActive[i] = isCellEnabled(cell);
                }
            }
            
            // 缩放时调整部分cell的纵向位置
            if (isScaled) {
                centerCellsVertically();
            }
        }

		// Cells are prepared for state 1 before state 0; either call sets needsRefresh when a
		// prepared cell has an animation.
		if (shouldDrawCells()) {
			updateCells((byte) 1);
			updateCells((byte) 0);
		}
        
        // Comes last because the space key's contrast check samples cellRects[spaceCellIndex],
        // built above.
        computeTextColors(colorScheme, styleLevel); 
    }
    

    protected boolean isCellEnabled(ItemRef cell) {
        // Visibility depends on whether the last draw state counts as highlighted, so the result
        // can change between draws.
        return cell.isVisible(drawState.isHighlighted());
    }

    public boolean hasSpaceKey() {
        // True only when the style has a space style id and one of the cells carries the space
        // keyCode.
        return (keyData.style.spaceStyleId > 0) && spaceCellIndex > 0;
    }

    /**
     * Returns true and builds a scaled, inset frame starting at top when the layout mode is 2;
     * otherwise copies keyData.bounds unchanged, leaves textRect empty and returns false. Any
     * horizontal inset is set back to 0 whenever insets are not in use.
     */
    public boolean layoutFrame(int top) {
        keyData.updateDisplayState();
        if (SkinManager.getLayoutMetrics().getLayoutMode() == 2) {
            float offset = 0;
            // 缩放得到本次绘制的尺寸
            if (isScaled) {
                offset = (float) SkinManager.getLayoutMetrics().getExtraScale();
            }
            float scaleY = 1.0f + offset;

            keyRect.left = SkinManager.getScreenMetrics().getContentLeft();
            keyRect.right = SkinManager.getScreenMetrics().getContentRight();
            keyRect.top = top;
            // Example: bounds height 100 with extraScale 0.2 gives scaleY 1.2 and a key 120 pixels
            // tall.
            keyRect.bottom = (int) (keyRect.top + keyData.bounds.height() * scaleY);
            if (SkinManager.getScreenMetrics().isInsetEnabled()) {
                // The key shrinks by the inset on both sides, so cells scale by the remaining
                // share: inset 20 on a 1000-pixel content width gives scaleX 0.96.
                scaleX = (float) (1f - 2f * horizontalInset / SkinManager.getScreenMetrics().getContentWidth());
                this.keyRect.left += horizontalInset;
                this.keyRect.right -= horizontalInset;
            } else {
                scaleX = 1;
                horizontalInset = 0;
            }
            // 设置textRect
            if (isScaled) {
                // 获取留白区域
                int[] padding = keyData.style.getLayout().padding;
                final int left = padding[0];
                final int top1 = (int) (padding[1] * SkinManager.getLayoutMetrics().getExtraScale());
                final int bottom = (int) (padding[3] * SkinManager.getLayoutMetrics().getExtraScale());
                final int top2 = keyRect.top + top1;
                final int left2 = keyRect.left + left;
                final int right = keyRect.right - left;
                float tmp = (float) (SkinManager.getLayoutMetrics().getExtraScale());
                // textRect spans the scaled padding band. Example: key top 0, height 120, padding
                // top and bottom 10, extraScale 0.2: top1 = bottom = 2, top2 = 2, bottom1 =
                // (int)(2 + 116 * 0.2 / 1.2) = 21, so bottomOffset = 99 and layoutContent later
                // starts the content at 21.
                final int bottom1 = (int) (top2 + (keyRect.height() - top1 - bottom) * tmp / scaleY);
                textRect.set(left2, top2, right, bottom1);
                bottomOffset = keyRect.bottom - textRect.bottom;
            } else {
                textRect.setEmpty();
                bottomOffset = keyRect.top;
            }
            return true;
        }
        scaleX = 1;
        horizontalInset = 0;
        this.keyRect.set(this.keyData.bounds);
        textRect.setEmpty();
        bottomOffset = keyRect.height();
        return false;
    }

    /**
     * Moves the content, key and right rectangles, every built cell rectangle, and the cells
     * themselves (including alternates) by offset pixels vertically; textRect is not moved. When
     * cellCount is above 0, cellRects must already exist, so call this after onShow.
     */
    public void setOffset(int offset) {
        if (contentRect != null) {
            contentRect.top += offset;
            contentRect.bottom += offset;
        }
        if (keyRect != null) {
            keyRect.top += offset;
            keyRect.bottom += offset;
        }
        if (rightRect != null) {
            rightRect.top += offset;
            rightRect.bottom += offset;
        }
        if (cellCount > 0) {
            for (int i = 1; i <= cellCount; ++i) {
                if (cellRects[i] != null) {
                    cellRects[i].top += offset;
                    cellRects[i].bottom += offset;
                    ItemRef cell = keyData.style.getCell(i);
                    cell.offsetBy(offset);
                }
            }
            // Alternate cells move with the layout's full alternate count, even ones no primary
            // cell currently points to.
            for (int i = 1; i <= keyData.style.getLayout().altCellCount; ++i) {

                ItemRef cell = keyData.style.getAltCell(i);
                if (cell != null) {
                    cell.offsetBy(offset);
                }

            }
        }
    }

    // 设置控件横向最小间隙
    public final void setHorizontalInset(short min) {
        horizontalInset = min;
    }

    // 获取控件横向最小间隙
    protected final short getHorizontalInset() {
        return horizontalInset;
    }

    protected final int getBottomOffset() {
        return bottomOffset;
    }

    /**
     * Padding is read as left, top, right, bottom. When scaled, vertical padding is multiplied by
     * extraScale alone and the top is then replaced by keyRect.bottom minus bottomOffset, i.e.
     * textRect's bottom from layoutFrame.
     */
    protected void layoutContent() {
        int[] padding = keyData.style.getLayout().padding;
        float topY = 1.0f;
        // 缩放得到本次绘制的尺寸
        if (isScaled) {
            topY = (float) SkinManager.getLayoutMetrics().getExtraScale();
        }

        int left = keyRect.left + padding[0];
        int top = keyRect.top + (int) (padding[1] * topY);
        int right = keyRect.right - padding[2];
        int bottom = keyRect.bottom - (int) (padding[3] * topY);
        if (isScaled) {
            top = keyRect.bottom - bottomOffset;
        }
        contentRect.set(left, top, right, bottom);

        hasRightPanel = keyData.style.getLayout().rightPanelWidth > 0;
        // The right panel takes rightPanelWidth pixels from the right of the content, and the
        // content ends where it starts.
        if (hasRightPanel) {
            rightRect.set(contentRect);
            rightRect.left = rightRect.right - keyData.style.getLayout().rightPanelWidth;
            contentRect.right = rightRect.left;
        }
    }

    /**
     * 对所有cell的外观进行缩放
     */
    private void scaleCellImages(float scale) {
        // Cells with no facadeRef, or whose style does not resolve, are skipped.
        for (int i = 1; i <= cellCount; ++i) {
            ItemRef cell = keyData.style.getCell(i);
            if (cell != null) {
                ColorEntry cellFacade = cell.facadeRef == null ? null : cell.facadeRef
                        .resolveStyle();
                if (cellFacade != null) {
                    cellFacade.scale(scale);
                }
            }
        }
    }

    /**
     * Positions 1 to 9 form a 3x3 grid numbered row by row: 1, 4, 7 use the left edge, 2, 5, 8 the
     * center and 3, 6, 9 the right edge. Any other value returns absolute x 0.
     */
    private int cellX(int position) {
        int poX = 0;
        switch (position) {
        case 1:
        case 4:
        case 7:
            poX = keyRect.left;
            break;
        case 3:
        case 6:
        case 9:
            poX = keyRect.right;
            break;
        case 2:
        case 5:
        case 8:
            poX = keyRect.centerX();
            break;
        }
        return poX;
    }

    /**
     * Rows are 1 to 3 at the top edge, 4 to 6 at the center and 7 to 9 at the bottom edge; any
     * other value returns absolute y 0.
     */
    private int cellY(int position) {
        int poY = 0;
        switch (position) {
        case 1:
        case 2:
        case 3:
            poY = keyRect.top;
            break;
        case 4:
        case 5:
        case 6:
            poY = keyRect.centerY();
            break;
        case 7:
        case 8:
        case 9:
            poY = keyRect.bottom;
            break;
        }
        return poY;
    }
    
    /**
     * For cells with alignType 2 or 3, undoes the vertical stretch around the cell's center, then
     * shifts it by the difference between its unscaled position and the scaled content center.
     * Example with scaleY 1.2, cell 60 to 84, key bottom 120, content 21 to 118: the height
     * becomes 20 (62 to 82), bottomPadding 1, offsetY = 60 - 51 + 69 - 72 = 6, so the cell ends at
     * 68 to 88.
     */
    private void centerCellsVertically() {
        float scaleY = 1.0f + (float)SkinManager.getLayoutMetrics().getExtraScale();
        for (int i = 1; i <= cellCount; ++i) {
            ItemRef cell = keyData.style.getCell(i);
            if (cell != null
                    && (cell.alignType == 2 || cell.alignType == 3)) {
                int adjustCenterY = cellRects[i].centerY();
                int adjustHeightY = (int) (cellRects[i].height() / scaleY);
                cellRects[i].top = adjustCenterY - (adjustHeightY / 2);
                cellRects[i].bottom = cellRects[i].top + adjustHeightY;

                int bottomPadding = (int) ((keyRect.bottom - contentRect.bottom) / scaleY);
                int offsetY = (int) (adjustCenterY / scaleY)
                        - (int) (keyRect.bottom / scaleY - bottomPadding - contentRect.height() / 2)
                        + contentRect.centerY() - adjustCenterY;
                cellRects[i].offset(0, offsetY);
                // 避免遮挡掉留白区域
                if (cellRects[i].top < contentRect.top) {
                     int visbleOffset = contentRect.top - cellRects[i].top;
                     cellRects[i].offset(0, visbleOffset);
                }
            }
        }
    }

    /**
     * When several cells share a keyCode, the highest index wins; an index stays 0 when no cell
     * matches.
     */
    private void readCellIndexes() {
        cellCount = 0;
        if (keyData != null && keyData.style != null) {
            if (keyData.style.getLayout() != null) {
                cellCount = keyData.style.getLayout().cellCount;
            }
        }

        spaceCellIndex = 0;
        backCellIndex = 0;
        actionCellIndex = 0;
        returnCellIndex = 0;
        if (cellCount > 0) {
            for (int i = 1; i <= cellCount; ++i) {

                ItemRef cell = keyData.style.getCell(i);
                if (cell != null) {
                    if (cell.keyCode == 983054) {
                        spaceCellIndex = (short) i;
                    } else if (cell.keyCode == 983071) {
                        backCellIndex = i;
                    } else if (cell.keyCode == 983048) {
                        actionCellIndex = i;
                    } else if (cell.keyCode == 983049) {
                        returnCellIndex = i;
                    }
                }
            }
        }

    }

    /**
     * Above level 1 with flag 1 set, the scheme's colors win, pressed fill and text equal the
     * normal ones, and night mode converts all six. Otherwise colors come from the layout's style
     * ids through the loader, and a missing style gives 0 for normal colors or falls back to the
     * normal colors for pressed ones. Shadow type and both facades are read in either case.
     */
    private void applyColors(StyleConfig scheme, byte level) {
        useFacadeImage = level > 1 && scheme.hasFlag(3145728);
        useAltFacade = level > 1 && scheme.hasFlag(12582912);

        // Color
        if (level > 1 && scheme.hasFlag(1)) {
            // colors in style file override that in keymapskin file.
            normalFillColor = scheme.fillColor;
            normalStrokeColor = scheme.strokeColor;
            normalTextColor = scheme.textColor;
            pressedFillColor = normalFillColor;
            pressedStrokeColor = scheme.pressedStrokeColor;
            pressedTextColor = normalTextColor;
            if (SkinManager.getScreenMetrics().isNightMode()) {
                normalFillColor =
                        GraphicsLibrary.changeToNightMode(normalFillColor);
                normalStrokeColor =
                        GraphicsLibrary.changeToNightMode(normalStrokeColor);
                normalTextColor =
                        GraphicsLibrary.changeToNightMode(normalTextColor);
                pressedFillColor =
                        GraphicsLibrary.changeToNightMode(pressedFillColor);
                pressedStrokeColor =
                        GraphicsLibrary.changeToNightMode(pressedStrokeColor);
                pressedTextColor =
                        GraphicsLibrary.changeToNightMode(pressedTextColor);
            }
        } else {
            short styleIdx = keyData.style.getLayout().normalStyleId;
            ColorEntry facade = KeyMapSkin.cssLoader.getFacade(styleIdx);
            if (facade == null) {
                normalFillColor = normalStrokeColor = 0;
            } else {
                normalFillColor = facade.backColor;
                normalStrokeColor = facade.foreColor;
            }

            styleIdx = keyData.style.getLayout().backgroundStyleId;
            facade = KeyMapSkin.cssLoader.getFacade(styleIdx);
            // The text color is the background style's backColor.
            normalTextColor = facade == null ? 0 : facade.backColor;

            styleIdx = keyData.style.getLayout().pressedStyleId;
            facade = KeyMapSkin.cssLoader.getFacade(styleIdx);
            if (facade == null) {
                pressedFillColor = normalFillColor;
                pressedStrokeColor = normalStrokeColor;
            } else {
                pressedFillColor = facade.backColor;
                pressedStrokeColor = facade.foreColor;
            }

            styleIdx = keyData.style.getLayout().pressedTextStyleId;
            facade = KeyMapSkin.cssLoader.getFacade(styleIdx);
            pressedTextColor = facade == null ? normalTextColor
                    : facade.backColor;

        }
        // 外观效果
        shadowType = keyData.style.getLayout().shadowType;
        // 位图
        facadeNormal = KeyMapSkin.cssLoader.getFacade(keyData.style.getLayout().facadeStyleId);
        facadeOverlay = KeyMapSkin.cssLoader.getFacade(keyData.style.getLayout().overlayStyleId);
    }

    /**
     * Only the space key gets a computed text color. The alternate-facade case returns early with
     * the scheme's color and skips the contrast check; the other cases may then lighten or darken
     * the text against the sampled background when level is above 0.
     */
    private void computeTextColors(StyleConfig scheme, byte level) {
        // 空格键本身需要计算文字颜色
        if (hasSpaceKey()) {
            // 第一个为抬起状态，第二个为按下状态
            if (useAltFacade) {
                textColor = scheme.altTextColor;
                pressedTextColorAlt = textColor;
                return;
            } else if (useFacadeImage) {
                textColor = scheme.keyTextColor;
            } else {
                ColorEntry facade = KeyMapSkin.cssLoader.getFacade(keyData.style.spaceStyleId);
                if (facade != null) {
                    textColor = facade.foreColor;
                }
                facade = KeyMapSkin.cssLoader.getFacade(keyData.style.spacePressedStyleId);
                if (facade != null) {
                    // Level 0, or a pressed foreground of 0, falls back to the plain foreground
                    // color.
                    if (level == 0 || facade.pressedForeColor == 0) {
                        pressedTextColorAlt = facade.foreColor;
                    } else {
                        pressedTextColorAlt = facade.pressedForeColor;
                    }
                }
            }

            if (level > 0) {
                int bgColor;
                try {
                	// Any exception while sampling counts the background as black.
                	bgColor = GraphicsLibrary.getAvgClr(backgroundBitmap, cellRects[spaceCellIndex]);
                } catch (Exception e) {
                	bgColor = Color.BLACK;
				} 
                
                // check color block.
                int bgMask = GraphicsLibrary.isDarkClr(bgColor);
                int m = GraphicsLibrary.isDarkClr(textColor);

                // When the text's value is at or above the background's and less than 85 above it,
                // the text becomes an opaque gray: the byte (m + 127) & 0xFF is copied into red,
                // green and blue by multiplying by 0x10101. Example: background 100, text 120
                // gives m = 247 and color 0xFFF7F7F7.
                if (bgMask <= m && bgMask + 85 > m) {
                    m = 127 + m & 0xFF;
                    m = m * 0x10101;
                    textColor = 0xFF000000 | m;
                } else if (bgMask > m && m + 85 > bgMask) {
                    m = -127 + m & 0xFF;
                    m = m * 0x10101;
                    textColor = 0xFF000000 | m;
                }
                
                if (useFacadeImage) {
                    pressedTextColorAlt = textColor;
                }
            }
        }
    }

    /**
     * Does nothing in facade-image mode. Otherwise each cell, and its alternate when the id lies
     * within altCellCount, is prepared for the given state using the primary cell's rectangle.
     */
    private void updateCells(byte state) {
        if (useFacadeImage) {
            return;
        }

        for (int i = 1; i <= cellCount; ++i) {

            ItemRef item = keyData.style.getCell(i);
            
            if (item != null) {
                if (prepareCell(item, i, state)) {
                    needsRefresh = true;
                }
                
                if (item.hasAlternate()) {
                	short aid = item.getAlternateId();
                    if (aid > 0) {
                        if (aid <= keyData.style.getLayout().altCellCount) {
                            item = keyData.style.getAltCell(aid);
                            if (item != null) {
                                if (prepareCell(item, i, state)) {
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A new delegate is made per call; the second prepare argument is 0 when
     * keyData.updateDisplayState() is true, else 1. Returns true when the cell has an animation
     * for that state.
     */
    private boolean prepareCell(ItemRef item, int cellIndex, byte state) {
        if (item == null) {
            return false;
        }
        FacadeDelegate delegate = new FacadeDelegate(this, item);
        item.prepare(state, keyData.updateDisplayState() ? (byte) 0 : (byte) 1,
                cellRects[cellIndex], delegate);
        return item.getAnimation(state) != null;
    }

    /**
     * Uses the alternate cell when alternateEnabled is set and the id is valid, prepares it for
     * state 0 if it has not been prepared, and starts its state-0 animation unless it has already
     * started.
     */
    protected final void activateCell(short index) {
        ItemRef cell = keyData.style.getCell(index);
        if (cell == null) {
            return;
        }
        ItemRef activeCell = cell;
        if (activeCell.alternateEnabled) {
            short auxId = activeCell.getAlternateId();
            if (auxId > 0 && auxId <= keyData.style.getLayout().altCellCount) {
                ItemRef altCell = keyData.style.getAltCell(auxId);
                if (altCell != null) {
                    activeCell = altCell;
                }
            }
        }

        if (!activeCell.prepared) {
            prepareCell(activeCell, index, (byte) 0);
        }
        if (!activeCell.isAnimationStarted((byte) 0)) {
            activeCell.startAnimation((byte) 0);
        }
    }

    /**
     * A no-op until updateCells has prepared a cell with an animation; then resets animations on
     * every cell and its valid alternate and clears the flag.
     */
    public final void clearRefresh() {
        if (!needsRefresh) {
            return;
        }

        for (int i = 1; i <= cellCount; ++i) {

            ItemRef item = keyData.style.getCell(i);
            if (item != null) {
                item.resetAnimations();
                if (item.hasAlternate()) {
                	short aid = item.getAlternateId();
                    if (aid > 0) {
                        if (aid <= keyData.style.getLayout().altCellCount) {
                            item = keyData.style.getAltCell(aid);
                            if (item != null) {
                                item.resetAnimations();
                            }
                        }
                    }
                }
            }
        }
        needsRefresh = false;
    }

    @Override
    protected final void onDraw(Canvas canvas, Rect dirtyRect) {
        // Resetting first keeps one frame's flags from leaking into the next; highlightEnabled is
        // not part of the reset.
        drawState.reset();
        onPrepareDraw(drawState);
        drawAll(canvas, dirtyRect);
    }

    /**
     * Layer order: skin background, backdrop hook, then (when enabled) highlight, cells and
     * foreground, backdrop image, highlight overlay, border, extras, in-keyboard candidates and
     * finally drawTop.
     */
    private void drawAll(Canvas canvas, Rect clip) {
        if (keyData.updateDisplayState()) {
            // draw background.
            drawBackground(canvas, clip);
        }
        
        drawBackdrop(canvas, clip);

        if (isDrawEnabled()) {
            // draw overlay features.
            if (canDrawOverlay()) {
                drawHighlight(canvas, clip);
                // draw cell contents.
                drawTexts(canvas);
                drawForeground(canvas, clip);
            }

            // showBackground is true after every reset unless onPrepareDraw turns it off.
            if (drawState.showBackground) {
                drawBackdropImage(canvas, clip);
            }
        }

        // draw overlay if in highlight state.
        if (drawState.isHighlighted() && facadeOverlay != null) {
            facadeOverlay.draw(canvas, paint, keyRect,
                    FacadeState.NORMAL, (byte) 0);
        }

        // draw border, and extra stuff.
        if (drawState.showBorder) {
            drawBorder(canvas, clip);
        }
        if (drawState.showExtra) {
            drawExtras(canvas, clip);
        }
        
        // 界内候选项
        if ((KeyMapSkin.cssLoader.candidatesInKeyboard) && (FacadeController.getCurrent() != null)) {
            // From API 28 Canvas accepts only intersect and difference clip ops, so newer systems
            // clip inside save and restore instead of using REPLACE.
            boolean canRestoreToCount = SkinManager.getSdkVersion() >= 28;
            if (canRestoreToCount) {
                canvas.save();
                canvas.clipRect(clip);
            } else {
                canvas.clipRect(clip, Region.Op.REPLACE);
            }
            if (FacadeController.getCurrent() != null) {
                // Shifted down by the candidate view height while the controller draws, then
                // shifted back so later layers use the key's coordinates.
                canvas.translate(0, SkinManager.getInputPanel().getCandidateViewHeight()); 
                FacadeController.getCurrent().draw(canvas);
                canvas.translate(0, - SkinManager.getInputPanel().getCandidateViewHeight()); 
            }
            if (canRestoreToCount) {
                canvas.restore();
            }
        }

        drawTop(canvas, clip);
    }

    /**
     * With a panel layer level above 0, the shared panel bitmap is drawn at the origin, or moved
     * up by the panel offset in panel mode 2; otherwise the background facade's normal state is
     * drawn. The pressed state of that facade is then always drawn on top when present.
     */
    private void drawBackground(Canvas canvas, Rect clip) {
        ClipUtil.clipTo(canvas, clip, keyRect);
        if (KeyMapSkin.layerLevel > 0) {
            float sx = 0, sy = 0;
            if (SkinManager.getLayoutMetrics().getPanelMode() == 2) {
                sx = 0;
                sy = (float) (0 - SkinManager.getLayoutMetrics().getPanelOffset());
            }
            canvas.drawBitmap(KeyMapSkin.panelBitmap, sx, sy, paint);
        } else if (bgFacade != null) {
            bgFacade.draw(canvas, paint, keyRect, FacadeState.NORMAL, (byte) 0);
        }

        if (bgFacade != null) {
            bgFacade.draw(canvas, paint, keyRect,FacadeState.PRESSED, (byte) 0);
        }
    }

    protected final void drawTexts(Canvas canvas) {
        drawCells(canvas, StyleConfig.current);
    }

    /**
     * Needs onShow first: a non-null cell always has a built rectangle there. hasActionCell is
     * worked out again on every draw. The space cell is never drawn here, and the return cell is
     * hidden when skipReturn is set.
     */
    protected final void drawCells(Canvas canvas, final StyleConfig scheme) {
        hasActionCell = false;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; i <= cellCount; ++i) {
            ItemRef cell = keyData.style.getCell(i);
            if (cell == null || cellRects[i].width() == 0) {
                continue;
            }

            if (cell.keyCode == 983048) {
                hasActionCell = true;
            }

            final boolean visibility = isCellEnabled(cell);
            cellActive[i] = visibility;
            ItemRef copy = cell;
            if (cell.hasAlternate()) {
                short aid = cell.getAlternateId();
                if (aid > 0) {
                    if (aid <= keyData.style.getLayout().altCellCount
                            && keyData.style.getAltCell(aid) != null) {
                        copy = keyData.style.getAltCell(aid);
                    }
                }
            }
            // 高亮、绘制
            if (cellActive[i] && i != spaceCellIndex) {
                if (copy.keyCode == 983049 && drawState.skipReturn) {
                    cellActive[i] = false;
                    continue;
                }
                // A cell grows to the pressed look only when its index matches a highlight index;
                // after reset both are 0, which matches no cell because numbering starts at 1.
                boolean grow = drawState.highlightEnabled
                        && (i == drawState.firstHighlightIndex || i == drawState.secondHighlightIndex);
                FacadeState visState = grow ? FacadeState.PRESSED
                        : FacadeState.NORMAL;
                if (!grow) {
                    // Only non-highlighted cells may draw an animation instead of their static
                    // look.
                    if (drawAnimation(canvas, copy, i)) {
                        continue;
                    }
                }
                if (useFacadeImage) {
                    tempRect.set(cellRects[i]);

                    // 布局图层
                    ColorEntry layerFacade = copy.layerRef == null ? null
                            : copy.layerRef.resolveStyle();
                    // Cells with keyCode 0 get neither the layer backdrop nor a label.
                    if (layerFacade != null && copy.keyCode != 0) {
                        KeyMapSkin.drawFacadeBackdropDefault(canvas, paint,
                                tempRect, layerFacade, grow);
                    }
                    paint.setAlpha(255);

                    if (copy.keyCode != 0) {
                        if (grow) {
                            paint.setColor(scheme.keyPressedTextColor);
                        } else {
                            paint.setColor(scheme.keyTextColor);
                        }
                        drawCellWithColor(canvas, paint, tempRect, i, copy, grow);
                    }
                } else {
                    drawCell(canvas, paint, cellRects[i], i, copy, visState);
                }
            }
        }
    }

    // Returns true if the cell animation has been drawn.
    private boolean drawAnimation(Canvas canvas, ItemRef cell, int cellIdx) {
        KeyAnimationGroup anima = cell.getAnimation((byte) 1);
        boolean drawn = false;
        if (anima != null) {
            if (!anima.isAnyStarted()) {
                anima.start();
                anima.draw(canvas);
                drawn = true;
            } else if (anima.isRunningExceptFake()) {
                anima.draw(canvas);
                drawn = true;
            }
            if (!drawn) {
                cell.resetAnimations();
            }
        }
        return drawn;
    }

    // Returns true if the pressed-state animation group has been drawn.
    private boolean drawIconState(Canvas canvas, ItemRef cell, boolean grow) {
        if (!grow) {
            cell.setState((byte) 0, (byte) 2);
            return false;
        }

        cell.setState((byte) 1, (byte) 2);
        KeyAnimationGroup animGroup = cell.getAnimation((byte) 0);
        boolean drawn = false;
        if (animGroup != null) {
            drawn = true;
            if (!animGroup.isRunningExceptFake()) {
                animGroup.drawBackground(canvas);
            } else {
                animGroup.draw(canvas);
            }
        }
        return drawn;
    }

    /**
     * Default draws only the label; the caller has already set the paint color for the pressed or
     * normal look.
     */
    protected void drawCellWithColor(Canvas canvas, Paint paint, Rect dst,
            int idx, ItemRef cell, boolean grow) {
        KeyMapSkin.drawKeyLabel(canvas, paint, dst, null, cell);
    }

    public void drawCell(Canvas canvas, Paint paint, Rect cellBounds, int idx,
            ItemRef cell, FacadeState state) {
        // The static facade is drawn only when no pressed animation group took over.
        if (!drawIconState(canvas, cell, state == FacadeState.PRESSED)) {
            drawFacade(canvas, paint, cellBounds, cell, state);
        }
    }

    /**
     * The base layer is drawn on tempRect first, then tempRect is reused for the centered icon; an
     * empty rectangle or missing facade skips the icon.
     */
    private void drawFacade(Canvas canvas, Paint paint, Rect clip, ItemRef cell,
            FacadeState state) {
        // Draw layer facade if needed.
        drawBaseLayer(canvas, paint, clip, cell, state);
        // Main layer
        Rect temp = tempRect;
        ColorEntry facade = computeFacadeRect(temp, clip, cell, state);
        if (!temp.isEmpty() && facade != null) {
            drawFacadeWith(canvas, paint, temp, cell, state, facade);
        }
    }

    protected void drawBaseLayer(Canvas canvas, Paint paint, Rect clip,
            ItemRef cell, FacadeState state) {
        if (useFacadeImage) {
            return;
        }

        Rect temp = tempRect;
        temp.set(clip);
        ColorEntry layerFacade = cell.layerRef == null ? null
                : cell.layerRef.resolveStyle();

        if (layerFacade != null) {
            // Level byte 0 is used for the pressed state or when the skin has no layer level,
            // otherwise 1.
            layerFacade.draw(canvas, paint, temp, state,
                    (state == FacadeState.PRESSED || KeyMapSkin.layerLevel == 0) ? (byte) 0
                            : (byte) 1);
        }
    }

    /**
     * Centers the state's icon size inside clip and writes the result to dst. With no icon data
     * but an imageRes, the size is 1 by imageHeight. dst is emptied when no positive size is
     * known, yet the resource is still returned. Example: clip 100 by 60 with a 40 by 20 icon
     * moves left by 30 and top by 20.
     */
    protected ColorEntry computeFacadeRect(Rect dst, Rect clip, ItemRef cell,
            FacadeState state) {
        if (useFacadeImage) {
            return null;
        }
        dst.set(clip);
        ColorEntry resource = cell.facadeRef == null ? null : cell.facadeRef
                .resolveStyle();
        if (resource == null) {
            return null;
        }

        StyleData facade;
        if (state == FacadeState.PRESSED) {
            facade = resource.pressedIconRef == null ? null : resource.pressedIconRef
                    .resolveData();
        } else {
            facade = resource.normalIconRef == null ? null : resource.normalIconRef
                    .resolveData();
        }

        if (facade != null) {
            facadePadding = facade.getSize();
        } else if (resource.imageRes != null) {
            if (facadePadding == null) {
                facadePadding = new int[2];
            }
            facadePadding[0] = 1;
            facadePadding[1] = resource.imageHeight;
        }
        if (facadePadding == null || facadePadding[0] <= 0
                || facadePadding[1] <= 0) {
            dst.setEmpty();
        } else {
            int sx = (dst.width() - facadePadding[0]) >> 1;
            int sy = (dst.height() - facadePadding[1]) >> 1;
            dst.left += sx;
            dst.top += sy;
            dst.right = dst.left + facadePadding[0];
            dst.bottom = dst.top + facadePadding[1];
        }
        return resource;
    }

    protected void drawFacadeWith(Canvas canvas, Paint paint, Rect clip,
            ItemRef cell, FacadeState state, ColorEntry facade) {
        if (useFacadeImage) {
            return;
        }

        paint.setAlpha(255);
        // A null facade means the cell's own facadeRef is resolved here.
        ColorEntry facadeToDraw = facade == null ? (cell.facadeRef == null ? null
                : cell.facadeRef.resolveStyle()) : facade;
        if (facadeToDraw != null) {
            if (state == FacadeState.DISABLED) {
                // Disabled cells use level byte 4; other states use 2 without a skin layer level
                // and 3 with one.
                facadeToDraw.draw(canvas, paint, clip, state,
                        (byte) 4);
            } else {
                facadeToDraw
                        .draw(canvas,
                                paint,
                                clip,
                                state,
                                KeyMapSkin.layerLevel == 0 ? (byte) 2
                                        : (byte) 3);
            }
        }
    }

    /**
     * Called with a freshly reset state on each draw; set the flags that drawAll and drawCells
     * read.
     */
    protected abstract void onPrepareDraw(DrawState state);

    /** Returns true to prepare the cells when shown. */
    public boolean shouldDrawCells() {
        return true;
    }
    
    @Override
    protected void onDestroy() {
    }
    
    @Override
    protected void onHide2() {
    }

    /**
     * 绘制高亮
     */
    public void drawHighlight(Canvas canvas, Rect clip) {
        // Do nothing.
    }

    /**
     * Returning false skips the highlight, cells and foreground together.
     */
    public boolean canDrawOverlay() {
        return true;
    }

    /**
     * Returning false also skips the backdrop image, not just the overlay group.
     */
    public boolean isDrawEnabled() {
		return true;
	}

	public void drawBackdrop(Canvas canvas, Rect clip) {
        // Do nothing.
    }

    public void drawForeground(Canvas canvas, Rect clip) {
        // Do nothing.
    }

    public void drawTop(Canvas canvas, Rect clip) {
        // Do nothing.
    }

    public void drawExtras(Canvas canvas, Rect clip) {
        // Do nothing.
    }

    public void drawBorder(Canvas canvas, Rect clip) {
        // Do nothing.
    }

    public void drawBackdropImage(Canvas canvas, Rect clip) {
    }

    /**
     * Per-draw flags. The private constructor means only the enclosing class creates one, and most
     * setters return the state so calls can be chained.
     */
    public static class DrawState {
        private DrawState() {
            highlightEnabled = true;
            reset();
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot be chained.
         */
        public void setShowExtra(boolean drawExtra) {
            showExtra = drawExtra;
        }

        private void reset() {
            showBackground = true;
            skipReturn = false;
            firstHighlightIndex = 0;
            secondHighlightIndex = 0;
            showOverlay = false;
            showBorder = false;
            showExtra = false;
        }

        public DrawState setShowBackground(boolean value) {
            showBackground = value;
            return this;
        }

        public DrawState setSkipReturn(boolean value) {
            skipReturn = value;
            return this;
        }

        public DrawState setFirstHighlightIndex(int idx) {
            firstHighlightIndex = idx;
            return this;
        }

        public DrawState setSecondHighlightIndex(int idx) {
            secondHighlightIndex = idx;
            return this;
        }

        public DrawState setShowOverlay(boolean value) {
            showOverlay = value;
            return this;
        }

        public DrawState setShowBorder(boolean value) {
            showBorder = value;
            return this;
        }

        public DrawState setHighlightEnabled(boolean enabled) {
            highlightEnabled = enabled;
            return this;
        }

        /**
         * Also decides cell visibility through isCellEnabled, so border and overlay flags affect
         * which cells draw.
         */
        private boolean isHighlighted() {
            return showBorder || showOverlay;
        }

        private boolean showBackground;
        private boolean skipReturn;
        private int firstHighlightIndex;
        private int secondHighlightIndex;
        private boolean showOverlay;
        private boolean showBorder;
        private boolean showExtra;
        /**
         * Set true only in the constructor and never reset, so a change made by
         * setHighlightEnabled lasts across draws.
         */
        private boolean highlightEnabled;
    }
}
