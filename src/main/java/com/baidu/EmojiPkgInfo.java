/*
 * Holds an emoji package's version, file, count, size and md5.
 */
package com.baidu;

/**
 * emoji表情包包信息
 */
public class EmojiPkgInfo {
    public String version;
    public String file;
    public int number;
    public String size;
    public String md5;
}
