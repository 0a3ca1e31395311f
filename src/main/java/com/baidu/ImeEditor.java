package com.baidu;

/**
 * The editor the input method is serving.
 */
public class ImeEditor {
}
