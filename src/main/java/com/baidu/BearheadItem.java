package com.baidu;

/**
 * One logo entry parsed from the list JSON.
 */
public class BearheadItem {
    private String logoUrl;
    private long endTime;
    private long startTime;
    private boolean colorWash;
    private int id;
    private boolean skinDefaultOnly;

    public BearheadItem() {

    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setColorWash(boolean isColorWash) {
        colorWash = isColorWash;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getId() {
        return id;
    }

    public void setSkinDefaultOnly(boolean skinDefaultOnly) {
        this.skinDefaultOnly = skinDefaultOnly;
    }
    /**
     * Unrestricted items apply to every skin; restricted ones apply only when the default skin is
     * active.
     */
    public boolean isEnabledFor(boolean isSkinDefault) {
        return !skinDefaultOnly || isSkinDefault;
    }

    /**
     * Whether the item applies now: inside its time window (when one is set) and for this skin
     * (restricted items only on the default skin, not on an international one).
     */
    public boolean isValid(boolean internationalSkin) {
        long now = System.currentTimeMillis();
        boolean inWindow = (startTime == 0 || now >= startTime) && (endTime == 0 || now <= endTime);
        return inWindow && isEnabledFor(!internationalSkin);
    }
}
