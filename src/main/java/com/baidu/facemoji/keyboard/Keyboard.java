package com.baidu.facemoji.keyboard;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A built Latin keyboard: its id, its keys sorted top to bottom, left to right, and its size. */
public class Keyboard {
    public final KeyboardId mId;
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    private final List<Key> mSortedKeys;
    private ProximityInfo mProximityInfo;

    public Keyboard(KeyboardId id, List<Key> keys, int occupiedWidth, int occupiedHeight) {
        mId = id;
        mOccupiedWidth = occupiedWidth;
        mOccupiedHeight = occupiedHeight;
        List<Key> sorted = new ArrayList<Key>(keys);
        Collections.sort(sorted, new Comparator<Key>() {
            @Override
            public int compare(Key a, Key b) {
                return a.mY != b.mY ? a.mY - b.mY : a.mX - b.mX;
            }
        });
        mSortedKeys = Collections.unmodifiableList(sorted);
    }

    public List<Key> getSortedKeys() {
        return mSortedKeys;
    }

    public ProximityInfo getProximityInfo() {
        if (mProximityInfo == null) {
            mProximityInfo = new ProximityInfo(mSortedKeys);
        }
        return mProximityInfo;
    }

    /**
     * The key centres for the given codes, as x,y pairs; -1,-1 for a code no key of this keyboard
     * types (letters are looked up case-insensitively).
     */
    public int[] getCoordinates(int[] codes) {
        int[] coordinates = new int[codes.length * 2];
        for (int i = 0; i < codes.length; i++) {
            Key key = getKey(codes[i]);
            if (key == null && codes[i] > 0) {
                key = getKey(Character.toLowerCase(codes[i]));
            }
            coordinates[i * 2] = key == null ? -1 : key.mX + key.mWidth / 2;
            coordinates[i * 2 + 1] = key == null ? -1 : key.mY + key.mHeight / 2;
        }
        return coordinates;
    }

    public Key getKey(int code) {
        for (Key key : mSortedKeys) {
            if (key.mCode == code) {
                return key;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Keyboard " + mId;
    }
}
