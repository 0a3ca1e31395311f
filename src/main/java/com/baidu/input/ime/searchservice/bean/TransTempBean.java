/*
 * Collects the translation card's fields through its setters alone; there are no getters, so code
 * in this class never reads a value back, and any field left unset stays null.
 */
package com.baidu.input.ime.searchservice.bean;

/**
 * The data of the translation card (template 1026), serialised to JSON for the card renderer.
 */
public class TransTempBean {

    private String tplid;
    private String query;
    private String keyword;
    private String display;
    /**
     * translatedText and bodyContent are separate fields, so the card can get the translation and
     * a body text independently.
     */
    private String translatedText;
    private String bodyContent;
    private String url;

    public void setTplid(String tplid) {
        this.tplid = tplid;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
