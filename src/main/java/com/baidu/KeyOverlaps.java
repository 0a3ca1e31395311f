package com.baidu;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Which keys of a key map overlap other keys (pairs of 1-based key indexes, each pair once per
 * order), and which overlap the title (candidate) area.
 */
public class KeyOverlaps {
    public boolean overlapsVirtualKey;
    public final ArrayList<Pair<Byte, Byte>> pairs = new ArrayList<>();
    private final List<Integer> titleOverlaps = new ArrayList<>();

    public void addOverlap(int key, int other) {
        Pair<Byte, Byte> pair = new Pair<>((byte) key, (byte) other);
        if (!pairs.contains(pair)) {
            pairs.add(pair);
        }
    }

    public void addTitleOverlap(int key) {
        if (!titleOverlaps.contains(key)) {
            titleOverlaps.add(key);
        }
    }

    public boolean overlapsTitle(int key) {
        return titleOverlaps.contains(key);
    }
}
