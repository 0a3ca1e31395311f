/*
 * Holds a notification's display theme and its click behaviour, and converts both to and from
 * JSON.
 */
package com.baidu;

import com.baidu.input.noti.AbsNotiClick;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiStyle {
	private int theme;
	private AbsNotiClick click;

	public final int getTheme() {
		return theme;
	}

	public final AbsNotiClick getClick() {
		return click;
	}

	public JSONObject toJson() throws JSONException {

		final JSONObject att = new JSONObject();
		att.put("theme", theme);
		if (click != null) {
			att.put("click", click.toJson());
		}

		return att;
	}

	public void fromJson(JSONObject jsObject, NotiItem item) {

		// Nothing changes unless both arguments are present; click stays null when the item has no
		// category factory or there is no "click" object.
		if (jsObject != null && item != null) {
			theme = jsObject.optInt("theme");

			final NotiClickFactory factory = item.getCategory();
			final JSONObject notiJo = jsObject.optJSONObject("click");

			if (factory != null && notiJo != null) {
				click = factory.createClickFromName(notiJo, item);
			}
		}

	}
}
