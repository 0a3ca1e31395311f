/*
 * Remembers one menu function whose action is waiting. When handlePending runs, it clears the
 * settings tied to that function and removes the function's menu title from the comma-separated
 * lists kept by BearheadManager. The state lives on one lazily created shared instance, and reset
 * or handlePending clears it.
 */
package com.baidu;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

public class MenuActionHandler {
    public boolean pending;
    public MenuFunction pendingFunction;

    // ===================== Singleton =====================

    public static MenuActionHandler getInstance() {
        // Uses the same double-checked locking as BearheadManager and relies on the volatile
        // instance field.
        if (instance == null) {
            synchronized (MenuActionHandler.class) {
                if (instance == null) {
                    instance = new MenuActionHandler();
                }
            }
        }

        return instance;
    }

    private MenuActionHandler() {
    }

    // ===================== Public Methods =====================

    /**
     * Reset pending state.
     */
    public boolean reset() {
        pending = false;
        pendingFunction = null;

        // Always false, as pending was just cleared.
        return pending;
    }

    /**
     * Handle Pending Items
     */
    public void handlePending() {
        // Works from pendingFunction alone; the pending flag is not consulted. Most named
        // functions turn off their core flag and zero a paired core value. The tool entry sets its
        // flag to true instead, and emoji also sets flag preference 84.
        if (pendingFunction == MenuFunction.CLICK_INDEX_SEARCH) {
            InputCoreManager.coreSettings.setFlag(2843, false);
            BearheadManager.getInstance().removeFromLists(MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_SEARCH).getDisplayName());
        } else if (pendingFunction == MenuFunction.CLICK_INDEX_LAZY) {
            InputCoreManager.coreSettings.setFlag(2814, false);
            InputCoreManager.coreSettings.setValue(2897, 0);
            BearheadManager.getInstance().removeFromLists(MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_LAZY).getDisplayName());
        } else if (pendingFunction == MenuFunction.CLICK_INDEX_THEME) {
            InputCoreManager.coreSettings.setFlag(2813, false);
            InputCoreManager.coreSettings.setValue(2894, 0);
            BearheadManager.getInstance().removeFromLists(MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_THEME).getDisplayName());
        } else if (pendingFunction == MenuFunction.CLICK_INDEX_EMOJI) {
            InputCoreManager.coreSettings.setFlag(2782, false);
            InputCoreManager.coreSettings.setValue(2895, 0);
            PrefsHolder.flagPrefs.putBooleanAt(84, true).apply();
            // Removal uses the display name of a freshly created menu item, which must equal the
            // text stored in the lists to be removed.
            BearheadManager.getInstance().removeFromLists(MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_EMOJI).getDisplayName());
        } else if (pendingFunction == MenuFunction.CLICK_INDEX_CK) {
            InputCoreManager.coreSettings.setFlag(2859, false);
            InputCoreManager.coreSettings.setValue(2896, 0);
            BearheadManager.getInstance().removeFromLists(MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_CK ).getDisplayName());
        } else if (pendingFunction == MenuFunction.CLICK_INDEX_TOOL) {
            InputCoreManager.coreSettings.setFlag(1712, true);
            BearheadManager.getInstance().removeFromLists(MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_TOOL ).getDisplayName());
        } else {
            // Any other function is matched against the configured function codes. Each code that
            // maps to it removes that item's menu title, and no match removes nothing.
            for (Short code : ImeController.getConfig().getFunctionCodes()) {
                MenuFunction item = MenuFunctionCodes.getMenuFunction(code);
                if (pendingFunction == item) {
                    String displayName = MenuFunctionHelper.getMenuTitle(item);
                    BearheadManager.getInstance().removeFromLists(displayName);
                }
            }
        }

        // State is cleared after every branch, so the same function is not handled twice.
        pending = false;
        pendingFunction = null;
    }

    // ===================== Static Fields =====================
    private volatile static MenuActionHandler instance;
}
