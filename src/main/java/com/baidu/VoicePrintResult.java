package com.baidu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A voiceprint result of the meeting recogniser (JSON): the voiceprints it found.
 */
public class VoicePrintResult {
    @SerializedName("voiceprints")
    private List<VoicePrint> voicePrints;

    public List<VoicePrint> getVoicePrints() {
        return voicePrints;
    }
}
