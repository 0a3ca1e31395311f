/*
 * Info item carrying a title and a description. MsgArrowView shows the title, and
 * BaseInfo.handleClick picks a separate stat code for this type.
 */
package com.baidu;

public class MsgInfo extends BaseInfo {
	private String title;
	private String desc;

	public MsgInfo() {
		super();
	}

	/**
	 * The title comes second, before clickType.
	 */
	public MsgInfo(String id, String title, String clickType, String tabKey,
			String jumpUrl, String desc, int index, long startTime, long endTime) {
		super(id, clickType, tabKey, jumpUrl, index, startTime, endTime);
		this.title = title;
		this.desc = desc;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
