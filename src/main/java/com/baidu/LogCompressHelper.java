package com.baidu;

/**
 * Compresses log files before they are uploaded.
 */
public class LogCompressHelper {
}
