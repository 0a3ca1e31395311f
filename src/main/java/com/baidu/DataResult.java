package com.baidu;

/** A meeting-note server answer: a status (0 is success) and its data. */
public class DataResult<T> {

    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    /** Answer to an upload check: whether the note already exists on the server. */
    public static class Upload {
        private boolean exists;

        public boolean isExists() {
            return exists;
        }
    }

    /** Answer to a note restore: the note's content. */
    public static class Form {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
