/*
 * Immutable record carrying a URL and a ready-made content string, reported under a fixed category
 * code. PageViewTracker sends it for the previous page, with its pending URL as the content.
 */
package com.baidu;

class PageExtraRecord implements StatRecord {
    final String content;
    final PageViewTracker owner;
    final String url;

    PageExtraRecord(PageViewTracker owner, String url, String content) {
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
        return MessageCodes.CODE_8197;
    }
}
