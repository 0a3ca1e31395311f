package com.baidu;

/**
 * Keeps the editor context of the current voice session (the text either side of the cursor at
 * its start) and what it committed, for the voice logs.
 */
public class VoiceContextRecorder {
    public static String lastCommitText;
    private static int pid;
    private static String sn;
    private static CharSequence startAfter;
    private static CharSequence startBefore;
    private static String lastAfter;
    private static String lastBefore;

    public static void recordStart(int sessionPid, String sessionSn, CharSequence after, CharSequence before) {
        pid = sessionPid;
        sn = sessionSn;
        startAfter = after;
        startBefore = before;
    }

    public static void recordCommit(String text, CharSequence after, CharSequence before) {
        lastAfter = after == null ? "" : after.toString();
        lastBefore = before == null ? "" : before.toString();
        LogCollector.getInstance().record(1, "voice_commit|" + pid + "|" + sn + "|" + lastBefore + "|" + text + "|" + lastAfter);
    }

    public static String getSn() {
        return sn;
    }
}
