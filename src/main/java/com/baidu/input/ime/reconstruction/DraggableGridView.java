package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.MenuBarManager;
import com.baidu.MenuEntry;
import com.baidu.RearrangeListener;

import java.util.List;

/**
 * Grid of the menu bar's functions, four to a row. A long press picks a cell up; dropping it on
 * another cell tells the rearrange listener to move it there.
 */
public class DraggableGridView extends ViewGroup {
    private static final int COLUMNS = 4;

    private final MenuBarManager host;
    private RearrangeListener rearrangeListener;
    private boolean longClick;
    private boolean open;
    private int dragIndex = -1;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longClick = true;
            if (dragIndex >= 0 && dragIndex < getChildCount()) {
                getChildAt(dragIndex).setAlpha(0.5f);
            }
        }
    };

    public DraggableGridView(Context context, MenuBarManager host) {
        super(context);
        this.host = host;
        fill();
    }

    private void fill() {
        removeAllViews();
        List<?> items = host != null ? host.getMenuList() : null;
        if (items == null) {
            return;
        }
        for (Object item : items) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(((MenuEntry) item).getDisplayName());
            addView(cell);
        }
    }

    public void setOnRearrangeListener(RearrangeListener listener) {
        this.rearrangeListener = listener;
    }

    public boolean isLongClick() {
        return longClick;
    }

    /** The grid was opened (true) or closed; closing drops a drag in progress. */
    public void onStateChange(boolean open) {
        this.open = open;
        if (!open) {
            endDrag();
        }
    }

    public void onDestory() {
        removeCallbacks(longPress);
        endDrag();
        removeAllViews();
    }

    private void endDrag() {
        removeCallbacks(longPress);
        if (dragIndex >= 0 && dragIndex < getChildCount()) {
            getChildAt(dragIndex).setAlpha(1f);
        }
        dragIndex = -1;
        longClick = false;
    }

    private int cellAt(float x, float y) {
        int cellW = getWidth() / COLUMNS;
        int cellH = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        if (cellW <= 0 || cellH <= 0) {
            return -1;
        }
        int index = ((int) y / cellH) * COLUMNS + (int) x / cellW;
        return index >= 0 && index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragIndex = cellAt(event.getX(), event.getY());
                longClick = false;
                postDelayed(longPress, 500);
                return true;
            case MotionEvent.ACTION_UP:
                int target = cellAt(event.getX(), event.getY());
                if (longClick && dragIndex >= 0 && target >= 0 && target != dragIndex && rearrangeListener != null) {
                    rearrangeListener.onRearrange(dragIndex, target);
                }
                // A tap (no long press) on a cell runs that cell's function.
                List<?> items = host != null ? host.getMenuList() : null;
                if (!longClick && target >= 0 && target == dragIndex && items != null && target < items.size()) {
                    endDrag();
                    ((MenuEntry) items.get(target)).execute();
                    return true;
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellW = width / COLUMNS;
        int cellH = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY));
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * cellH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellW = (r - l) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (i % COLUMNS) * cellW;
            int y = (i / COLUMNS) * child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
