package com.baidu.input.ime.searchservice.bean;

import org.json.JSONObject;

/**
 * One search-service card: the id of the template that draws it and the card's data. A local card
 * is one the keyboard made itself (a space or history card), not one the server sent.
 */
public class CardBean {

    private String templateId;
    private JSONObject jsonObject;
    private boolean local;

    public CardBean() {
    }

    public CardBean(String templateId, JSONObject jsonObject) {
        this.templateId = templateId;
        this.jsonObject = jsonObject;
    }

    public CardBean(String templateId, boolean local, JSONObject jsonObject) {
        this.templateId = templateId;
        this.local = local;
        this.jsonObject = jsonObject;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
