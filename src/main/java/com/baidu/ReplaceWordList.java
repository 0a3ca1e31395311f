/*
 * Holds the groups of replacement words read from the JSON "replace" field.
 */
package com.baidu;

import java.util.List;

public class ReplaceWordList {
    @JsonName("replace")
    List<List<String>> wordReplacements;

    public List<List<String>> getWordReplacements() {
        return wordReplacements;
    }
}
