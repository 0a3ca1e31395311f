/*
 * Receives list changes by position: a changed range, or one inserted or removed item.
 */
package com.baidu;

public interface IndexChangeListener {
  public abstract void onRangeChanged(int position, int itemCount);
  public abstract void onItemInserted(int position);
  public abstract void onItemRemoved(int position);
}
