package com.baidu.simeji.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** The name of this process; the package name when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * Whether this is the process of that name; a null name stands for the main process (named
     * like the package). False without a context.
     */
    public static boolean isProcess(Context context, String processName) {
        if (context == null) {
            return false;
        }
        String wanted = processName != null ? processName : context.getPackageName();
        return wanted.equals(getProcessName(context));
    }
}
