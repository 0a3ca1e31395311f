/*
 * Hosts a ListView that shows whatever BdListAdapter arrives through the ListModel listener
 * callback, and paints alternating light and dark bands, each one item-height tall, in its own
 * onDraw. The list's cache colour hint is set to transparent so the bands show behind the rows.
 * The band colours are chosen from the theme mode at each draw, while a theme change asks the
 * adapter to rebind its rows. Divider, selector and cache colour settings are passed straight to
 * the inner list.
 */
package com.baidu.browser.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.baidu.BdListAdapter;
import com.baidu.CoreResources;
import com.baidu.ListModel;
import com.baidu.BrowserThemeManager;
import com.baidu.browser.core.util.BdLog;

/**
 * A listbox widget.
 */
public class BdListbox extends BdWidget implements ListModel.ListModelListener {
    private SafeListView mListView;

    private BdListAdapter mAdapter;

    private Paint mPaint;
    private boolean mDrawStreak = true;

    private int mItemHeight = 0;

    public BdListbox(Context context) {
        this(context, null);
    }

    public BdListbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdListbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Container views skip onDraw by default, and the streak painting needs it to run.
        setWillNotDraw(false);

        mListView = new SafeListView(context);
        // set listview color hint as transparent
        mListView.setCacheColorHint(0);
        addView(mListView);

        mPaint = new Paint();

        // Band height for onDraw, read from a dimension resource in pixels and truncated; onDraw
        // divides by it, so it must be positive.
        mItemHeight = (int) context.getResources().getDimension(
                CoreResources.CoreDimens.core_listview_item_height);
    }

    /**
     * cancel listview divider
     */
    public void cancelDivider() {
        mListView.setDividerHeight(0);
    }

    public void setCacheColorHint(int color) {
        mListView.setCacheColorHint(color);
    }

    public ListModel getModel() {
        return mAdapter;
    }

    public void onContentChanged(ListModel listModel) {
        // The model must be a BdListAdapter, since any other ListModel throws ClassCastException
        // here, outside the try; exceptions from setAdapter are logged and dropped.
        mAdapter = (BdListAdapter) listModel;
        try {
            if (mListView != null) {
                mListView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            BdLog.a(e);
        }
    }

    @Override
    public void onThemeChanged(boolean isNightMode) {
        if (mAdapter != null) {
            // Makes the list rebuild its visible rows under the new theme.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * set whether to draw the alternating background streaks
     *
     * @param drawStreak true:draw the streaks;false not draw
     */
    public void setDrawStreak(boolean drawStreak) {
        mDrawStreak = drawStreak;
    }

    /**
     * set listview item divider
     *
     * @param divider listview item divider
     */
    public void setDivider(Drawable divider) {
        mListView.setDivider(divider);
        // Fixed at one pixel, whatever the drawable's own height.
        mListView.setDividerHeight(1);
    }

    static class SafeListView extends ListView {

        public SafeListView(Context context) {
            super(context);
        }

        // Swallows IllegalStateException thrown while laying out children.
        @Override
        protected void layoutChildren() {
            // The layout pass for that frame is abandoned, and only an error log line records it.
            try {
                super.layoutChildren();
            } catch (IllegalStateException e) {
                Log.e("Core", "Catched BdSuggestList exception!!!");
            }
        }
    }

    /**
     * set listview selector
     *
     * @param selector listview item selector
     */
    public void setSelector(Drawable selector) {
        mListView.setSelector(selector);
    }

    /**
     * Lint's allocation warning is suppressed because a Rect is created for every band on each
     * draw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mDrawStreak) {
            return;
        }
        int viewWidth = getWidth();
        // One extra band covers the partial item at the bottom; e.g. height 500 with 48-pixel
        // items gives 10 + 1 = 11 bands, the last spanning 480 to 528 and clipped by the canvas.
        int lineCount = getHeight() / mItemHeight + 1;
        Rect newRect = null;
        int lightColor = CoreResources.CoreDrawables.core_list_item_bg_light_night;
        int darkColor = CoreResources.CoreDrawables.core_list_item_bg_dark_night;
        // theme mode 2 uses the night colors
        if (BrowserThemeManager.getInstance().getMode() != 2) {
            lightColor = CoreResources.CoreDrawables.core_list_item_bg_light;
            darkColor = CoreResources.CoreDrawables.core_list_item_bg_dark;
        }
        for (int i = 0; i < lineCount; i++) {
            // Even rows, starting with the top one, use the dark colour and odd rows the light
            // one.
            if (i % 2 != 0) {
                mPaint.setColor(getResources().getColor(lightColor));
            } else {
                mPaint.setColor(getResources().getColor(darkColor));
            }
            newRect = new Rect(0, i * mItemHeight, viewWidth, mItemHeight
                    * (i + 1));
            canvas.drawRect(newRect, mPaint);
        }
    }

}
