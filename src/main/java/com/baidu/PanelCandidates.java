package com.baidu;

import java.util.ArrayList;

/** The candidate texts a panel shows (shared by the panels). */
public class PanelCandidates {
    private static final ArrayList<String> candidates = new ArrayList<String>();

    public static synchronized void clearCandidates() {
        candidates.clear();
    }

    public static synchronized String[] getCandidates() {
        return candidates.toArray(new String[candidates.size()]);
    }
}
