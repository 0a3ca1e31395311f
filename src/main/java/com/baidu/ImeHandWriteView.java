/*
 * Full-size touch overlay for an input method panel. For each touch it decides whether to forward
 * the gesture to the keyboard, candidate bar or composer, or to draw it as handwriting and feed
 * the points to a HandWritingTracer. setMode adds the view to the suggestion container, sized to
 * the candidate back strip plus keyboard area; showCandidates removes it again. checkLayoutChange
 * repeats setMode after a ResetEvent or a keyboard move. In onTouchEvent, DOWN records the start
 * point and a touchState, and MOVE past a slop switches to drawing. UP finishes recognition, and
 * the view posts itself as the Runnable that drives the recognizer's timer.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.carelife.handwriter.HandWriteView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own timer Runnable: onTick and scheduleTimeout post this, and run forwards to the
 * tracer's onTimer.
 */
public class ImeHandWriteView extends HandWriteView implements EventSubscriber, SugTouchListener, Runnable {
    // Threshold of horizontal/vertical movement
    private byte moveThreshold;
    // Last coordinates of a move dispatched to the keyboard or the writer
    public int lastX, lastY;
    // Set while the current touch is drawn as handwriting
    private boolean drawing;
    // Record the coordinates when user touches screen
    private int downX, downY;
    /**
     * Set on DOWN: 1 when the touch is forwarded, 3 when it starts on a candidate row rect in
     * recognition type 1. isEarlyWriteGesture sets 8 while the candidate bar flings, and 8 stays
     * until the next DOWN.
     */
    private byte touchState;
    // True between a down and an up event
    private boolean touchActive;
    // Action event handler
    private InputController controller;
    // Movement slop before a touch turns into handwriting
    private byte adjustSize;
    // Handwriting recognition adaptor
    private HandWritingTracer eventHandler;
    // Display rect of candidate region
    private Rect candidateRect;
    // Display rect of input function buttons
    private Rect[] candidateRects;
    // Record the candidate & button rects
    private List<Rect> touchRects;
    /**
     * Cast from the constructor's context, so that context must be the ImeService; cleared by
     * clean.
     */
    private ImeService imeService;
    /**
     * Write-type byte returned by getIsFromHw; onTouch3 sets it to 2 before running the touch
     * handling.
     */
    private byte source;
    /**
     * Forwarding target picked by resolveMode on DOWN and kept for the rest of the gesture;
     * dispatchMotionEvent resets it to 0 on UP, and applyModeAction reads it to cancel that
     * target.
     */
    private byte touchMode;
    /**
     * Set by onTouch2 when the base writer sees an UP; dispatchMotionEvent calls resetWrite when
     * it forwards an UP that the writer never received.
     */
    private boolean upReceived;
    /**
     * When true, the next refresh clears the service's pending reset state; setMode and refresh
     * both set it back to false.
     */
    private boolean shouldClean;
    // Set by a reset event; the view is laid out again on the next global layout
    private boolean pendingLayout = false;
    /**
     * Set at the end of clean; setMode removes any container child that has this set.
     */
    private boolean destroyed = false;
    /**
     * Keyboard Y position recorded by setMode, compared on each global layout to detect that the
     * keyboard moved.
     */
    private int lastCandOffset;
    /**
     * Kept so clean can remove the same listener instance from the keyboard view's observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Registers for ResetEvent and ValueEvent and listens to global layouts of the soft keyboard
     * view. setupWriter runs last because it needs eventHandler and the candidateRects array.
     */
    public ImeHandWriteView(Context context, byte mode) {
        super(context, null);
        imeService = (ImeService) context;
        controller = imeService.imeController;
        eventHandler = new HandWritingTracer(this, imeService, controller);

        EventBus.getInstance().register(this, ResetEvent.class, false, 0, ThreadMode.PostThread);
        // Four slots: the candidate back strip, then candidate row rects. updateCandidateRects
        // returns early while this is null, so it must be allocated before setupWriter.
        candidateRects = new Rect[4];
        EventBus.getInstance().register(this, ValueEvent.class, false, 0, ThreadMode.PostThread);
        if (AppContext.imeService.softKeyboardView != null) {
            layoutListener = () -> checkLayoutChange();
            ViewTreeObserver observer =
                AppContext.imeService.softKeyboardView
                .getViewTreeObserver();
            if (observer != null) {
                observer.addOnGlobalLayoutListener(layoutListener);
            }
        }
        setupWriter(mode);
    }

    /**
     * Runs on every global layout of the keyboard view, but only acts while a handwriting view is
     * in the container. It re-adds this view with fresh margins when a reset event is pending or
     * the keyboard moved.
     */
    private void checkLayoutChange(){
        boolean pendingScrolling = false;
        if (AppContext.imeService.softKeyboardView != null) {
            // For example, setMode stored 900 and the keyboard is now at 840, so the view is laid
            // out again at the new offset.
            pendingScrolling = lastCandOffset != AppContext.getKeyboardPositionY();
        }
        if (isDrawing() && (pendingLayout || pendingScrolling)) {
            showCandidates();
            setMode(HandWritingState.recognitionType, false);
            // Cleared only after a relayout, so a reset received while no handwriting view is
            // shown waits until one is.
            pendingLayout = false;
        }
    }

