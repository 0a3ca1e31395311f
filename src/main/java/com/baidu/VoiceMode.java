/*
 * Holds one voice input mode as read from or written to JSON through Gson field names. Modes order
 * by their sort value, while equals and hashCode use only name, abbreviation and pid, so
 * translation fields, key, edit state and hint travel with a mode without affecting its identity.
 */
package com.baidu;

import com.google.gson.annotations.SerializedName;

public class VoiceMode implements Comparable {

    @SerializedName("name") private String name;
    @SerializedName("abbre") private String abbre;
    @SerializedName("punc_strat") private int puncStrategy;
    @SerializedName("pid") private int pid;
    @SerializedName("pkey") private String key;
    @SerializedName("sort") private int sort;
    /**
     * Kept as the raw JSON int; isTrans treats only 1 as true.
     */
    @SerializedName("is_trans") private int isTrans;
    @SerializedName("trans_from") private String from;
    @SerializedName("trans_to") private String to;
    /**
     * No SerializedName, so Gson maps it by its field name; the constructor doesn't set it.
     */
    private String hint;
    /**
     * Also mapped by field name; markEdited sets it for modes that are new in a sync.
     */
    private boolean edited=false;
    @SerializedName("can_edit") private int canEdit;

    @Override
    public int compareTo(Object o) {
        return compareBySort((VoiceMode) o);
    }

    public VoiceMode(String name, String abbre, int strategy, int pid, String key, int sort,
                     int isTrans, String from, String to, boolean edited, int canEdit){
        this.name = name;
        this.abbre = abbre;
        this.puncStrategy = strategy;
        this.pid  = pid;
        this.key  = key;
        this.sort = sort;
        this.isTrans = isTrans;
        this.from = from;
        this.to   = to;
        this.edited = edited;
        this.canEdit = canEdit;
    }

    public String getName(){
        return name;
    }

    public String getSimpleName(){
        return abbre;
    }

    public int getPuncStrategy(){
        return puncStrategy;
    }

    public int getPid(){
        return pid;
    }

    public String getKey(){
        return key;
    }

    public int getSort(){
        return sort;
    }

    public boolean isTrans() {
        return isTrans == 1;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void markEdited(){
        edited = true;
    }

    public boolean isEdited(){
        return edited;
    }

    public String getHint(){
        return hint;
    }

    public int getCanEdit() {
        return canEdit;
    }

    /**
     * Ascending by sort, using comparisons instead of subtraction so extreme values can't
     * overflow; e.g. the default mode with sort -1 comes before any mode with sort 0.
     */
    public int compareBySort(VoiceMode voiceMode){
        if (sort > voiceMode.getSort()){
            return 1;
        }
        if (sort < voiceMode.getSort()){
            return -1;
        }
        return 0;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof VoiceMode){
            VoiceMode mode = (VoiceMode)obj;
            // Sort, key and translation fields are ignored, so a mode whose sort changed on the
            // server still matches the local one.
            return name.equals(mode.name) && abbre.equals(mode.abbre) && pid == mode.pid;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal modes hash alike.
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (abbre == null ? 0 : abbre.hashCode());
        result = 31 * result + pid;
        return result;
    }
}
