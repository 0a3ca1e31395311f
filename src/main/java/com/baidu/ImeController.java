package com.baidu;

import java.util.Collections;
import java.util.List;

/**
 * Asks the input method service to bring the keyboard in line after a change elsewhere: settings
 * changed (refresh), the look changed (refreshUi, reload), a mode was left (reset, resetState),
 * the game candidates are back (onGameCandBack). Calls do nothing while no service runs.
 */
public final class ImeController {

    /** The toolbar menu configuration. */
    public static final class MenuConfig {
        /** The function codes of the menu, in order. */
        public List<Short> getFunctionCodes() {
            List<Short> codes = ConfigManager.getInstance().getMenuCodes();
            return codes == null ? Collections.<Short>emptyList() : codes;
        }
    }

    private static final ImeController INSTANCE = new ImeController();
    private static final MenuConfig CONFIG = new MenuConfig();

    private ImeController() {
    }

    public static ImeController getInstance() {
        return INSTANCE;
    }

    public static MenuConfig getConfig() {
        return CONFIG;
    }

    private static com.baidu.input_heisha.ImeService service() {
        return InputCoreManager.imeService;
    }

    /** Whether the keyboard is up. */
    public boolean isEnabled() {
        com.baidu.input_heisha.ImeService ime = service();
        return ime != null && ime.isInputViewShown();
    }

    /** Settings changed: the keyboard takes them over in full. */
    public void refresh() {
        com.baidu.input_heisha.ImeService ime = service();
        if (ime != null) {
            ime.resetSysState(true);
        }
    }

    /** The look changed: the skin is loaded again. */
    public void refreshUi() {
        com.baidu.input_heisha.ImeService ime = service();
        if (ime != null) {
            ime.reloadSkin();
        }
    }

    /** The key layout changed: the skin and key maps are loaded again. */
    public void reload() {
        refreshUi();
    }

    /** A mode was left: the keyboard state starts over. */
    public void reset() {
        com.baidu.input_heisha.ImeService ime = service();
        if (ime != null) {
            ime.resetSysState(false);
        }
    }

    /** Starts over and closes the keyboard popup and the expanded menu. */
    public void resetState() {
        reset();
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
        MenuBarManager.displayMode = 0;
    }

    /** Shows the game candidates again. */
    public void onGameCandBack() {
        com.baidu.input_heisha.ImeService ime = service();
        if (ime != null) {
            ime.changeCandState(ime.getGameFloatCandState());
        }
    }
}
