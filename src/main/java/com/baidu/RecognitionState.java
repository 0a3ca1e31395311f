/*
 * Static state shared across sessions: the recognizer fills volumes and corpusNos while a session
 * runs and, once it stops, assigns those same list objects to volumeList and completedCorpusNos.
 * The summary methods read only the completed pair, and describe joins the three summaries.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecognitionState {

    static String lastCorpusNo;
    static List<Integer> volumes = new ArrayList<>();
    static List<String> corpusNos = new ArrayList<>();
    static List<Integer> volumeList;
    static List<String> completedCorpusNos;

    public static String getLastCorpusNo() {
        return lastCorpusNo;
    }

    public static List<String> getCorpusNos() {
        return corpusNos;
    }

    public static List<String> getCompletedCorpusNos() {
        return completedCorpusNos;
    }

    public static String joinCompletedCorpusNos() {
        if (completedCorpusNos == null || completedCorpusNos.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String corpusNo : completedCorpusNos) {
            // Each number is followed by a comma, the last one included, so the list a, b gives
            // "a,b,".
            sb.append(corpusNo).append(",");
        }
        return sb.toString();
    }

    public static String averageVolume() {
        // Returns an empty string, not zero, when no volumes were recorded.
        if (volumeList == null || volumeList.isEmpty()) return "";
        Integer sum = 0;
        for (int i = 0; i < volumeList.size(); i++) {
            sum += volumeList.get(i);
        }
        // Integer division truncates: percents 10, 15 and 20 sum to 45 and give "15", while 10 and
        // 15 give "12".
        return String.valueOf(sum / volumeList.size());
    }

    public static String maxVolume() {
        if (volumeList == null || volumeList.isEmpty()) return "";
        return String.valueOf(Collections.max(volumeList));
    }

    /**
     * The last session for the voice log: corpus numbers, average volume and peak volume joined
     * by "|", e.g. "a,b,|18|25".
     */
    public static String describe() {
        return joinCompletedCorpusNos() + "|" + averageVolume() + "|" + maxVolume();
    }
}
