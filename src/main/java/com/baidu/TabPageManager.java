/*
 * Decides which of four tab pages are shown and in what order, then builds the page objects for
 * them. loadPriorities reads each page's enabled flag and priority from preferences into the
 * shared pageEnabled array and into priorityList, sorted by priority. createPages and the lookup
 * methods all read that list, so loadPriorities must run first.
 */
package com.baidu;

import android.app.Activity;
import android.content.Intent;

import com.baidu.input.layout.store.boutique.BoutiqueDownload;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * 功能：Tab页管理类<br/>
 * 
 */
public class TabPageManager {

	/** 引用上下文 */
	private Activity activity;
	/** 页面开关 */
	public static boolean[] pageEnabled = new boolean[] { true, true, true, !AppContext.getApplication().getResources().getBoolean(R.bool.is_oem) };

	private ArrayList<PriorityEntry> priorityList;

	private TabAction[] pages;

	public TabPageManager(Activity activity) {
		this.activity = activity;
	}

	public void loadPriorities() {
		Preferences preferences = PrefsHolder.prefs;
		if (preferences != null) {
			if (priorityList != null)
				priorityList.clear();
			else
				priorityList = new ArrayList<PriorityEntry>();
			// Both keys append the page index to a base key; the stored flag defaults to the
			// current pageEnabled value, and the priority defaults to the index itself.
			for (int i = 0; i < pageEnabled.length; i++) {
				pageEnabled[i] = preferences.getBoolean(
						PreferenceKeys.getInstance().getKey(230) + i,
						pageEnabled[i]);
				if (pageEnabled[i]) {
					int value = preferences.getInt(
							PreferenceKeys.getInstance().getKey(231)
									+ i, i);
					// Insertion keeps the list ascending by priority: a new entry goes before the
					// first entry with a strictly greater priority, so equal priorities keep their
					// read order. For example, priorities 2, 0, 1 for pages 0, 1, 2 give the page
					// order 1, 2, 0.
					int j = 0;
					for (; j < priorityList.size(); j++) {
						if (value < priorityList.get(j).getPriority()) {
							priorityList.add(j, new PriorityEntry(i, value));
							break;
						}
					}
					if (j == priorityList.size())
						priorityList.add(priorityList.size(), new PriorityEntry(
								i, value));
					else if (priorityList.size() == 0)
						priorityList.add(0, new PriorityEntry(i, value));
				}
			}
		}
	}

	public void createPages(Intent intent) {
		int actualSize = priorityList.size();
		// The array is as long as pageEnabled, but only the first priorityList.size() slots get
		// pages; the rest stay null.
		pages = new TabAction[pageEnabled.length];
		for (int i = 0; i < actualSize; i++) {
			int index = priorityList.get(i).getIndex();
			pages[i] = null;
			switch (index) {
			case 0:
				pages[i] = new SkinTabAction(activity);
				break;
			case 1:
				pages[i] = new EmojiTabDefaults(activity);
				break;
			case 2:
				pages[i] = new VocabularyTabDefaults(activity);
				break;
			case 3:
				BoutiqueTab page = new BoutiqueTab(activity);
				if (intent != null) {
					BoutiqueDownload download = intent
							.getParcelableExtra("boutique_info");
					if (download != null) {
						page.setBoutiqueInfo(download);
					}
					// The extra is removed after use, so a later createPages call with the same
					// intent does not apply it again.
					intent.removeExtra("boutique_info");
				}
				pages[i] = page;
				break;
			default:
				pages[i] = null;
			}
		}
	}

	public TabAction[] getPages() {
		return pages;
	}

	/**
	 * Returns the display position of the given page index, or -1 when that page is disabled or
	 * the list is not loaded.
	 */
	public int findPosition(int index) {
		if (priorityList != null) {
			for (int i = 0; i < priorityList.size(); i++)
				if (priorityList.get(i).getIndex() == index) {
					return i;
				}
		}
		return -1;
	}

	public int resolvePageIndex(int index) {
		// Returns the requested index when that page is enabled, otherwise page 0 if it is
		// enabled, otherwise the first page in priority order; it returns -1 before loadPriorities
		// has run.
		if (priorityList != null) {
			for (int j = 0; j < priorityList.size(); j++)
				if (priorityList.get(j).getIndex() == index) {
					return index;
				}
			for (int j = 0; j < priorityList.size(); j++)
				if (priorityList.get(j).getIndex() == 0) {
					return 0;
				}
			return priorityList.get(0).getIndex();
		}
		return -1;
	}

	public int getIndexAt(int position) {
		// Out-of-range positions or an unloaded list give -1.
		if (priorityList != null && position < priorityList.size()
				&& position > -1) {
			return priorityList.get(position).getIndex();
		} else {
			return -1;
		}
	}

	/**
	 * 内部类：实现对应页面是否显示和对应的优先级的绑定
	 */
	class PriorityEntry {
		/** 页面位置索引 */
		private int index;
		/** 优先级值:越小越靠前 */
		private int priority;

		PriorityEntry(int index, int priority) {
			this.index = index;
			this.priority = priority;
		}

		/**
		 * @return 返回页面位置索引.
		 */
		public int getIndex() {
			return index;
		}

		/**
		 * @return 返回优先级值.
		 */
		public int getPriority() {
			return priority;
		}
	}

}
