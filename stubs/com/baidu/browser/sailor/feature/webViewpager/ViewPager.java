// Stand-in for the browser SDK (not available): its pager for swiping between pages, the support
// ViewPager with the item records, saved state and scroll-state reset its users reach.
package com.baidu.browser.sailor.feature.webViewpager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class ViewPager extends android.support.v4.view.ViewPager {

    /** One page held by the pager. */
    public static class ItemInfo {
        public Object object;
        public int position;
        public boolean scrolling;
        public float widthFactor;
        public float offset;
    }

    /** The pager's saved position. */
    public static class SavedState extends View.BaseSavedState {
        public int position;
        public Parcelable adapterState;
        public ClassLoader loader;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in);
            this.loader = loader != null ? loader : getClass().getClassLoader();
            position = in.readInt();
            adapterState = in.readParcelable(this.loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
            out.writeParcelable(adapterState, flags);
        }
    }

    private int scrollState;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the pager's scroll state (0 idle, 1 dragging, 2 settling). */
    public static void setScrollState(ViewPager pager, int state) {
        pager.scrollState = state;
    }

    public int getScrollState() {
        return scrollState;
    }

    /** Lays the pages out again around the current item. */
    public void populate() {
        setCurrentItem(getCurrentItem(), false);
        requestLayout();
    }
}
