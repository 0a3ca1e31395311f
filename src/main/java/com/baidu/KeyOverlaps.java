package com.baidu;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/** Which keys of a key map overlap other keys, and which overlap the title (candidate) area. */
public class KeyOverlaps {
    public boolean overlapsVirtualKey;
    private final SparseArray<List<Integer>> overlaps = new SparseArray<>();
    private final List<Integer> titleOverlaps = new ArrayList<>();

    public void addOverlap(int key, int other) {
        List<Integer> list = overlaps.get(key);
        if (list == null) {
            list = new ArrayList<>();
            overlaps.put(key, list);
        }
        if (!list.contains(other)) {
            list.add(other);
        }
    }

    public void addTitleOverlap(int key) {
        if (!titleOverlaps.contains(key)) {
            titleOverlaps.add(key);
        }
    }

    public List<Integer> getOverlaps(int key) {
        return overlaps.get(key);
    }

    public boolean overlapsTitle(int key) {
        return titleOverlaps.contains(key);
    }
}
