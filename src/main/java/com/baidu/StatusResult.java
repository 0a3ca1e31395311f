package com.baidu;

/** A server answer that only reports a status; 0 is success. */
public class StatusResult {
    private int status;

    public int getStatus() {
        return status;
    }
}
