package com.baidu;

/** Told which item was chosen. */
public interface ItemSelectCallback {
    void onItemSelected(int index);
}
