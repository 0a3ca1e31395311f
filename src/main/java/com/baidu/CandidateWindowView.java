/*
 * Provides a handwriting overlay that sits in a popup window over the input method's keyboard and
 * candidate area. It records strokes and lets a HandwritingTracer draw and time them. Every other
 * touch is routed to the keyboard, the candidate bar or the tip strip. On ACTION_DOWN,
 * onTouchEvent sorts each touch into a touchState: stroke, helper bar, candidate rect, arrow or
 * outside the board. Later moves either extend the stroke, get forwarded through
 * dispatchTouchToArea with remapped coordinates, or turn the touch into a stroke once it passes
 * touchSlop. setMode sizes and places the popup, and resetForMode and layoutCandidateRects compute
 * the hit regions; bus events and keyboard layout callbacks re-run that layout, and clean() undoes
 * the constructor's registrations.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手写覆盖层，接收书写轨迹并把其余触摸转发给键盘和候选区域
 */
public final class CandidateWindowView extends View implements EventSubscriber, HandWritingPanel, SoftView.LayoutListener, Runnable {

    /**
     * Cast from the constructor's Context, so the view can only be built with an ImeService;
     * clean() sets it to null.
     */
    private ImeService imeService;
    private InputController engine;
    /**
     * 用于书写的路径
     */
    private HandwritingTracer eventHandler;
    /**
     * Set on ACTION_UP in touchState 7; run() consumes it 15 ms later by sending a synthetic
     * ACTION_UP at lastTouchX/lastTouchY.
     */
    private boolean pendingRepeat;
    /**
     * Set by sendSyntheticTouch for a non-fullscreen ACTION_UP; run() consumes it 100 ms later to
     * reset input and re-show the popup in modes 2 and 4.
     */
    private boolean pendingClick;
    /**
     * Gate for run(): layoutCandidateRects sets it to true, and clean() and setCleaning() set it
     * back to false.
     */
    private boolean ready;
    /**
     * In this class these are assigned only when an ACTION_MOVE is forwarded to another area, and
     * they are the base for the stroke move deltas and the synthetic ACTION_UP.
     */
    public int lastTouchX;
    public int lastTouchY;
    /**
     * Position of the current ACTION_DOWN, stored before cancelPendingPress reads it and used
     * later for the touchSlop check and the synthesized DOWN event.
     */
    private int downX;
    private int downY;
    /**
     * True between ACTION_DOWN and ACTION_UP; moves are evaluated only while it is set.
     */
    private boolean isTouching;
    /**
     * Arrow images for recognition type 2. They are decoded once in resetForMode; the right one is
     * the left one rotated.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Paint bitmapPaint;
    private Paint backgroundPaint;
    /**
     * Arrow hit and draw areas. draw skips both arrows while the left rect has zero height, and a
     * touch inside either one becomes a cursor key press.
     */
    private Rect leftImageRect;
    private Rect rightImageRect;
    private Paint labelPaint;
    private Rect labelRect; // 候选框左上角显示模式的矩形框
    /**
     * Bounds of the helper bar, given to popupHelper in onAttach; draw moves it with offsetTo
     * before each helper draw, and resetForMode empties it unless the mode is 2 or 4 with flag 55
     * set.
     */
    private Rect helperRect;
    /**
     * Rebuilt only for recognition type 1: it holds the candidate back band plus each intersection
     * between a candidate rect and another panel item, and isInOverlapRect tests against it.
     */
    private List<Rect> overlapRects;
    /**
     * Four slots filled by layoutCandidateRects; findCandidateIndex stops scanning at the first
     * null or empty slot.
     */
    private Rect[] candidateRects;
    /**
     * Hit bounds of the current keyboard panel, moved down by candBackHeight; a DOWN inside it
     * ends a stroke in progress and is never mapped to a candidate slot.
     */
    private Rect excludeRect;
    /**
     * Used only for recognition types 2 and 4: a DOWN outside it, once boardY is positive, takes
     * the touchState 7 path instead of the candidate logic.
     */
    private Rect hwBoardRect; // 手写板的区域
    /**
     * Kept in a field so that clean() can remove the same listener object from the keyboard's
     * ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Window that hosts this view. isDrawing reports whether it is showing, it doubles as the lock
     * for the deferred re-show runnables, and it is null after clean().
     */
    private KeyboardPopupWindow popupWindow;
    /**
     * Set by onAttach and cleared by onDetach; every use first checks it against null or depends
     * on a non-empty helperRect.
     */
    private CandidateHelper popupHelper;
    /**
     * Popup touches first pass through handleTouchOverlay. ACTION_OUTSIDE is consumed and
     * schedules the one-shot re-show. Any other action returns false so the popup's normal
     * dispatch reaches this view.
     */
    private View.OnTouchListener popupTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (handleTouchOverlay(motionEvent)) {
                return true;
            }
            if (motionEvent.getAction() != MotionEvent.ACTION_OUTSIDE) {
                return false;
            }
            scheduleRefresh();
            return true;
        }
    };
    /**
     * true代表全屏输入
     */
    private boolean fullscreenMode;
    /**
     * Consumed by refresh(), which then detaches the handwriting target; setMode always clears it.
     */
    private boolean shouldClean;
    /**
     * 触碰触发的范围
     */
    private byte touchArea;
    /**
     * 手写板顶部的y坐标
     */
    private short boardY;
    /* Set by relayout events. */
    private boolean layoutChanged = false;
    /**
     * 是否需要刷新重置
     */
    private boolean needsRefresh;
    /**
     * 手写页面场景下最大的触摸区域大小
     */
    private byte touchSlop;
    /**
     * 运动变换的距离阈值
     */
    private byte moveThreshold;
    /**
     * 在y轴的偏移量
     */
    private int offsetY;
    /**
     * 上次布局时键盘顶部的位置
     */
    private int lastLayoutOffset;
    /**
     * 记录上次手写布局改变回传的高度stateCandAreaHeight
     */
    private int stateCandAreaHeight;
    /**
     * True while the current gesture counts as a handwriting stroke; cancelPendingPress returns
     * it, and isTouchable exposes it.
     */
    public boolean hasDraw;
    /**
     * 1 makes the next draw clear the canvas once and reset the value to 0; 2 makes draw paint the
     * panel's overlay content in recognition type 1, and draw leaves that value in place.
     */
    public byte pendingDrawMode;
    /**
     * Touch classification made on ACTION_DOWN: 0 idle or stroke, 1 unhandled candidate touch, 2
     * helper bar, 3 candidate slot, 4 inside the left arrow, 5 the right arrow, 7 outside the
     * board in modes 2 and 4, 8 candidate fling.
     */
    private byte touchState;

    /**
     * Creates the paints and rects, subscribes to ValueEvent and ResetEvent, and hooks the
     * keyboard view's global layout and layout callbacks when that view exists. ready stays false,
     * so run() does nothing until layoutCandidateRects has run.
     */
    public CandidateWindowView(Context context) {
        super(context);
        this.imeService = (ImeService) context;
        this.engine = this.imeService.imeController;
        this.eventHandler = new HandwritingTracer(CandidateWindowView.this, this.imeService, this.engine);
        this.bitmapPaint = new SystemFontTextPaint();
        this.backgroundPaint = new SystemFontTextPaint();
        this.labelPaint = new SystemFontTextPaint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(InputCoreManager.getFontSize() * 9.0f);
        this.leftImageRect = new Rect();
        this.rightImageRect = new Rect();
        this.labelRect = new Rect();
        this.helperRect = new Rect();
        this.hwBoardRect = new Rect();
        this.ready = false;
        this.candidateRects = new Rect[4];
        this.popupWindow = new KeyboardPopupWindow(this);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setClippingEnabled(false);
        this.popupWindow.setTouchInterceptor(this.popupTouchListener);
        this.offsetY = 0;
        // Both registrations are matched by the unregister calls in clean().
        EventDispatcher.getInstance().register(this, ValueEvent.class, false, 0, ThreadMode.PostThread);
        EventDispatcher.getInstance().register(this, ResetEvent.class, false, 0, ThreadMode.PostThread);
        if (InputCoreManager.imeService.softKeyboardView != null) {
            // Kept in a field so that clean() can remove the same lambda later.
            this.layoutListener = () -> this.onKeyboardGlobalLayout();
            ViewTreeObserver observer = InputCoreManager.imeService.softKeyboardView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnGlobalLayoutListener(this.layoutListener);
            }
        }
        if (InputCoreManager.imeService.softKeyboardView != null) {
            InputCoreManager.imeService.softKeyboardView.addLayoutListener(this);
        }
    }

    /**
     * Re-lays out the overlay while the popup is showing, but only if the keyboard top has moved
     * since setMode recorded it, or a ResetEvent has set the layoutChanged mark. The local
     * variable shadows the field of the same name.
     */
    private void onKeyboardGlobalLayout() {
        boolean layoutChanged = false;
        if (InputCoreManager.imeService.softKeyboardView != null) {
            layoutChanged = this.lastLayoutOffset != InputCoreManager.getKeyboardTopY();
        }
        if (this.isDrawing() && (this.layoutChanged || layoutChanged)) {
            // Returning here leaves the layoutChanged field set, so the mark survives until a
            // later layout pass with a non-keymap panel.
            if ((InputCoreManager.imeService.softKeyboardView.currentPanel instanceof KeymapPanel)) {
                return;
            }
            // The popup is dismissed first so that setMode's showAtLocation can show it again at
            // the new keyboard position; the rects are then recomputed for that position.
            this.showCandidates();
            this.setMode(HandWritingState.recognitionType, false);
            this.relayout();
            this.layoutChanged = false;
        }
    }

    /**
     * Target of the delayed posts from onTouchEvent (15 ms) and sendSyntheticTouch (100 ms). Each
     * run ticks the tracer's timer, then handles at most one pending click and one pending repeat.
     */
    @Override
    public final void run() {
        // ready is false until layoutCandidateRects finishes, and clean() and setCleaning() set it
        // back to false. A callback still queued after either of those does nothing.
        if (!this.ready) return;
        // The tracer is ticked on every run, even when neither pending flag is set.
        this.eventHandler.onTimer();
        if (this.pendingClick) {
            this.pendingClick = false;
            // Resetting touchState here keeps a late click from being read as part of the gesture
            // that queued it.
            this.touchState = 0;
            this.eventHandler.recycleEvents();
            if (HandWritingState.recognitionType == 2 || HandWritingState.recognitionType == 4) {
                if (InputCoreManager.flagBoolArray[55] && this.imeService.softKeyboardView.helper != null) {
                    this.imeService.softKeyboardView.helper.dismiss();
                }

                // Input is reset at once; the popup's re-show is deferred to the next message so
                // it runs after the current touch handling has finished.
                this.engine.resetInputState();
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null once clean() has run, in which case the posted work is skipped; the
                        // lock is the same one scheduleRefresh's runnable uses.
                        if (CandidateWindowView.this.popupWindow != null) {
                            synchronized (CandidateWindowView.this.popupWindow) {
                                CandidateWindowView.this.imeService.refreshSwitchWithHW(true);
                                CandidateWindowView.this.setMode(HandWritingState.recognitionType, false);
                            }
                        }

                    }
                });
            }
        }

        // Second half of the synthetic tap started on ACTION_UP. sendSyntheticTouch with action 1
        // (ACTION_UP) dispatches it to the root view in fullscreen mode; otherwise it sets
        // pendingClick and posts this Runnable again after 100 ms.
        if (this.pendingRepeat) {
            this.pendingRepeat = false;
            this.touchState = 0;
            this.sendSyntheticTouch(this.lastTouchX, this.lastTouchY, 1);
        }

    }

    @Override
    public void setOffset(int offset) {
        // Subtracted from the mode label's top and bottom in draw, so a positive value moves the
        // label up.
        this.offsetY = offset;
    }

    @Override
    public void hideCandidates() {
        // Only repaints; the popup and the strokes are left as they are.
        this.invalidate();
    }

    @Override
    public void updateCandidates() {
        // Uses postInvalidate, so callers need not be on the UI thread.
        this.postInvalidate();
    }

    /**
     * 绘制背景、模式标签和帮助条，书写路径交给eventHandler绘制。
     */
    @Override
    public final void draw(Canvas canvas) {
        // In the suppressed IME states nothing is painted, not even strokes.
        if (isSuppressed()) return;
        // onClear sets this flag. The board top is recomputed only in mode 4 with known sizes, and
        // a showing tip strip moves it up further. Example: cached height 1200, keyboard 600,
        // candidate area 100 gives boardY 500, and a tip height of 40 makes it 460.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            if (HandWritingState.recognitionType == 4
                    && InputCoreManager.getCachedHeight() > 0
                    && InputCoreManager.keyboardHeight > 0) {
                this.boardY = this.getBoardY();
                if (this.engine.getComposingBuffer().isTipShowing() && InputCoreManager.tipHeight > 0) {
                    this.boardY -= InputCoreManager.tipHeight;
                }
            }
        }

        switch (this.pendingDrawMode) {
            case 1:
                this.pendingDrawMode = 0;
                // CLEAR mode wipes whatever the canvas already holds; pendingDrawMode was reset
                // just above, so this happens once per request.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                break;
            case 2:
                if (HandWritingState.recognitionType == 1
                        && this.imeService != null
                        && this.imeService.softKeyboardView != null
                        && this.imeService.softKeyboardView.currentPanel != null) {
                    // Alpha 0 is applied to a freshly reset paint before the panel draws its
                    // overlay content with it.
                    this.backgroundPaint.reset();
                    this.backgroundPaint.setAlpha(0);
                    this.imeService.softKeyboardView.currentPanel.drawOverlayContent(canvas, this.backgroundPaint, null, false);
                }
                break;
            default:
                break;
        }

        // Because && binds tighter than ||, the tint is drawn in mode 2 always and in mode 4 only
        // while flag 1 is off.
        if (HandWritingState.recognitionType == 2 || HandWritingState.recognitionType == 4
                && !InputCoreManager.flagBoolArray[1]) {
            this.backgroundPaint.reset();
            this.backgroundPaint.setColor(956301311);
            int height;
            // With the floating layout the tint spans the whole cached height; otherwise it stops
            // at the top of the candidate area. Example: 1200 - 600 - 100 gives 500 px.
            if (InputCoreManager.isLayoutFlagOn()) {
                height = InputCoreManager.getCachedHeight();
            } else {
                height = InputCoreManager.getCachedHeight() - InputCoreManager.keyboardHeight - this.getCandAreaHeight();
            }
            canvas.drawRect(0, 0, InputCoreManager.getCachedWidth(), height, this.backgroundPaint);
        }

        // The height check stands for both arrows: the two rects only get a height in
        // layoutCandidateRects, after resetForMode has decoded both bitmaps.
        if (this.leftImageRect != null && this.leftImageRect.height() > 0) {
            canvas.drawBitmap(this.leftBitmap, this.leftImageRect.left, this.leftImageRect.top, this.bitmapPaint);
            canvas.drawBitmap(this.rightBitmap, this.rightImageRect.left, this.rightImageRect.top, this.bitmapPaint);
        }

        // The mode label and the helper bar are painted only in recognition type 2, and only while
        // the search service is off.
        if (!InputCoreManager.imeService.isSearchServiceOn() && HandWritingState.recognitionType == 2) {
            int version = ExtraKeyMap.get(13) != null ? ExtraKeyMap.get(13).version : 0;
            if (HandWritingState.recognitionType == 2
                    && (SkinManager.getState().hasHwLabel() || version > 0)
                    && (TextUtils.isEmpty(this.engine.getComposingBuffer().getComposing()) || InputCoreManager.isTrialEnabled())) {
                String label = HandWritingState.getRecModeName();
                // Width and height add the padding on both sides (<< 1 doubles it). Example: text
                // width 60 and padding 8 give a box 76 px wide.
                int w = (int) (this.labelPaint.measureText(label) + (InputCoreManager.labelPadding << 1));
                int h = (int) (this.labelPaint.getTextSize() + (InputCoreManager.labelPadding << 1));
                int bottom;
                int top;
                int left;
                // Floating layout: the label sits just above the floating panel, after its left
                // padding. w becomes the right edge because Rect.set takes right, not width.
                // Docked layout: the label's bottom is at the top of the candidate view.
                if (InputCoreManager.isLayoutFlagOn()) {
                    left = FloatCandUtil.getLeft() + FloatCandUtil.getNinePatchPadding().left;
                    bottom = InputCoreManager.getCachedHeight() - FloatCandUtil.getTop();
                    top = bottom - h;
                    w += left;
                } else {
                    left = 0;
                    bottom = InputCoreManager.getCachedHeight() - InputCoreManager.keyboardHeight;
                    top = bottom - this.getCandidateViewHeight() - h;
                    bottom -= this.getCandidateViewHeight();
                }

                this.labelRect.set(left, top - this.offsetY, w, bottom - this.offsetY);
                this.labelPaint.setColor(getBackColor());
                this.labelPaint.setAlpha(204);
                canvas.drawRect(this.labelRect, this.labelPaint);
                this.labelPaint.setColor(getLabelColor());
                this.labelPaint.setAlpha(204);
                // Adding a third of the text size to centerY puts the baseline so the glyphs look
                // centred in the box.
                canvas.drawText(label, this.labelRect.centerX(), this.labelRect.centerY() + this.labelPaint.getTextSize() / 3.0F, this.labelPaint);
            }

            if (InputCoreManager.flagBoolArray[55] && this.helperRect != null) {
                if (!this.helperRect.isEmpty()) {
                    // With flag 56 the bar sits just above the board top. Otherwise it sits below
                    // the floating candidate back area, or at the keyboard top when the layout is
                    // docked.
                    if (InputCoreManager.flagBoolArray[56]) {
                        if (InputCoreManager.isLayoutFlagOn()) {
                            this.helperRect.offsetTo(FloatCandUtil.getLeft() + FloatCandUtil.getNinePatchPadding().left, (int) this.boardY - this.helperRect.height());
                        } else {
                            this.helperRect.offsetTo(0, (int) this.boardY - this.helperRect.height());
                        }
                    } else if (InputCoreManager.isLayoutFlagOn()) {
                        this.helperRect.offsetTo(FloatCandUtil.getLeft() + FloatCandUtil.getNinePatchPadding().left, InputCoreManager.getCachedHeight() - FloatCandUtil.getTop() + this.getCandidateBackHeight());
                    } else {
                        this.helperRect.offsetTo(0, InputCoreManager.getCachedHeight() - InputCoreManager.keyboardHeight);
                    }

                    this.popupHelper.draw(canvas, this.helperRect);
                }
            }
        }

        // Strokes are painted last, so they lie on top of the tint, the arrows, the label and the
        // helper bar.
        this.eventHandler.drawTo(canvas);
    }

    /**
     * 对于一些特殊的状态，候选窗口不显示。
     */
    private boolean isSuppressed() {
        byte state = InputCoreManager.imeService.imeState.type;
        return state == 40 || state == 53;
    }

    /**
     * Resolves the label box background. With no versioned skin it is the picker's float color.
     * With a skin and no theme holder it is also the picker color. With a scheme it is the float
     * color, replaced by the scheme float back color (night adjusted) when the label entry exists.
     * Without a scheme it is the theme's back color entry, or 0 if there is none.
     */
    private static final int getBackColor() {
        KeyMapSkin skin = ExtraKeyMap.get(13);
        int color = 0;
        int version = skin == null ? 0 : skin.version;
        int floatColor = ColorPicker.getFloatColor();
        if (version > 0) {
            ThemeHolder themeHolder = InputCoreManager.themeHolder;
            if (themeHolder == null) {
                return floatColor;
            }

            // Scheme colors are used only for formatVersion above 1 with scheme bit 256 present.
            // The scheme float color replaces floatColor only when the label color entry exists.
            boolean canUseEsp = KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(256);
            if (KeyMapSkin.cssLoader.getGroup(themeHolder.labelColorId) != null && canUseEsp) {
                floatColor = KeyMapSkin.defaultStyle.floatBackColor;
                if (ImeSettings.nightMode) {
                    floatColor = GraphicsLibrary.changeToNightMode(floatColor);
                }
            }

            if (canUseEsp) {
                color = floatColor;
            } else {
                ColorEntry entry = KeyMapSkin.cssLoader.getGroup(themeHolder.backColorId);
                if (entry != null) {
                    color = entry.color;
                }
            }
        } else {
            color = floatColor;
        }

        return color;
    }

    /**
     * Resolves the label text color. With a versioned skin it needs the theme's label entry, and
     * it takes the scheme float label color when the scheme is usable. Without a versioned skin,
     * scheme flag 1 selects the style label color; otherwise the theme label entry is used. Night
     * mode adjusts the scheme colors, and any lookup that finds no entry leaves 0.
     */
    private static final int getLabelColor() {
        KeyMapSkin skin = ExtraKeyMap.get(13);
        int version = skin == null ? 0 : skin.version;
        int color = 0;
        if (version > 0) {
            ThemeHolder themeHolder = InputCoreManager.themeHolder;
            if (themeHolder == null) {
                return -16777216;
            }

            boolean canUseEsp = KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(256);
            ColorEntry entry = KeyMapSkin.cssLoader.getGroup(themeHolder.labelColorId);
            if (entry != null) {
                if (canUseEsp) {
                    color = KeyMapSkin.defaultStyle.floatLabelColor;
                    if (ImeSettings.nightMode) {
                        color = GraphicsLibrary.changeToNightMode(color);
                    }
                } else {
                    color = entry.color;
                }
            }
        } else if (KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(1)) {
            color = KeyMapSkin.defaultStyle.labelColor;
            if (ImeSettings.nightMode) {
                color = GraphicsLibrary.changeToNightMode(color);
            }
        } else {
            // The id is narrowed to short for this lookup only; the versioned branch above passes
            // the int id.
            short colorId = (short) InputCoreManager.themeHolder.labelColorId;
            ColorEntry entry = KeyMapSkin.cssLoader.getGroup(colorId);
            if (entry != null) {
                color = entry.color;
            }
        }

        return color;
    }

    /**
     * One-shot: clearing flag 54 means later outside touches do nothing until something sets it
     * again. 127 ms later the popup is re-shown, but only if the IME is unlocked, the mode is
     * above 1, and a popup container exists but is not showing.
     */
    private void scheduleRefresh() {
        if (InputCoreManager.flagBoolArray[54]) {
            InputCoreManager.flagBoolArray[54] = false;
            this.invalidate();
            this.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (CandidateWindowView.this.imeService != null && !CandidateWindowView.this.imeService.imeState.isLocked && HandWritingState.recognitionType > 1 && CandidateWindowView.this.popupWindow != null) {
                        synchronized (CandidateWindowView.this.popupWindow) {
                            if (InputCoreManager.popupContainer != null && !InputCoreManager.popupContainer.isShowing()) {
                                CandidateWindowView.this.imeService.refreshSwitchWithHW(false);
                                CandidateWindowView.this.setMode(HandWritingState.recognitionType, false);
                            }
                        }
                    }

                }
            }, 127L);
        }

    }

    /**
     * Returns true when the touch has been consumed before the stroke logic: pending inserted
     * text, a showing popup container whose handler takes outside touches, or a keymap panel. The
     * helper bar may also see the touch, but the method still returns false so normal handling
     * goes on.
     */
    private boolean handleTouchOverlay(MotionEvent event) {
        if (InputCoreManager.isLayoutFlagOn()) {
            FadePaint.markTouched();
        }

        if (InputCoreManager.imeService.insertTextHandler.hasContent()) {
            return true;
        }
        // A showing container ends any stroke and cancels the press in the area of the last DOWN;
        // without a popup handler the touch falls through to the later checks.
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            this.eventHandler.resetTrace(true);
            this.dismissByArea();
            if (InputCoreManager.popupContainer.getPopupHandler() != null) {
                return InputCoreManager.popupContainer.getPopupHandler().handleOutsideTouch();
            }
        }

        KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (panel instanceof KeymapPanel) {
            ((KeymapPanel) panel).dispatchViewTouch(this, event);
            // A keymap panel gets the raw event, and lifting the finger dismisses the overlay
            // popup through showCandidates.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.showCandidates();
            }

            return true;
        }

        // While no stroke is being drawn, the helper bar sees every touch; its result is ignored.
        if (!this.hasDraw && InputCoreManager.flagBoolArray[55]) {
            if (this.popupHelper != null) {
                this.popupHelper.onTouch(event);
            }
        }

        return false;
    }

    /**
     * An absent or empty exclude rect never matches.
     */
    private boolean isInExcludeRect(int x, int y) {
        return this.excludeRect != null && !this.excludeRect.isEmpty() ? this.excludeRect.contains(x, y) : false;
    }

    /**
     * Returns whether a stroke is in progress. A new DOWN inside the keyboard panel's hit bounds
     * ends that stroke first: the queued run() is removed and the tracer cancelled. downX and
     * downY must already hold the new DOWN, which is why onTouchEvent sets them before calling it.
     */
    private boolean cancelPendingPress(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.hasDraw) {
            if (this.isInExcludeRect(this.downX, this.downY)) {
                this.hasDraw = false;
                this.removeCallbacks(this);
                this.eventHandler.cancel();
            }
        }

        return this.hasDraw;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        OnTouchInterceptor.track(motionEvent);
        if (OverlayAnimManager.getInstance() != null
                && OverlayAnimManager.getInstance().onTouchEvent(motionEvent)) {
            // Returning false here, on a DOWN, means under Android's dispatch rules that the rest
            // of that gesture is not delivered to this view.
            return false;
        }

        SkinManager.getTouchRecorder().record(motionEvent);
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        if (this.handleTouchOverlay(motionEvent)) {
            return true;
        }
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if (action != MotionEvent.ACTION_OUTSIDE) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A refresh the tracer has scheduled from the previous stroke is cancelled, so
                    // a fast next stroke joins the same input.
                    this.eventHandler.cancelRefresh();
                    this.downX = x;
                    this.downY = y;
                    // Another stroke of the same input: the DOWN goes straight to the tracer and
                    // no area classification is done.
                    if (this.cancelPendingPress(motionEvent)) {
                        this.eventHandler.handleEvent(motionEvent);
                        this.eventHandler.recycleEvents();
                    } else if (this.helperRect != null && !this.helperRect.isEmpty() && this.helperRect.contains(x, y)) {
                        this.hasDraw = false;
                        this.touchState = 2;
                        this.eventHandler.handleEvent(motionEvent);
                        this.eventHandler.recycleEvents();
                        // The helper bar uses a wider slop of 12 * scale before a drag turns into
                        // writing.
                        this.setAdjustSizeByScale(12);
                    } else if (!this.leftImageRect.contains(x, y) && !this.rightImageRect.contains(x, y)) {
                        // Candidate logic runs in modes 1 and 3, and in modes 2 and 4 for touches
                        // inside the board or before boardY is known; other touches in modes 2 and
                        // 4 take the touchState 7 branch.
                        if ((HandWritingState.recognitionType != 4
                                && HandWritingState.recognitionType != 2)
                                || this.boardY <= 0
                                || this.hwBoardRect.contains(x, y)) {
                            int index = this.findCandidateIndex(x, y);
                            boolean handled;
                            if (HandWritingState.recognitionType == 3) {
                                if ((!InputCoreManager.flagBoolArray[4] || this.engine.imeState.subState == 3) && index >= 0) {
                                    // The slop grows with the slot index: slot 0 gives 6 * scale
                                    // and slot 3 gives 15 * scale. Example: scale 3.0 and index 2
                                    // give a slop of 36 px.
                                    this.setAdjustSizeByScale(index * 3 + 6);
                                    handled = true;
                                } else {
                                    handled = false;
                                }
                            } else if (HandWritingState.recognitionType == 1 && index >= 0) {
                                int scale = 15;
                                // Outside every overlap region a candidate touch starts a stroke
                                // at once, with slop 0. Composing text is committed or reset
                                // first, and the panel overlay is redrawn. Inside an overlap
                                // region the slop of 15 * scale keeps it a tap until it moves.
                                if (!this.isInOverlapRect(x, y)) {
                                    if (InputCoreManager.composingActive) {
                                        if ((HandWritingState.flags & 1) != 0) {
                                            this.commitComposingText();
                                        } else {
                                            this.engine.resetInputState();
                                        }
                                    }

                                    this.hasDraw = true;
                                    if (!HandWritingState.isHandWriting()) {
                                        this.engine.resetCandidatePopup();
                                    }

                                    this.pendingDrawMode = 2;
                                    this.postInvalidate();
                                    scale = 0;
                                }

                                this.setAdjustSizeByScale(scale);
                                handled = true;
                            } else {
                                handled = false;
                            }

                            // A handled DOWN is kept in the tracer so modes 2 and 4 can replay it
                            // if the touch turns into a stroke.
                            if (handled) {
                                this.touchState = 3;
                                this.eventHandler.handleEvent(motionEvent);
                            } else {
                                this.eventHandler.recycleEvents();
                                this.touchState = 1;
                            }

                            // Until a stroke starts, the DOWN is also passed to the keyboard,
                            // candidate or tip area it falls in.
                            if (!this.hasDraw) {
                                this.dispatchTouchToArea(motionEvent);
                            }
                        } else {
                            // A touch above the board ends the current input. In mode 4 the
                            // pending text is committed; then composing is committed or reset, and
                            // the DOWN is recorded for the synthetic tap sent on UP.
                            if (this.engine.getCandidateManager().hasCandidates() || InputCoreManager.flagBoolArray[4] || InputCoreManager.composingActive) {
                                if (HandWritingState.recognitionType == 4 && InputCoreManager.composingActive && InputCoreManager.pendingText != null) {
                                    this.engine.commitText(InputCoreManager.pendingText);
                                }

                                if ((HandWritingState.flags & 1) != 0 && HandWritingState.recognitionType == 2) {
                                    this.commitComposingText();
                                } else {
                                    this.engine.resetInputState();
                                }
                            }

                            this.engine.clearComposing();
                            this.engine.update();
                            this.eventHandler.recordEvent(motionEvent);
                            this.touchState = 7;
                        }
                    } else {
                        this.hasDraw = false;
                        // Only the left and right arrow rects reach this branch, so anything not
                        // in the left one is the right arrow.
                        this.touchState = !this.leftImageRect.contains(x, y) ? (byte) 5 : (byte) 4;
                        this.eventHandler.recycleEvents();
                    }

                    // Clearing the pending flags means a run() still queued from the last gesture
                    // only ticks the tracer.
                    this.pendingClick = false;
                    this.pendingRepeat = false;
                    this.eventHandler.addPoint(x, y);
                    this.isTouching = true;
                    this.eventHandler.resetDrawState();
                    break;
                case MotionEvent.ACTION_UP:
                    this.isTouching = false;
                    // End of a stroke: the last point and the UP go to the tracer, the stroke is
                    // closed, and the tracer's delayed refresh is scheduled.
                    if (this.cancelPendingPress(motionEvent)) {
                        this.eventHandler.addPoint(x, y);
                        this.eventHandler.handleEvent(motionEvent);
                        this.eventHandler.finishStroke();
                        this.eventHandler.scheduleRefresh();
                        this.eventHandler.recycleEvents();
                    } else {
                        if (this.touchState == 2) {
                            this.eventHandler.recycleEvents();
                        } else if (this.touchState != 5 && this.touchState != 4) {
                            if (this.touchState != 1 && this.touchState != 3) {
                                // A tap above the board is replayed as a synthetic DOWN now and a
                                // synthetic UP 15 ms later through run(); with flag 56 set nothing
                                // is sent.
                                if (this.touchState == 7 && (HandWritingState.recognitionType == 2 || HandWritingState.recognitionType == 4)) {
                                    if (!InputCoreManager.flagBoolArray[56]) {
                                        this.eventHandler.recordEvent(motionEvent);
                                        this.sendSyntheticTouch(x, y, 0);
                                        this.pendingRepeat = true;
                                        this.postDelayed(this, 15L);
                                    }
                                } else if (this.touchState == 8) {
                                    this.dispatchTouchToArea(motionEvent);
                                }
                            } else {
                                this.eventHandler.recycleEvents();
                                this.dispatchTouchToArea(motionEvent);
                            }
                        } else {
                            this.eventHandler.recycleEvents();
                            // Arrow taps act on release: the right arrow sends DPAD_RIGHT and the
                            // left sends DPAD_LEFT.
                            this.imeService.sendDownUpKeyEvents(this.touchState == 5
                                    ? KeyEvent.KEYCODE_DPAD_RIGHT
                                    : KeyEvent.KEYCODE_DPAD_LEFT);
                        }

                        if (this.eventHandler != null) {
                            this.eventHandler.resetTrace(true);
                        }

                        // Every non-stroke release returns to touchState 0 after the trace is
                        // reset.
                        this.touchState = 0;
                    }

                    this.refresh();
                    break;
                default:
                    // Arrow touches ignore moves. State 1, or state 3 when dispatchMoves is set,
                    // jumps to the forwarding code after this block.
                    if (this.touchState != 5 && this.touchState != 4) {
                        if (this.touchState != 1
                                && (this.touchState != 3 || !this.imeService.imeFlags.dispatchMoves)) {
                            if (this.isTouching) {
                                if (this.cancelPendingPress(motionEvent)) {
                                    // 继续绘制路径
                                    if (this.eventHandler.isEmpty()) {
                                        // The tracer lost its DOWN (for example after being
                                        // recycled), so one is synthesized at the stored down
                                        // position before the move is fed in.
                                        MotionEvent downEvent = MotionEvent.obtain(motionEvent.getDownTime(),
                                                0L,
                                                MotionEvent.ACTION_DOWN,
                                                this.downX,
                                                this.downY,
                                                0);
                                        this.eventHandler.handleEvent(downEvent);
                                    }

                                    int moveX = Math.abs(x - this.lastTouchX);
                                    int moveY = Math.abs(y - this.lastTouchY);
                                    // Points closer than 4 px on both axes to
                                    // lastTouchX/lastTouchY are not added; the event goes to the
                                    // tracer only beyond moveThreshold. Example: with a threshold
                                    // of 8, a move of (5, 2) adds a point but sends no event.
                                    if (moveX > 3 || moveY > 3) {
                                        this.eventHandler.addPoint(x, y);
                                    }

                                    if (moveX <= this.moveThreshold && moveY <= this.moveThreshold) {
                                        break;
                                    }

                                    this.eventHandler.handleEvent(motionEvent);
                                    break;
                                }

                                int diffX = Math.abs(x - this.downX);
                                int diffY = Math.abs(y - this.downY);
                                // Still inside the slop square around the DOWN: consumed with no
                                // effect. Example: slop 18 and a move of (10, 17) is ignored.
                                if (diffX < this.touchSlop && diffY < this.touchSlop) {
                                    return true;
                                }

                                if (this.isSwipeGesture(diffX, diffY, this.downX, this.downY)) {
                                    this.dispatchTouchToArea(motionEvent);
                                    return true;
                                }

                                // 移出触摸范围，开始书写
                                if (this.touchState == 3) {
                                    if (this.engine.getCandidateManager().hasCandidates() || InputCoreManager.composingActive) {
                                        this.engine.clearComposing();
                                        this.engine.resetInputState();
                                    }
                                } else if (this.touchState == 2 && InputCoreManager.composingActive) {
                                    this.engine.resetInputState();
                                }

                                if (HandWritingState.recognitionType != 2
                                        && HandWritingState.recognitionType != 4) {
                                    if (HandWritingState.recognitionType == 1) {
                                        this.pendingDrawMode = 2;
                                        this.postInvalidate();
                                    }
                                } else {
                                    this.eventHandler.replayEvents();
                                }

                                this.setAdjustSizeByScale(6);
                                this.hasDraw = true;
                                if (!HandWritingState.isHandWriting()) {
                                    this.engine.resetCandidatePopup();
                                }

                                this.touchState = 0;
                                this.dismissByArea();
                            }
                            break;
                        }

                        // Forwarded moves update lastTouchX/lastTouchY and drop any trace the
                        // tracer has started.
                        this.dispatchTouchToArea(motionEvent);
                        if (action == MotionEvent.ACTION_MOVE) {
                            this.lastTouchX = x;
                            this.lastTouchY = y;
                            if (!this.eventHandler.isEmpty()) {
                                this.eventHandler.resetTrace(true);
                            }
                        }
                    }
                    break;
            }
        } else {
            this.scheduleRefresh();
        }

        return true;
    }

    /**
     * Runs after every ACTION_UP; the detach happens only once, while shouldClean is set and the
     * IME is still attached for handwriting.
     */
    @Override
    public void refresh() {
        if (this.shouldClean) {
            if (InputCoreManager.imeService.imeFlags.attachedForHw) {
                InputCoreManager.imeService.imeFlags.attachedForHw = false;
                InputCoreManager.imeService.softKeyboardView.setAttached(false);
                InputCoreManager.handwriteTarget = null;
                InputCoreManager.handwriteTargetInfo = null;
            }

            this.shouldClean = false;
        }

    }

    /**
     * Commits the current candidate. With flag 56 and a helper, the helper commits and the method
     * returns, skipping the refresh at the end. Otherwise the nearby text and the pending text are
     * handed to ComposingHistory before composing is finished and the default candidate is
     * committed.
     */
    private void commitComposingText() {
        if (this.engine.imeService != null && this.engine.imeService.softKeyboardView != null) {
            if (this.engine.imeService.softKeyboardView.helper != null && InputCoreManager.flagBoolArray[55] && !InputCoreManager.flagBoolArray[56]) {
                this.engine.imeService.softKeyboardView.helper.dismiss();
            }

            if (!this.engine.getCandidateManager().isCandidatesEmpty()) {
                InputCoreManager.coreSettings.setFlag(2494, false);
                if (InputCoreManager.flagBoolArray[56] && this.engine.imeService.softKeyboardView.helper != null) {
                    this.engine.imeService.softKeyboardView.helper.commit();
                    return;
                }

                InputConnection ic = this.imeService.getCurrentInputConnection();
                if (ic != null) {
                    // Up to two characters before the cursor are read. Only when exactly two come
                    // back is the first one kept, so "ab" becomes "a"; a shorter non-null result
                    // becomes empty, and null stays null.
                    CharSequence textBefore = AsyncTextReader.getInstance().readTextBefore(ic, 2, 0);
                    if (textBefore != null) {
                        if (textBefore.length() == 2) {
                            textBefore = textBefore.subSequence(0, 1);
                        } else {
                            textBefore = "";
                        }
                    }

                    CharSequence textAfter = AsyncTextReader.getInstance().readTextAfter(ic, 1, 0);
                    ComposingHistory.onComposingFinished(InputCoreManager.pendingText, textBefore, textAfter);
                    this.imeService.getCurrentInputConnection().finishComposingText();
                }

                this.engine.getCandidateManager().commitDefault();
            }

            // While composing is still active the candidate list is rebuilt.
            if (InputCoreManager.composingActive) {
                this.engine.refreshCandidates();
            }

        }
    }

    /**
     * Decides whether a move should stay with the candidate bar instead of starting a stroke. This
     * applies only in modes 1 and 3, while the bar scrolls, or when there are no candidates and
     * the DOWN fell in the bar's cursor rect. Example: slop 18 with dx 40 and dy 10 counts as a
     * horizontal swipe.
     */
    private boolean isSwipeGesture(int dx, int dy, int downX, int downY) {
        if (HandWritingState.recognitionType == 1 || HandWritingState.recognitionType == 3) {
            if (this.engine.getCandidateManager().isScrolling()) {
                return true;
            }
            if (!this.engine.getCandidateManager().hasCandidates() && this.imeService.candidateView != null) {
                Rect candRect = this.imeService.candidateView.getCursorRect();
                if (candRect != null && candRect.contains(downX, downY)) {
                    if (dy < dx && dy < this.touchSlop * 2) {
                        return true;
                    }
                    if (CandidateBar.isFlinging()) {
                        // Marking touchState 8 makes the rest of the gesture forward, and makes
                        // the UP go to the candidate bar as well.
                        this.touchState = 8;
                        return true;
                    }
                    if (this.touchState == 8) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * dismiss handling
     */
    private final void dismissByArea() {
        // Uses the area from the last DOWN classification. A keyboard press is cancelled and
        // composing is restored; a candidate press is cancelled and the scroll is aligned. Areas 0
        // and 3 need no undo.
        if (this.touchArea == 2) {
            this.imeService.softKeyboardView.cancelPending();
            this.imeService.softKeyboardView.reset();
            this.imeService.softKeyboardView.invalidate();
            this.engine.restoreComposing();
            this.engine.update();
        } else if (this.touchArea == 1) {
            CandidateBar.alignScrollOffset();
            this.imeService.candidateView.cancelPending();
            this.imeService.candidateView.candidateList.resetFlags(false, false);
            InputCoreManager.candidateState = 1;
            this.engine.update();
        }

    }

    /**
     * Clean up everything created at initialized
     */
    @Override
    public final void clean() {
        // ready is cleared first so a run() still queued finds nothing to do; the popup is
        // dismissed before the tracer is released.
        this.ready = false;
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        if (this.eventHandler != null) {
            this.eventHandler.release();
            this.eventHandler.clean();
            this.eventHandler = null;
        }

        this.ready = false;
        this.pendingRepeat = false;
        this.pendingClick = false;
        // Most references are nulled here, so the view is not meant to handle touches, draws or
        // mode changes after clean().
        this.imeService = null;
        this.engine = null;
        this.leftBitmap = null;
        this.leftImageRect = null;
        this.rightBitmap = null;
        this.rightImageRect = null;
        this.helperRect = null;
        this.bitmapPaint = null;
        this.backgroundPaint = null;
        this.needsRefresh = false;
        this.candidateRects = null;
        this.overlapRects = null;
        this.excludeRect = null;
        this.touchArea = 0;
        EventDispatcher.getInstance().unregister(this, ValueEvent.class);
        EventDispatcher.getInstance().unregister(this, ResetEvent.class);
        // The listeners are removed only if the keyboard view still exists now; the one checked is
        // InputCoreManager's current keyboard view.
        if (InputCoreManager.imeService.softKeyboardView != null) {
            InputCoreManager.imeService.softKeyboardView.removeLayoutListener(this);
            if (this.layoutListener != null) {
                ViewTreeObserver observer = InputCoreManager.imeService.softKeyboardView.getViewTreeObserver();
                if (observer != null) {
                    observer.removeGlobalOnLayoutListener(this.layoutListener);
                }

                this.layoutListener = null;
            }
        }

    }

    /**
     * Switches the global recognition type and restarts the trace for it, clearing per-gesture
     * state and recomputing the arrows, thresholds and hit regions. The helper bar rect survives
     * only for modes 2 and 4 with flag 55 set.
     */
    private final void resetForMode(byte mode) {
        HandWritingState.recognitionType = mode;
        this.eventHandler.startTrace(mode);
        this.boardY = 0;
        this.pendingRepeat = false;
        this.isTouching = false;
        if (HandWritingState.recognitionType != 4
                && HandWritingState.recognitionType != 2) {
            this.helperRect.set(0, 0, 0, 0);
        } else if (!InputCoreManager.flagBoolArray[55]) {
            this.helperRect.set(0, 0, 0, 0);
        }

        this.leftImageRect.set(0, 0, 0, 0);
        this.rightImageRect.set(0, 0, 0, 0);
        if (ImeSettings.showHwArrows
                && HandWritingState.recognitionType == 2) {
            // The bitmaps are decoded once. The right arrow is the left one rotated 180°. Only
            // horizontal positions are set here; the top and bottom come from layoutCandidateRects,
            // and draw skips the arrows while their height is 0.
            if (this.leftBitmap == null) {
                this.leftBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.hw_lt);
                Matrix matrix = new Matrix();
                matrix.postRotate(180.0F);
                this.rightBitmap = Bitmap.createBitmap(this.leftBitmap, 0, 0, this.leftBitmap.getWidth(), this.leftBitmap.getHeight(), matrix, true);
            }

            // The left arrow starts at x 0 and the right one ends at the cached width; both start
            // with zero height.
            this.leftImageRect.right = this.leftBitmap.getWidth();
            this.rightImageRect.right = InputCoreManager.getCachedWidth();
            this.rightImageRect.left = this.rightImageRect.right - this.rightBitmap.getWidth();
        }

        this.hasDraw = false;
        this.pendingClick = false;
        // Worked values for the stroke event threshold: native trace with density above 3 gives 1
        // * scale, else 4 * scale; the non-native trace uses 2 * scale. Example: scale 2.0 at
        // density 2 gives 8 px.
        if (this.eventHandler.useNativeTrace) {
            if (InputCoreManager.density > 3.0F) {
                this.moveThreshold = (byte) ((int) InputCoreManager.scale);
            } else {
                this.moveThreshold = (byte) ((int) (InputCoreManager.scale * 4.0F));
            }
        } else {
            this.moveThreshold = (byte) ((int) (InputCoreManager.scale * 2.0F));
        }

        // layoutCandidateRects also sets ready to true, so a mode reset enables the timer Runnable.
        this.setAdjustSizeByScale(4);
        this.layoutCandidateRects();
        // Called after layoutCandidateRects so the trace starts from the newly computed board.
        this.eventHandler.resetTrace(true);
    }

    @Override
    public void setTouchable(boolean value) {
        if (this.popupWindow != null) {
            // PopupWindow applies a new touchable setting to a showing window only on update(),
            // which is why update follows.
            this.popupWindow.setTouchable(value);
            this.popupWindow.update();
        }

    }

    @Override
    public boolean isShowing2() {
        return this.isShown();
    }

    @Override
    public boolean isTouchable() {
        // Reports whether a stroke is in progress, not the popup's own touchable setting.
        return this.hasDraw;
    }

    @Override
    public void setHasDraw(boolean value) {
        this.hasDraw = value;
    }

    @Override
    public final void setMode(byte mode, boolean newInstance) {
        if (InputCoreManager.isLayoutFlagOn() && EditorUtil.getInstance(this.imeService).isInEditMode()) {
            return;
        }

        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            return;
        }

        this.dismissOverlays();
        if (this.popupWindow != null) {
            // The keyboard top is recorded so that onKeyboardGlobalLayout can tell a later move of the
            // keyboard apart from an unchanged layout.
            this.lastLayoutOffset = InputCoreManager.getKeyboardTopY();
            // The candidate area height is cached here for getCandAreaHeight when search, voice or
            // compact mode is active.
            if (InputCoreManager.imeService.getCurentState() != null) {
                this.stateCandAreaHeight = InputCoreManager.imeService.getCurentState().getCandAreaHeight();
            }

            int w, h;
            int localX, localY;
            if (!InputCoreManager.hasHandWritingFile()) {
                // Without a handwriting file the popup only covers the keyboard. In the docked
                // case the offset reduces to the candidate view height: keyboard 600 and candidate
                // view 100 give 100 before the keyboard top is added.
                localY = InputCoreManager.isLayoutFlagOn()
                        ? -FloatCandUtil.getTop() - InputCoreManager.keyboardHeight
                        : InputCoreManager.keyboardHeight + this.getCandidateViewHeight() - InputCoreManager.keyboardHeight;
                this.popupWindow.setOutsideTouchable(false);
                h = InputCoreManager.keyboardHeight;
                w = InputCoreManager.keyboardWidth;
                localX = 0;
            } else if (InputCoreManager.flagBoolArray[54]) {
                // Flag 54 gives a one-pixel-high, outside-touchable strip. An outside touch then
                // reaches popupTouchListener, which clears the flag and re-runs setMode. Example:
                // keyboard 600, candidate view 100 and cached height 1200 give -499.
                localY = InputCoreManager.keyboardHeight + this.getCandidateViewHeight() - (InputCoreManager.getCachedHeight() - 1);
                if (InputCoreManager.isLayoutFlagOn()) {
                    localY = 0;
                }

                this.popupWindow.setOutsideTouchable(true);
                w = InputCoreManager.keyboardWidth;
                localX = 0;
                h = 1;
            } else {
                if (mode != 2 && mode != 4) {
                    // Modes 1 and 3 cover the keyboard plus the candidate back band; modes 2 and 4
                    // cover the whole cached area.
                    h = InputCoreManager.keyboardHeight + this.getCandidateBackHeight();
                    if (InputCoreManager.isLayoutFlagOn()) {
                        localX = FloatCandUtil.getLeft();
                        localY = -FloatCandUtil.getTop();
                    } else {
                        localY = InputCoreManager.keyboardHeight + this.getCandidateViewHeight() - h;
                        localX = 0;
                    }
                    w = InputCoreManager.keyboardWidth;
                } else {
                    w = InputCoreManager.getCachedWidth();
                    h = InputCoreManager.getCachedHeight();
                    if (InputCoreManager.isLayoutFlagOn()) {
                        localY = -InputCoreManager.getCachedHeight();
                    } else {
                        localY = InputCoreManager.keyboardHeight + this.getCandidateViewHeight() - h;
                    }
                    localX = 0;
                }

                this.popupWindow.setOutsideTouchable(false);
            }

            localY += this.lastLayoutOffset;
            // The popup is shown with a handwriting file, or for any mode other than 3 and 4; the
            // host view must also have a window token and be shown.
            if (InputCoreManager.hasHandWritingFile() || mode != 3 && mode != 4) {
                if (this.imeService != null
                        && this.imeService.softKeyboardView != null
                        && this.imeService.softKeyboardView.getWindowToken() != null
                        && this.imeService.softKeyboardView.isShown()) {

                    try {
                        // showAtLocation is called only while the popup is hidden, and a
                        // BadTokenException from it is ignored; after that, update() moves and
                        // resizes the window.
                        if (!this.popupWindow.isShowing()) {
                            this.popupWindow.showAtLocation(this.imeService.softKeyboardView.getHostView(), Gravity.NO_GRAVITY, localX, localY);
                        }
                    } catch (WindowManager.BadTokenException e) {}

                    if (ViewUtils.isAttachedToWindow(this.imeService.softKeyboardView.getHostView())) {
                        this.popupWindow.update(localX, localY, w, h);
                    }

                    // The tracer's bitmap is sized to the popup just placed.
                    this.eventHandler.prepareBitmap(w, h);
                }
            }
        }

        if (InputCoreManager.hasHandWritingFile() && newInstance) {
            // Only a new instance with a handwriting file resets the mode; plain re-shows keep the
            // current strokes and regions.
            this.resetForMode(mode);
            this.showHwRecTip();
        }

        this.shouldClean = false;
    }

    /**
     * 关闭其他弹出的布局
     */
    private void dismissOverlays() {
        if (this.engine != null) {
            this.engine.dismissPopups();
        }

        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }

        if (InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()) {
            InputCoreManager.themeDialog.dismiss();
        }

    }

    /**
     * Shows each of the two recognition-type tips at most once. Setting 2485 keeps bit 1 for the
     * hwRecFlag case and bit 2 for the other case, and the bit is stored before the toast is
     * shown. Example: a stored value of 2 with hwRecFlag set writes 3 and shows the first type's
     * tip.
     */
    private final void showHwRecTip() {
        if (InputCoreManager.coreSettings != null && this.imeService != null) {
            byte tiped = InputCoreManager.coreSettings.getByte(2485);
            String type = null;
            String[] types = this.imeService.getResources().getStringArray(R.array.hwRecType);
            if (InputCoreManager.hwRecFlag) {
                if ((tiped & 1) == 0) {
                    InputCoreManager.coreSettings.putInt(2485, tiped | 1);
                    type = types[ImeSettings.hwRecTypeFirst];
                }
            } else if ((tiped & 2) == 0) {
                InputCoreManager.coreSettings.putInt(2485, tiped | 2);
                type = types[ImeSettings.hwRecTypeSecond];
            }

            if (type != null) {
                String tipString = type + this.imeService.getApplicationContext().getString(R.string.hw_rec_toast);
                ToastUtil.show(this.imeService.getApplicationContext(), tipString, Toast.LENGTH_SHORT);
            }

        }
    }

    @Override
    public final boolean isDrawing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    @Override
    public final void showCandidates() {
        // Despite its name, this dismisses the overlay popup; the update(0, 0) call comes before
        // the dismiss, and the tracer is released in any case.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.update(0, 0);
            this.popupWindow.dismiss();
        }

        if (this.eventHandler != null) {
            this.eventHandler.release();
        }

    }

    @Override
    public void setCleaning(boolean value) {
        this.showCandidates();
        this.imeService.refreshSwitchWithHW(false);
        this.ready = false;
    }

    @Override
    public final TraceEventHandler getEventHandler() {
        return this.eventHandler;
    }

    @Override
    public final void onClear() {
        // The board top is recomputed in the next draw, not here.
        this.needsRefresh = true;
        this.postInvalidate();
    }

    private final void setAdjustSizeByScale(int motionScale) {
        // Slop is stored in pixels. Example: a factor of 6 with scale 3.0 gives 18.
        touchSlop = (byte) ((int) (motionScale * InputCoreManager.scale));
    }

    /**
     * y must already be mapped by mapY. Rows at or above the tip height are the tip strip; rows
     * past the candidate band, or any row when that band is empty, are the keyboard. Example: tip
     * 0, band 100: y 50 is the candidate area and y 150 the keyboard.
     */
    private byte classifyArea(int disappearHeight, int candHeight, int inputPathY) {
        if (disappearHeight > 0 && inputPathY <= disappearHeight) {
            // 提示条区域
            this.touchArea = 3;
        } else if (candHeight <= 0 || inputPathY > candHeight + disappearHeight) {
            // 键盘区域
            this.touchArea = 2;
        } else {
            // 候选区域
            this.touchArea = 1;
        }

        return this.touchArea;
    }

    private int mapY(int y) {
        switch (HandWritingState.recognitionType) {
            case 1:
            case 3:
                // Modes 1 and 3 shift by the difference between the candidate area and the back
                // band, which is zero when getCandAreaHeight returns candBackHeight; modes 2 and 4
                // measure from the board top.
                return y + this.getCandAreaHeight() - this.getCandidateBackHeight();
            case 2:
            case 4:
                return y - this.boardY;
            default:
                return y;
        }
    }

    private int mapX(int x) {
        if (InputCoreManager.isLayoutFlagOn() && (HandWritingState.recognitionType == 4
                || HandWritingState.recognitionType == 2)) {
            // In the floating layout the handwriting modes cover the full width, so x is made
            // relative to the floating panel's left edge.
            x -= FloatCandUtil.getLeft();
        }
        return x;
    }

    /**
     * Re-targets a touch to the tip strip, candidate bar or keyboard. It builds a new event in
     * that area's coordinates. Example: mode 2 with boardY 500, raw y 750 and a 100 px candidate
     * band maps to 250, which is the keyboard area, and is sent at y 150.
     */
    private void dispatchTouchToArea(MotionEvent originalEvent) {
        long downTime = originalEvent.getDownTime();
        long eventTime = originalEvent.getEventTime();
        int authenAction = originalEvent.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) originalEvent.getX();
        x = this.mapX(x);
        int y = (int) originalEvent.getY();
        y = this.mapY(y);

        int disappearHeight = 0;
        if (HandWritingState.recognitionType == 4
                && this.engine.getComposingBuffer().isTipShowing()
                && InputCoreManager.tipHeight > 0) {
            disappearHeight = InputCoreManager.tipHeight;
        }

        int candHeight = this.getCandAreaHeight();
        byte touchArea;
        // The area is chosen once per gesture on DOWN; UP reads it and then clears it, so later
        // moves from another gesture cannot reuse it.
        if (authenAction == MotionEvent.ACTION_DOWN) {
            touchArea = this.classifyArea(disappearHeight, candHeight, y);
        } else {
            touchArea = this.touchArea;
            if (authenAction == MotionEvent.ACTION_UP) {
                this.touchArea = 0;
            }
        }

        MotionEvent event;
        if (touchArea == 3) {
            // Tip-strip x is moved by the tip's left offset and clamped at 0.
            event = MotionEvent.obtain(downTime, eventTime, authenAction, Math.max(0, x - InputCoreManager.tipLeftOffset), y, 0);
            this.engine.composer.onTouch(event);
        } else if (touchArea == 1) {
            // The candidate view's own y adds back the gap between the view and its back band
            // unless noCandOffset is set; an IllegalArgumentException from the state's handler is
            // dropped.
            event = MotionEvent.obtain(downTime, eventTime, authenAction, x, y - disappearHeight + (ImeSettings.noCandOffset ? 0 : this.getCandidateViewHeight() - this.getCandidateBackHeight()), 0);
            if (InputCoreManager.themeDelegate != null && InputCoreManager.themeDelegate.isEnabled()) {
                this.forwardHoverEvent(event, this.imeService.candidateView);
            } else if (this.imeService.getCurentState() != null) {
                try {
                    this.imeService.getCurentState().onTouchEvent(event);
                } catch (IllegalArgumentException ignored) {

                }
            }
        } else if (touchArea == 2) {
            MotionEvent mevent = null;
            final int pointerCount = originalEvent.getPointerCount();
            // One or two pointers are forwarded to the keyboard; with three or more pointers no
            // event is sent.
            if (pointerCount == 1) {
                mevent = MotionEvent.obtain(downTime, eventTime, authenAction, x, y - candHeight - disappearHeight, 0);
            } else if (pointerCount == 2) {
                PointerProperties[] properties = new PointerProperties[2];
                for (int i = 0; i < properties.length; ++i) {
                    properties[i] = new PointerProperties();
                }

                int i;
                for (i = 0; i < pointerCount; ++i) {
                    originalEvent.getPointerProperties(i, properties[i]);
                }

                PointerCoords[] coords = new PointerCoords[2];
                for (i = 0; i < coords.length; ++i) {
                    coords[i] = new PointerCoords();
                }

                for (i = 0; i < pointerCount; ++i) {
                    originalEvent.getPointerCoords(i, coords[i]);
                    // Each pointer is remapped the same way as the single-pointer case, including
                    // the mode-specific mapY and mapX.
                    coords[i].y = this.mapY((int) coords[i].y) - candHeight - disappearHeight;
                    coords[i].x = this.mapX((int) coords[i].x);
                }

                mevent = MotionEvent.obtain(downTime, eventTime, authenAction, pointerCount, properties, coords, 0, 0, 1.0F, 1.0F, 0, 0, 0, 0);
            }

            if (mevent != null) {
                if (InputCoreManager.themeDelegate != null && InputCoreManager.themeDelegate.isEnabled()) {
                    this.forwardHoverEvent(mevent, this.imeService.softKeyboardView);
                } else {
                    this.imeService.softKeyboardView.dispatchTouchEvent(mevent);
                }

            }
        }
    }

    /**
     * The event has zero times. In fullscreen mode it goes straight to the keyboard's root view;
     * otherwise only an UP has an effect, queuing the pending click for run().
     */
    private final void sendSyntheticTouch(int x, int y, int action) {
        MotionEvent me = MotionEvent.obtain(0L, 0L, action, x, y, 0);
        if (this.fullscreenMode) {
            this.imeService.softKeyboardView.getRootView().dispatchTouchEvent(me);
        } else if (action == MotionEvent.ACTION_UP) {
            this.pendingClick = true;
            this.postDelayed(this, 100L);
        }

    }

    /**
     * find candidate index in candidate rect and start pos.
     */
    private int findCandidateIndex(int x, int y) {
        // The exclude rect wins over every slot; after that, the slots are tested in order and the
        // first one containing the point is returned.
        if (this.excludeRect != null && !this.excludeRect.isEmpty() && this.excludeRect.contains(x, y)) {
            return -1;
        } else if (this.candidateRects != null) {
            int index = 0;

            while (true) {
                if (index >= this.candidateRects.length
                        || this.candidateRects[index] == null
                        || this.candidateRects[index].isEmpty()) {
                    return -1;
                }

                // With candidates showing, mode 1 treats the candidate back band in slot 0 as not
                // a slot, and mode 3 treats the candidate bar's key rect the same way. Both checks
                // are repeated on each pass but do not depend on the index.
                if (HandWritingState.recognitionType == 1
                        && this.engine.getCandidateManager().hasCandidates()
                        && this.candidateRects[0].contains(x, y)) {
                    return -1;
                }

                if (HandWritingState.recognitionType == 3 && this.engine.getCandidateManager().hasCandidates()) {
                    if (this.imeService.candidateView.candidateList != null
                            && ((CandidateBar) this.imeService.candidateView.candidateList).keyRect.contains(x, y)) {
                        return -1;
                    }
                }

                if (this.candidateRects[index].contains(x, y)) {
                    return index;
                }
                ++index;
            }
        } else {
            return -1;
        }
    }

    /**
     * Checks (x, y) against the overlapped candidate regions in handwriting;
     * the result of the last non-empty region counts, true if there is none.
     */
    private boolean isInOverlapRect(int x, int y) {
        boolean rtn = true;
        if (this.overlapRects != null) {
            for (int i = 0; i < this.overlapRects.size(); ++i) {
                Rect rect = this.overlapRects.get(i);
                if (rect != null && !rect.isEmpty()) {
                    rtn = rect.contains(x, y);
                    if (rtn) {
                        return true;
                    }
                }
            }
        }
        return rtn;
    }

    private void updateExcludeRect() {
        // Shifts the panel's hit bounds down by the candidate back band, the same shift
        // layoutCandidateRects gives the panel's candidate bounds.
        this.offsetExcludeRect(0, this.getCandidateBackHeight());
    }

    private void offsetExcludeRect(int dx, int dy) {
        if (this.imeService != null
                && this.imeService.softKeyboardView != null
                && this.imeService.softKeyboardView.currentPanel != null) {
            // The rect returned by getHitBounds is offset in place.
            this.excludeRect = this.imeService.softKeyboardView.currentPanel.getHitBounds();
            if (this.excludeRect != null) {
                this.excludeRect.offset(dx, dy);
            }
        }

    }

    private short getBoardY() {
        // Floating layout: the board top is the floating panel's top. Docked layout: it is the top
        // of the candidate area above the keyboard. The result is narrowed to short.
        return InputCoreManager.isLayoutFlagOn() ? (short) (InputCoreManager.getCachedHeight() - FloatCandUtil.getTop()) : (short) (InputCoreManager.getCachedHeight() - InputCoreManager.keyboardHeight - this.getCandAreaHeight());
    }

    private void updateBoardY() {
        this.boardY = this.getBoardY();
    }

    /**
     * Both layouts give a board the height of the keyboard plus a candidate band. Floating: top =
     * H - floatTop and bottom = H - floatTop + keyboard + candBack. Docked: from the candidate
     * area's top down to the cached height.
     */
    private void updateHwBoardRect() {
        if (InputCoreManager.isLayoutFlagOn()) {
            this.hwBoardRect.left = FloatCandUtil.getLeft();
            this.hwBoardRect.bottom = InputCoreManager.getCachedHeight() - (FloatCandUtil.getTop() - InputCoreManager.keyboardHeight - this.getCandidateBackHeight());
            this.hwBoardRect.top = InputCoreManager.getCachedHeight() - FloatCandUtil.getTop();
            this.hwBoardRect.right = FloatCandUtil.getRight();
        } else {
            this.hwBoardRect.left = 0;
            this.hwBoardRect.bottom = InputCoreManager.getCachedHeight();
            this.hwBoardRect.top = InputCoreManager.getCachedHeight() - InputCoreManager.keyboardHeight - this.getCandAreaHeight();
            this.hwBoardRect.right = InputCoreManager.getCachedWidth();
        }

    }

    /**
     * 更新绘制矩形区域
     */
    private final void layoutCandidateRects() {
        if (this.candidateRects != null) {
            // Slots and the exclude rect are cleared first so a mode change leaves no stale
            // regions.
            Arrays.fill(this.candidateRects, null);
            this.excludeRect = null;

            Rect[] rectArray;
            Rect rect;
            int i, j, k;
            switch (HandWritingState.recognitionType) {
                case 1:
                    // Mirror of the slots filled from panel items, used to compute overlaps
                    // without counting the back band in slot 0.
                    rectArray = new Rect[this.candidateRects.length];
                    this.overlapRects = new ArrayList<>();
                    i = 0;
                    if (this.getCandidateBackHeight() > 0) {
                        this.candidateRects[0] = new Rect(0, 0, InputCoreManager.getCachedWidth(), this.getCandidateBackHeight());
                        this.overlapRects.add(this.candidateRects[0]);
                        ++i;
                    }

                    if (this.imeService != null && this.imeService.softKeyboardView != null && this.imeService.softKeyboardView.currentPanel != null
                            && this.imeService.softKeyboardView.currentPanel.candidates != null) {
                        for (j = 0; j < this.imeService.softKeyboardView.currentPanel.candidates.length; ++j) {
                            CandidateItem candiItem = this.imeService.softKeyboardView.currentPanel.candidates[j];
                            int action = KeyboardPanel.getKeyAction(candiItem, (byte) 2);
                            // Only panel items with the matching key action become slots, and only
                            // while free slots remain, so at most four regions exist.
                            if (candiItem != null && action == 983093 && i < this.candidateRects.length) {
                                Rect ir = candiItem.bounds;
                                this.candidateRects[i] = new Rect(ir.left, ir.top + this.getCandidateBackHeight(), ir.right, ir.bottom + this.getCandidateBackHeight());
                                rectArray[i] = new Rect(ir.left, ir.top + this.getCandidateBackHeight(), ir.right, ir.bottom + this.getCandidateBackHeight());
                                ++i;
                            }
                        }

                        for (j = 0; j < this.imeService.softKeyboardView.currentPanel.candidates.length; ++j) {
                            CandidateItem item = this.imeService.softKeyboardView.currentPanel.candidates[j];
                            int action = KeyboardPanel.getKeyAction(item, (byte) 2);
                            if (item != null && action != 983093) {
                                rect = new Rect(item.bounds);
                                rect.offset(0, this.getCandidateBackHeight());

                                // Each other panel item that overlaps a candidate slot adds the
                                // shared part to overlapRects; a DOWN there waits for slop before
                                // writing.
                                for (k = 0; k < rectArray.length; ++k) {
                                    if (rectArray[k] != null && !rectArray[k].isEmpty()
                                            && Rect.intersects(rect, rectArray[k])) {
                                        Rect area = new Rect(rectArray[k]);
                                        area.intersect(rect);
                                        this.overlapRects.add(area);
                                    }
                                }
                            }
                        }
                    }

                    this.updateExcludeRect();
                    break;
                case 2:
                case 4:
                    // Modes 2 and 4 split the cached area into quadrants. Example: 1080 x 1200
                    // gives four 540 x 600 slots.
                    this.candidateRects[0] = new Rect(0, 0, InputCoreManager.getCachedWidth() >> 1, InputCoreManager.getCachedHeight() >> 1);
                    this.candidateRects[1] = new Rect(0, InputCoreManager.getCachedHeight() >> 1, InputCoreManager.getCachedWidth() >> 1, InputCoreManager.getCachedHeight());
                    this.candidateRects[2] = new Rect(InputCoreManager.getCachedWidth() >> 1, 0, InputCoreManager.getCachedWidth(), InputCoreManager.getCachedHeight() >> 1);
                    this.candidateRects[3] = new Rect(InputCoreManager.getCachedWidth() >> 1, InputCoreManager.getCachedHeight() >> 1, InputCoreManager.getCachedWidth(), InputCoreManager.getCachedHeight());
                    this.fullscreenMode = this.imeService != null ? this.imeService.isFullscreenMode() : false;
                    this.updateBoardY();

                    if (HandWritingState.recognitionType == 2) {
                        // The arrows' bottom edge is half the board top. Example: boardY 500 puts
                        // it at 250, with the top one bitmap height above.
                        int newTop = this.boardY >> 1;
                        if (this.leftImageRect != null && this.leftImageRect.width() > 0) {
                            this.leftImageRect.bottom = newTop;
                            this.leftImageRect.top = newTop - this.leftBitmap.getHeight();
                            this.rightImageRect.bottom = newTop;
                            this.rightImageRect.top = newTop - this.rightBitmap.getHeight();
                        }

                        this.eventHandler.resetTrace(false);
                    }
                    if (this.hwBoardRect != null) {
                        this.updateHwBoardRect();
                    }
                    break;
                case 3:
                    int keyHandBoardH = this.getKeyHandBoardH();
                    // Mode 3 uses the upper three quarters of the key handboard height. Example:
                    // 800 gives two slots from 0 to 400 and two from 400 to 600.
                    int half = keyHandBoardH >> 1;
                    this.candidateRects[0] = new Rect(0, 0, InputCoreManager.getCachedWidth() >> 1, half);
                    this.candidateRects[1] = new Rect(InputCoreManager.getCachedWidth() >> 1, 0, InputCoreManager.getCachedWidth(), half);
                    int lowerBottom = keyHandBoardH * 3 >> 2;
                    this.candidateRects[2] = new Rect(0, half, InputCoreManager.getCachedWidth() >> 1, lowerBottom);
                    this.candidateRects[3] = new Rect(InputCoreManager.getCachedWidth() >> 1, half, InputCoreManager.getCachedWidth(), lowerBottom);
                    this.updateExcludeRect();
                    break;
                default:
                    break;
            }
        }

        // ready is set even when the slots are null or the mode matches no case.
        this.ready = true;
    }

    private int getKeyHandBoardH() {
        // ROM mode 2 uses only the candidate back band; with the mini map on, the navigation bar's
        // bottom is subtracted from keyboard plus band.
        if (InputCoreManager.romMode == 2) {
            return InputCoreManager.candBackHeight;
        } else {
            return InputCoreManager.miniMapMode > 0 ? InputCoreManager.keyboardHeight + InputCoreManager.candBackHeight - NavigationBar.getBottom()
                    : InputCoreManager.keyboardHeight + InputCoreManager.candBackHeight;
        }
    }

    /**
     * 帮助条添加
     */
    @Override
    public void onAttach(CandidateHelper palette) {
        // The helper gets helperRect as its bounds; draw moves that rect to the current position
        // before each helper draw.
        this.popupHelper = palette;
        this.popupHelper.setBounds(this.helperRect);
    }

    /**
     * 帮助条移除，清除palette
     */
    @Override
    public void onDetach(CandidateHelper palette) {
        // The field is cleared only for the helper that is attached, so detaching an older helper
        // leaves a newer one in place.
        if (this.popupHelper == palette) {
            this.popupHelper = null;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // With the theme delegate enabled, hover enter, move and exit are replayed through
        // onTouchEvent as DOWN, MOVE and UP. A copy is used and recycled, and the hover event is
        // always reported as handled.
        if (InputCoreManager.themeDelegate != null && InputCoreManager.themeDelegate.isEnabled()) {
            int eventAction = event.getAction();
            MotionEvent clonedEvent = HoverConverter.copy(event);
            switch (eventAction) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    clonedEvent.setAction(MotionEvent.ACTION_MOVE);
                    this.onTouchEvent(clonedEvent);
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    clonedEvent.setAction(MotionEvent.ACTION_DOWN);
                    this.onTouchEvent(clonedEvent);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    clonedEvent.setAction(MotionEvent.ACTION_UP);
                    this.onTouchEvent(clonedEvent);
                    break;
                default:
                    break;
            }

            clonedEvent.recycle();
            return true;
        } else {
            return super.onHoverEvent(event);
        }
    }

    /**
     * Reverses onHoverEvent's mapping by changing the passed event's action, then hands it to the
     * holder; when hover is not supported the event is not delivered.
     */
    public void forwardHoverEvent(MotionEvent event, HelperHolder holder) {
        if (RomUtil.isHoverSupported()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    break;
                case MotionEvent.ACTION_UP:
                    event.setAction(MotionEvent.ACTION_HOVER_EXIT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    event.setAction(MotionEvent.ACTION_HOVER_MOVE);
                    break;
                default:
                    break;
            }

            holder.dispatchHover(holder.getView(), holder.getHelper(), event);
        }
    }

    private int getCandidateViewHeight() {
        return InputCoreManager.candViewHeight;
    }

    private int getCandidateBackHeight() {
        return InputCoreManager.candBackHeight;
    }

    @Override
    public int getCandAreaHeight() {
        return !InputCoreManager.imeService.isSearchServiceOn()
                && !InputCoreManager.imeService.isVoiceEnranceOn()
                && (InputCoreManager.imeService.softKeyboardView == null || !InputCoreManager.imeService.softKeyboardView.isCompactMode())
                ? InputCoreManager.candBackHeight
                : this.stateCandAreaHeight;
    }

    @Override
    public void setShouldClean(boolean value) {
        this.shouldClean = value;
    }

    @Override
    public void onEvent(BusEvent e) {
        if (e instanceof ValueEvent) {
            this.onHeightEvent((ValueEvent) e);
        } else if (e instanceof ResetEvent) {
            this.onRelayoutEvent((ResetEvent) e);
        }
    }

    /**
     * The new height is stored and the regions rebuilt. The keyboard top is recorded so the next
     * global layout does not re-lay out again, and a showing popup is re-placed. A changed height
     * runs relayout, rebuilding the regions a second time.
     */
    private void onHeightEvent(ValueEvent e) {
        int old_height = this.stateCandAreaHeight;
        this.stateCandAreaHeight = e.getValue();
        this.layoutCandidateRects();
        this.lastLayoutOffset = InputCoreManager.getKeyboardTopY();
        if (this.popupWindow != null && this.popupWindow.isShowing()
                && HandWritingState.recognitionType != 0) {
            this.setMode(HandWritingState.recognitionType, false);
            this.postInvalidate();
        }

        if (old_height != this.stateCandAreaHeight) {
            this.relayout();
        }

    }

    private void relayout() {
        // Rebuilds the hit regions only; the popup is not moved.
        this.layoutCandidateRects();
    }

    private void onRelayoutEvent(ResetEvent e) {
        // This only sets a mark. The next global layout with the popup showing does the re-layout
        // in onKeyboardGlobalLayout.
        this.layoutChanged = true;
    }

    @Override
    public void onLayoutChanged() {
        this.relayout();
    }

    /**
     * setVisible, setIsFromHw and onTouch3 do nothing here, and getIsFromHw always returns 0.
     */
    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public boolean onTouch3(MotionEvent event) {
        return false;
    }

    @Override
    public byte getIsFromHw() {
        return 0;
    }

    @Override
    public void setIsFromHw(byte value) {
    }

    @Override
    public View getView() {
        return this;
    }
}
