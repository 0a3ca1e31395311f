/*
 * Static holder for one process-wide CSrc; reads return the last value set, or null before any.
 */
package com.baidu;

import com.baidu.input.search.CSrc;

public class SearchSourceHolder {
	
	private static CSrc searchSource;
	
	public static void setSearchSource(CSrc searchSource) {
		SearchSourceHolder.searchSource = searchSource;
	}
	
	public static CSrc getSearchSource() {
		return searchSource;
	}
}
