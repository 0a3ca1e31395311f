/*
 * Builds and draws an abstract arrow-pointing popup panel for the input method, and routes touch
 * and hover events to it. The constructor sets the unit size and paints and calls onCreateViews.
 * init() then loads and tints the nine-patch and arrow bitmaps and places the body above or below
 * the anchor held in InputCoreManager.cachedRect, calling the subclass hooks onPrepare,
 * measureBodyHeight and onLayout in that order. drawPopup and onTouchEvent do nothing until init
 * has finished, and release() clears state so init must run again. The colours, unitSize,
 * arrowWidth and the arrow bitmaps are static, so every instance shares them, and releasing one
 * popup clears the arrows for all of them.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.CustomNinePatch;
import com.baidu.util.GraphicsLibrary;

public abstract class ArrowPopupBase implements HelperHolder {

    /**
     * background color, press icon color and checked item color in float layout
     */
    protected static int floatColor = ColorPicker.getDefaultFloatColor();
    /**
     * Static, so when init refreshes the colours lazily, every popup instance sees the new values.
     */
    protected static int selectedColor = ColorPicker.getDefaultSelectedColor();
    protected static int unselectedColor = ColorPicker.getDefaultUnSelectedColor();
    // alpha value is 0.6
    public static int translucentColor;
    protected boolean arrowUp = true;
    protected int arrowOffsetY = 0;

    protected int leftOffset = 0;
    protected int rightOffset = 0;
    // Background
    protected NinePatch backgroundPatch;
    protected NinePatch borderPatch;
    protected NinePatch normalButtonPatch;// button background
    protected NinePatch pressedButtonPatch;
    protected int[] patchPadding;
    /**
     * Scale unit for offsets and asset folder choice, set in the constructor and shared by all
     * instances; init uses four units as the target inset.
     */
    public static float unitSize;
    /**
     * Alpha-only arrow bitmap (init runs extractAlpha on it) drawn with backgroundPaint so it
     * takes the body colour; it is cleared by any instance's release().
     */
    public static Bitmap arrowBitmap;
    public static Bitmap arrowBorderBitmap;
    /**
     * Set to six times the font size in the constructor, and used for the fixed-arrow shift and
     * the split-line clamp in place of the bitmap width.
     */
    public static int arrowWidth;
    protected Paint clipPaint;
    protected Paint mLinePaint;
    protected Paint backgroundPaint;

    protected Paint pressedPaint;
    // 按钮背景(未选中)
    protected Paint normalPaint;
    public int viewWidth, viewHeight;
    protected int paddingLeft, paddingRight;
    protected int paddingTop;
    protected ImePopupContainer popup;
    protected ImeService imeService;

    protected InputController layoutView;

    // popup rect
    protected Rect popupRect, cachedRect, clipRect;
    // popup arrow position
    protected int arrowX, arrowOffset;
    /**
     * Gate for drawPopup and onTouchEvent: set only as the last step of a full init(), and cleared
     * by release().
     */
    private boolean initialized;

    protected int bottomMargin;
    // is clip enable
    protected boolean clipEnabled = false;
    protected int selectedIndex;
    // is paused
    protected boolean paused;
    // is Arrow Fixed
    protected boolean arrowFixed = false;
    /**
     * Both are built lazily on first draw and then reused, so later changes to popupRect or to the
     * InputCoreManager sizes do not move them.
     */
    protected Rect bodyRect, splitRect;
    protected boolean showSplitLine = false;
    protected AccessibilityHelper helper;

    /**
     * Needs a container whose IME service already has imeController set, because the controller is
     * read here. onCreateViews runs at the end of this constructor, before any subclass field
     * initializers have run.
     */
    public ArrowPopupBase(ImePopupContainer container) {
        arrowWidth = (int) (InputCoreManager.getFontSize() * 6F);
        this.popup = container;
        this.imeService = container.getIMEService();
        this.layoutView = imeService.imeController;
        popupRect = new Rect();
        selectedIndex = -1;
        paused = false;
        // unitSize
        if (InputCoreManager.isLayoutFlagOn() && !InputCoreManager.isPortrait) {
            if (imeService.imeState.type == 36) {
                unitSize = InputCoreManager.baseScale * InputCoreManager.panelWidth / InputCoreManager.screenWidth;
            } else {
                unitSize = 1.4f * InputCoreManager.baseScale * InputCoreManager.panelHeight / InputCoreManager.screenHeight;
            }
        } else {
            unitSize = InputCoreManager.getFontSize();
        }
        clipPaint = new SystemFontTextPaint();
        clipPaint.setColor(866034601);
        clipPaint.setStyle(Paint.Style.STROKE);
        clipPaint.setStrokeWidth(1);
        clipPaint.setAntiAlias(true);
        mLinePaint = new SystemFontTextPaint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setAntiAlias(true);
        backgroundPaint = new SystemFontTextPaint();

        onCreateViews();
        
        // Any layout change of the container's soft view refreshes the popup window, but only
        // while the window is showing.
        this.popup.setSoftViewLayoutChangedListener(new AnchorPopupWindow.LayoutCallback() {
            @Override
            public void onLayout() {
                refreshPopup();
            }
        });
    }

    protected void refreshPopup() {
        if (popup.isShowing()) {
            popup.update();
        }
    }

    protected abstract void onCreateViews();

    protected abstract void onLayout();

    protected abstract void onPrepare();

    public abstract boolean isSwipeEnabled();

    /**
     * Final, so the base fields are always cleared before the subclass hook runs; cachedRect is
     * cleared after onRelease, so the hook can still read it.
     */
    public final void release() {
        initialized = false;
        arrowBitmap = null;
        arrowBorderBitmap = null;
        backgroundPatch = null;
        borderPatch = null;
        onRelease();
        cachedRect = null;
    }

    protected abstract void onRelease();

    public void init() {
        // With flag 4 set and the popup not paused, init only closes the handwriting panel and
        // refreshes the candidate view with candidateState 1, then returns. No bitmaps are built
        // and initialized keeps its value.
        if (InputCoreManager.flagBoolArray[4] && !paused) {
            if (imeService != null && imeService.candidateView != null) {
                if (imeService.softKeyboardView.handwritingPanel != null) {
                    imeService.softKeyboardView.handwritingPanel.close();
                }
            }
            if (imeService != null && imeService.candidateView != null) {
                InputCoreManager.candidateState = 1;
                imeService.candidateView.update();
            }
            return;
        }

        // Static colours are overwritten here, so the new values apply to other popup instances as
        // well.
        if (isLazyColorEnabled()) {
            floatColor = ColorPicker.getFloatColorLazy();
            unselectedColor = ColorPicker.getUnSelectedColor();
            selectedColor = ColorPicker.getSelectedColor();
        }

        Bitmap tempBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.float_back);
        byte[] buffer = tempBitmap.getNinePatchChunk();
        // Overwrites each four-byte group of the nine-patch chunk from offset 48 to the end with
        // the little-endian int 1. The same edited chunk is then used for both the background and
        // the border patch.
        for (int i = 48; i < buffer.length; i += 4) {
            buffer[i] = (byte) 1;
            buffer[i + 1] = (byte) 0;
            buffer[i + 2] = (byte) 0;
            buffer[i + 3] = (byte) 0;
        }
        // extractAlpha keeps only the shape of the bitmap, so the background is filled with
        // backgroundPaint's colour and alpha, which are set further down.
        backgroundPatch = new NinePatch(tempBitmap.extractAlpha(), buffer, null);

        Bitmap borderBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.float_border);
        borderPatch = new NinePatch(borderBitmap, buffer, null);

        // Keeps the RGB of unselectedColor and forces alpha to 0x99; for example 0xFF336699
        // becomes 0x99336699.
        translucentColor = (unselectedColor & 0x00ffffff | 0x99000000);
        patchPadding = new int[4];
        // Reads four little-endian 16-bit values at chunk offsets 12, 16, 20 and 24 into indices
        // 0, 2, 1 and 3. Later code uses index 0 with the left edge, 2 with the right edge, 1 with
        // the top and 3 with the bottom.
        patchPadding[0] = (buffer[12] & 0xff) | ((buffer[13] & 0xff) << 8);
        patchPadding[2] = (buffer[16] & 0xff) | ((buffer[17] & 0xff) << 8);
        patchPadding[1] = (buffer[20] & 0xff) | ((buffer[21] & 0xff) << 8);
        patchPadding[3] = (buffer[24] & 0xff) | ((buffer[25] & 0xff) << 8);
        // Offset that brings the patch inset up to four units; for example, with unitSize 3 and a
        // left value of 5 it is 12 - 5 = 7.
        leftOffset = (int) (unitSize * 4 - patchPadding[0]);
        rightOffset = (int) (unitSize * 4 - patchPadding[2]);
        arrowOffsetY = (int) (unitSize * 4 - patchPadding[1]);
        onPrepare();

        // Screen y of the keyboard's top edge; it is moved up by extraHeight when the extra area
        // is shown.
        int bottom = InputCoreManager.screenHeight - InputCoreManager.keyboardHeight;
        // Creates an empty shared anchor if there is none, so the reads below see zeros instead of
        // failing.
        if (InputCoreManager.cachedRect == null) {
            InputCoreManager.cachedRect = new Rect();
        }
        int layoutBottom = InputCoreManager.cachedRect.bottom;
        int layoutTop = InputCoreManager.cachedRect.top;

        int arrowBottomDiff;
        // Distance passed to measureBodyHeight. For example, with keyboard 600, extra 100 and
        // layoutBottom 50 it is 100 - 50 + 600 = 650 while the extra area shows, and 600 - 50 =
        // 550 otherwise.
        if (InputCoreManager.extraShown) {
            bottom -= InputCoreManager.extraHeight;
            arrowBottomDiff = InputCoreManager.extraHeight - layoutBottom + InputCoreManager.keyboardHeight;
        } else {
            arrowBottomDiff = InputCoreManager.keyboardHeight - layoutBottom;
        }
        // arrow
        arrowX = InputCoreManager.cachedRect.centerX();

        int bodyHeight = measureBodyHeight(arrowBottomDiff);
        String dir = BaseManager.getScaledDir(unitSize);
        int bgY = 0;
        String name;
        // Arrow assets come from a folder chosen by unitSize. bgY stays 0 if the bitmap it is
        // computed from fails to decode: the border bitmap when the arrow points up, the arrow
        // bitmap when it points down.
        if (arrowUp) {
            name = dir + "pop_arrow_up.png";
            arrowBitmap = decodeAsset(name);
            if (arrowBitmap != null) {
                arrowBitmap = arrowBitmap.extractAlpha();
            }
            name = dir + "pop_arrow_up_border.png";
            arrowBorderBitmap = decodeAsset(name);
            if (arrowBorderBitmap != null) {
                bgY = bottom + layoutBottom + arrowBorderBitmap.getHeight() - patchPadding[1];
            }
        } else {
            name = dir + "pop_arrow_down.png";
            arrowBitmap = decodeAsset(name);
            if (arrowBitmap != null) {
                arrowBitmap = arrowBitmap.extractAlpha();
                // Places the body above the anchor top: it subtracts the body height and arrow
                // height and adds back arrowOffset and the bottom patch value, so the arrow tip
                // meets the anchor.
                bgY = bottom + layoutTop - bodyHeight - arrowBitmap.getHeight() + arrowOffset
                        + patchPadding[3];
            }
            name = dir + "pop_arrow_down_border.png";
            arrowBorderBitmap = decodeAsset(name);
        }

        backgroundPaint.setColor(floatColor);

        // Opaque background when the skin is unlocked; otherwise alpha 244 at layer level 1 and
        // 242 at any other level.
        if (SkinManager.getInstance().isSkinUnlocked()) {
            backgroundPaint.setAlpha(255);
        } else {
            if (KeyMapSkin.layerLevel == 1) {
                backgroundPaint.setAlpha(244);
            } else {
                backgroundPaint.setAlpha(242);
            }
        }

        backgroundPatch.setPaint(backgroundPaint);
        borderPatch.setPaint(backgroundPaint);

        mLinePaint.setColor(translucentColor);
        // The LightingColorFilter with multiply 0 replaces the RGB of anything drawn with this
        // paint by unselectedColor's RGB, so the arrow border and split lines take that colour.
        mLinePaint.setColorFilter(new LightingColorFilter(0, unselectedColor));

        Bitmap btnNormalBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.btn_normal);
       
        // The normal button patch is built with nine set true unless the skin is locked in day
        // mode; the pressed patch is always built with true.
        boolean nine = !ThemeState.isSkinLocked() || ImeSettings.nightMode;
        normalButtonPatch = CustomNinePatch.createNpByTheme(btnNormalBitmap, nine);

        Bitmap btnPressedBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                R.drawable.btn_pressed);
        pressedButtonPatch = CustomNinePatch.createNpByTheme(btnPressedBitmap, true);

        pressedPaint = new SystemFontTextPaint();
        normalPaint = new SystemFontTextPaint();

        //Game Keyboard
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            pressedPaint.setColor(-1);
            pressedPaint.setAlpha(26);
            pressedButtonPatch.setPaint(pressedPaint);
            normalPaint.setColor(unselectedColor);
            normalButtonPatch.setPaint(normalPaint);
        } else if (!ThemeState.isSkinLocked()) {
            pressedPaint.setColor(selectedColor);
            pressedPaint.setAlpha(51);//0.2
            pressedButtonPatch.setPaint(pressedPaint);
            normalPaint.setColor(unselectedColor);
            normalButtonPatch.setPaint(normalPaint);
        } else {
            if (ImeSettings.nightMode) {
                pressedPaint.setColor(GraphicsLibrary.changeToNightMode(0xffe9edf1));
                pressedButtonPatch.setPaint(pressedPaint);
                normalPaint.setColor(GraphicsLibrary.changeToNightMode(0xa5cad5e3));
                normalButtonPatch.setPaint(normalPaint);
            } else {
                pressedPaint.setColor(0x19384459);
                pressedButtonPatch.setPaint(pressedPaint);
            }
        }

        // A free arrow is centred on the anchor; for example, centre 540 with a 40-wide bitmap
        // gives arrowX 520. A fixed arrow is shifted left by the full arrowWidth instead.
        if (!arrowFixed && arrowBitmap != null) {
            arrowX -= arrowBitmap.getWidth() >> 1;
        } else if (arrowFixed) {
            arrowX -= arrowWidth;
        }

        // Only the vertical bounds of popupRect are set here, before viewWidth, viewHeight and
        // onLayout.
        popupRect.top = bgY;
        popupRect.bottom = bgY + bodyHeight ;

        viewWidth = getViewWidth();
        viewHeight = getViewHeight();

        onLayout();

        // Band of barHeight directly above the panel, spanning the panel's horizontal bounds. For
        // example, screen 1920, panel 700 and bar 100 give top 1120 and bottom 1220.
        clipRect = new Rect();
        clipRect.left = InputCoreManager.panelLeft;
        clipRect.right = InputCoreManager.panelRight;
        clipRect.top = InputCoreManager.screenHeight - InputCoreManager.panelHeight - InputCoreManager.barHeight;
        clipRect.bottom = clipRect.top + InputCoreManager.barHeight;

        initialized = true;
    }

    /**
     * Returns null when the stream cannot be decoded as an image; the stream is closed even if
     * decoding throws.
     */
    private Bitmap decodeAsset(String name) {
        InputStream in = BaseFileUtils.openAsset(imeService, name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Subclasses return the body height in pixels; the value sets popupRect's height and, for a
     * downward arrow, its top.
     */
    protected abstract int measureBodyHeight(int arrowBottomDiff);

    protected abstract void drawContent(Canvas canvas);

    /**
     * Draw Background for popup
     * 
     * @param canvas Canvas using to draw background
     */
    protected final Rect drawBackground(Canvas canvas) {
        
        if (bodyRect == null) {
            bodyRect = new Rect();
            bodyRect.set(popupRect);
        }
        if (needsSplitLine()) {
            if (splitRect == null) {
                splitRect = new Rect();
                splitRect.left = InputCoreManager.panelLeft;
                splitRect.right = InputCoreManager.panelRight;
                // The dim band's top depends on the extra area. When it shows and the anchor
                // bottom is above extraHeight minus barHeight, the band also covers the bar row;
                // otherwise it starts at the keyboard top, or, with no extra area, at the anchor
                // bottom. Its bottom stops at the navigation bar in portrait mini-map mode.
                int top, bottom = InputCoreManager.screenHeight;
                if(InputCoreManager.extraShown) {
                    if(InputCoreManager.cachedRect.bottom < (InputCoreManager.extraHeight - InputCoreManager.barHeight)) {
                        top = InputCoreManager.screenHeight - InputCoreManager.keyboardHeight - bottomMargin - InputCoreManager.barHeight;
                    }else {
                        top = InputCoreManager.screenHeight - bottomMargin - InputCoreManager.keyboardHeight;
                    }
                }else {
                    top = InputCoreManager.screenHeight - bottomMargin - InputCoreManager.cachedRect.bottom;
                }
                splitRect.top = top;
                if (InputCoreManager.isPortrait && InputCoreManager.miniMapMode > 0) {
                    bottom = InputCoreManager.screenHeight - bottomMargin - NavigationBar.getBottom();
                } else {
                    bottom = InputCoreManager.screenHeight - bottomMargin;
                }
                splitRect.bottom = bottom;
            }
            // When the split-line mode is on, the screen band is dimmed in place of drawing the
            // border patch; the background patch is drawn in both cases.
            drawDimRect(canvas, splitRect);
        } else {
            borderPatch.draw(canvas, bodyRect);
        }       
        backgroundPatch.draw(canvas, bodyRect);      
        if (arrowBitmap != null && arrowBorderBitmap != null) {         
            // Keeps the arrow within the body's inner edges; for example, with left 0, left patch
            // value 10 and arrowX 4, arrowX becomes 10. The clamped value is stored and kept for
            // later frames.
            if (arrowX < popupRect.left + patchPadding[0]) {
                arrowX = popupRect.left + patchPadding[0];
            } else if (arrowX + arrowBitmap.getWidth() > popupRect.right - patchPadding[2]) {
                arrowX = popupRect.right - patchPadding[2] - arrowBitmap.getWidth();
            }
            if (arrowUp) {        
                // The upward arrow sits above the body and overlaps it by the top patch value, so
                // it joins the visible edge and not the transparent margin.
                int arrowY = bodyRect.top - arrowBitmap.getHeight() + patchPadding[1];
                mLinePaint.setAlpha(255);
                canvas.drawBitmap(arrowBitmap, arrowX, arrowY, backgroundPaint);
                canvas.drawBitmap(arrowBorderBitmap, arrowX, arrowY, mLinePaint);
            } else {
                int arrowY = bodyRect.bottom - patchPadding[3];
                canvas.drawBitmap(arrowBitmap, arrowX, arrowY,
                        backgroundPaint);
                canvas.drawBitmap(arrowBorderBitmap, arrowX, arrowY,
                        backgroundPaint);
            }
        }
        return bodyRect;
    }

    /**
     * drawPopupBody tests the same condition inline, so overriding this method changes only
     * drawBackground.
     */
    protected boolean needsSplitLine() {
        return !ThemeState.isSkinLocked() && arrowUp && ThemeState.isBgPlaying();
    }
    
    /**
     * Draw Background for popup
     * 
     * @param canvas Canvas using to draw background
     */
    protected final Rect drawPopupBody(Canvas canvas, int arrowY) {
        if (bodyRect == null) {
            bodyRect = new Rect();
            bodyRect.set(popupRect);
        }
        if (!ThemeState.isSkinLocked() && arrowUp && ThemeState.isBgPlaying()) {
            if (splitRect == null) {
                splitRect = new Rect();
                splitRect.left = InputCoreManager.panelLeft;
                splitRect.right = InputCoreManager.panelRight;
                int top, bottom = InputCoreManager.screenHeight;
                if(InputCoreManager.extraShown) {
                    if(InputCoreManager.cachedRect.bottom < (InputCoreManager.extraHeight - InputCoreManager.barHeight)) {
                        top = InputCoreManager.screenHeight - InputCoreManager.keyboardHeight - bottomMargin - InputCoreManager.barHeight;
                    }else {
                        top = InputCoreManager.screenHeight - bottomMargin - InputCoreManager.keyboardHeight;
                    }
                }else {
                    top = InputCoreManager.screenHeight - bottomMargin - InputCoreManager.cachedRect.bottom;
                }
                splitRect.top = top;
                if (InputCoreManager.isPortrait && InputCoreManager.miniMapMode > 0) {
                    bottom = InputCoreManager.screenHeight - bottomMargin - NavigationBar.getBottom();
                } else {
                    bottom = InputCoreManager.screenHeight - bottomMargin;
                }
                splitRect.bottom = bottom;
            }

            drawDimRect(canvas, splitRect);
        }

        canvas.drawRect(bodyRect, backgroundPaint);        
        if (arrowBitmap != null && arrowBorderBitmap != null && InputCoreManager.extraHeight > 0 ) {
            if (arrowX < popupRect.left + patchPadding[0]) {
                arrowX = popupRect.left + patchPadding[0];
            } else if (arrowX + arrowBitmap.getWidth() > popupRect.right - patchPadding[2]) {
                arrowX = popupRect.right - patchPadding[2] - arrowBitmap.getWidth();
            }
            if (arrowUp) {
                arrowY = bodyRect.top - arrowBitmap.getHeight();
                mLinePaint.setAlpha(255);
                canvas.drawBitmap(arrowBitmap, arrowX, arrowY, backgroundPaint);
                canvas.drawBitmap(arrowBorderBitmap, arrowX, arrowY, mLinePaint);
            } else {
                arrowY = bodyRect.bottom;
                canvas.drawBitmap(arrowBitmap, arrowX, arrowY, backgroundPaint);
                canvas.drawBitmap(arrowBorderBitmap, arrowX, arrowY, backgroundPaint);
            }
        }
        return bodyRect;
    }

    /**
     * Fills the rect with black at alpha 64, about a quarter opacity, using a new paint on every
     * call.
     */
    protected final void drawDimRect(Canvas canvas, Rect r) {
        Paint p = new SystemFontTextPaint();
        p.setColor(Color.BLACK);         
        p.setAlpha(64);            
        p.setAntiAlias(true);        
        canvas.drawRect(r, p);
    }

    /**
     * @param bottomMargin to be set to the member
     */
    public final void drawPopup(int bottomMargin, Canvas canvas) {
        if (!this.initialized)
            return;
        this.bottomMargin = bottomMargin;
        if (clipEnabled) {
            drawClipArea(canvas);
        }
        drawContent(canvas);
        if (showSplitLine && InputCoreManager.extraHeight > 0 && arrowBitmap != null) {
            drawArrowAndSplitLine(canvas);
        }

    }

    /**
     * Subclasses return true to have init refresh the shared colours from ColorPicker's lazy
     * getters.
     */
    protected boolean isLazyColorEnabled() {
        return false;
    }

    public boolean canDismiss() {
        return true;
    }

    /**
     * A touch outside the shown popup: true when the popup keeps it from the keyboard, which is
     * the case for a popup that cannot be dismissed.
     */
    public boolean handleOutsideTouch() {
        return !canDismiss();
    }

    /**
     * draw clip proxy area
     * 
     * @param canvas Canvas
     */
    protected void drawClipArea(Canvas canvas) {
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawRect(clipRect, clipPaint);
        canvas.drawColor(0x3d2c343d);
        canvas.restore();
    }

    /**
     * Ignored before init completes. Actions are masked so that pointer indices do not affect the
     * switch, and every unlisted action, such as a move, goes to onPointerMove when more than one
     * pointer is down and to onTouchMove otherwise.
     */
    public final void onTouchEvent(MotionEvent me) {
        if (!this.initialized)
            return;
        me.getX();
        me.getY();
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(me);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(me);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(me);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(me);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(me);
                break;
            default:
                if (me.getPointerCount() > 1) {
                    onPointerMove(me);
                } else {
                    onTouchMove(me);
                }
                break;
        }
    }

    protected void onPointerDown(MotionEvent me) {
    }

    protected void onPointerMove(MotionEvent me) {
    }

    protected void onPointerUp(MotionEvent me) {
    }

    /**
     * Coordinates are cast to int, which truncates toward zero before the x and y hooks see them.
     */
    protected void onTouchMove(MotionEvent me) {
        onMoveAt((int) me.getX(), (int) me.getY());
    }

    protected void onTouchDown(MotionEvent me) {
        onDownAt((int) me.getX(), (int) me.getY());
    }

    protected void onTouchUp(MotionEvent me) {
        onUpAt((int) me.getX(), (int) me.getY());
    }

    protected void onTouchCancel(MotionEvent me) {
    }

    protected void onUpAt(int x, int y) {
    }

    protected void onDownAt(int x, int y) {
    }

    protected void onMoveAt(int x, int y) {
    }

    /**
     * The accessibility helper works against the popup container view, and hover listeners are
     * attached to that same container.
     */
    @Override
    public View getView() {
        return popup;
    }

    @Override
    public void setHelper(AccessibilityHelper helper) {
        this.helper = helper;

    }

    @Override
    public AccessibilityHelper getHelper() {

        return helper;
    }

    @Override
    @TargetApi(14)
    public void setHoverListener(View.OnHoverListener listener) {
        popup.setOnHoverListener(listener);
    }

    @Override
    @TargetApi(14)
    public void clearHoverListener() {
        popup.setOnHoverListener(null);
    }

    /**
     * Always reports the hover as handled after passing it to HoverConverter.
     */
    @Override
    public boolean onHover(View hover, AccessibilityHelper accessHelper, MotionEvent me) {
        HoverConverter.dispatchHover(hover, me);
        return true;
    }

    public boolean isFullScreen() {
        return false;
    }

    /**
     * Default size is the panel width and the full screen height, read again on every init.
     */
    protected int getViewWidth() {
        return InputCoreManager.panelWidth;
    }

    protected int getViewHeight() {
        return InputCoreManager.screenHeight;
    }

    /**
     * Prefers keyboardHeight, falls back to panelHeight, and is 0 when neither is positive; it
     * then subtracts the bar height when needed. For example, keyboard 0, panel 500 and bar 48
     * give 452.
     */
    protected int getBottomOffset() {
        int bottom = 0;
        if (InputCoreManager.keyboardHeight > 0) {
            bottom = InputCoreManager.keyboardHeight;
        } else if (InputCoreManager.panelHeight > 0) {
            bottom = InputCoreManager.panelHeight;
        }
        if (ImeLayoutHelper.shouldOffsetNavBar()) {
            bottom -= ImeLayoutHelper.getDefaultBarHeight();
        }
        return bottom;
    }

    public boolean isShowArrow() {
        return true;
    }

    /**
     * The clamp uses arrowWidth, but the gap in the line uses the bitmap width. Two segments at
     * alpha 153 (0.6) are drawn along the clip band's bottom, leaving a gap where the arrow sits.
     */
    protected void drawArrowAndSplitLine(Canvas canvas) {
        if (arrowX < popupRect.left + patchPadding[0]) {
            arrowX = popupRect.left + patchPadding[0];
        } else if (arrowX + arrowWidth > popupRect.right - patchPadding[2]) {
            arrowX = popupRect.right - patchPadding[2] - arrowWidth;
        }

        mLinePaint.setAlpha(153);
        canvas.drawLine(popupRect.left, clipRect.bottom, arrowX, clipRect.bottom,
                mLinePaint);
        canvas.drawLine(arrowX + arrowBitmap.getWidth(), clipRect.bottom, popupRect.right,
                clipRect.bottom, mLinePaint);
    }

    public boolean isAnimated() {
        return false;
    }

    public boolean isTouchable() {
        return true;
    }

    public int getPaddingTop() {
        return 0;
    }

    /**
     * With the default view height this is usually negative; for example, 600 + 100 - 1920 =
     * -1220.
     */
    public int getBottomGap() {
        return InputCoreManager.keyboardHeight + InputCoreManager.extraHeight - getViewHeight();
    }
}
