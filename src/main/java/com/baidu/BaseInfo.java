/*
 * Holds one clickable message entry: an id, a list index, a click type with its tab key or target
 * URL, a time window, and two flags that start false and record whether the entry was acted on or
 * closed. handleClick logs a statistics event keyed by id and then either opens a tab position or
 * launches the action URL.
 */
package com.baidu;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo {
	private String id;
	private int index;
	private String clickType;
	// 点击type为“tab”时的位置信息
	private String tabKey;
	// 点击时的跳转url
	private String actionUrl;
	// 是否被处理
	private boolean handled;
	// 是否已关闭
	private boolean done;
	private long startTime;
	private long endTime;

	public BaseInfo() {
	}

	/**
	 * jumpUrl is stored as actionUrl, and handled and done start false for every entry built here.
	 */
	public BaseInfo(String id, String clickType, String tabKey,
			String jumpUrl, int index, long startTime, long endTime) {
		this.id = id;
		this.index = index;
		this.clickType = clickType;
		this.tabKey = tabKey;
		this.actionUrl = jumpUrl;
		this.handled = false;
		this.done = false;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public String getClickType() {
		return clickType;
	}

	public void setTabKey(String tabKey) {
		this.tabKey = tabKey;
	}

	public String getTabKey() {
		return tabKey;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public boolean isHandled() {
		return handled;
	}

	public boolean isDone() {
		return done;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void handleClick() {
		// MsgInfo instances and all other subtypes log under different event codes, both keyed by
		// id.
		if (this instanceof MsgInfo) {
			StatManager.getInstance().addEvent(50068, id);
		} else {
			StatManager.getInstance().addEvent(50071, id);
		}
		
		if ("tab".equals(clickType)) {
			// The parsed Position carries the main tab in width and the sub tab in height; they
			// are sent as index and focus in a JSON string.
			Position pos = TabPositionResolver.parseTabPosition(tabKey);
			int mainTabPosition = pos.width;
			int subTabPosition = pos.height;

			JSONObject tabParams = new JSONObject();
			// put with a literal key and an int value does not throw here, so the empty catch is
			// never reached in practice.
			try {
				tabParams.put("index", mainTabPosition);
				tabParams.put("focus", subTabPosition);
			} catch (JSONException e) {
			}
			ActivityLauncher.launchByCode(InputCoreManager.getApplication(),
					(byte) 88, tabParams.toString());
		} else {
			// Any click type other than tab needs a non-empty actionUrl; with null or empty,
			// nothing is launched after the event is logged.
			if (!TextUtils.isEmpty(actionUrl)) {
				ActivityLauncher.launchByCode(InputCoreManager.getApplication(),
						(byte) 30, actionUrl);
			}
		}
	}
}
