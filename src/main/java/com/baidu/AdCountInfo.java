/*
 * Wraps an ad id and a count as a stat record whose content is a brace-wrapped string, for example
 * "{type:<category>,ad_count:3}" for a count of 3.
 */
package com.baidu;

public class AdCountInfo implements StatRecord {
    private static final int TYPE = MessageCodes.AD_COUNT_TYPE;

    private String adId;
    private int adCount;

    public AdCountInfo(String adId, int adCount) {
        this.adId = adId;
        this.adCount = adCount;
    }

    @Override
    public String getUrl() {
        // The ad id is what this record reports as its URL.
        return adId;
    }

    @Override
    public String getContent() {
        String typePart = "type:" + getCategory() + ",";
        String countPart = "ad_count:" + adCount;
        return "{" + typePart + countPart + "}";
    }

    @Override
    public int getCategory() {
        return TYPE;
    }
}
