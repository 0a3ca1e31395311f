package com.baidu;

public class TietuSubmitInfo {
    @dra(value = "App")
    public String mApp;

    @dra(value = "Value")
    public String mValue;

    @dra(value = "Size")
    public String size;

    @dra(value = "Type")
    public int mType;

    /**
     * mApp stays null here. It is filled in later from the submitInfo map key.
     */
    public TietuSubmitInfo(String value, String size, int type) {
        mValue = value;
        this.size = size;
        mType = type;
    }
}
