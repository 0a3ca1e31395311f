/*
 * Mutable holder for one speaker's run: speaker id, name, colour index and the sentences. The
 * getters return the stored objects directly, so changes made through getSentences() go into this
 * segment's own list.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of sentences the voiceprint gave to one speaker (speaker id empty when unknown).
 */
public class SpeakerSegment {
    private String speakerId;
    private String speakerName;
    private int colorIndex;
    /**
     * Starts as an empty list rather than null, so callers can add sentences at once until
     * setSentences replaces the list.
     */
    private List<Sentence> sentences = new ArrayList<>();

    public String getSpeakerId() { return speakerId; }
    public void setSpeakerId(String speakerId) { this.speakerId = speakerId; }

    public String getSpeakerName() { return speakerName; }
    public void setSpeakerName(String speakerName) { this.speakerName = speakerName; }

    public int getColorIndex() { return colorIndex; }
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }

    public List<Sentence> getSentences() { return sentences; }
    public void setSentences(List<Sentence> sentences) { this.sentences = sentences; }
}
