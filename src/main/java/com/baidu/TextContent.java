/*
 * Mutable text holder with a lock flag fixed at construction; setContent changes the text
 * regardless of the flag.
 */
package com.baidu;

public class TextContent {
    private String content;
    private boolean locked;

    public TextContent(String content, boolean locked) {
        this.content = content;
        this.locked = locked;
    }

    public String getContent() {
        return content;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
