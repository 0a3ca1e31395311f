package com.baidu;

/**
 * The share calls' listener type.
 */
public class ShareApi {
    /** Hears a share start and its results ("success" or "fail"). */
    public interface ShareListener extends ShareController.ShareCallback {
    }
}
