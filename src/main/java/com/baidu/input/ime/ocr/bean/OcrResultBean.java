package com.baidu.input.ime.ocr.bean;

import java.util.List;

/** Server answer of the text recognition (OCR) request: the picture's text, line by line. */
public class OcrResultBean {
    private List<String> lines;

    /** The lines joined by line breaks; null when none was recognised. */
    public String getText() {
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
        return text.toString();
    }
}
