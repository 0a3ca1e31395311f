package com.baidu;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a note screen records, so recording goes on with the screen off;
 * release() lets it sleep again.
 */
public class NoteLoader {
    private final Context context;
    private PowerManager.WakeLock wakeLock;

    public NoteLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void init() {
        if (wakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ime:note");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(4 * 60 * 60 * 1000L);
    }

    public void release() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
