package com.baidu.input.emojis.material;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A caption an AR material offers: the text shown, its keyword, and an optional picture of it. */
public class ARMaterialText implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("content")
    private String content;
    @SerializedName("keyword")
    private String keyword;
    @SerializedName("pic_url")
    private String picUrl;

    public ARMaterialText(String content, String keyword, String picUrl) {
        this.content = content;
        this.keyword = keyword;
        this.picUrl = picUrl;
    }

    public String getContent() {
        return content;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
