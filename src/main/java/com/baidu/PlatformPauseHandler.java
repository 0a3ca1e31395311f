/*
 * Handler that, on message 1, pauses the web engine's timers and cookie syncing once the app is no
 * longer in the foreground, and stores the timer-pause result on the platform object.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.webkit.sdk.CookieSyncManager;

public class PlatformPauseHandler extends Handler {
    final BdSailorPlatform platform;

    public PlatformPauseHandler(BdSailorPlatform bdSailorPlatform, Looper looper) {
        super(looper);
        this.platform = bdSailorPlatform;
    }

    @Override
    public void handleMessage(Message msg) {
        // The foreground test runs when the message is handled, not when it was sent, so a message
        // handled while the app is in front does nothing. Messages with other codes are ignored.
        if (msg.what == 1 && this.platform.mContext != null && !this.platform.isAppOnForeground(this.platform.mContext)) {
            try {
                BdLog.d(BdSailorPlatform.TAG, "do pause");
                this.platform.mWebkitTimerPaused = WebkitTimerManager.getInstance().pauseTimers();
                CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(this.platform.mContext);
                if (cookieSyncMgr != null) {
                    cookieSyncMgr.stopSync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
