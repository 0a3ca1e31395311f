package com.baidu.facemoji.keyboard;

/**
 * One entry of a key's more keys, written "label" or "label|output". A one-code-point label types
 * that code point; anything else types its output text (code -4).
 */
public class MoreKeySpec {
    public final int mCode;
    public final String mLabel;
    public final String mOutputText;

    public MoreKeySpec(String spec) {
        int bar = spec.indexOf('|');
        mLabel = bar > 0 ? spec.substring(0, bar) : spec;
        String output = bar > 0 ? spec.substring(bar + 1) : spec;
        if (output.codePointCount(0, output.length()) == 1) {
            mCode = output.codePointAt(0);
            mOutputText = null;
        } else {
            mCode = -4;
            mOutputText = output;
        }
    }

    /** The specs of a comma-separated list, or null for an empty one. */
    public static MoreKeySpec[] parse(String specs) {
        if (specs == null || specs.length() == 0) {
            return null;
        }
        String[] parts = specs.split(",");
        MoreKeySpec[] result = new MoreKeySpec[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = new MoreKeySpec(parts[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
