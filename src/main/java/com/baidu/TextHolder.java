/*
 * Wraps a single string set at construction; it has no accessor.
 */
package com.baidu;

public class TextHolder {

    private String text;
    public TextHolder(String text) {
        this.text = text;
    }

}
