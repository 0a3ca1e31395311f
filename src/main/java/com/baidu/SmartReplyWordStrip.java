/*
 * Shows a horizontally scrollable row of smart-reply words and turns a tap on one into a reported,
 * acted-on choice. setWords lays out the visible ReplyCandidate items left to right, and draw
 * clips to bounds, advances any running scroll and paints each word shifted by scrollX.
 * onTouchEvent decides whether a gesture is a drag, a fling or a tap. A tap scrolls the word fully
 * into view and stores it in pressedWord. The next computeScroll that finds the Scroller idle
 * posts the stat report, recycles the content and dismisses the bar. The words list is shared
 * between these paths and is guarded by lockObject.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.input.ime.params.enumtype.FacadeState;

import java.util.ArrayList;
import java.util.List;

public class SmartReplyWordStrip {
    /**
     * Static, so every strip instance shares one lock; setWords, drawWords, findWordIndex and
     * getWord take it around access to words.
     */
    private static final Object lockObject = new Object();

    private List<SmartReplyWord> words;
    private SmartReplyBar.StyleConfig style;

    private int contentWidth;
    /**
     * Set to 0 when idle, 1 while dragging and 2 while flinging by onTouchEvent; hide() stops the
     * Scroller only when this is non-zero.
     */
    private byte scrollState = 0;
    private Rect contentRect = new Rect();
    private Rect bounds;
    /**
     * Added to each word's x when drawing; offsetScroll keeps it within getMinScrollX()..0, so it
     * is zero or negative. A 300 px strip with 500 px of words ranges from -200 to 0.
     */
    private int scrollX;
    private boolean layoutDirty;
    /**
     * pressedIndex is the word under the last ACTION_DOWN, or -1; prevPressedIndex is only ever
     * set to -1 here (reset and the tap path).
     */
    private int pressedIndex, prevPressedIndex;
    /**
     * The tapped word waiting for its report; set only by a tap in ACTION_UP, cleared by the
     * report runnable or hide().
     */
    private SmartReplyWord pressedWord = null;
    private Rect drawRect = new Rect();
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;// 是否处于拖拽状态
    private int mTouchSlop;// 最小滑动距离，最小的响应滚动事件
    private int mMinimumVelocity;// 最小速度
    private int mMaximumVelocity;// 最大速度
    private int mFlingDistance;// 快速滑动需要满足的距离

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Paint textPaint = new SystemFontTextPaint();

    public SmartReplyWordStrip(Context context, Rect bounds) {
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);
        setBounds(bounds);
        words = new ArrayList<>();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // A third of the paging slop, so a small horizontal move is enough to start a drag.
        mTouchSlop = configuration.getScaledPagingTouchSlop()/3;
        // Both fling thresholds scale with the value from InputCoreManager.getFontSize(); a fling
        // needs both of them exceeded.
        mMinimumVelocity = (int) (InputCoreManager.getFontSize() * 350);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (InputCoreManager.getFontSize() * 25);
        mScroller = new Scroller(context);

    }

    public void setBounds(Rect bounds) {
        this.bounds =  bounds;
        // contentRect copies the edges at this call, while bounds keeps the caller's Rect. Layout
        // and word drawing use contentRect; clipping and touch translation use bounds.
        contentRect.set(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
    }

    public void setStyle(SmartReplyBar.StyleConfig style) {
        this.style = style;
        // Must run before setWords or draw, since the paint size and every style getter read
        // style.
        textPaint.setTextSize(getFontSize());
    }

    private int getCandTextHL() {
        return style.getCandTextHL();
    }

    private int getCandTextNM() {
        return style.getCandTextNM();
    }

    private int getFirstGap() {
        return style.getFirstGap();
    }

    public int getFontSize() {
        return style.getFontSize();
    }

    private ColorEntry getSpCandCell() {
        return style.getSpCandCell();
    }

    private int getCellW() {
        return style.getCellW();
    }


    /**
     * computeScroll runs before painting so this frame uses the Scroller's newest position; the
     * clip stops words scrolled past the edges from drawing outside the strip.
     */
    public void draw(Canvas canvas) {
        // 范围还是不能随便超过预定的
        canvas.save();
        canvas.clipRect(bounds);

        computeScroll();

        drawWords(canvas);

        canvas.restore();
    }

    private void drawWords(Canvas canvas) {
        // TODO: 绘制的时候考虑可见范围
        synchronized(lockObject) {
            for (int i = 0, size = words.size(); i < size; i++) {
                SmartReplyWord word = words.get(i);
                if (word != null) {
                    // Word bounds are in content coordinates starting at 0; adding
                    // contentRect.left + scrollX maps them onto the canvas.
                    word.drawWord(canvas, textPaint, contentRect.left + scrollX, contentRect.top);
                }
            }
        }
    }

    /**
     * fling是惯性滚动，所以finish返回false,则说明还在滚动，还需要继续滚动
     */
    public void computeScroll() {
        // 惯性滚动，在onTouchEvent()中，当mScroller触发fling()方法且停止后，
        // 下面会把相关的scrollState = 2状态设为0
        if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
            // An idle Scroller means no scroll is pending. Because draw calls this every frame,
            // the tap report is scheduled on the first draw after the smooth scroll to the tapped
            // word ends.
            scrollState = 0;
            scheduleClickReport();
            return;
        }
        // Moves by the gap between the Scroller and scrollX, clamped by offsetScroll. The redraw
        // brings the next draw back here, so the animation keeps running until the Scroller
        // finishes.
        int x = mScroller.getCurrX();
        int dx = x - scrollX;
        if (dx != 0) {
            offsetScroll(dx);
        }
        requestRedraw();
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();
        // Touch x relative to the strip's left edge; downX and lastX are kept in this frame.
        final int translateX = touchX - bounds.left;
        // Obtained lazily once per gesture and released by endDrag on UP or CANCEL.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollState = 0;
                mIsBeingDragged = false;
                downX = translateX;
                downY = touchY;
                // Stops any fling or smooth scroll so a touch catches the strip. The word under
                // the finger shows as pressed even if the gesture later becomes a drag.
                mScroller.forceFinished(true);
                pressedIndex = findWordIndex(translateX, touchY);
                setWordPressed(pressedIndex, true);
                requestRedraw();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Measured against the down position, so the slop may be exceeded over
                    // several move steps.
                    final int xDiff = Math.abs(translateX - downX);
                    final int yDiff = Math.abs(touchY - downY);
                    // With a slop of 10, a move of 12 px right and 5 px down starts a drag; 12 px
                    // right and 15 px down does not.
                    if( xDiff > mTouchSlop && xDiff > yDiff){
                        mIsBeingDragged = true;
                        scrollState = 1;
                        // A drag is not a tap, so the pressed look of pressedIndex is cleared.
                        updatePressedState();
                    }
                }
                if (mIsBeingDragged) {
                    // Follows the finger by the change since the previous event (lastX), not since
                    // the down position.
                    offsetScroll(translateX - lastX);
                    requestRedraw();
                    if (layoutDirty) {
                        layoutDirty = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocityX = (int)velocityTracker.getXVelocity();
                    // Both speed and total travel since ACTION_DOWN must pass their thresholds; a
                    // slow or short drag stops where the finger lifts.
                    if ((Math.abs(initialVelocityX) > mMinimumVelocity) &&(Math.abs(translateX - downX) > mFlingDistance)) {
                        // fling
                        scrollState = 2;
                        final int initialX = scrollX;
                        final int minX = getMinScrollX();
                        final int maxX = getMaxScrollX();
                        // The fling is bounded by the scroll range, so the Scroller never yields
                        // an out-of-range position; computeScroll applies it on later draws.
                        mScroller.fling(
                                initialX,
                                0,
                                initialVelocityX,
                                0,
                                minX,
                                maxX,
                                0,
                                0);
                    } else {
                        // 松手立即停止处理
                        mScroller.forceFinished(true);
                        scrollState = 0;
                    }
                } else {
                    // Without a drag, the release counts as a tap only if it lands on the same
                    // word as the down; releasing on another word or on a gap does nothing.
                    if (pressedIndex >= 0) {
                        int currentIndex = findWordIndex(translateX, touchY);
                        if (pressedIndex == currentIndex){
                            SmartReplyWord currentWord = getWord(pressedIndex);
                            if (currentWord != null) {
                                if (prevPressedIndex != pressedIndex) {
                                    clearWordPressed(prevPressedIndex);
                                    prevPressedIndex = -1;
                                }
                                // The report waits until scrollToWord has finished bringing a
                                // partly hidden word fully into view.
                                pressedWord = currentWord;
                                scrollToWord(pressedWord);
                            }
                        }
                    }
                }
                // Clears the pressed look whenever pressedIndex differs from prevPressedIndex,
                // which after a tap is -1.
                updatePressedState();
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                mScroller.forceFinished(true);
                scrollState = 0;
                updatePressedState();
                endDrag();
                break;
        }
        // Stored after every action so the next MOVE measures its delta from here.
        lastX = translateX;
        return true;
    }

    /**
     * Acts only when a tapped word is waiting and the Scroller is idle. After 50 ms on the main
     * thread it reports the type, the 1-based position and the editor package, then logs the
     * content and type. It then calls content.recycle(), which for WeatherSmartReply opens the
     * search, and finally dismisses the bar.
     */
    private void scheduleClickReport() {
        if(pressedWord != null) {
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because hide() may clear pressedWord during the delay.
                        // Also, several draws can post runnables before the first one runs; the
                        // first clears pressedWord, so the later ones do nothing.
                        if (pressedWord != null) {
                            // index is the position in the batch's visible items, counting skipped
                            // entries; +1 makes it 1-based.
                            String stat = pressedWord.content.getType() + "|" + Integer.toString(pressedWord.index + 1) + "|" + InputCoreManager.getEditorPackage();
                            StatManager.getInstance().report(50132, stat);

                            InputStatLogger inputStatLogger = PluginRegistry.get(InputStatLogger.class);
                            inputStatLogger.writeString((byte) 38, (byte) 18, pressedWord.content.getContent() + "|" + pressedWord.content.getType());
                            pressedWord.content.recycle();
                            pressedWord = null;
                            SmartReplyManager.getInstance().dismiss();
                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * Dropping every pending post means a word hidden within the 50 ms delay is never reported;
     * the scroll returns to the start.
     */
    public void hide() {
        mHandler.removeCallbacksAndMessages(null);
        pressedWord = null;
        if (scrollState != 0) {
            mScroller.forceFinished(true);
        }
        scrollX = 0;
    }

    /**
     * With scrollX -50 and word.left 20, the left edge is at -30, so dx = 50 - 20 = 30 shifts the
     * word right until its left edge reaches 0. A word past the right edge is shifted left until
     * its right edge meets the strip width.
     */
    private void scrollToWord(SmartReplyWord word) {
        if (word != null) {
            int dx = 0;
            if (scrollX + word.bounds.left < 0) {
                dx = -scrollX - word.bounds.left;
            } else if (scrollX + word.bounds.right > contentRect.width()) {
                dx = -scrollX + contentRect.width() - word.bounds.right;
            }
            if (dx != 0) {
                int absDx = Math.abs(dx);
                // The duration in ms equals the pixel distance, capped at 250.
                smoothScrollBy(dx, absDx > 250 ? 250 : absDx);
            }
        }
    }

    private void smoothScrollBy(int dx, int duration) {
        // This only sets up the scroll. The redraw from endDrag after the tap starts the
        // draw/computeScroll cycle that runs it.
        mScroller.forceFinished(true);
        mScroller.startScroll(scrollX, 0, dx, 0, duration);
    }

    /**
     * An empty batch returns early and leaves the previous words shown. Otherwise, under the lock,
     * the press indices clear, the scroll returns to 0 and every word is laid out again.
     */
    public void setWords(ReplyBatch replyBatch) {
        List<ReplyCandidate> contents = replyBatch.getVisibleItems();
        if (ArrayUtils.isEmpty(contents)) {
            return;
        }
        final int len = contents.size();
        synchronized(lockObject) {
            reset();
            scrollX = getMaxScrollX();
            words.clear();
            int xOffset = 0;
            for (int i = 0; i < len; i++) {
                ReplyCandidate content = contents.get(i);
                if (content != null && content.isVisible()) {
                    SmartReplyWord word = new SmartReplyWord(content, i);
                    // firstGap >> i halves the gap at each position (40 gives 40, 20, 10), with i
                    // counting skipped entries too. measure returns the word's right edge, so the
                    // next word starts there and words abut.
                    xOffset = word.measure(textPaint, xOffset, contentRect, getFirstGap() >> i);
                    words.add(word);
                }
            }
            contentWidth = xOffset;
        }
        layoutDirty = true;
    }

    /**
     * 返回包含该点的词的下标，没有则返回-1
     */
    private int findWordIndex(int x, int y) {
        int idx = -1;
        // 减去为负，加上为正。即左滑，结果值大, 右滑则相反
        x -= scrollX;
        // 这里加锁，因为children列表可能在action move过程中，数据已经修改
        synchronized(lockObject) {
            // Returns the first word whose horizontal span holds x; y is not checked. On an edge
            // shared by two words, the left word wins.
            for (int i = 0, size = words.size(); i < size; i++) {
                SmartReplyWord word = words.get(i);
                if (word != null) {
                    if (word.contains(x, y)) {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    private void setWordPressed(int index, boolean pressed) {
        SmartReplyWord word = getWord(index);
        if (word != null) {
            word.setPressed(pressed);
        }
    }

    private SmartReplyWord getWord(int index) {
        SmartReplyWord word = null;
        if (words == null) {
            return null;
        }
        // Any out-of-range index, including -1, yields null, so callers can pass pressedIndex
        // unchecked.
        if (index >= 0 && index < words.size()) {
            synchronized(lockObject) {
                word = words.get(index);
            }
        }
        return word;
    }

    private void updatePressedState() {
        if (prevPressedIndex != pressedIndex) {
            clearWordPressed(pressedIndex);
        }
    }

    private void clearWordPressed(int index) {
        SmartReplyWord word = getWord(index);
        if (word != null) {
            word.setPressed(false);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;// 停止拖动
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        requestRedraw();
    }

    private int getMinScrollX() {
        // A 300 px strip with 500 px of content gives -200. When content is no wider than the
        // strip the result is 0, so the range collapses and the strip cannot scroll.
        return Math.min(contentRect.width() - contentWidth, 0);
    }

    private int getMaxScrollX() {
        return 0;
    }

    // 减去是为了正偏移，加上的话是负偏移(减去为负，加上为正。即左滑，结果值大。则左边界大，可滚动的区域就小。右滑远离左边界，滚动区域就变大)
    private void offsetScroll(int xOffset) {
        // Clamped after adding so neither a drag nor the Scroller can go past either end.
        scrollX += xOffset;
        int minX = getMinScrollX();
        int maxX = getMaxScrollX();
        if (scrollX < minX) {
            scrollX = minX;
        } else if (scrollX > maxX) {
            scrollX = maxX;
        }
    }

    private int lastX, downX, downY;

    private void requestRedraw() {
        SmartReplyManager.getInstance().invalidateView();
    }

    private void reset() {
        pressedIndex = -1;
        prevPressedIndex  = -1;
    }

    /**
     * 单独Word定义，其中index是位置标识，
     * bounds是绘制矩形范围，绘制时另外给偏移量.
     */
    class SmartReplyWord {
        private ReplyCandidate content;
        private int index;
        private Rect bounds = new Rect();
        /**
         * Bit 0 holds the pressed state; the other bits are left untouched by setPressed.
         */
        private int flag;
        /**
         * Horizontal padding on each side of the text, computed in layout.
         */
        private int space;

        private SmartReplyWord(ReplyCandidate content, int index) {
            this.content = content;
            this.index = index;
        }

        @Override
        public String toString() {
            return "SmartReplyWord{" +
                    "content=" + content +
                    ", index=" + index +
                    ", bounds=" + bounds +
                    ", drawRect=" + drawRect +
                    ", flag=" + flag +
                    ", space=" + space +
                    '}';
        }

        public boolean isPressed() {
            return (flag & 1) == 1;
        }

        public void setPressed(boolean pressed) {
            if(pressed) {
                flag |= 1;
            } else {
                flag &= ~1;
            }
        }

        public boolean contains(int x, int y) {
            // Both ends are inclusive, so adjacent words share their boundary x.
            return x <= bounds.right && x >= bounds.left;
        }

        public final int measure(Paint paint, int xOffset, Rect contentRect, int firstGap) {
            return layout(paint, xOffset, contentRect, firstGap);
        }

        public void drawWord(Canvas canvas, Paint paint, int xOffset, int yOffset) {
            // drawSpCell must run first: it fills the shared drawRect that drawText passes to
            // drawItem.
            drawSpCell(canvas, paint, xOffset, yOffset);
            drawText(canvas, paint, xOffset, yOffset);
        }

        private void drawSpCell(Canvas canvas, Paint paint, int xOffset, int yOffset) {
            if (getSpCandCell() != null) {
                drawRect.set(bounds);
                drawRect.offset(xOffset, yOffset);
                FacadeState facadeState = isPressed() ? FacadeState.PRESSED : FacadeState.NORMAL;
                // Passes 1 when KeyMapSkin.layerLevel is non-zero, otherwise 0.
                byte applySkin = (KeyMapSkin.layerLevel != 0) ? (byte) 1 : (byte) 0;
                getSpCandCell().draw(canvas, paint, drawRect, facadeState, applySkin);
            }
        }

        public int layout(Paint paint, int xOffset, Rect contentRect, int firstGap) {
            int width = 0;
            if (content != null) {
                width = content.measureWidth(paint, contentRect.height());
            }
            // With cellW 20 and gap 40, space is 30, so 100 px of text gives a word 160 px wide.
            space = (getCellW() + firstGap) >> 1;
            bounds.set(xOffset, 0, xOffset + width + (space << 1), contentRect.height());
            return bounds.right;
        }

        private void drawText(Canvas canvas, Paint paint, int xOffset, int yOffset) {
            if (content != null) {
                paint.setColor(isPressed() ? getCandTextHL() : getCandTextNM());
                content.drawItem(canvas, paint, xOffset, yOffset, drawRect, bounds, space, getFontSize());
                // Clears any color filter left on the shared paint so it does not carry over to
                // the next word.
                paint.setColorFilter(null);
            }
        }
    }
}
