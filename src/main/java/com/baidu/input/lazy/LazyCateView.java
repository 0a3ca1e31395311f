/*
 * A custom view that hands its measuring, drawing and touch feedback to a CateTabPainter, supplied
 * through setScrollInterface before the first measure. It only works out whether a horizontal drag
 * has passed the system touch slop and reports that, with content-space coordinates, to the
 * painter. Its width comes from the painter's total width, which lets a scrolling parent move it.
 * Without a painter it measures like a plain View and draws nothing extra.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.CateTabPainter;

public class LazyCateView extends View {

    /**
     * Scaled touch slop in pixels, read once from ViewConfiguration.
     */
    private int mTouchSlop;
    /**
     * X of the last down event, and of each move once scrolling has started.
     */
    private int lastTouchX;
    private boolean scrolling = false;
    private boolean contentInitialized;
    private boolean drawStarted;
    CateTabPainter scrollCallback;

    public interface ItemUpdateListener<T> {
        void onItemChanged(int index, T item);
    }

    public void setScrollInterface(CateTabPainter scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public LazyCateView(Context context) {
        super(context);
        init(context);

    }

    public LazyCateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LazyCateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }





    /**
     * Always returns true, so this view consumes the whole gesture once it receives the down
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // A cancel reports (-1, -1) to the painter, which is not a real touch point.
            case MotionEvent.ACTION_CANCEL:
                if (scrollCallback != null) {
                    scrollCallback.onTouchUp(-1, -1);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (scrollCallback != null) {
                    scrollCallback.onTouchUp(x, y);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                break;
            default:
                postInvalidate();
                break;
        }
        return true;
    }

    private void onTouchDown(int x, int y) {
        scrolling = false;
        if (scrollCallback != null) {
            scrollCallback.onTouchDown(x, y);
        }
        lastTouchX = x;

    }
    /**
     * Until movement from the down point passes the slop, lastTouchX stays fixed so small moves
     * add up. For example, with slop 8 and a down at 100, a move to 95 (5 px) stays still and a
     * move to 91 (9 px) starts scrolling.
     */
    private void onTouchMove(int x, int y) {

        int diffX = lastTouchX - x;

        if(!scrolling  ) {
            if(Math.abs(diffX) > mTouchSlop){
                scrolling = true;
            }
        }

        if(scrolling){
            lastTouchX = x;
        }

        if (scrollCallback != null) {
            // getScrollX is added so the painter receives x in content coordinates rather than
            // view coordinates.
            scrollCallback.setTouchCancelled(getScrollX()+x,y,scrolling);
        }
    }




    /**
     * The measured height is the size of heightMeasureSpec, despite the variable name; the
     * measured width is the painter's total width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(heightMeasureSpec);
        if (scrollCallback == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The painter's init runs only once, on the first measure after it is set.
        if (!contentInitialized) {
            scrollCallback.init();
            contentInitialized = true;
        }
        this.setMeasuredDimension(scrollCallback.getTotalWidth(), width);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrollCallback != null) {
            // On the first draw only, the painter scrolls to its tab with false passed, before
            // anything is painted.
            if (!drawStarted) {
                drawStarted = true;
                scrollCallback.scrollToTab(false);
            }
            scrollCallback.draw(canvas);
        }

    }


}
