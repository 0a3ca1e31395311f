/*
 * Declares an empty public class with no members.
 */
package com.baidu;

public class EmojiPlaceholder {
}
