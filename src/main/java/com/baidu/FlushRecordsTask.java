/*
 * Runnable that logs each saved statistics record of the owner and then triggers their upload. Any
 * exception is logged and swallowed.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager;

public class FlushRecordsTask
implements Runnable{
    
    final StatisticsManager owner;
    
    public FlushRecordsTask(StatisticsManager aOwner) {
        owner = aOwner;
    }
    @Override
    public void run() {
        try {
            for (int i = 0; i < StatisticsManager.getStatisticsData(owner).size(); i++) {
                BdLog.d(StatisticsManager.getTag(), StatisticsManager.getStatisticsData(owner).get(i));
            }
            // Reached only if the logging loop finishes without throwing.
            StatisticsManager.triggerUploadStatistics(owner);
        } catch (Exception e) {
            BdLog.a(e);
        }
    }
}
