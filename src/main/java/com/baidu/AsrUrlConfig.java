package com.baidu;

/**
 * The address of the speech server the meeting recogniser sends to: the system property
 * "ime.asr.url", by default a server on this machine.
 */
public class AsrUrlConfig {
    private static final AsrUrlConfig INSTANCE = new AsrUrlConfig();

    public static AsrUrlConfig getInstance() {
        return INSTANCE;
    }

    public String getUrl() {
        return System.getProperty("ime.asr.url", "http://localhost:8080/asr");
    }
}
