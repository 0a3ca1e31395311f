/*
 * Adapts an Android TypedArray to AttrReader, passing each fraction lookup straight through.
 */
package com.baidu;

import android.content.res.TypedArray;

/** Reads the attributes from a TypedArray. */
public class TypedArrayAttrReader implements AttrReader {
    private final TypedArray mTypedArray;

    public TypedArrayAttrReader(TypedArray typedArray) {
        mTypedArray = typedArray;
    }

    @Override
    public float getFraction(int index, int base, int pbase, float defValue) {
        // base scales % values and pbase scales %p values.
        return mTypedArray.getFraction(index, base, pbase, defValue);
    }
}
