/*
 * Mutable holder for speech-recognition settings, filled through setters and turned into an engine
 * parameter map by toParams. Each toParams call builds a new map. The decoder type picks the
 * decoder code and whether license paths, auth flags and the key are sent. Correction text becomes
 * JSON metadata when it fits in 20 KB, and extra params are copied in last.
 */
package com.baidu;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsrParams {

    private int  pid;
    private boolean singleShot;
    private String sn;
    private String licensePath;
    private String basePath;
    private ExtractedText correctedText;

    private int punctuationMode;

    private String key;
    private Map<String, Object> extraParams;
    /**
     * Defaults to 2; types 1, 2 and 3 map to decoder codes 1, 0 and 4, and any other value adds no
     * decoder key.
     */
    private int decoderType = 2;

    public AsrParams(){}

    public boolean isSingleShot() {
        return singleShot;
    }

    public void setSingleShot(boolean singleShot) {
        this.singleShot = singleShot;
    }

    public int getDecoderType() {
        return decoderType;
    }

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setLicensePath(String licensePath) {
        this.licensePath = licensePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setExtractedText(ExtractedText correctedText) {
        this.correctedText = correctedText;
    }

    public ExtractedText getExtractedText() {
        return correctedText;
    }

    /**
     * 设置Pid参数
     */
    public void setPidAndKey(int pid,String key){
        this.pid =pid;
        this.key = key;
    }

    public int getPid() {
        return pid;
    }

    public void addExtraParams(Map<String, Object> params) {
        // Null or empty maps are ignored and do not allocate the extras map.
        if (params == null) {
            return;
        }
        if (params.isEmpty()) {
            return;
        }
        if (extraParams == null) {
            extraParams = new HashMap<>(1);
        }
        // Later calls merge into earlier ones, and a repeated key keeps the newest value.
        extraParams.putAll(params);
    }

    public void setPunctuationMode(int punctuationMode) {
        this.punctuationMode = punctuationMode;
    }

    public Map<String, Object> toParams() {
        // 这里动态的设置一下param的参数
        Map<String, Object> param = new HashMap<String, Object>();

        // Sent only when sn is non-empty.
        if (!TextUtils.isEmpty(sn)) {
            param.put("decoder-server.glb",
                    sn);
        }
        // 加标点
        param.put("punctuation-mode",
                punctuationMode);
        // The same mode value is sent under both punctuation keys.
        param.put("tiny-punctuation-value",
                punctuationMode);
        JSONObject metaData = null;
        if (correctedText != null) {
            metaData = new JSONObject();
            try {
                metaData.put("is_correct", 1);
                metaData.put("correct_txt", correctedText.text);
                // Normalizes a reversed selection: start 7 and end 3 are sent as cursor_start 3
                // and cursor_end 7.
                if (correctedText.selectionStart > correctedText.selectionEnd) {
                    metaData.put("cursor_start",
                            correctedText.selectionEnd);
                    metaData.put("cursor_end",
                            correctedText.selectionStart);
                } else {
                    metaData.put("cursor_start",
                            correctedText.selectionStart);
                    metaData.put("cursor_end",
                            correctedText.selectionEnd);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Metadata whose JSON text is longer than 20480 characters is dropped entirely, not
            // truncated.
            if (metaData.toString().length() <= 1024 * 20) {
                // 最大限制长度为20k
                param.put("decoder-server.pam",
                        metaData.toString());
            }
        }

        // Single-shot uses endpoint timeout 0 plus end frame 800; otherwise the timeout is 1300
        // and no end-frame key is sent.
        if (singleShot) {
            param.put("vad.endpoint-timeout", 0);
            param.put("vad.end-frame", 800);
        }
        else {
            param.put("vad.endpoint-timeout", 1300);
        }
        param.put("vad", "dnn");
        switch (decoderType) {
            case 1:
                param.put("decoder", 1);
                param.put("tiny-early-return-vuale", 0);
                break;
            case 2:
                param.put("decoder", 0);
                break;
            case 3:
                param.put("decoder", 4);
                break;
        }

        // Paths are sent for every type except 2, including unknown values.
        if (decoderType != 2) {
            param.put("license-file-path", licensePath);
            param.put("asr-base-file-path", basePath);
        }
        // Type 1 sends the server URL under two keys plus pid; every other type sends auth set to
        // false, url, pid and key.
        if (decoderType == 1) {
            param.put("decoder-server.url", ServerConfig.getInstance().getUrl());
            param.put("url",
                    ServerConfig.getInstance().getUrl());
            param.put("pid", pid);
        } else {
            param.put("auth", false);
            param.put("pid", pid);
            param.put("decoder-server.auth", false);
            param.put("url",
                    ServerConfig.getInstance().getUrl());
            param.put("key", key);
        }
        param.put("dec-type", 1);
        // smart finish
        param.put("basic.smart-finish", false);
        param.put("prop", 20000);
        param.put("basic.dec-type", 1);

        // add extra params...
        if (extraParams != null) {
            if (!extraParams.isEmpty()) {
                // Copied last, so extras override computed keys; an extra "vad" entry replaces
                // "dnn".
                param.putAll(extraParams);
            }
        }

        return param;
    }

}
