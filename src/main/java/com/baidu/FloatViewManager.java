package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.layout.widget.dslv.DragSortListView;

/**
 * Starts a drag in a DragSortListView when a row's drag handle is pressed (drag init mode 0, on
 * touch down), and makes the floating view dragged along: a picture of the row.
 */
public class FloatViewManager implements View.OnTouchListener {
    /** Flag of startDrag: the row may move up and down. */
    private static final int DRAG_POS_Y = 0x1;
    private final DragSortListView listView;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode;
    private final Rect handleRect = new Rect();

    public FloatViewManager(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        this.dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        this.removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    /** A picture of the row at position, or null when the row is not on screen. */
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position + listView.getHeaderViewsCount()
                - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        row.setPressed(false);
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(bitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setImageBitmap(bitmap);
        image.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
        return image;
    }

    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            Drawable drawable = ((ImageView) floatView).getDrawable();
            ((ImageView) floatView).setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!sortEnabled || dragInitMode != 0 || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = listView.pointToPosition(x, y);
        if (position == ViewGroup.NO_ID || position < listView.getHeaderViewsCount()) {
            return false;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = dragHandleId > 0 ? row.findViewById(dragHandleId) : row;
        if (handle == null) {
            return false;
        }
        handle.getHitRect(handleRect);
        handleRect.offset(row.getLeft(), row.getTop());
        if (handle != row && !handleRect.contains(x, y)) {
            return false;
        }
        return listView.startDrag(position - listView.getHeaderViewsCount(), DRAG_POS_Y,
                x - row.getLeft(), y - row.getTop());
    }
}
