/*
 * Reads a parcelable array from a bundle as a Bundle array. When the stored array is not already
 * typed as Bundle, it copies it into one and writes the copy back under the same key.
 */
package com.baidu;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;

class BundleUtil {

    public static Bundle[] getBundleArray(final Bundle bundle, final String key) {
        final Parcelable[] p = bundle.getParcelableArray(key);
        if (p instanceof Bundle[] || p == null) { return (Bundle[])p; }
        final Bundle[] typed = Arrays.copyOf(p, p.length, Bundle[].class);
        bundle.putParcelableArray(key, typed);
        return typed;
    }

}
