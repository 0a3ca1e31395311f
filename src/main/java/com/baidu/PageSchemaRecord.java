/*
 * Immutable record carrying the schema invocations that PageViewTracker collected on a landing
 * page, already serialised as JSON, for that page's URL under a fixed category code.
 */
package com.baidu;

class PageSchemaRecord implements StatRecord {
    final String content;
    final PageViewTracker owner;
    final String url;

    PageSchemaRecord(PageViewTracker owner, String url, String content) {
        this.owner = owner;
        this.url = url;
        this.content = content;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public int getCategory() {
        return MessageCodes.CODE_12292;
    }
}
