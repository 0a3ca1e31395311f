package com.baidu.input.ime.aremotion;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays a RecyclerView out as a gallery: items in one row (or column), starting at a given
 * position; after each layout or scroll the listener may change each item by its distance from
 * the centre (-1 .. 1).
 */
public class ModifiedGalleryLayoutManager extends LinearLayoutManager {
    /** Changes an item by how far it is from the centre. */
    public interface ItemTransformer {
        void transformItem(ModifiedGalleryLayoutManager manager, View item, float fraction);
    }

    private ItemTransformer transformer;

    /** orientation 0 horizontal, 1 vertical. */
    public ModifiedGalleryLayoutManager(int orientation) {
        super(null, orientation == 0 ? HORIZONTAL : VERTICAL, false);
    }

    public void attach(RecyclerView recyclerView, int startPosition) {
        recyclerView.setLayoutManager(this);
        scrollToPosition(startPosition);
    }

    public void setGalleryListener(ItemTransformer t) {
        transformer = t;
    }

    public View getViewAtPosition(int position) {
        return findViewByPosition(position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int r = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return r;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int r = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return r;
    }

    private void transformChildren() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float center = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            float size = horizontal ? child.getWidth() : child.getHeight();
            float fraction = size == 0 ? 0 : (childCenter - center) / size;
            transformer.transformItem(this, child, Math.max(-1f, Math.min(1f, fraction)));
        }
    }
}
