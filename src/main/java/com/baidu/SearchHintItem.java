/*
 * Holds one search hint with its keyword and category type, plus the counters SearchHintManager
 * uses to cap how often the hint is shown per day.
 */
package com.baidu;

/**
 * 搜索提示数据类
 */
public class SearchHintItem {
  private final String hint;
  private final String keyword;
  private int showCount; // 最大展示次数
  private final int type;
  private int shownCount; // 已展示次数
  /**
   * Days since the epoch of the last show; the constructor's -1 marks never shown, so the first
   * new-day check always resets.
   */
  private long lastShownDay; // 上次展示的日期

  public SearchHintItem(String hint, String keyword, int type, int showCount) {
    this.hint = hint;
    this.keyword = keyword;
    this.showCount = showCount;
    this.type = type;
    this.lastShownDay = -1;
    this.shownCount = 0;
  }

  public int getShowCount() {
    return showCount;
  }

  public int getType() {
    return type;
  }

  public String getKeyword() {
    return keyword;
  }

  public String getHint() {
    return hint;
  }

  public int getShownCount() {
    return shownCount;
  }

  public long getLastShownDay() {
    return lastShownDay;
  }

  public void setLastShownDay(long lastShownDay) {
    this.lastShownDay = lastShownDay;
  }

  public void incrementShownCount() {
    shownCount++;
  }

  public void resetShownCount() {
    shownCount = 0;
  }
}
