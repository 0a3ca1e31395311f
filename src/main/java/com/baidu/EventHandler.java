package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventCenter;

/** The handler the event center posts its event tasks to. */
public class EventHandler extends Handler {
    final BdSailorEventCenter eventCenter;

    public EventHandler(BdSailorEventCenter center, Looper looper) {
        super(looper);
        eventCenter = center;
    }
}
