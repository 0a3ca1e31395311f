package com.baidu;

/** The answer to a note backup: where the stored note can be fetched again. */
public class NoteData {
    private String url;

    public String getUrl() {
        return url;
    }
}
