/*
 * Draws and handles touches for a reply bar. A SmartReplyWordStrip of reply words fills the left
 * part, and a close button with a divider to its left takes a buttonWidth-wide strip on the right.
 * Layout flows from updateBounds() or bindResult() through updateLayout(), which on first use
 * loads the bitmaps and creates the strip; release() undoes this, so the next layout rebuilds
 * them. Style inputs are cached in a StyleKey and turned into sizes and colors by StyleConfig,
 * which is also handed to the strip. Tapping the close button calls SmartReplyManager's dismiss().
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.DrawUtils;
import com.baidu.util.GraphicsLibrary;

/**
 * 智能回复候选条：左侧为回复列表，右侧为关闭按钮
 */
public class SmartReplyBar implements TouchDrawable {

    /**
     * Holds the last skin, theme and display mode passed to updateStyle(). They are compared by
     * reference to decide whether StyleConfig must be refreshed.
     */
    public static class StyleKey {
        WidgetNode skin;
        StyleSet            layout;
        byte                displayMode;

        public StyleKey(WidgetNode skin, StyleSet theme, byte byState) {
            this.skin = skin;
            this.layout = theme;
            this.displayMode = byState;
        }

        public void update(WidgetNode skin, StyleSet theme, byte byState) {
            this.skin = skin;
            this.layout = theme;
            this.displayMode = byState;
        }
    }

    private SmartReplyWordStrip     candidateView;
    /**
     * listRect is barRect with buttonWidth cut off its right edge.
     */
    private Rect                    listRect     = new Rect();
    private Rect                    barRect      = new Rect();
    private ReplyBatch              currentResult;
    private StyleConfig             styleConfig;
    private StyleKey                currentStyleKey;
    /**
     * False until the first updateLayout() loads the bitmaps and builds the strip, and false again
     * after release(). draw() does nothing while it is false.
     */
    private boolean                 initialized  = false;
    private Context                 context;
    private Paint                   paint        = new Paint();
    private ColorFilter             normalColorFilter;
    private ColorFilter             selectedColorFilter;
    private Bitmap                  closeIconBitmap;
    private Rect                    closeRect    = new Rect();
    private Bitmap                  dividerBitmap;
    private Rect                    dividerRect  = new Rect();
    // 最右的关闭按钮栏宽度
    private int                     buttonWidth;
    /**
     * Set by a down on the close button and cleared by cancel or hide(). While set, draw() shows
     * the pressed look and touches are not passed to the strip.
     */
    private boolean                 pressed      = false;

    public SmartReplyBar(ImeService imeService) {
        context = imeService;
        init();
    }

    private void init() {
        styleConfig = new StyleConfig();
        // The GreyscalePaint replaces the Paint from the field initializer and is used for all
        // drawing here.
        paint = new GreyscalePaint();
        paint.setAntiAlias(true);
    }

    /**
     * Bitmaps load before the strip is created because loadBitmaps() may fill in default bar
     * bounds and buttonWidth, which createListView() uses to size the list.
     */
    private void ensureInitialized() {
        if (!initialized) {
            loadBitmaps();
            createListView(buttonWidth);
            initialized = true;
        }
    }

    private void createListView(int buttonWidth) {
        listRect.set(barRect.left, barRect.top, barRect.right - buttonWidth, barRect.bottom);
        candidateView = new SmartReplyWordStrip(context, listRect);
        candidateView.setStyle(styleConfig);
    }

