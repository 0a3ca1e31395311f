/*
 * Content source that reads its title and content from the string extras of an Intent, creating
 * each item lazily and caching it in protected fields.
 */
package com.baidu;

import android.content.Intent;

public class IntentContentSource implements ContentSource {
    protected Intent intent;
    protected TextContent titleItem;
    protected TextContent contentItem;

    public IntentContentSource(Intent intent) {
        this.intent = intent;
    }

    @Override
    public TextContent getTitle() {
        if (titleItem == null) {
            titleItem = createText("title", false);
        }
        return titleItem;
    }

    @Override
    public TextContent getContentItem() {
        if (contentItem == null) {
            contentItem = createText("content", true);
        }
        return contentItem;
    }

    @Override
    public String getContentText() {
        if (getContentItem() != null)
            return getContentItem().getContent();
        return "";
    }

    protected TextContent createText(String key, boolean allowEditDef) {
        String content = "";
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so an item's content can be
            // null; with a null intent it is the empty string.
            content = intent.getStringExtra(key);
        }
        return new TextContent(content, true);
    }
}
