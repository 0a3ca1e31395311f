/*
 * Keeps two stacks of panel entries. On a show request it pushes a marker entry and calls the
 * callback: primary shows the keymap and secondary hides it. refreshPanels runs secondary and then
 * primary, so the keymap ends up shown. The stacks only grow until reset clears them.
 */
package com.baidu;

import java.util.Stack;

public class PanelNavigator {
  Stack<PanelEntry> primaryStack = new Stack<>();
  Stack<PanelEntry> secondaryStack = new Stack<>();
  private PanelCallback callback;

  public void setCallback(PanelCallback callback) {
    this.callback = callback;
  }

  public void refreshPanels() {
    final boolean primaryMarkerPanel = isStackTopValid(primaryStack);
    final boolean secondaryMarkerPanel = isStackTopValid(secondaryStack);
    // Markers are pushed unless both stacks already have a marker on top. For example, after
    // showPrimary and showSecondary both tops are markers, so refreshPanels pushes nothing and
    // only repeats the hide-then-show callbacks.
    final boolean dispatchShowAndHide = !(primaryMarkerPanel && secondaryMarkerPanel);
    pushSecondary(dispatchShowAndHide);
    pushPrimary(dispatchShowAndHide);
  }

  public void showPrimary() {
    boolean dispatchShowAndHide = true;
    pushPrimary(dispatchShowAndHide);
  }

  /**
   * True only when the top entry is a marker; an empty stack gives false.
   */
  private boolean isStackTopValid(Stack<PanelEntry> stack) {
    if (stack != null && !stack.isEmpty()) {
      PanelEntry entry = stack.peek();
      return entry != null && entry.isMarkerPanel();
    }
    return false;
  }

  private void pushPrimary(boolean dispatchShowAndHide) {
    if (dispatchShowAndHide) {
      primaryStack.push(new PanelEntry(PanelEntry.Marker.class, null, null));
    }
    // The callback is optional; without one only the stack changes.
    if (callback != null) callback.onShowKeymap();
  }

  public void showSecondary() {
    boolean dispatchShowAndHide = true;
    pushSecondary(dispatchShowAndHide);
  }

  private void pushSecondary(boolean dispatchShowAndHide) {
    if (dispatchShowAndHide) {
      secondaryStack.push(new PanelEntry(PanelEntry.Marker.class, null, null));
    }

    if (callback != null) callback.onHideKeymap();
  }

  private void clearStacks() {
    if (secondaryStack != null) secondaryStack.clear();
    if (primaryStack != null) primaryStack.clear();
  }

  public void reset() {
    clearStacks();
  }
}
