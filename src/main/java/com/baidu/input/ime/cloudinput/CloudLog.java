package com.baidu.input.ime.cloudinput;

/**
 * One suggestion log entry sent with a cloud request: where it happened (package, editor id), the
 * text it was asked for, and, for a pick, the word and its action's type and source.
 */
public class CloudLog {

    /** The editor text the latest suggestion request was made for. */
    private static String editorString;

    public String packageId;
    public int editorId;
    public String requestCode;
    public int sugLogType;
    public String word;
    public int type;
    public int sourceId;

    public static String getEditorString() {
        return editorString == null ? "" : editorString;
    }

    public static void setEditorString(String text) {
        editorString = text;
    }
}
