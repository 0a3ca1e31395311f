package com.android.inputmethod.keyboard;

import java.util.List;

/** The proximity of one keyboard: the nearest of its keys to a point. */
public class ProximityInfo2 implements Proximity {
    private final List<Key2> mKeys;

    public ProximityInfo2(List<Key2> keys) {
        mKeys = keys;
    }

    @Override
    public Key2 findNearestKey(int x, int y) {
        Key2 nearest = null;
        int best = Integer.MAX_VALUE;
        for (Key2 key : mKeys) {
            int distance = key.squaredDistanceToEdge(x, y);
            if (distance < best) {
                best = distance;
                nearest = key;
            }
        }
        return nearest;
    }
}
