/*
 * Shows cloud suggestion cells in one horizontally scrollable row, clips them to a rectangle and
 * turns touches into drags, flings and clicks. setWords lays the cells out left to right, adding
 * each cell's right edge to the next, and stores the total as contentWidth. scrollX stays between
 * getMinScrollX and 0, and drawing shifts every cell by it. A tap on a cell builds a PendingClick,
 * which fires 50 ms after any scroll animation has stopped, either straight away or from
 * computeScroll. setCandParam must run before setWords or draw, because sizes and colours are read
 * from candStyle.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.params.enumtype.FacadeState;

import java.util.ArrayList;
import java.util.List;

public class CloudSugStrip extends View {

    /**
     * Static, so one monitor is shared by every strip; it guards sugWords between setWords,
     * drawing, hit testing and getWord.
     */
    private static final Object lock = new Object();
    
    // 云候选显示缩放比例
    public static float scale = 0.9f;
    
    /**
     * Records the touch phase (idle, dragging or settling) as onTouchEvent and computeScroll move
     * through it.
     */
    private byte scrollState = SCROLL_STATE_IDLE;

    private static final byte SCROLL_STATE_IDLE = 0;
    private static final byte SCROLL_STATE_DRAGGING = 1;
    private static final byte SCROLL_STATE_SETTLING = 2;

    /**
     * -1 means nothing is selected. Only words that toggle as cards are stored here. Until
     * setWords calls reset, the field holds the int default 0.
     */
    private int selectedIdx; // 被点击的选中的联想词的位置

    // 记录最后一次 touch 点击的联想词的 index
    private int downIdx;
    
    private List<SugWordCell> sugWords;

    private Rect clipRect; // 裁剪矩形，用来控制联想条绘制范围

    /**
     * Right edge of the last laid-out cell, measured from 0, which is the start of the content.
     */
    private int contentWidth; // 所有联想词的总宽度
    /**
     * Offset added to every cell's x when drawing; it is 0 or negative, and content moves left as
     * it falls.
     */
    private int scrollX;
    /**
     * A separate Rect copied from clipRect, so later changes to the caller's rect move the
     * clipping in draw but not the layout area.
     */
    private Rect contentBounds;
    
    private SugClickCallback sugCallback;
    
    private CloudSugPopup.CandStyleBase candStyle;
    
    /*滑动条相关*/
    private int mFlingDistance;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mTouchSlop;
    /**
     * Position from the previous touch event, so each drag move applies only the distance since
     * that event.
     */
    private int lastX, lastY;
    private int downX, downY;
    private boolean mIsBeingDragged;
    /**
     * Toggle state of the last card-style word tapped or selected; it is sent to the callback as
     * the pressed flag.
     */
    private boolean cardClicked = false;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    
    public interface DismissListener {

    }

    private DismissListener dismissListener;

    /**
     * Thresholds scale with density and with scale. With density 2, the minimum fling velocity is
     * 0.9*800 = 720 px/s and the fling distance is 0.9*50 = 45 px. A positive amount makes the
     * first cell drop its left half-gap.
     */
    public CloudSugStrip(Context context, final Rect clipRect, int amount) {
        super(context);
        // scale is static, so this assignment also resets it for every other strip.
        scale = 0.9f;
        textPaint = new SystemFontTextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);
        dimPaint = new SystemFontTextPaint();
        dimPaint.set(textPaint);
        this.clipRect = clipRect;
        contentBounds = new Rect(this.clipRect.left, this.clipRect.top,
                this.clipRect.right, this.clipRect.bottom);
        sugWords = new ArrayList<SugWordCell>();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = (int) (scale * (configuration.getScaledPagingTouchSlop() >> 1));
        mMinimumVelocity = (int) (scale * (InputCoreManager.getDensity() * 400.0f));
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (scale * (InputCoreManager.getDensity() * 25.0f));
        mScroller = new Scroller(context);
        
        if (amount > 0) {
            leadingGap = true;
        }
    }

    public void setSugCallback(SugClickCallback callback) {
        this.sugCallback = callback;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The dimmed paint takes 20% of the text paint's alpha, so an alpha of 255 gives 51.
     */
    public void setCandParam(CloudSugPopup.CandStyleBase style) {
        candStyle = style;
        
        textPaint.setTextSize(getFontSize());
        dimPaint.setColor(getCandTextNM());
        dimPaint.setAlpha((int) (textPaint.getAlpha() * 0.2f));
        
    }

    private int getCandTextHL() {
        return candStyle.getCandTextHL();
    }

    private int getCandTextNM() {
        return candStyle.getCandTextNM();
    }

    private int getCandBackHL() {
        return candStyle.getCandBackHL();
    }

    private int getCandFirstTextHL() {
        return candStyle.getCandFirstTextHL();
    }

    private int getCandFirstTextNM() {
        return candStyle.getCandFirstTextNM();
    }

    private int getCandFirstBackHL() {
        return candStyle.getCandFirstBackHL();
    }

    private int getFirstGap() {
        return (int) (scale * candStyle.getFirstGap());
    }

    public int getFontSize() {
        return (int) (scale * candStyle.getFontSize());
    }

    private ColorEntry getSpCandCell() {
        return candStyle.getSpCandCell();
    }

    private int getCellW() {
        return  (int) (scale * candStyle.getCellW());
    }
    
    /**
     * Clips first, then advances any running scroll animation, so each frame draws cells at the
     * current offset.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.clipRect(clipRect);
        computeScroll();
        drawWords(canvas);
    }
    
    /**
     * Cell bounds are relative to the start of the content, so each cell is drawn at
     * contentBounds.left + scrollX plus its own left edge.
     */
    private void drawWords(Canvas canvas) {
        
        synchronized (lock) {
            for (int i = 0, length = sugWords.size(); i < length; i++) {
                SugWordCell sugWord = sugWords.get(i);
                if (sugWord != null) {
                    sugWord.draw2(canvas, textPaint, contentBounds.left + scrollX,
                            contentBounds.top);
                }
            }
        }        
    }
    
    /**
     * Once the scroller is idle, this marks the strip idle and tries to fire a waiting click.
     * Otherwise it moves scrollX to the scroller's x through offsetScroll, which keeps it in
     * range, and invalidates to get the next frame.
     */
    @Override
    public void computeScroll() {
        if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
            scrollState = SCROLL_STATE_IDLE;
            schedulePendingClick();
            return;
        }

        int x = mScroller.getCurrX();
        int dx = x - scrollX;
        if (dx != 0) {
            offsetScroll(dx);
        }

        // Keep on drawing until the animation has finished.
        refresh();
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    /**
     * Always returns true, so the strip takes the whole gesture; lastX/lastY are updated after
     * every action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int action = ev.getAction();
        
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
            // Stops any fling so the strip halts under the finger, and highlights the cell under
            // the touch; downIdx is -1 when no cell is hit.
            case MotionEvent.ACTION_DOWN:
                scrollState = SCROLL_STATE_IDLE;
                mIsBeingDragged = false;
                downX = x;
                downY = y;
                mScroller.forceFinished(true);
                downIdx = indexAt(x, y);
                setWordPressed(downIdx, true);
                refresh();
                break;
            case MotionEvent.ACTION_MOVE:
                /*
                 * 如果有拖动，需要取消按压时的背景显示
                 */
                if (!mIsBeingDragged) {
                    // Distances are measured from the down point. A drag starts only when the
                    // finger has moved more than the slop and more horizontally than
                    // vertically.
                    int xDiff = Math.abs(x - downX);
                    int yDiff = Math.abs(y - downY);
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mIsBeingDragged = true;
                        scrollState = SCROLL_STATE_DRAGGING;
                        clearPressedState();
                    }
                }
                
                if (mIsBeingDragged) {
                    // The first drag move also applies the distance moved before the slop was
                    // passed, because lastX was set by the previous event.
                    offsetScroll(x - lastX);
                    refresh();
                    // setWords sets needsReport, so the count is added once per word set, on its
                    // first drag.
                    if (needsReport) {
                        StatisticsManager.getInstance().addCount(266);
                        needsReport = false;
                    }
                }
                break;
            // A cancel clears the press and tracker and emits no click.
            case MotionEvent.ACTION_CANCEL:
                mScroller.forceFinished(true);
                scrollState = SCROLL_STATE_IDLE;
                clearPressedState();
                endDrag();
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    // A fling needs both speed and total travel: 1000 px/s over 30 px settles in
                    // place when the fling distance is 45 px.
                    if ((Math.abs(initialVelocity) > mMinimumVelocity)
                            && (Math.abs(x - downX) > mFlingDistance)) {
                        scrollState = SCROLL_STATE_SETTLING;
                        int startX = scrollX;
                        int minX = getMinScrollX();
                        int maxX = getMaxScrollX();
                        // The fling is bounded to [getMinScrollX, 0], so it cannot carry the
                        // content past either end.
                        mScroller.fling(startX, 0, initialVelocity, 0, minX, maxX, 0, 0);
                    } else {
                        mScroller.forceFinished(true);
                        scrollState = SCROLL_STATE_IDLE;
                    }
                } else {
                    // A tap counts only when the finger is lifted over the same cell it went down
                    // on.
                    if (downIdx >= 0) {
                        if (downIdx == indexAt(x, y)) {
                            SugWordCell sugWord = getWord(downIdx);
                            if (sugWord != null) {
                                // Tapping a different cell drops the previous selection and its
                                // card toggle.
                                if (selectedIdx != downIdx) {
                                    unpressWord(selectedIdx);
                                    selectedIdx = -1;
                                    cardClicked = false;
                                }
                                // Card words toggle: tapping the selected card again deselects it.
                                // Other words are never kept in selectedIdx.
                                if (sugWord.cloudData.isCard2Click()) {
                                    cardClicked = !cardClicked;
                                    if (cardClicked) {
                                        selectedIdx = downIdx;
                                    } else {
                                        selectedIdx = -1;
                                    }
                                    setWordPressed(downIdx, cardClicked);
                                }
                                if (sugCallback != null) {
                                    // 处理有滑动的松手 时机
                                    pendingClick = new PendingClick(sugWord.cloudData, downIdx, cardClicked, sugCallback);
                                }
                                // 移动方向沿联想条文字排列方向
                                scrollIntoView(sugWord);
                                // If scrollIntoView started an animation, the scroller is busy and
                                // nothing is posted here; computeScroll calls this again once the
                                // animation ends.
                                schedulePendingClick();
                            }
                        }
                    }
                }
                // Leaves the selected card highlighted; only a pressed cell that is not the
                // selection is cleared.
                clearPressedState();
                endDrag();
                break;
        }

        lastX = x;
        lastY = y;

        return true;
    }

    private PendingClick pendingClick;

    /**
     * Works only while the scroller is idle. computeScroll can post this on several frames, so the
     * runnable checks pendingClick again and only the first one clicks.
     */
    private void schedulePendingClick() {
        if (pendingClick != null
                && (mScroller.isFinished() || !mScroller.computeScrollOffset())) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (pendingClick != null) {
                        pendingClick.click();
                        pendingClick = null;
                    }
                }

            }, 50);
        }
    }

    /**
     * Does nothing when nothing is selected; otherwise removes the highlight and the card toggle.
     */
    final public void clearSelection() {
        if (selectedIdx >= 0) {
            unpressWord(selectedIdx);
            selectedIdx = -1;
            cardClicked = false;
            refresh();
        }
    }

    /**
     * @return the selectedIdx
     */
    public int getSelectedSugIdx() {
        return selectedIdx;
    }

    
    /**
     * 选中指定位置的联想词
     */
    final public void selectSug(int idx, boolean isHwSug) {
        // Negative indexes are ignored. Because only card words stay selected, selecting a plain
        // word repeats this work on every call.
        if (idx < 0) {
            return;
        }

        if (selectedIdx != idx) {
            unpressWord(selectedIdx);
            selectedIdx = -1;
            cardClicked = false;

            SugWordCell sugWord = getWord(idx);
            if (sugWord != null) {
                if (sugWord.cloudData.isCard2Click()) {
                    cardClicked = !cardClicked;
                    if (cardClicked) {
                        selectedIdx = idx;
                    } else {
                        selectedIdx = -1;
                    }
                    setWordPressed(idx, cardClicked);
                } else {
                    setWordPressed(idx, false);
                }
                // Handwriting suggestions scroll smoothly; others jump to the new offset at once.
                if (isHwSug) {
                    scrollIntoView(sugWord);
                } else {
                    clampToWord(sugWord);
                }
            }
            refresh();
        }
    }

    /**
     * 点击后滚动到移动到视野内，滚动方向
     */
    private void scrollIntoView(SugWordCell sugWord) {

        // tx first holds the cell's on-screen left edge. Example: contentBounds.left 0, scrollX
        // -100, bounds.left 60 gives tx -40. That is off-screen, so tx = 0 + 100 - 60 = 40, and
        // the strip scrolls right 40 px so the cell's left edge lines up with the bounds.
        if (sugWord == null) {
            return;
        }

        // 点击后向左移动
        int tx = sugWord.bounds.left + scrollX;

        if (tx < contentBounds.left) {
            int x = contentBounds.left - scrollX;
            tx = x - sugWord.bounds.left;
        } else {
            // 点击后向右移动
            tx = sugWord.bounds.right + scrollX;
            if (tx > contentBounds.right) {
                tx = contentBounds.right - scrollX;
                tx = tx - sugWord.bounds.right;
            } else {
                // 不用移动
                tx = 0;
            }
        }
        if (tx != 0) {
            // The duration in ms equals the pixel distance, capped at 250, so short moves finish
            // quickly.
            int dur = Math.abs(tx) > 250 ? 250 : Math.abs(tx);
            startScrollAnim(tx, dur);
        }
    }

    /**
     * 点击后移动到视野内，矫正
     */
    private void clampToWord(SugWordCell sugWord) {
        // Same tests as scrollIntoView, but scrollX is set directly, with no animation and without
        // going through offsetScroll.
        if (sugWord == null) {
            return;
        }

        // 点击后向左移动
        int tx = sugWord.bounds.left + scrollX;

        if (tx < contentBounds.left) {
            scrollX = contentBounds.left - sugWord.bounds.left;
        } else {
            // 点击后向右移动
            tx = sugWord.bounds.right + scrollX;
            if (tx > contentBounds.right) {
                scrollX = contentBounds.right - sugWord.bounds.right;
            }
        }
    }

    /**
     * Starts from the current scrollX; computeScroll applies each step while drawing.
     */
    private void startScrollAnim(int tx, int dur) {
        mScroller.forceFinished(true);

        mScroller.startScroll(scrollX, 0, tx, 0, dur);
    }

    /**
     * Returns null for -1 or any index outside the list, so callers may pass downIdx or
     * selectedIdx unchecked.
     */
    private SugWordCell getWord(int index) {
        if (sugWords == null) {
            return null;
        }
        if (index >= 0 && index < sugWords.size()) {
            synchronized (lock) {
                return sugWords.get(index);
            }
        }
        return null;
    }

    /**
     * SugWordCell
     */
    class SugWordCell {

        /**
         * Supplies the cell's width and draws its content.
         */
        private CloudOutputService cloudData;
        
        private int index;

        /**
         * Relative to the content start: left is the running edge from setWords, top is 0, height
         * is the clip height.
         */
        private Rect bounds = new Rect(); // 词条的布局范围

        /**
         * Scratch rect, reused for the background and then the text area on each draw.
         */
        private Rect drawRect = new Rect(); // 每个词的裁剪区域

        private SugWordCell(CloudOutputService word, int index) {
            this.cloudData = word;
            this.index = index;
        }

        @Override
        public String toString() {
            return "SugWord{" +
                    "cloudData=" + cloudData +
                    ", index=" + index +
                    ", bounds=" + bounds +
                    ", drawRect=" + drawRect +
                    ", flag=" + flag +
                    ", space=" + space +
                    '}';
        }

        /**
         * Bit 0 marks the cell as pressed.
         */
        private int flag;

        // 间隙的宽度
        private int space;

        public boolean isPressed() {
            return (flag & 0x01) == 1;
        }

        public void setPressed(boolean value) {
            if (value) {
                flag |= 0x01;
            } else {
                flag &= ~0x01;
            }
        }

        /**
         * Only x is tested, so the cell's whole height counts as a hit. Both edges are inclusive,
         * so a shared edge goes to the earlier cell in indexAt's scan.
         */
        public boolean contains(int x, int y) {
            return x <= bounds.right && x >= bounds.left;
        }

        /*
         * return right
         */
        final public int layout(Paint paint, int left, Rect clipRect, int firstGap) {
            return measure(paint, left, clipRect, firstGap);
        }

        public void draw2(Canvas canvas, Paint paint, int x, int y) {		
            drawBackground(canvas, paint, x, y);
            drawText(canvas, paint, x, y);
            
        }

        /**
         * Draws the normal skin, then, when pressed and the type is not 7, an overlay. A zero
         * highlight colour uses the skin's pressed state; otherwise the rect is filled with that
         * colour. Nothing is drawn without a cell skin.
         */
        private void drawBackground(Canvas canvas, Paint paint, int x, int y) {
            if (getSpCandCell() != null) {
                drawRect.set(bounds);
                drawRect.offset(x, y);
                getSpCandCell().draw(canvas, paint,
                            drawRect, FacadeState.NORMAL, KeyMapSkin.layerLevel != 0 ? (byte) 1 : (byte) 0);
                if (isPressed() && (cloudData == null || (cloudData != null && cloudData.type != 7))) {
                    if (getCandFirstBackHL() == 0) {
                        if (getSpCandCell() != null)
                            getSpCandCell().draw(canvas,
                                    paint, drawRect, FacadeState.PRESSED, (byte) 0);
                    } else {
                        paint.setColor(getCandFirstBackHL());
                        canvas.drawRect(drawRect, paint);
                    }
                }
            }
        }

        public int measure(Paint paint, int left, Rect clipRect,
                int firstGap) {
            int width = 0;
            
            if (cloudData != null) {
                width = cloudData.getDrawingAreaWidth(paint, clipRect);
            }

            // space is half of (cell width + gap): cellW 20 and firstGap 10 give 15, so a cell is
            // text width + 30.
            space = (getCellW() + firstGap) >> 1;

            int right = left + width + space * 2;
            // With leadingGap, the first cell drops its left half-gap and is text width + space.
            if (leadingGap && (index == 0)) {
                right = left + width + space;
            }

            bounds.set(left, 0, right, clipRect.height());

            return bounds.right;
        }

        private void drawText(Canvas canvas, Paint paint, int x, int y) {
            if (cloudData == null)
                return;

            final boolean isPressed = isPressed();
            paint.setColor(UiUtils.scaleAlpha(getCandTextNM(), 1.0f));

            drawRect.set(bounds);

            // The text area is inset by space on the right, and on the left too unless this is the
            // leading cell.
            if (!leadingGap || (index != 0)) {
                drawRect.left += space; // 字离左侧保留 half 个空距
            }
            drawRect.right -= space; // 字离右侧保留 half 个空距

            drawRect.offset(x, y);
            int curX = 0;
            if (leadingGap && (index == 0)) {
                curX = x + bounds.left;
            } else {
                curX = x + bounds.left + space; // 左侧保留 half 个空距
            }
        	
        	// Puts the baseline near the vertical centre: height 60 and font 30 give y + 45 -
        	// textOffsetY.
        	final int placeY = y + ((bounds.height() + getFontSize()) >> 1)
        			 - InputCoreManager.textOffsetY;
        	
            cloudData.draw(canvas, curX, placeY,
                    drawRect, paint, isPressed, getCandTextNM());

            // The paint is shared across cells, so its colour filter is cleared before the next
            // cell draws.
            paint.setColorFilter(null);
        }
    }
    
    
    /**
     * Set in the constructor when amount > 0; measure and drawText use it to drop the first cell's
     * left half-gap.
     */
    private boolean leadingGap;
    /**
     * Keeps a tap's values, so the callback gets them as they were at the tap even if words change
     * before it fires.
     */
    class PendingClick {

        private final CloudOutputService cloudData;
        private final int index;
        private final boolean pressed;
        private final SugClickCallback callback;

        public PendingClick(CloudOutputService cloudData, int index, boolean pressed,
                SugClickCallback callback) {
            this.cloudData = cloudData;
            this.index = index;
            this.pressed = pressed;
            this.callback = callback;
        }

        public void click() {
            if (callback != null) {
                callback.onSugClick(cloudData, index, pressed);
            }
        }

    }
    
    public interface SugClickCallback {
        void onSugClick(CloudOutputService cloudData, int index, boolean isBtClick);
    }

    private Paint textPaint;
    private Paint dimPaint;

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    private void refresh() {
        invalidate();
    }
    
    /**
     * Clears the card toggle, touch index and selection before new words are loaded.
     */
    private void reset() {
        cardClicked = false;
        downIdx = -1;
        selectedIdx = -1;
    }

    /**
     * Set by setWords and cleared on the first drag, so statistic 266 is counted once per word
     * set.
     */
    private boolean needsReport;
    /**
     * A null or empty array is ignored and the old words stay. Otherwise scrollX goes back to 0,
     * the left end.
     */
    public void setWords(CloudOutputService[] newWords) {
        if (ArrayUtils.isEmpty(newWords)) {
            return;
        }

        final int size = newWords.length;
        
        synchronized (lock) {
            reset();
            
            scrollX = getMaxScrollX();
            
            sugWords.clear();
            
            int right = 0;
            SugWordCell word;
            for (int i = 0; i < size; i++) {
                CloudOutputService cloudData = newWords[i];
                if (cloudData != null) {
                    word = new SugWordCell(cloudData, i);
                    // A cell's index is its array position, so skipped nulls leave gaps between
                    // the stored index and list position. firstGap is halved per position: 16
                    // gives 16, 8, 4, 2, 1, then 0.
                    right = word.layout(textPaint, right, contentBounds, (getFirstGap() >> i));
                    sugWords.add(word);
                }
            }
            
            // Used by getMinScrollX to set how far left the strip may scroll.
            contentWidth = right;
        }

       needsReport = true;
    }
    
    /**
     * Subtracts scrollX to test in content coordinates; the first matching cell wins, and -1 means
     * none.
     */
    private int indexAt(int x, int y) {
        synchronized (lock) { 
            x -= scrollX;
            int i = -1;
            for (int j = 0, size = sugWords.size(); j < size; j++) {
                SugWordCell word = sugWords.get(j);
                if (word != null && word.contains(x, y)) {
                    i = j;
                    break;
                }
            }
            return i;
        }
    }

    private void setWordPressed(int index, boolean isPressed) {
        SugWordCell word = getWord(index);
        if (word != null) {
            word.setPressed(isPressed);
        }
    }
    
    /**
     * Keeps a selected card's highlight while clearing a press on any other cell.
     */
    private void clearPressedState() {
        if (selectedIdx != downIdx) {
            unpressWord(downIdx);
        }
    }
    
    private void unpressWord(int index) {
        SugWordCell word = getWord(index);
        if (word != null) {
            word.setPressed(false);
        }
    }
    
    /**
     * Recycles the tracker so the next gesture obtains a fresh one.
     */
    private void endDrag() {
        mIsBeingDragged = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        refresh();
    }
    
    /**
     * Example: bounds width 300 and content 500 give the range [-200, 0]. Content narrower than
     * the bounds gives [0, 0], so it cannot scroll.
     */
    private void offsetScroll(int dx) {
        scrollX += dx; // 向左和向右滑动

        final int oldX = getMinScrollX();
        final int x = getMaxScrollX();

        if (scrollX < oldX) {
            scrollX = oldX;
        } else if (scrollX > x) {
            scrollX = x;
        }

    }
    
    private int getMinScrollX() {
        return Math.min(contentBounds.width() - contentWidth, 0);
    }
    
    private int getMaxScrollX() {
        return 0;
    }

}
