package com.baidu.input.ime.searchservice.bean;

/** One language of the translation wheel: its short code (e.g. "en") and its name. */
public class WheelTransBean {
    private final String shorthand;
    private final String lngName;

    public WheelTransBean(String shorthand, String lngName) {
        this.shorthand = shorthand;
        this.lngName = lngName;
    }

    public String getShorthand() {
        return shorthand;
    }

    public String getLngName() {
        return lngName;
    }
}