    // Removes every handwriting view from the parent
    @Override
    public void showCandidates() {
        // Removes this view and any sibling ImeHandWriteView, so setMode can later add a single
        // fresh one.
        ViewParent parent = this.getParent();
        if (parent != null &&
            parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // Iterates from the end so removing a child does not shift the children still to be
            // visited.
            for (int i = group.getChildCount() - 1;
                    i >= 0; i--) {
                View v = group.getChildAt(i);
                if (v instanceof ImeHandWriteView) {
                    group.removeView(v);
                }
            }
        }
    }

    /**
     * Closes the controller's alert and the two shared dialogs before the view is placed over the
     * panel.
     */
    private void dismissPopups() {
        if (controller != null) {
            controller.dismissAlertDialog();
        }
        if (AppContext.dialog != null
            && AppContext.dialog.isShowing()) {
            AppContext.dialog.dismiss();
        }
        if (AppContext.themeDialog != null
            && AppContext.themeDialog.isShowing()) {
            AppContext.themeDialog.dismiss();
        }
    }

    /**
     * Converts a base slop to pixels with the scale factor, truncated toward zero: 6 at scale 2.75
     * gives 16.5, stored as 16.
     */
    private final void setAdjustSizeByScale(int size) {
        adjustSize = (byte)(size * AppContext.scaleFactor);
    }

    private void offsetByCandidateHeight() {
        offsetCandidateRect(0, getCandidateBackHeight());
    }

    /**
     * Takes the current panel's hit bounds and offsets that Rect by (x, y) into this view's
     * coordinates. It leaves candidateRect unchanged when no panel exists.
     */
    private void offsetCandidateRect(int x, int y) {
        if (imeService == null
            || imeService.softKeyboardView == null
            || imeService.softKeyboardView.currentPanel == null) {
            return;
        }

        candidateRect = imeService.softKeyboardView.currentPanel.getHitBounds();
        if (candidateRect != null) {
            candidateRect.offset(x, y);
        }
    }

    private int getCandidateBackHeight() {
        return AppContext.candBackHeight;
    }

    /**
     * Rebuilds the hit areas. candidateRects gets the back strip in slot 0 (when its height is
     * positive), then candidate keys with the matched action, shifted down by the strip height.
     * touchRects gets the strip plus every overlap between other candidate keys and those row
     * rects. candidateRect is refreshed at the end.
     */
    void updateCandidateRects() {
        if (null == candidateRects) return;
        Arrays.fill(candidateRects, null);
        candidateRect = null;

        // Parallel to candidateRects, but the strip slot stays null, so the second pass only
        // measures overlaps with candidate rows.
        Rect lineRects[] = new Rect[candidateRects.length];
        touchRects = new ArrayList<>();
        int count = 0;
        if (getCandidateBackHeight() > 0) {
            candidateRects[count] = new Rect(0, 0, AppContext.getCachedWidth(),
                    getCandidateBackHeight());
            touchRects.add(candidateRects[count]);
            count++;
        }

        if (imeService == null
            || imeService.softKeyboardView == null
            || imeService.softKeyboardView.currentPanel == null
            || imeService.softKeyboardView.currentPanel.candidates == null) {
            // Without panel candidates only the strip is recorded, but candidateRect is still
            // refreshed.
            offsetByCandidateHeight();
            return;
        }

        for (int i = 0; i < imeService.softKeyboardView
                .currentPanel.candidates.length; i++) {
            CandidateItem key = imeService.softKeyboardView.currentPanel
                    .candidates[i];
            int action = KeyboardPanel.getKeyAction(key, (byte) 2);
            // The count check caps the slots at the array length, so later matching keys are
            // ignored.
            if (key != null && action == 983093 && count < candidateRects.length) {
                Rect bounds = key.bounds;
                candidateRects[count] = new Rect(bounds.left, bounds.top + getCandidateBackHeight(),
                        bounds.right, bounds.bottom + getCandidateBackHeight());
                lineRects[count] = new Rect(bounds.left, bounds.top + getCandidateBackHeight(),
                        bounds.right, bounds.bottom + getCandidateBackHeight());
                count++;

            }
        }

        for (int i = 0; i < imeService.softKeyboardView
                .currentPanel.candidates.length; i++) {
            CandidateItem key = imeService.softKeyboardView.currentPanel
                    .candidates[i];
            int action = KeyboardPanel.getKeyAction(key, (byte) 2);
            // Skips null keys and the row keys already recorded; only the remaining keys produce
            // overlap rects.
            if (key == null || action == 983093) {
                continue;
            }
            Rect rect = new Rect(key.bounds);
            rect.offset(0, getCandidateBackHeight());
            // For example, with strip height 40, a row key (0,60,1080,120) becomes
            // (0,100,1080,160). A key (0,80,200,140) shifts to (0,120,200,180), and
            // (0,120,200,160) is added to touchRects.
            for (int j = 0; j < lineRects.length; j++) {
                boolean intersects = lineRects[j] != null && !lineRects[j].isEmpty()
                        && Rect.intersects(rect, lineRects[j]);
                if (intersects) {
                    Rect intersect = new Rect(lineRects[j]);
                    intersect.intersect(rect);
                    touchRects.add(intersect);
                }
            }
        }
        offsetByCandidateHeight();
    }

    /**
     * The active rect matches the width and height that setMode gives the layout params.
     */
    private void setActiveAreaRect() {
        setActiveRect(0, 0, AppContext.displayWidth, AppContext.candBackHeight + AppContext.keyboardAreaHeight);
    }

