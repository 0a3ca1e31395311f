/*
 * Captures a manager, a URL and data, and calls the manager's uploadRealTimeDataAsync with them on
 * whatever thread runs this task.
 */
package com.baidu;

import com.baidu.browser.sailor.platform.statistics.StatisticsManager;

public class PlatformCallbackTask
        implements Runnable {
    final StatisticsManager target;
    final String firstArg;
    final String secondArg;

    public PlatformCallbackTask(StatisticsManager aTarget, String aUrl, String aData) {
        target = aTarget;
        firstArg = aUrl;
        secondArg = aData;
    }

    @Override
    public void run() {
        target.uploadRealTimeDataAsync(firstArg, secondArg);
    }
}
