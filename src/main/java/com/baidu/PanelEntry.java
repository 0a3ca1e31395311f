package com.baidu;

import android.os.Bundle;

public class PanelEntry {

  Class panelClass;
  String url;
  Bundle args;

  public PanelEntry(
      Class panelClass,
      String url,
      Bundle args) {
    this.panelClass = panelClass;
    this.url = url;
    this.args = args;
  }

  /**
   * @return true if current panel is marker panel
   */
  public boolean isMarkerPanel() {
    // Compares class names, so only the Marker class itself counts.
    return this.panelClass != null
        && this.panelClass.getName().equals(Marker.class.getName());
  }

  /**
   * Used only as a type token; it is never instantiated.
   */
  public class Marker {
    // just a marker
  }
}