    private void loadBitmaps() {
        if (barRect.isEmpty() || buttonWidth == 0) {
            resetRect();
        }
        // fontScale is the current font size divided by the base scale. For example, 1.2 enlarges
        // both icon and divider by 20%, while exactly 1 keeps the decoded bitmaps.
        float fontScale = AppContext.getFontSize() / AppContext.baseScale;
        Bitmap divider;
        if (useOriginalDivider()) {
            divider = BitmapFactory.decodeResource(context.getResources(), R.drawable.smart_reply_divider);
        } else {
            Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.smart_reply_divider);
            divider = GraphicsLibrary.getBitmapByColor(src, styleConfig.unselectedColor);
        }
        // extractAlpha() keeps only the icon's shape, so the lighting filters below decide its
        // color.
        Bitmap closeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_close_cand_normal)
                .extractAlpha();
        if (fontScale != 1f) {
            Matrix matrix = new Matrix();
            matrix.postScale(fontScale, fontScale);
            closeIcon = Bitmap.createBitmap(closeIcon, 0, 0, closeIcon.getWidth(), closeIcon.getHeight(), matrix, true);
            divider = Bitmap.createBitmap(divider, 0, 0, divider.getWidth(), divider.getHeight(), matrix, true);
        }
        // With a zero multiplier, each pixel's RGB becomes the given color's RGB and alpha is
        // kept, so the close icon is drawn in the unselected or selected color. These colors come
        // from the last StyleConfig refresh, and later updateStyle() calls don't rebuild them
        // until release() and re-initialization.
        normalColorFilter = new LightingColorFilter(Color.TRANSPARENT, styleConfig.unselectedColor);
        selectedColorFilter = new LightingColorFilter(Color.TRANSPARENT, styleConfig.selectedColor);
        closeIconBitmap = closeIcon;
        dividerBitmap = divider;
    }

    // 为true时分隔线保持原图颜色，否则按未选中颜色着色
    private static boolean useOriginalDivider() {
        return ConfigHolder.getInstance().isSkinEnabled() && !ImeSettings.nightMode;
    }

    /**
     * The bar starts at the given bounds but always extends to candBarRight, and buttonWidth is
     * the room between bounds.right and that edge. Example: bounds.right 900 and candBarRight 1000
     * give 100. If the bounds already reach the edge, the button takes min(45 dp, half the bar),
     * e.g. 135 px at density 3 on a 600 px bar. Null or empty bounds fall back to resetRect().
     */
    public void updateBounds(Rect bounds) {
        if (bounds != null && !bounds.isEmpty()) {
            barRect.set(bounds);
            barRect.right = AppContext.candBarRight;
            buttonWidth = barRect.right - bounds.right;
            if (buttonWidth <= 0) {// 右侧没有空余时，在条内划出按钮区域
                buttonWidth = Math.min((int) (45 * AppContext.density), barRect.width() >> 1);
            }
        } else {
            resetRect();
        }
        updateLayout();
    }

    /**
     * The button occupies the rightmost buttonWidth of the bar. The divider sits directly left of
     * it, no wider than the button, inset 4 dp top and bottom (8 px at density 2).
     */
    private void updateLayout() {
        ensureInitialized();
        listRect.set(barRect.left, barRect.top, barRect.right - buttonWidth, barRect.bottom);
        if (candidateView != null) {
            candidateView.setBounds(listRect);
        }
        closeRect.set(barRect.right - buttonWidth, barRect.top, barRect.right, barRect.bottom);
        int dividerWidth = Math.min(dividerBitmap == null ? 0 : dividerBitmap.getWidth(), buttonWidth);
        int vGap = (int) (4 * AppContext.density);
        dividerRect.set(closeRect.left - dividerWidth, barRect.top + vGap, closeRect.left, barRect.bottom - vGap);
    }

    /**
     * Defaults to the full candidate bar area from AppContext, with the button at min(45 dp, half
     * the bar width).
     */
    private void resetRect() {
        barRect.set(AppContext.candBarLeft, 0, AppContext.candBarRight, AppContext.candBarHeight);
        buttonWidth = Math.min((int) (45 * AppContext.density), barRect.width() >> 1);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!initialized) {
            return;
        }
        // setColor() also sets alpha from the color, so alpha is forced back to 255 before the
        // icon is drawn; otherwise the transparent background color would leave the icon
        // invisible.
        if (!pressed) {
            paint.setColor(styleConfig.transparentColor);
            canvas.drawRect(closeRect, paint);
            paint.setAlpha(255);
            paint.setColorFilter(normalColorFilter);
            DrawUtils.drawImgCenterInBounds(canvas, closeRect, closeIconBitmap, paint);
            paint.setColorFilter(null);
        } else {
            paint.setColor(styleConfig.pressedBgColor);
            canvas.drawRect(closeRect, paint);
            paint.setAlpha(255);
            paint.setColorFilter(selectedColorFilter);
            DrawUtils.drawImgCenterInBounds(canvas, closeRect, closeIconBitmap, paint);
            paint.setColorFilter(null);
        }
        // The divider is drawn untinted in the skin's own colors, or through the unselected tint.
        // The strip is drawn last, on top.
        if (useOriginalDivider()) {
            canvas.drawBitmap(dividerBitmap, null, dividerRect, null);
        } else {
            paint.setColorFilter(normalColorFilter);
            canvas.drawBitmap(dividerBitmap, null, dividerRect, paint);
            paint.setColorFilter(null);
        }
        candidateView.draw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // A down inside the close button only arms it; the dismiss happens on the following up.
        if (closeRect.contains(x, y)) {
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = true;
                return true;
            }
        }
        if (action == MotionEvent.ACTION_CANCEL && pressed) {
            pressed = false;
            return true;
        }
        // An up after arming dismisses through SmartReplyManager wherever the finger lifts.
        // pressed stays set until hide() clears it.
        if (action == MotionEvent.ACTION_UP) {
            if (pressed) {
                StatisticsManager.getInstance().addCount(652);
                SmartReplyManager.getInstance().dismiss();
                return true;
            } else {
                pressed = false;
            }
        }
        if (!pressed) {
            // 在列表外按下时不处理，其余事件都交给列表
            if (!listRect.contains(x, y) && action == MotionEvent.ACTION_DOWN) {
                return false;
            }
            return candidateView.onTouchEvent(ev);
        }
        // Reached only while the button is armed, e.g. by a move; such an event is neither
        // consumed nor passed to the strip.
        return false;
    }

    public final void hide() {
        pressed = false;
        if (candidateView != null) {
            candidateView.hide();
        }
    }

    /**
     * Drops the bitmaps, the strip and the current result and clears initialized, so the next
     * updateLayout() reloads and rebuilds everything.
     */
    public void release() {
        dividerBitmap = null;
        closeIconBitmap = null;
        candidateView = null;
        currentResult = null;
        initialized = false;
    }

    /**
     * A non-null result with visible items is laid out and bound only if it differs from the
     * current one by equals(), so binding the same result again skips the layout. An invalid
     * result resets SmartReplyManager instead.
     */
    public void bindResult(ReplyBatch result, Rect bounds) {
        if (isValidResult(result)) {
            if ((currentResult == null || !currentResult.equals(result))) {
                updateBounds(bounds);
                applyResult(result);
            }
        } else {
            SmartReplyManager.getInstance().reset();
        }
    }

    /**
     * StyleConfig is refreshed on the first call, or when any of the three inputs differs by
     * reference. The strip is given the config on every call.
     */
    public void updateStyle(WidgetNode skin, StyleSet theme, byte displayMode) {
        if (currentStyleKey != null) {
            if (skin != currentStyleKey.skin || theme != currentStyleKey.layout
                    || displayMode != currentStyleKey.displayMode) {
                currentStyleKey.update(skin, theme, displayMode);
                styleConfig.refresh();
            }
        } else {
            currentStyleKey = new StyleKey(skin, theme, displayMode);
            styleConfig.refresh();
        }
        if (candidateView != null) {
            candidateView.setStyle(styleConfig);
        }
    }

    private boolean isValidResult(ReplyBatch result) {
        return (result != null && !result.isVisibleEmpty());
    }

    private void applyResult(ReplyBatch result) {
        candidateView.setWords(result);
        currentResult = result;
    }

    /**
     * Holds sizes and colors derived from the cached StyleKey and ColorPicker. The same instance
     * is passed to the strip.
     */
    public class StyleConfig {
        protected int           fontSize;
        protected int           cellWidth;
        protected int           firstGap;
        protected ColorEntry     spCandCell;
        protected int           candTextHL;
        protected int           candTextNM;
        protected int           hlFirstColor;
        protected int           hlSecondColor;
        protected int           candIndexColor;
        protected int           hlThirdColor;
        private int             unselectedColor;
        private int             selectedColor;
        private int             transparentColor;
        private int             pressedBgColor;

        public int getCandTextHL() {
            return candTextHL;
        }

        public int getCandTextNM() {
            return candTextNM;
        }

        public int getFirstGap() {
            return firstGap;
        }

        public int getFontSize() {
            return fontSize;
        }

        public ColorEntry getSpCandCell() {
            return spCandCell;
        }

        public int getCellW() {
            return cellWidth;
        }

        /**
         * Sizes come from the skin's event binder when present. Colors come from the theme when
         * displayMode is above 1 and the theme has state 1, converted if night mode is on.
         * Otherwise they come from skin cell styles: a missing style gives 0, except that the
         * first two highlight colors fall back to the text colors and the third to the index
         * color.
         */
        private void applyStyle(WidgetNode skin, StyleSet theme, byte displayMode) {
            if (skin != null && skin.style != null && skin.style.getEventBinder() != null) {
                int val = skin.style.getEventBinder().group;
                ColorEntry cs = KeyMapSkin.cssLoader.getCellStyle(val);
                if (cs != null) {
                    // CandidateBar.usePrefConfig(skin) decides which swipe config converts the
                    // cell's font size.
                    fontSize = (CandidateBar.usePrefConfig(skin) ? new PrefSwipeConfig() : new FlagSwipeConfig())
                            .toFontSize(cs.fontSize);
                }
                firstGap = skin.style.getEventBinder().pad;
                cellWidth = skin.style.getEventBinder().width;
                spCandCell = KeyMapSkin.cssLoader.getCellStyle(skin.style.getEventBinder().altGroup);
            }
            if (displayMode > 1 && theme.hasState(1)) {
                candTextHL = theme.textHighlightColor;
                candTextNM = theme.textNormalColor;
                candIndexColor = theme.indexColor;
                hlFirstColor = candTextHL;
                hlSecondColor = theme.textHighlightSecondColor;
                hlThirdColor = candIndexColor;
                if (ImeSettings.nightMode) {
                    candTextHL = GraphicsLibrary.changeToNightMode(candTextHL);
                    candTextNM = GraphicsLibrary.changeToNightMode(candTextNM);
                    candIndexColor = GraphicsLibrary.changeToNightMode(candIndexColor);
                    hlFirstColor = GraphicsLibrary.changeToNightMode(hlFirstColor);
                    hlSecondColor = GraphicsLibrary.changeToNightMode(hlSecondColor);
                    hlThirdColor = GraphicsLibrary.changeToNightMode(hlThirdColor);
                }
            } else if (skin != null && skin.style != null && skin.style.getEventBinder() != null) {
                int val = skin.style.getEventBinder().group;
                ColorEntry cs = KeyMapSkin.cssLoader.getCellStyle(val);
                if (cs == null) {
                    candTextHL = 0;
                    candTextNM = 0;
                } else {
                    candTextHL = cs.highlightColor;
                    candTextNM = cs.normalColor;
                }
                val = skin.style.getEventBinder()._link;
                cs = KeyMapSkin.cssLoader.getCellStyle(val);
                if (cs == null) {
                    candIndexColor = 0;
                } else {
                    candIndexColor = cs.highlightColor;
                }
                val = skin.style.getEventBinder()._mask;
                cs = KeyMapSkin.cssLoader.getCellStyle(val);
                if (cs == null) {
                    hlFirstColor = candTextHL;
                    hlSecondColor = candTextNM;
                } else {
                    hlFirstColor = cs.highlightColor;
                    hlSecondColor = cs.normalColor;
                }
                val = skin.style.getEventBinder().frame;
                cs = KeyMapSkin.cssLoader.getCellStyle(val);
                if (cs == null) {
                    hlThirdColor = candIndexColor;
                } else {
                    hlThirdColor = cs.highlightColor;
                }
            }
        }

        private void loadColors() {
            unselectedColor = ColorPicker.getUnSelectedColor();
            selectedColor = ColorPicker.getSelectedColor();
            transparentColor = Color.TRANSPARENT;
            // The mask keeps the RGB and caps alpha at 0x32: an opaque 0xFF333333 becomes
            // 0x32333333, a faint version of the unselected color for the pressed button.
            pressedBgColor = (unselectedColor & 0x32FFFFFF);
        }

        /**
         * applyStyle() runs only once a StyleKey exists; loadColors() runs every time.
         */
        private void refresh() {
            if (currentStyleKey != null) {
                applyStyle(currentStyleKey.skin, currentStyleKey.layout, currentStyleKey.displayMode);
            }
            loadColors();
        }
    }
}
