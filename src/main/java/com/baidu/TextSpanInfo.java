/*
 * Mutable text span record; start and end default to -1.
 */
package com.baidu;

public class TextSpanInfo {
	public String text = null;
	public String extra = null;
	public int start = -1;
	public int end = -1;

}
