package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * Consecutive sentences of one speaker, as the transcript shows them: the speaker, its colour and
 * the joined text.
 */
public class Paragraph {
    private String speakerId;
    private String speakerName;
    private int colorIndex;
    private String content;
    private List<Sentence> sentences = new ArrayList<>();

    public String getSpeakerId() { return speakerId; }
    public void setSpeakerId(String speakerId) { this.speakerId = speakerId; }

    public String getSpeakerName() { return speakerName; }
    public void setSpeakerName(String speakerName) { this.speakerName = speakerName; }

    /** The label shown for the paragraph: the speaker's name. */
    public String getSpeaker() { return speakerName; }

    public int getColorIndex() { return colorIndex; }
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }

    /** The speaker's colour (ARGB). */
    public int getColor() { return MeetingUtils.getColorByIndex(colorIndex); }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public List<Sentence> getSentences() { return sentences; }
    public void setSentences(List<Sentence> sentences) { this.sentences = sentences; }

    public void addSentence(Sentence sentence) {
        sentences.add(sentence);
    }
}
