/*
 * Info item that adds one free-form extra string to the BaseInfo fields; its click handling and
 * flags come unchanged from BaseInfo.
 */
package com.baidu;

public class ExtraInfo extends BaseInfo {
	private String extra;

	public ExtraInfo() {
		super();
	}

	public ExtraInfo(String id, String clickType, String tabKey,
			String jumpUrl, String extra, int index, long startTime, long endTime) {
		super(id, clickType, tabKey, jumpUrl, index, startTime, endTime);
		this.extra = extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}
}
