package com.baidu;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Shared candidate state of the panels: the first candidate cell's rectangle and the candidate
 * texts the panel shows.
 */
public class InputSettings2 {
    private static final Rect candidateRect = new Rect();
    private static final ArrayList<String> candidates = new ArrayList<String>();

    public static Rect getCandidateRect() {
        return candidateRect;
    }

    public static synchronized void addCandidate(String text) {
        candidates.add(text);
    }

    public static synchronized void clearCandidates() {
        candidates.clear();
    }

    public static synchronized String[] getCandidates() {
        return candidates.toArray(new String[candidates.size()]);
    }
}
