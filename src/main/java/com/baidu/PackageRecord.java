/*
 * Collects item keys under an id and a package name, with null stored as an empty string. They are
 * written as one flat JSON array: the id, the package name, then each key string in the order
 * added.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PackageRecord {
	private String id;
	private String packageName;
	private List<ItemKey> items;

	public PackageRecord(String id, String packageName) {
		this.id = id;
		this.packageName = packageName == null ? "" : packageName;
		items = new ArrayList<ItemKey>();
	}

	public void addItem(ItemKey item) {
		items.add(item);
	}

	public JSONArray toJsonArray() {
		JSONArray array = new JSONArray();
		array.put(id);
		array.put(packageName);
		for (ItemKey item : items) {
			array.put(item.toString());
		}
		return array;
	}
}
