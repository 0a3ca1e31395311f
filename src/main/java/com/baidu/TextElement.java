package com.baidu;

import org.json.JSONObject;

/**
 * A recognised result understood as plain text (the nlu "text" field): what edit commands and
 * candidate lookups work on.
 */
public class TextElement extends BaseEvent {

    public TextElement(JSONObject top) {
        super(top);
    }

    public String getText() {
        return top == null ? null : top.optString("text", null);
    }

    /** The text of a TextElement element, with ending punctuation removed; null for other elements. */
    static String textOf(Object element) {
        if (!(element instanceof TextElement)) {
            return null;
        }
        String text = ((TextElement) element).getText();
        return text == null ? null : text.replaceAll("[\\s，。？！,.?!]+$", "").trim();
    }
}
