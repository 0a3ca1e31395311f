package com.baidu.input.layout.widget.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.FloatViewManager;

/**
 * A list whose rows can be dragged to a new place. The float view manager decides where a drag
 * may start and makes the floating picture of the row; the drag-state listener hears when a drag
 * starts and which row moved where.
 */
public class DragSortListView extends ListView {
    /** Drag-state listener. */
    public interface DragStateListener {
        void onDragStarted(int index);

        void onItemMoved(int from, int to);
    }

    private FloatViewManager floatViewManager;
    private DragStateListener dragStateListener;
    private boolean dragEnabled = true;
    private View floatView;
    private int dragPosition = -1;
    private int touchOffsetY;
    private int floatTop;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        this.floatViewManager = manager;
    }

    public void setDragStateListener(DragStateListener listener) {
        this.dragStateListener = listener;
    }

    /**
     * Starts dragging the row at position (not counting headers); the touch is deltaY below the
     * row's top. Returns false when no drag can start.
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        if (!dragEnabled || floatViewManager == null || floatView != null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        floatView = view;
        dragPosition = position;
        touchOffsetY = deltaY;
        floatTop = row != null ? row.getTop() : 0;
        floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, getWidth(), floatView.getMeasuredHeight());
        if (dragStateListener != null) {
            dragStateListener.onDragStarted(position);
        }
        invalidate();
        return true;
    }

    public void cancelDrag() {
        if (floatView != null) {
            if (floatViewManager != null) {
                floatViewManager.onDestroyFloatView(floatView);
            }
            floatView = null;
            dragPosition = -1;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffsetY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int target = pointToPosition(getWidth() / 2, y);
                int from = dragPosition;
                cancelDrag();
                if (target != INVALID_POSITION) {
                    int to = Math.max(0, target - getHeaderViewsCount());
                    if (to != from && dragStateListener != null) {
                        dragStateListener.onItemMoved(from, to);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
