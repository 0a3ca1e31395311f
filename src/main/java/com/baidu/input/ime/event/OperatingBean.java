/*
 * Holds one operating activity read from server config as a mutable bean. Scalar values come in
 * through setters, while the fixed-size arrays (four image slots per kind, four chunks and three
 * times) are final and handed out directly, so callers fill them in place through the getters.
 * Only id, name, the arrays, url and type can be read back here; the other fields are only set.
 */
package com.baidu.input.ime.event;

import java.util.List;

/**
 * An operating activity from the server config: a campaign tied to a candidate word or skin, with
 * its icons, backgrounds and voice images in four sizes (default, 480, 720, 1080), its time span
 * (begin, mdate, end) and how it is shown.
 */
public class OperatingBean {

    /** show_type of an activity that opens its page in the browser. */
    public static final int TYPE_BROWSE = 2;

    /** Where the wording goes on the background, and its text size. */
    public static class Chunk {
        /**
         * All six values are final and fixed by the constructor, so a changed layout needs a new
         * Chunk rather than an edit.
         */
        public final int xoffset;
        public final int yoffset;
        public final int width;
        public final int height;
        public final int gravity;
        public final int textsize;

        /**
         * Arguments are stored in declared order with no range checks, so zero or negative sizes
         * pass through as given.
         */
        public Chunk(int xoffset, int yoffset, int width, int height, int gravity, int textsize) {
            this.xoffset = xoffset;
            this.yoffset = yoffset;
            this.width = width;
            this.height = height;
            this.gravity = gravity;
            this.textsize = textsize;
        }
    }

    private int id;
    private String name;
    private String desc;
    /**
     * Each slot starts null and stays so until a caller writes through getIcons; the array itself
     * is never replaced.
     */
    private final String[] icons = new String[4];
    private final String[] iconsX = new String[4];
    private final String[] backgrounds = new String[4];
    private final String[] voiceImages = new String[4];
    /**
     * Chunk slots start null, one per image size, and are filled in place through getChunks.
     */
    private final Chunk[] chunks = new Chunk[4];
    /**
     * Each entry is zero until a caller writes it through getTimes.
     */
    private final long[] times = new long[3];
    private String activityUrl;
    private int type;
    private String candidateWord;
    private String candidateTitle;
    private int priority;
    private boolean colorWash;
    private int drawType;
    private String actionType;
    private String tabAddress;
    private String tabAddressForLite;
    private String webAddress;
    private int position;
    private int switchValue;
    private int openImmediately;
    private List<String> skinTokens;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the live array, not a copy, so writes by the caller change this bean; the other
     * array getters behave the same way.
     */
    public String[] getIcons() {
        return icons;
    }

    public String[] getIconsX() {
        return iconsX;
    }

    public String[] getBackgrounds() {
        return backgrounds;
    }

    public String[] getVoiceImages() {
        return voiceImages;
    }

    public Chunk[] getChunks() {
        return chunks;
    }

    /** begin, mdate, end. */
    public long[] getTimes() {
        return times;
    }

    /** The activity's page. */
    public String getUrl() {
        // Returns the value stored by setActivityUrl; the getter and setter use different names
        // for the same field.
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is kept; nothing here checks it against TYPE_BROWSE or another value.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCandidateWord(String candidateWord) {
        this.candidateWord = candidateWord;
    }

    public void setCandidateTitle(String candidateTitle) {
        this.candidateTitle = candidateTitle;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setColorWash(boolean colorWash) {
        this.colorWash = colorWash;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setTabAddress(String tabAddress) {
        this.tabAddress = tabAddress;
    }

    public void setTabAddressForLite(String tabAddressForLite) {
        this.tabAddressForLite = tabAddressForLite;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stores into switchValue; no getter reads it back in this class.
     */
    public void setSwitch(int value) {
        this.switchValue = value;
    }

    public void setOpenImmediately(int openImmediately) {
        this.openImmediately = openImmediately;
    }

    /**
     * The list reference is kept as given, so later changes the caller makes to that list show
     * through here.
     */
    public void setSkinTokens(List<String> skinTokens) {
        this.skinTokens = skinTokens;
    }
}
