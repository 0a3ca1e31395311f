/*
 * Makes a key from type, a truncation flag and up to 32 chars: ("abc", 7) gives "70abc".
 */
package com.baidu;

public class ItemKey {
	private String content;
	public ItemKey(String itemType, int type) {
		boolean truncated = false;
		if (itemType.length() > 32) {
			itemType = itemType.substring(0, 32);
			truncated = true;
		}
		content = type + (truncated ? "1" : "0") + itemType;
	}

	@Override
	public String toString() {
		return content;
	}
}
