/*
 * Info item that adds title, des and extra strings to the BaseInfo fields without changing click
 * handling.
 */
package com.baidu;

public class GlobalInfo extends BaseInfo {
	private String title;
	private String des;
	private String extra;

	public GlobalInfo() {
		super();
	}

	/**
	 * Takes title, des and extra before clickType, unlike BaseInfo's argument order; both flags
	 * start false.
	 */
	public GlobalInfo(String id, String title, String des, String extra,
			String clickType, String tabKey, String jumpUrl, int index,
			long startTime, long endTime) {
		super(id, clickType, tabKey, jumpUrl, index, startTime, endTime);
		this.title = title;
		this.des = des;
		this.extra = extra;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}
}
