package com.baidu.input.switchguide;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.GuideSwitchUtil;

/**
 * Runs while the user is guided to make this input method the default one; it ends itself once it
 * is. GuideSwitchUtil.cleanUp leaves it running.
 */
public class GuideService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (GuideSwitchUtil.isDefaultIme(this)) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
