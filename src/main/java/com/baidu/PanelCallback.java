/*
 * Lets the panel navigator ask for the keymap to be shown or hidden; each returns a boolean.
 */
package com.baidu;

public interface PanelCallback {
  public boolean onShowKeymap();

  public boolean onHideKeymap();
}
