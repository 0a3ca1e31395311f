/*
 * Receives row taps, accessory taps and long presses, each with the row's list index.
 */
package com.baidu;

/**
 * 点击条目时的反馈接口
 * 
 */
public interface PhraseItemListener {
    
    void onItemClick(int index);
    
    void onItemAccessoryClick(int index);
    
    void onItemLongClick(int index);
}
