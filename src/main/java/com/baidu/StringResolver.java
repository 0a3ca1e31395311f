/*
 * Maps a template string, an index and a MIME type to a resulting string.
 */
package com.baidu;

public interface StringResolver {
    String transform(String template, int index, String mimeType);
}
