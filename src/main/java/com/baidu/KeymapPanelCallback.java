/*
 * Passes keymap show and hide requests from the panel navigator to the panel's keymap view
 * manager. It registers itself as the navigator's callback when constructed, and both handlers
 * always return true.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.cocomodule.panel.IPanel;

public class KeymapPanelCallback implements PanelCallback {
  private Context context;

  public KeymapPanelCallback(Context context) {
    this.context = context;
    ServiceLocator.get(IPanel.class).getPanelNavigator().setCallback(this);
  }

  @Override
  public boolean onShowKeymap() {
    ServiceLocator.get(IPanel.class).getKeymapViewManager().showKeymap();
    return true;
  }

  @Override
  public boolean onHideKeymap() {
    ServiceLocator.get(IPanel.class).getKeymapViewManager().hideKeymap();
    return true;
  }
}
