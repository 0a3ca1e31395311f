/*
 * Content source whose title comes from the input service's text history and whose content starts
 * as an empty, unlocked text.
 */
package com.baidu;

import java.util.List;

public class ClipboardContentSource implements ContentSource {
    TextContent titleItem;
    TextContent contentItem;

    @Override
    public TextContent getTitle() {
        // Filled lazily from the first history entry; while the history is null or empty the title
        // stays null and is tried again on the next call.
        if (titleItem == null) {
            List<String> clipboardHistory = InputCoreManager.imeService.insertTextHandler.getTexts();
            if (clipboardHistory != null && clipboardHistory.size() > 0) {
                titleItem = new TextContent(clipboardHistory.get(0), false);
            }
        }
        return titleItem;
    }

    @Override
    public TextContent getContentItem() {
        if (contentItem == null) {
            contentItem = new TextContent("", false);
        }
        return contentItem;
    }

    @Override
    public String getContentText() {
        if (contentItem != null)
            return contentItem.getContent();
        return null;
    }
}
