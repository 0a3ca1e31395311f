package com.baidu;

import android.view.inputmethod.ExtractedText;

import java.util.HashMap;
import java.util.Map;

/**
 * What one voice session is started with: its sn, the product id and key of the editor's rule,
 * long voice, audio process mode, recognise mode (0 online, 1 offline, 2 both), the offline licence
 * and resource paths, extra engine parameters and the editor's text when it started.
 */
public class AsrSessionConfig {
    private String sn;
    private ExtractedText snapshot;
    private boolean longVoice;
    private int pid;
    private String key;
    private int processMode;
    private int recognizeMode;
    private String licensePath;
    private String resourcePath;
    private int sceneType;
    private Map<String, Object> params = new HashMap<>();

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setExtractedText(ExtractedText text) {
        this.snapshot = text;
    }

    /** The editor's text when the session started (null without an input connection). */
    public ExtractedText getSnapshot() {
        return snapshot;
    }

    public boolean isLongVoice() {
        return longVoice;
    }

    public void setLongVoice(boolean longVoice) {
        this.longVoice = longVoice;
    }

    public void setPidAndKey(int pid, String key) {
        this.pid = pid;
        this.key = key;
    }

    public int getPid() {
        return pid;
    }

    public String getKey() {
        return key;
    }

    public int getProcessMode() {
        return processMode;
    }

    public void setProcessMode(int processMode) {
        this.processMode = processMode;
    }

    public int getRecognizeMode() {
        return recognizeMode;
    }

    /** Same as getRecognizeMode: 1 is offline recognition. */
    public int getMode() {
        return recognizeMode;
    }

    public void setRecognizeMode(int recognizeMode) {
        this.recognizeMode = recognizeMode;
    }

    public String getLicensePath() {
        return licensePath;
    }

    public void setLicensePath(String licensePath) {
        this.licensePath = licensePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /** The language the session recognises, as DictCleaner keeps it. */
    public Object getLanguageConfig() {
        return DictCleaner.getInstance().getLanguagePosition();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params != null ? params : new HashMap<String, Object>();
    }
}
