/*
 * Gson maps the JSON array "replace" to a list of string lists, exposed through the getter.
 */
package com.baidu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplaceWordList {
    @SerializedName("replace")
    List<List<String>> wordReplacements;

    public List<List<String>> getWordReplacements() {
        return wordReplacements;
    }
}
