package com.android.inputmethod.keyboard;

import java.util.List;

/** The proximity of one keyboard: the nearest of its keys to a point. */
public class ProximityInfo implements Proximity {
    private final List<Key> mKeys;

    public ProximityInfo(List<Key> keys) {
        mKeys = keys;
    }

    @Override
    public Key findNearestKey(int x, int y) {
        Key nearest = null;
        int best = Integer.MAX_VALUE;
        for (Key key : mKeys) {
            int distance = key.squaredDistanceToEdge(x, y);
            if (distance < best) {
                best = distance;
                nearest = key;
            }
        }
        return nearest;
    }
}
