package com.baidu;

/**
 * Decides whether a search button is shown above the candidates, and in which of two modes.
 */
public class SearchBarState {
    /** Last computed search state, 0 when no search button is shown. */
    public static int searchState;

    /**
     * @return can the first search state be shown?
     */
    private static final boolean isSearchVisibleA() {
        // The same as canShowSearch, but also requires flag 21 or flag 23.
        return !InputCoreManager.touchDisabled && (InputCoreManager.flagBoolArray[21] || InputCoreManager.flagBoolArray[23])
                && !InputCoreManager.flagBoolArray[57] && !InputCoreManager.flagBoolArray[60]
                && !InputCoreManager.flagBoolArray[29];
    }

    /**
     * @return touch enabled?
     */
    public static final boolean isTouchEnabled() {
        return !InputCoreManager.touchDisabled;
    }

    /**
     * @return can the second search state be shown?
     */
    private static boolean canShowSearch() {
        return !InputCoreManager.touchDisabled && !InputCoreManager.flagBoolArray[57] && !InputCoreManager.flagBoolArray[60]
                && !InputCoreManager.flagBoolArray[29];
    }

    /**
     * Compute search state.
     *
     * @return search state
     */
    private static final int computeSearchState() {
        // Reset first, so that a missing setting, a missing service or fullscreen mode all leave
        // 0. Each call overwrites the public field.
        searchState = 0;

        if (InputCoreManager.coreSettings != null && InputCoreManager.imeService != null && !InputCoreManager.imeService.isFullscreenMode()) {
            byte equalMode = InputCoreManager.coreSettings.getFlags(1936);
            if (equalMode != 0) {
                searchState = 0;
                // Bit 1 asks for state 1 and bit 2 for state 2; when both are allowed, state 1
                // wins. For example, flags 3 with only canShowSearch true gives 2.
                if ((equalMode & 1) != 0 && isSearchVisibleA()) {
                    searchState = 1;
                }
                if (searchState == 0 && (equalMode & 2) != 0
                        && canShowSearch()) {
                    searchState = 2;
                }
            }
        }

        return searchState;
    }

    /**
     * @return is search in active state?
     */
    public static final boolean isSearchActive() {
        // Not a pure query: it recomputes and stores searchState.
        return computeSearchState() > 0;
    }
}
