/*
 * Common shape of every record passed to StatisticsManager.sendRecord: a category code, a content
 * string and the page URL.
 */
package com.baidu;

public interface StatRecord {
    int getCategory();

    String getContent();

    String getUrl();
}
