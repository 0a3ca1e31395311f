package com.baidu.input;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

/**
 * The Application that the manifest names: the program's start. It creates the
 * {@link ImeApplicationLike} that holds the application logic and hands it each callback.
 * Hot patches are not loaded, so the patch flags stay off and no patch result is handed on.
 */
public class ImeApplication extends Application {

    private static final int TINKER_DISABLE = 0;

    private ImeApplicationLike applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationLike = new ImeApplicationLike(this, TINKER_DISABLE, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), null);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationLike.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationLike.onConfigurationChanged(newConfig);
    }
}
