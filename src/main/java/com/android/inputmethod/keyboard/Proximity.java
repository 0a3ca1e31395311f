package com.android.inputmethod.keyboard;

/**
 * Where the keys of the current keyboard lie, for matching touch points (gesture typing) to
 * letters.
 */
public interface Proximity {
    /** The key nearest to the point, or null when the keyboard has no keys. */
    Key findNearestKey(int x, int y);
}
