package com.baidu;

/**
 * Changes text before it is put into a keyboard input field (for example to keep it short). The
 * suffix is text at the end of the field that does not count.
 */
public interface TextFilter {
    String filter(String text, String suffix);
}
