/*
 * Immutable bundle of search request values: content, category type, whether a hint shows, and
 * whether to return to the standard state. Callers fill it through Builder, whose defaults are
 * null content, type 0, showHint true and standardMode false. The package-private fields are read
 * directly by the candidate states.
 */
package com.baidu;

public class SearchServiceParams {
    final String content;
    final int type;
    final boolean showHint;
    final boolean standardMode;

    public SearchServiceParams(Builder builder){
        content = builder.content;
        type = builder.type;
        showHint = builder.showHint;
        standardMode = builder.standardMode;
    }

    public static class Builder{
        private String content;
        private int type;
        private boolean showHint;
        private boolean standardMode;

        public Builder() {
            content = null;
            type = 0;
            showHint = true;
            standardMode = false;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStandardMode(boolean standardMode) {
            this.standardMode = standardMode;
            return this;
        }

        public Builder setShowHint(boolean showHint) {
            this.showHint = showHint;
            return this;
        }

        public SearchServiceParams build(){
            return new SearchServiceParams(this);
        }
    }
}
