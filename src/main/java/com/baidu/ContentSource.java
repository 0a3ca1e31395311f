/*
 * Supplies a title item, a content item and the content's plain text.
 */
package com.baidu;

public interface ContentSource {
    TextContent getTitle();

    TextContent getContentItem();

    String getContentText();
}
