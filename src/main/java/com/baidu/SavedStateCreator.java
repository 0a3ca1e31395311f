/*
 * Parcelable creator callbacks for ViewPager.SavedState. The generic createFromParcel and newArray
 * entry points delegate to typed methods, which build a state from the parcel and class loader or
 * an array of the given size.
 */
package com.baidu;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

public final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {
    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        return createSavedState(in, loader);
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }
    
    public ViewPager.SavedState[] newSavedStateArray(int aSize) {
        return new ViewPager.SavedState[aSize];
    }
    
    public ViewPager.SavedState createSavedState(Parcel in, ClassLoader loader) {
       return new ViewPager.SavedState(in, loader);
    }
}
