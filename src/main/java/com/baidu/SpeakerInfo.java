package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * A member (speaker) of a note: id, name, colour index, whether online, last sync time and the
 * sentences the member said.
 */
public class SpeakerInfo {
    private String id;
    private String name;
    private int colorIndex;
    private boolean online;
    private long lastSyncTime;
    private List<Sentence> sentences = new ArrayList<>();
    /** The member's sentences by sentence id. */
    private ArrayMap<String, Sentence> sentenceMap;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getColorIndex() { return colorIndex; }
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }

    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    public long getLastSyncTime() { return lastSyncTime; }
    public void setLastSyncTime(long lastSyncTime) { this.lastSyncTime = lastSyncTime; }

    public List<Sentence> getSentences() { return sentences; }
    public void setSentences(List<Sentence> sentences) { this.sentences = sentences; }

    public ArrayMap<String, Sentence> getSentenceMap() { return sentenceMap; }
    public void setSentenceMap(ArrayMap<String, Sentence> sentenceMap) { this.sentenceMap = sentenceMap; }
}
