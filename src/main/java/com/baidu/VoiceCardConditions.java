/*
 * Decides whether the voice card should be shown. All four checks must pass, and they run in the
 * order written, stopping at the first false one. The time checks compare against the current
 * clock and stored settings values.
 */
package com.baidu;

import java.util.Calendar;
import java.util.Date;

/**
 * 语音卡片展示条件判断
 */
public class VoiceCardConditions{

    public static boolean shouldShow(){
        return  isNotDisabled() && isEveningHour() &&
                isModeMatched() && isWeeklyDue();
    }

    private static boolean isEveningHour() {
        boolean result = false;
        Calendar c = Calendar.getInstance();
        Date curDate = new Date();
        c.setTime(curDate);
        byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        // Hours 19 through 23 pass, since HOUR_OF_DAY never reaches 24.
        if (hour < 24 && hour >= 19) {
            //时间在19-24晚上
            result = true;
        }
        return result;
    }

    /**
     * 是否超过7天或满足未展示条件
     */
    private static boolean isWeeklyDue(){
        return isExpired() || isNotSeen();
    }

    private static boolean isExpired(){
        long launchTime = PrefsHolder.settings.getLong(26, 0L);
        boolean isExpired = launchTime != 0L && PrefsHolder.settings.getBoolean(27, false);
        // The window is 604,800,000 ms, which is seven days; a launch time of 0 is already
        // rejected on the line above.
        boolean isInTime = launchTime + 7 * 24 * 60 * 60 * 1000L < System.currentTimeMillis();
        return isExpired && isInTime;
    }

    private static boolean isNotSeen(){
        return !PrefsHolder.settings.getBoolean(28, false) &&
                PrefsHolder.settings.getBoolean(29, false);
    }

    private static boolean isModeMatched(){
        return InputCoreManager.romMode == 4;
    }

    /**
     * 是否没被屏蔽
     */
    private static boolean isNotDisabled(){
        return !PrefsHolder.settings.getBoolean(25, false);
    }

}
