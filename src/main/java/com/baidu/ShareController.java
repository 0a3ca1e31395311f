package com.baidu;

/** Shares a chosen search or emoji result; the share list closes with closeShareView. */
public interface ShareController {
    /** Told when a share starts and how it ended ("success" or "fail"). */
    interface ShareCallback {
        void onShareStart();

        void onShareComplete(String[] result);
    }

    void closeShareView();

    /** Shares a video described by its share_info JSON. */
    void shareVideo(String shareInfoJson);

    /** Shares a picture; the payload carries a JSON with the local "image" or "gif" path. */
    void shareInImage(Object payload);
}
