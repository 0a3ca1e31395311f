package com.baidu;

import java.util.Map;

/**
 * A meeting recognition request: an AsrSessionConfig with the meeting's settings (single shot,
 * punctuation mode, decoder type, offline base path) and extra engine parameters.
 */
public class AsrRequest extends AsrSessionConfig {
    private boolean singleShot;
    private int punctuationMode;
    private int decoderType;

    public boolean isSingleShot() { return singleShot; }
    public void setSingleShot(boolean singleShot) { this.singleShot = singleShot; }

    public int getPunctuationMode() { return punctuationMode; }
    public void setPunctuationMode(int punctuationMode) { this.punctuationMode = punctuationMode; }

    public int getDecoderType() { return decoderType; }
    public void setDecoderType(int decoderType) { this.decoderType = decoderType; }

    public void setBasePath(String basePath) { setResourcePath(basePath); }

    public void addExtraParams(Map<String, Object> extra) {
        if (extra != null) {
            getParams().putAll(extra);
        }
    }
}
