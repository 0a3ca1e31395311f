package com.baidu;

/**
 * A hint drawn under the composing text for a key the engine corrected: it starts at x = start,
 * is width wide, names the key character and the kind of correction (flag).
 */
public class KeyHint {
    public final int start;
    public final int width;
    public final char key;
    public final int flag;

    public KeyHint(int start, int width, char key, int flag) {
        this.start = start;
        this.width = width;
        this.key = key;
        this.flag = flag;
    }
}
