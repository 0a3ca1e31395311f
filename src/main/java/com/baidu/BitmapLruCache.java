/*
 * Keeps up to 128 bitmaps keyed by string in one process-wide instance. When a new key arrives at
 * capacity, it evicts the least recently used entry and recycles its bitmap. The map holds the
 * bitmaps, and the list holds keys in recency order with the newest at index 0. put and get both
 * go through addOrTouch under the instance lock.
 */
package com.baidu;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapLruCache {

	private static volatile BitmapLruCache instance;
	private final int capacity;
	private HashMap<String, Bitmap> bitmapMap;
	private List<String> mList;

	/**
	 * Creates the single instance lazily with double-checked locking; the volatile field lets
	 * other threads see it fully built.
	 */
	public static final BitmapLruCache getInstance() {
		if (instance == null) {
			synchronized (BitmapLruCache.class) {
				if (instance == null) {
					instance = new BitmapLruCache(128);
				}
			}
		}
		return instance;
	}

	public static final void clearCache() {
		synchronized (BitmapLruCache.class) {
			if (instance != null) {
				instance.clear();
			}
		}
	}

	private BitmapLruCache(int capa) {
		this.capacity = capa;
		bitmapMap = new HashMap<String, Bitmap>();
		mList = new ArrayList<String>();

	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (bitmapMap == null || mList == null)
			return;
		addOrTouch(key, bitmap);
	}

	public synchronized Bitmap get(String key) {
		if (bitmapMap == null || mList == null)
			return null;
		Bitmap bitmap = null;
		// containsKey separates a stored null bitmap from a miss, and a hit moves to the front of
		// the list.
		if (bitmapMap.containsKey(key)) {
			bitmap = bitmapMap.get(key);
			addOrTouch(key, bitmap);
		}
		return bitmap;
	}

	public synchronized void clear() {
		if (bitmapMap != null)
			bitmapMap.clear();
		if (mList != null)
			mList.clear();
	}

	/**
	 * Moves a known key to the front, or adds a new key after evicting the tail when capacity keys
	 * are held; e.g. with 128 keys the key at index 127 is dropped and its bitmap recycled. A
	 * known key keeps its old bitmap, because the map is only written for absent keys.
	 */
	private void addOrTouch(String key, Bitmap bitmap) {
		if (bitmapMap == null || mList == null)
			return;
		if (mList.contains(key)) {
			mList.remove(key);
		} else {
			if (mList.size() >= capacity) {
				String removed = mList.remove(mList.size() - 1);
				Bitmap removeBitmap = bitmapMap.remove(removed);
				if (removeBitmap != null) {
					removeBitmap.recycle();
				}
			}
		}
		mList.add(0, key);
		if (!bitmapMap.containsKey(key)) {
			bitmapMap.put(key, bitmap);
		}
	}

}
