package com.baidu;

/** Reads styled attribute values by index. */
public interface AttrReader {
    /** The fraction at the index scaled by base (or pbase for "%p"), or defValue when unset. */
    float getFraction(int index, int base, int pbase, float defValue);
}
