/*
 * Holds the smart reply on/off flag, loaded once from switch key 295 (default true) when the
 * singleton is built, and picks titles, hint text and icons from it. Writes and reads through
 * setEnabled and isEnabled take the class lock; the title and icon getters read the volatile field
 * directly.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.R;

/**
 * 智问的一些配置
 * */
public class SmartReplySettings {

  private static volatile SmartReplySettings instance;
  private volatile boolean enabled = true;

  private SmartReplySettings() {
    enabled = PrefsHolder.switchPrefs.getBoolean(295, true);
  }

  public static SmartReplySettings getInstance() {
    if (instance == null) {
      synchronized (SmartReplySettings.class) {
        if (instance == null) {
          instance = new SmartReplySettings();
        }
      }
    }
    return instance;
  }

  /**
   * The new value is stored in memory and passed to the switch preferences under the same lock
   * that isEnabled takes.
   */
  public void setEnabled(boolean enabled) {
    synchronized (SmartReplySettings.class) {
      this.enabled = enabled;
      PrefsHolder.switchPrefs.putBoolean(295, this.enabled);
    }
  }

  public boolean isEnabled() {
    synchronized (SmartReplySettings.class) {
      return enabled;
    }
  }

  /**
   * The open, close and hint strings are all built around this title, so they follow the current
   * flag.
   */
  public String getTitle(Context context) {
    String title = null;
    if (enabled) {
      title = context.getResources().getString(R.string.smart_reply_title_main);
    } else {
      title = context.getResources().getString(R.string.smart_predict_title);
    }
    return title;
  }

  public String getOpenTitle(Context context) {
    return getTitle(context) + context.getResources().getString(R.string.smart_reply_open);
  }

  public String getCloseTitle(Context context) {
    return getTitle(context) + context.getResources().getString(R.string.smart_reply_close);
  }

  public String getHintMessage(Context context) {
    return context.getResources().getString(R.string.smart_reply_hint_msg) + getTitle(context);
  }

  public int getHintIconRes() {
    int res = 0;
    if (enabled) {
      res = R.drawable.img_smart_reply_hint_on;
    } else {
      res = R.drawable.img_smart_reply_hint_off;
    }
    return res;
  }

  public int getPopIconRes() {
    int res = 0;
    if (enabled) {
      res = R.drawable.smart_hint_pop_img_on;
    } else {
      res = R.drawable.smart_hint_pop_img_off;
    }
    return res;
  }

}