    /**
     * Shows the recognition-type toast once per orientation. Bit 1 of the stored byte marks
     * portrait and bit 2 landscape, written before the toast so the tip is not repeated. For
     * example, flags 1 in landscape is rewritten as 3 and the landscape text is shown.
     */
    private final void showHandWriteTip() {
        if ((AppContext.coreSettings == null) || (imeService == null)) {
            return;
        }
        byte tipsFlags = AppContext.coreSettings.readByte(2485);
        String tip = null;
        String[] hwRecChars = imeService.getResources().getStringArray(R.array.hwRecType);
        if (AppContext.isPortrait) {
            if ((tipsFlags & 1) == 0) {
                AppContext.coreSettings.writeByte(2485, tipsFlags | 1);
                tip = hwRecChars[AppPrefValues.portraitIndex];
            }
        }
        else {
            if ((tipsFlags & 2) == 0) {
                AppContext.coreSettings.writeByte(2485, tipsFlags | 2);
                tip = hwRecChars[AppPrefValues.landscapeIndex];
            }
        }

        if (tip != null) {
            tip += imeService.getApplicationContext().getString(R.string.hw_rec_toast);
            ToastUtils.show(imeService.getApplicationContext(), tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Configures the base writer for a recognition mode. It resets the tracer, initializes it with
     * the display metrics and brush scale, derives the movement threshold and slop, rebuilds hit
     * rects, sets stroke alpha and finish delay, and builds a tinted brush bitmap.
     */
    private final void setupWriter(byte mode) {
        HandWritingState.recognitionType = mode;
        eventHandler.reset(mode);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) imeService.getSystemService("window"))
        .getDefaultDisplay().getMetrics(displayMetrics);
        init(displayMetrics.density, displayMetrics.widthPixels,
                displayMetrics.heightPixels, eventHandler.getBrushScale());
        // The callback's start and end hooks are left empty.
        setHandWriteListener(new HandWriteCallbackAdapter() {
            @Override
            public void onWriteStart() {
            }

            @Override
            public void onWriteEnd() {
            }
        });
        touchActive = false;
        drawing = false;
        // Threshold in pixels that a drawing move must exceed before it reaches the base writer.
        // With the tracer enabled it is scaleFactor at density above 3 and four times scaleFactor
        // otherwise; disabled, it is twice scaleFactor. Scale 2.0 at density 2 with the tracer
        // enabled gives 8.
        if (eventHandler.enabled) {
            if (InputCoreManager.density > 3) {
                moveThreshold = (byte)AppContext.scaleFactor;
            } else {
                moveThreshold = (byte)(AppContext.scaleFactor * 4);
            }
        } else {
            moveThreshold = (byte)(AppContext.scaleFactor * 2);
        }

        setAdjustSizeByScale(4);
        updateCandidateRects();
        eventHandler.clearPoints(true);
        setActiveAreaRect();
        float alpha = 1.0F;
        // Stroke alpha stays 1.0 when flag bit 1 is set. Otherwise it is 207/255, about 0.81, when
        // the display-stroke bit is set, and 187/255, about 0.73, when it is not.
        if ((HandWritingState.flags & 1) == 0) {
            double value = (HandWritingState.flags & FLAG_HW_DISPLAY_STROKE) != 0 ? 207 : 187;
            alpha = (float)(value * 1.0 / 255.0);
        }
        this.setStrokeAlpha(alpha);
        setWordFinishDelayTime(eventHandler.getTimeoutMs());

        Bitmap origin = null;
        InputStream in = null;
        // The brush image depends on whether the tracer is enabled; decode errors are caught and
        // ignored.
        try {
            if (eventHandler.enabled) {
                origin = BitmapFactory.decodeStream(in = AppContext.getApplication().getResources().openRawResource(R.raw.brush3));
            } else {
                origin = BitmapFactory.decodeStream(in = AppContext.getApplication().getResources().openRawResource(R.raw.brush_without_opt));
            }
        } catch (Throwable e) {

        }

        // Closes whichever raw stream was opened, after either branch.
        IoUtils.closeQuietly(in);
        // Only the alpha channel of the brush is kept; the colour comes from the paint below.
        Bitmap alphaMask = origin.extractAlpha();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        int color = HandWritingState.getCandidateColor();
        // SRC_ATOP draws the candidate colour over the mask's pixels while keeping their alpha, so
        // the brush keeps its shape and takes the theme colour.
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        Bitmap scaleBitmap = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), origin.getConfig());
        Canvas canvas = new Canvas(scaleBitmap);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(alphaMask, matrix, paint);
        if (RomUtil.Df()
                && !RomUtil.CV()) {
            skipPointRate(2);
        }
        setBrushBitmap(scaleBitmap);
    }

    // Set handwriting mode, restore view and candidates
    @Override
    public void setMode(byte mode, boolean showHWTips) {
        // Re-places the view over the panel. It does nothing in layout-flag edit mode or while the
        // shared dialog is showing. Otherwise it dismisses popups, refreshes candAreaHeight,
        // records the keyboard Y, and adds this view unless a matching handwriting view is already
        // present.
        if (AppContext.isLayoutFlagOn() &&
            EditorUtil.getInstance(imeService).isInEditMode()) {
            return;
        }
        // dont refresh while there is dialog on handwriting region
        if (AppContext.dialog != null &&
            AppContext.dialog.isShowing()) {
            return;
        }

        dismissPopups();

        if (AppContext.imeService.getCurentState() != null) {
            candAreaHeight = AppContext.imeService.getCurentState().getCandAreaHeight();
        }

        lastCandOffset = AppContext.getKeyboardPositionY();

        // Without the layout flag, candViewHeight 150, candBackHeight 40 and keyboard Y 900 give
        // margin left 0 and top 1010.
        int marginLeft = getLeftMargin();
        int marginTop = getTopMargin();

        ViewGroup container = SugViewSwitcher.getSugContainer(getContext());
        if (container != null) {
            // check if handwriteview has been added
            boolean found = false;
            // Any live child with the expected margins and size counts as present, even when it is
            // not this instance, and then this view is not added.
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = container.getChildAt(i);
                if (v instanceof ImeHandWriteView) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                    // Drop a destroyed view or one laid out with other bounds
                    if (((ImeHandWriteView) v).destroyed ||
                        lp.topMargin != marginTop ||
                        lp.leftMargin != marginLeft ||
                        lp.height != (AppContext.candBackHeight + AppContext.keyboardAreaHeight) ||
                        lp.width != AppContext.displayWidth) {
                        container.removeView(v);
                        // Stepping i and count back after a removal keeps the loop on the child
                        // that moved into slot i.
                        i--;
                        count--;
                    } else {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                // Under the layout flag with the RomUtil.CX() condition the view is added without
                // margins; in every other case, the computed margins are applied.
                if (AppContext.isLayoutFlagOn() && RomUtil.CX()) {
                    container.addView(this, new FrameLayout.LayoutParams(
                                          AppContext.displayWidth, (AppContext
                                              .candBackHeight + AppContext.keyboardAreaHeight),
                                          Gravity.TOP));

                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        AppContext.displayWidth, (AppContext.candBackHeight + AppContext.keyboardAreaHeight),
                        Gravity.TOP);
                    lp.leftMargin = marginLeft;
                    lp.topMargin = marginTop;
                    container.addView(this, lp);
                }
            }
        }

        // The toast needs both the handwriting file and a caller that asks for tips;
        // checkLayoutChange passes false.
        if (AppContext.hasHandWritingFile() && showHWTips){
            showHandWriteTip();
        }
        shouldClean = false;
    }

    @Override
    public void hideCandidates() {
        // invalidate redraws on the UI thread; updateCandidates uses postInvalidate, which can be
        // called from other threads.
        invalidate();
    }

    @Override
    public void updateCandidates() {
        postInvalidate();
    }

    @Override
    public boolean isDrawing() {
        // Reports whether any ImeHandWriteView sits in the suggestion container, not whether a
        // stroke is in progress.
        ViewGroup container = SugViewSwitcher.getSugContainer(getContext());
        if (container != null) {
            for (int i = 0, count = container.getChildCount();
                    i < count; i++) {
                View v = container.getChildAt(i);
                if (v instanceof ImeHandWriteView) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public TraceEventHandler getEventHandler() {
        return eventHandler;
    }

    @Override
    public void clean() {
        // The pending timer is removed before the tracer is cleaned and dropped. The event
        // subscriptions and layout listener are released, and destroyed is set last so setMode
        // removes this view from the container.
        removeCallbacks(this);
        if (eventHandler != null) {
            eventHandler.clean();
            eventHandler = null;
        }
        imeService = null;
        controller = null;

        candidateRects = null;
        touchRects = null;
        candidateRect = null;
        touchMode = 0;
        EventBus.getInstance().unregister(this, ValueEvent.class);
        EventBus.getInstance().unregister(this, ResetEvent.class);
        if (AppContext.imeService.softKeyboardView != null) {
            if (layoutListener != null) {
                ViewTreeObserver observer =
                    AppContext.imeService.softKeyboardView
                    .getViewTreeObserver();
                if (observer != null) {
                    observer.removeGlobalOnLayoutListener(layoutListener);
                }
                layoutListener = null;
            }
        }
        destroyed = true;
    }

    @Override
    public boolean onTouch3(MotionEvent event) {
        // Marks the source as 2 and runs the full touch handling, including the overlay and
        // intercept checks.
        source = 2;
        return onTouchEvent(event);
    }

    @Override
    public void setCleaning(boolean clean) {
        // Removes the handwriting views and updates the service's handwriting switch.
        showCandidates();

        imeService.refreshSwitchWithHW(false);
    }

    @Override
    public boolean isShowing2() {
        return isShown();
    }

    @Override
    public boolean isTouchable() {
        // Reports whether the current touch is being drawn as handwriting.
        return drawing;
    }

    @Override
    public void setHasDraw(boolean hasDraw){
        drawing = hasDraw;
    }

    /**
     * Written by setMode from the current state and by each ValueEvent.
     */
    private int candAreaHeight;

    @Override
    public int getCandAreaHeight() {
        // When search and voice are off and no keyboard view is present or it cannot draw
        // candidates, the area is just the back strip. Otherwise it is the last recorded height.
        if (!AppContext.imeService.isSearchServiceOn() && !AppContext.imeService.isVoiceEnranceOn()
            && (AppContext.imeService.softKeyboardView == null || !AppContext.imeService.softKeyboardView.canDrawCandidates())) {
            return AppContext.candBackHeight;
        }
        return candAreaHeight;
    }

    @Override
    public void setIsFromHw(byte byWriteType) {
        source = byWriteType;
    }

    @Override
    public byte getIsFromHw() {
        return source;
    }

    @Override
    public void setShouldClean(boolean clean){
        shouldClean = clean;
    }


    //module interface through genericView begin
    @Override
    public View getView(){
        return this;
    }

    @Override
    public void onAttach(CandidateHelper host) {

    }

    @Override
    public void onDetach(CandidateHelper host) {

    }

    @Override
    public void onClear() {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setOffset(int offset) {
    }

    @Override
    public void setTouchable(boolean touchable) {
    }

    //module interface through genericView end
    @Override
    public boolean isActive(){
        // Cancels any pending timer run and returns removeCallbacks' result.
        return removeCallbacks(this);
    }

    /**
     * Feeds the event into the base HandWriteView's drawing path, bypassing this class's
     * onTouchEvent. DOWN marks the tracer uncleared and UP records that the writer saw the end of
     * the stroke.
     */
    @Override
    public void onTouch2(android.view.MotionEvent event) {
        event.getX();
        event.getY();
        int action = event.getAction();

        if (action == android.view.MotionEvent.ACTION_DOWN){
            eventHandler.setCleared(false);
            upReceived = false;
        }
        if (android.view.MotionEvent.ACTION_UP == action) {
            upReceived = true;
        }
        super.onTouchEvent(event);
    }

    @Override
    public boolean onTick(long delayTime) {
        // Unlike scheduleTimeout, an earlier pending run is not removed first.
        return postDelayed(this, delayTime);
    }

    /**
     * Cancels whatever a forwarded DOWN started in its target once the touch becomes handwriting
     * or a popup takes it. For the keyboard it clears key state and input; for the candidate bar
     * it realigns scrolling and resets list flags. The composer target gets no action.
     */
    private final void applyModeAction() {
        if (touchMode == MODE_TOUCH_DOWN) {
            KeyboardPanel.touchKeyState.reset();
            imeService.softKeyboardView.cancelPending();
            imeService.softKeyboardView.reset();
            controller.clearInput();
            controller.update();
        } else if (touchMode == MODE_TOUCH_CAND) {
            CandidateBar.alignScrollOffset();
            imeService.candidateView.cancelPending();
            imeService.candidateView.candidateList.resetFlags(false, false);
            AppContext.candTouchState = 1;
            controller.update();
        }
    }

    // Extract special touch event handling
    private boolean interceptTouch(MotionEvent event) {
        if (AppContext.isLayoutFlagOn()){
            FadePaint.markTouched();
        }
        if(AppContext.imeService.insertTextHandler.hasContent()){
            return true;
        }
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            eventHandler.clearPoints(true);
            applyModeAction();
            if (InputCoreManager.popupContainer.getPopupHandler() != null) {
                if (InputCoreManager.popupContainer.getPopupHandler().handleOutsideTouch()) {
                    return true;
                }
                return false;
            }
        }
        KeyboardPanel panel = AppContext.imeService.softKeyboardView.currentPanel;
        if (panel instanceof KeymapPanel) {
            ((KeymapPanel)panel).dispatchViewTouch(this, event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showCandidates();
            }
            return true;
        }
        return false;
    }

    private boolean isInCandidateArea(int x, int y) {
        if (candidateRect != null && !candidateRect.isEmpty()) {
            return candidateRect.contains(x, y);
        }
        return false;
    }

    /**
     * Returns the drawing flag. A DOWN that starts inside candidateRect while drawing ends the
     * stroke first (timer cancelled, onStrokeUp), so that DOWN is handled as a tap. downX and
     * downY must already hold the DOWN point.
     */
    private boolean handleDrawingTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawing &&
                isInCandidateArea(downX, downY)) {
            drawing = false;
            removeCallbacks(this);
            eventHandler.onStrokeUp();
        }
        return drawing;
    }

    /**
     * Returns -1 inside candidateRect. Otherwise it returns the first slot containing the point,
     * and the scan stops at the first null or empty slot. In type 1 with nothing composing, a
     * point in slot 0 also gives -1. For example, slot 0 (0,0,1080,40) with text composing maps
     * (500,20) to 0.
     */
    private int findCandidateIndex(int x, int y) {
        if (candidateRect != null && !candidateRect.isEmpty()
            && candidateRect.contains(x, y)) {
            return -1;
        }

        if (candidateRects != null) {
            for (int index = 0; index < candidateRects.length; index++) {
                if (candidateRects[index] == null || candidateRects[index].isEmpty()) {
                    break;
                }
                if (HandWritingState.recognitionType == 1) {
                    boolean isComposingEmpty = !controller.getComposingBuffer().hasComposing();
                    if (isComposingEmpty && candidateRects[0].contains(x, y)){
                        return -1;
                    }
                }
                if (candidateRects[index].contains(x, y)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * True when no touchRects exist or none has area; otherwise true only if a non-empty rect
     * contains the point. For example, one empty rect gives true, while one rect (0,0,10,10) and
     * point (20,20) gives false.
     */
    private boolean isInTouchRects(int x, int y) {
        boolean intersect = true;
        if (touchRects != null) {
            for (int index = 0; index < touchRects.size(); index++) {
                Rect rect = touchRects.get(index);
                if (rect != null && !rect.isEmpty()) {
                    intersect = rect.contains(x, y);
                    if (intersect) {
                        return intersect;
                    }
                }
            }
        }
        return intersect;
    }

    /**
     * Dismisses the helper when the flags require it. With nothing composing it clears the setting
     * flag, and then either commits through the helper and returns, or finishes composing text and
     * clears candidate input. Pinyin candidates are refreshed last.
     */
    private void handleComposingFinish(){
        if(controller.imeService == null
            || controller.imeService.softKeyboardView == null){
            return;
        }
        if(controller.imeService.softKeyboardView.helper != null
            && AppContext.flagBoolArray[55]
            && !AppContext.flagBoolArray[56]){
            controller.imeService.softKeyboardView.helper.dismiss();
        }
        if (!controller.getComposingBuffer().hasComposing()) {
            AppContext.coreSettings.setFlag(2494, false);
            if(AppContext.flagBoolArray[56]
                && controller.imeService.softKeyboardView.helper != null){
                controller.imeService.softKeyboardView.helper.commit();
                return;
            }
            if(imeService.getCurrentInputConnection() != null){
                imeService.getCurrentInputConnection().finishComposingText();
            }
            controller.getCandidateManager().clearInput();
        }
        if (AppContext.pinyinRefresh) {
            controller.refreshPinyinCandidates();
        }
    }

    /**
     * Only under the RomUtil.CO() condition: DOWN, UP and MOVE are rewritten in place into hover
     * enter, exit and move before the holder dispatches them. Otherwise nothing is dispatched.
     */
    public void dispatchToView(MotionEvent event, HelperHolder holder) {
        if (RomUtil.CO()) {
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
            }
            holder.dispatch(holder.getView(), holder.getHelper(), event);
        }
    }

    /**
     * In type 1 the y is shifted by the candidate area beyond the strip: area 120, strip 40 and y
     * 50 give 130.
     */
    private int adjustForCandidateArea(int originalY) {
        if (HandWritingState.recognitionType != 1) {
            return originalY;
        }
        return originalY + getCandAreaHeight() - getCandidateBackHeight();
    }

    /**
     * The composer claims the band above topBound, the candidate bar the next candAreaHeight
     * pixels, and the keyboard the rest. With topBound 60 and area 120, y 50 is composer, 150 is
     * candidate and 200 is keyboard. With topBound 0, y 80 is candidate.
     */
    private byte resolveMode(int topBound, int candAreaHeight, int adjustedY) {
        if (topBound > 0 && adjustedY <= topBound) {
            touchMode = MODE_EXTERN_COMPOSER;
        } else if (candAreaHeight > 0 && adjustedY <= candAreaHeight + topBound) {
            touchMode = MODE_TOUCH_CAND;
        } else {
            touchMode = MODE_TOUCH_DOWN;
        }
        return touchMode;
    }

    private int getCandidateViewHeight() {
        return AppContext.candViewHeight;
    }

    /**
     * Forwards one touch to the target chosen on DOWN, with coordinates rebuilt in that target's
     * space. x is shifted by the float left for types 4 and 2 under the layout flag. topBound is
     * the composing height only in type 4 while text is composing.
     */
    private final void dispatchMotionEvent(final long downTime, final long eventTime, int x, int y, final int action) {
        // An UP that the base writer never received clears the written strokes.
        if ((android.view.MotionEvent.ACTION_UP == action) && !upReceived) {
            resetWrite();
        }
        y = adjustForCandidateArea(y);
        if (AppContext.isLayoutFlagOn() &&
            (HandWritingState.recognitionType == 4 ||
                HandWritingState.recognitionType == 2)) {
            x = x - FloatCandUtil.getLeft();
        }

        int topBound = 0;
        if (HandWritingState.recognitionType == 4 &&
            controller.getComposingBuffer().hasComposing() && AppContext.composingHeight > 0) {
            topBound = AppContext.composingHeight;
        }
        int candAreaHeight = getCandAreaHeight();

        // The target area is chosen on DOWN and kept until UP
        byte touchModeRet;
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            touchModeRet = resolveMode(topBound, candAreaHeight, y);
        } else {
            touchModeRet = touchMode;
            if (action == android.view.MotionEvent.ACTION_UP) {
                touchMode = 0;
            }
        }

        if (touchModeRet == MODE_EXTERN_COMPOSER) {
            // The composer's x is measured from composerOffsetX and clamped at 0.
            MotionEvent motionEvent = MotionEvent.obtain(
            downTime, eventTime, action,
            Math.max(0, x - AppContext.composerOffsetX), y, 0);

            controller.composer.onTouchDown( motionEvent);
        } else if (touchModeRet == MODE_TOUCH_CAND) {
            // The candidate y drops topBound and, unless useCandOffset is set, adds candViewHeight
            // minus the strip height.
            MotionEvent motionEvent =
                MotionEvent.obtain(downTime, eventTime, action, x,
                    y - topBound + (!AppPrefValues.useCandOffset ?
                            getCandidateViewHeight() - getCandidateBackHeight() :  0), 0);

            if (AppContext.themeDelegate != null && AppContext.themeDelegate.isEnabled()) {
                // dispatch event to candidate bar
                dispatchToView(motionEvent, imeService.candidateView);
            } else if (imeService.getCurentState() != null) {
                try {
                    // An IllegalArgumentException from the state's handler is caught and ignored.
                    imeService.getCurentState().onTouchEvent(motionEvent);
                } catch (IllegalArgumentException iae) {
                }
            }
        } else if (touchModeRet == MODE_TOUCH_DOWN) {
            // The keyboard y drops the candidate area and topBound: y 300 with area 120 and
            // topBound 0 becomes 180.
            MotionEvent motionEvent =
                MotionEvent.obtain(downTime, eventTime, action, x,
                    y - candAreaHeight - topBound, 0);
            if (AppContext.themeDelegate != null
                && AppContext.themeDelegate.isEnabled()) {
                // dispatch event to keyboard view
                dispatchToView(motionEvent, imeService.softKeyboardView);
            } else {
                imeService.softKeyboardView.dispatchTouchEvent(motionEvent);
            }
        }
    }

    /**
     * Returns true when a move should keep going to the candidate bar instead of becoming
     * handwriting. This only happens in type 1, and either special input is active or the touch
     * began in the cursor rect while composing. There it needs a mostly horizontal move under
     * twice the slop, a fling, or touchState already 8. With slop 16, dx 40 and dy 10 qualify.
     */
    private boolean isEarlyWriteGesture(int horizontalMove, int verticalMove, int initialX, int initialY) {
        if ((HandWritingState.recognitionType != 1)) {
            return false;
        }
        if (controller.getComposingBuffer().isSpecialInput()) {
            return true;
        }
        boolean isComposingEmpty = !controller.getComposingBuffer().hasComposing();
        if (isComposingEmpty || imeService.candidateView == null) {
            return false;
        }
        Rect rect = imeService.candidateView.getCursorRect();
        if (rect != null &&
                rect.contains(initialX, initialY)) {
            if (verticalMove < horizontalMove && verticalMove < adjustSize * 2) {
                return true;
            }
            if (CandidateBar.isFlinging()) {
                touchState = 8;
                return true;
            }
            if (touchState == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when the overlay animation manager claims the event, and true for every
     * other event. DOWN picks drawing or forwarding, later events either draw or forward, and UP
     * ends recognition or the forwarded gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        InputEventHandler.onTouchDown(ev);
        // Switch touch event before intercept
        boolean allow = false;
        if (OverlayAnimManager.getInstance() != null) {
            allow = OverlayAnimManager.getInstance().onTouchEvent(ev);
        }
        if (OverlayAnimManager.getInstance() != null && allow) {
            return false;
        }

        ConfigHolder.getInstance().forwardTouchEvent(ev);
        boolean consumed = interceptTouch(ev);
        if (consumed) {
            return true;
        }
        int curX = (int) ev.getX();
        int curY = (int) ev.getY();
        // The default branch sits before the UP case but still does not receive UP; it takes MOVE,
        // CANCEL and other actions.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = curY;
                downX = curX;
                // Already drawing and this DOWN is outside the candidate area, so it starts a new
                // stroke of the same handwriting.
                if (handleDrawingTouch(ev)) {
                    onTouch2(ev);
                    eventHandler.recycleEvents();
                } else {
                    int index = findCandidateIndex(curX, curY);
                    boolean touchedCand = HandWritingState.recognitionType == 1 && index >= 0;

                    // In type 1, a DOWN on a candidate row outside the touch rects starts drawing
                    // at once with zero slop. Inside the touch rects it gets a slop of 15 scaled,
                    // so small moves stay taps.
                    if (touchedCand) {
                        int adjust = 0;
                        if (!isInTouchRects(curX, curY)) {
                            if (AppContext.pinyinRefresh) {
                                if ((HandWritingState.flags & 1) != 0) {
                                    handleComposingFinish();
                                } else {
                                    controller.resetInputState();
                                }
                            }
                            drawing = true;
                            if (!HandWritingState.isHandWriting()) {
                                controller.resetCandidatePopup();
                            }
                            postInvalidate();
                        } else {
                            adjust = 15;
                        }
                        setAdjustSizeByScale(adjust);
                        touchedCand = true;
                    }
                    if (touchedCand) {
                        touchState = 3;
                        onTouch2(ev);
                    } else {
                        eventHandler.recycleEvents();
                        touchState = 1;
                    }

                    // A DOWN is forwarded only when it did not start drawing, so the target sees
                    // the full gesture.
                    if (!drawing) {
                        dispatchMotionEvent(ev.getDownTime(), ev.getEventTime(),
                                curX, curY, action);
                    }
                }

                // Every DOWN records its point, marks the touch active and resets the tracer's
                // phase.
                eventHandler.addPoint(curX, curY);
                touchActive = true;
                eventHandler.resetPhase();
                break;
            default:
                // && binds tighter than ||, so state 1 always forwards and state 3 forwards only
                // while handWriteOn is set. Only MOVE is forwarded, and forwarded moves clear any
                // tracer points.
                if (touchState == 1
                    || touchState == 3
                        && imeService.imeFlags.handWriteOn) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        dispatchMotionEvent(ev.getDownTime(), ev.getEventTime(),
                                curX, curY, action);
                        lastX = curX;
                        lastY = curY;
                        if (!eventHandler.isEmpty()) {
                            eventHandler.clearPoints(true);
                        }
                    }
                } else if (touchActive) {
                    // If the tracer was cleared, a synthetic DOWN at the start point restarts the
                    // writer's stroke. A point is added after more than 3 pixels from the last
                    // dispatch point, and the writer is fed only past moveThreshold: with
                    // threshold 8, a 5-pixel move adds a point only.
                    if (handleDrawingTouch(ev)) {
                        if (eventHandler.isCleared()) {
                            MotionEvent event = MotionEvent.obtain(ev.getDownTime(), 0, MotionEvent.ACTION_DOWN, downX, downY, 0);
                            onTouch2(event);
                        }
                        int horizontalMove = Math.abs(curX - lastX);
                        int verticalMove = Math.abs(curY - lastY);
                        if (horizontalMove > 3 || verticalMove > 3) {
                            eventHandler.addPoint(curX, curY);
                        }
                        if (horizontalMove > moveThreshold || verticalMove > moveThreshold) {
                            onTouch2(ev);
                            lastX = curX;
                            lastY = curY;
                        }
                    } else {
                        // Moves inside the slop are swallowed. Past it, early write gestures stay
                        // forwarded; any other move becomes handwriting, commits pending input for
                        // a row start and cancels the forwarded target.
                        int horizontalMove = Math.abs(curX - downX);
                        int verticalMove = Math.abs(curY - downY);
                        if (horizontalMove < adjustSize && verticalMove < adjustSize) {
                            return true;
                        }
                        if (isEarlyWriteGesture(horizontalMove, verticalMove, downX, downY)) {
                            dispatchMotionEvent(ev.getDownTime(), ev.getEventTime(), curX, curY, action);
                            return true;
                        }
                        if (touchState == 3
                                && (!controller.getComposingBuffer().hasComposing() || AppContext.pinyinRefresh)) {
                            controller.commitPending();
                            controller.resetInputState();
                        }
                        if (HandWritingState.recognitionType == 1) {
                            postInvalidate();
                        }
                        setAdjustSizeByScale(6);
                        drawing = true;
                        if (!HandWritingState.isHandWriting()) {
                            controller.resetCandidatePopup();
                        }
                        applyModeAction();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                touchActive = false;
                // Drawing UPs add the final point, reach the writer and finish recognition; others
                // are forwarded for states 1 and 3 and clear the points.
                if (handleDrawingTouch(ev)) {
                    eventHandler.addPoint(curX, curY);
                    onTouch2(ev);
                    eventHandler.finishRecognition();
                    eventHandler.recycleEvents();
                } else {
                    if (touchState == 1
                        || touchState == 3) {
                        eventHandler.recycleEvents();
                        dispatchMotionEvent(ev.getDownTime(), ev.getEventTime(),
                                curX, curY, action);
                    }
                    if (eventHandler != null) {
                        eventHandler.clearPoints(true);
                    }
                }
                refresh();
                break;
        }
        return true;
    }

    @Override
    public void run() {
        if (eventHandler != null) {
            eventHandler.onTimer();
        }
    }

    /**
     * Without the layout flag it is candViewHeight minus the strip height plus keyboard Y. With
     * the flag it is the keyboard Y minus the float top.
     */
    private int getTopMargin() {
        int ret = (AppContext.isLayoutFlagOn() ? -FloatCandUtil.getTop() : (AppContext.candViewHeight
                    - AppContext.candBackHeight)) + AppContext.getKeyboardPositionY();
        return ret;
    }

    private int getLeftMargin() {
        return AppContext.isLayoutFlagOn() ? FloatCandUtil.getLeft() : 0;
    }

    @Override
    public IBinder getWindowToken() {
        // Under the layout flag with the RomUtil.CX() condition, the token comes from softHelper
        // instead of this view's window.
        if (AppContext.isLayoutFlagOn() && RomUtil.CX()) {
            return  AppContext.imeService.softHelper.getWindowToken();
        }
        return super.getWindowToken();
    }

    @Override
    public void refresh() {
        // Acts only after setShouldClean(true). It then clears the service's pending reset, the
        // keyboard refresh flag and the pending word arrays.
        if (shouldClean) {
            if (AppContext.imeService.imeFlags.pendingReset) {
                AppContext.imeService.imeFlags.pendingReset = false;

                AppContext.imeService.softKeyboardView.setNeedRefresh(false);

                AppContext.pendingWords = null;
                AppContext.pendingWordCodes = null;
            }
            shouldClean = false;
        }
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof ValueEvent){
            onCandidateCountEvent((ValueEvent)event);
        }else if (event instanceof ResetEvent){
            onResetEvent((ResetEvent)event);
        }
    }

    private void onCandidateCountEvent(ValueEvent event){
        candAreaHeight = event.getValue();
    }

    private void onResetEvent(ResetEvent event){
        pendingLayout = true;
    }

    /**
     * Forwarding targets returned by resolveMode; 0 means no target, set after UP and by clean.
     */
    final int MODE_EXTERN_COMPOSER = 3;
    final int MODE_TOUCH_CAND = 1;
    final int MODE_TOUCH_DOWN = 2;
    /**
     * Bit of HandWritingState.flags that selects the brighter stroke alpha in setupWriter.
     */
    final byte FLAG_HW_DISPLAY_STROKE = 4;

    /** Drops the strokes drawn for the current character. */
    @Override
    public void clearTrace() {
        resetWrite();
    }

    /** Posts the timer run after delayMs, replacing a pending one. */
    @Override
    public void scheduleTimeout(long delayMs) {
        removeCallbacks(this);
        postDelayed(this, delayMs);
    }

    @Override
    public void removeTimeout() {
        // Cancels the pending timer without posting a new one.
        removeCallbacks(this);
    }

    /** Feeds a recorded event through the panel's touch handling again. */
    @Override
    public void replayTouch(MotionEvent event) {
        // Goes through onTouch3, so the source becomes 2 and the overlay and intercept checks run
        // again.
        onTouch3(event);
    }
}
