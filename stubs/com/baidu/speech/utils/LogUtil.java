// Stand-in for the speech recognition SDK (server and microphone, not available): its log level.
package com.baidu.speech.utils;

public class LogUtil {
    private static int level;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static int getLogLevel() {
        return level;
    }
}
