package com.baidu;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Application-wide image resources held by the image loader: paused while the keyboard is hidden,
 * freed when the service exits.
 */
public final class AppResourceManager {
    private static AppResourceManager instance;

    private final Context context;

    private AppResourceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppResourceManager get(Context context) {
        if (instance == null) {
            instance = new AppResourceManager(context);
        }
        return instance;
    }

    /** Stops pending image loads until the next request resumes them. */
    public void pause() {
        Glide.with(context).pauseRequests();
    }

    /** Drops the images kept in memory. */
    public void release() {
        Glide.get(context).clearMemory();
        synchronized (AppResourceManager.class) {
            instance = null;
        }
    }
}
