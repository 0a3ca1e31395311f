package com.baidu;

import java.util.List;

/** The server's answer to a note sync: the status of each note. */
public class NoteSyncResponse {
    public Data data;

    public static class Data {
        public List<SyncPayloadItem> list;

        /** One note's status. */
        public static class SyncPayloadItem {
            private String noteId;
            private int status;

            public String getNoteId() {
                return noteId;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
