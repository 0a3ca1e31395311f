/*
 * Keeps an ordered list of short menu codes in step with which menu functions are currently
 * available, and maps between codes and MenuFunction values. reorder() works on the caller's list
 * in place: it drops functions that are no longer enabled and records where they stood in the
 * settings' classic index map. Next it re-inserts enabled functions that are absent at those
 * recorded spots and rewrites counterpart codes to their primary function. Finally it prunes
 * package items from the config's menu codes by theme. Codes come from the fixed static maps, from
 * the enum ordinal plus 3865, or from 7936 upward for package items.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.pub.PreferenceKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFunctionCodes {

    /**
     * This is the caller's list, not a copy, so every remove, add and set below changes it
     * directly.
     */
    private List<Short> codes;
    /**
     * Holds the classic position for each code. It is read to re-insert functions and written
     * whenever a function is dropped.
     */
    private HashMap<Short, Integer> classicMap;
    public static Map<Short, MenuFunction> menuFunctionByCode = new HashMap<>();
    public static Map<MenuFunction, Short> codeByMenuFunction = new HashMap<>();

    public void reorder(List<Short> codeList, MenuSettings menuSettings) {
        codes = codeList;
        classicMap = menuSettings.getIndexMap();
        // A null list ends the pass early, and the classic map is still replaced by the one from
        // the settings.
        if (codes == null) {
            return;
        }
        appendMissingFunctions(menuSettings);
        restoreClassicOrder(menuSettings);
        normalizeFunctions();
        removeHiddenPackageItems();
    }

    public void setCodes(List<Short> codeList) {
        codes = codeList;
        if (codes == null) {
            return;
        }
        normalizeFunctions();
    }

    /**
     * Walks the enum from last to first and removes the code of each function that isEnabled
     * rejects, recording its former position so restoreClassicOrder can put it back later.
     */
    private void appendMissingFunctions(MenuSettings menuSettings) {
        MenuFunction[] values = MenuFunction.values();
        int len = values.length;
        for (int i = len - 1; i >= 0; i--) {
            MenuFunction function = values[i];
            if (!isEnabled(menuSettings, function)) {
                removeAt(function, indexInCodes(function));
            }
        }
    }

    /**
     * Only a function that is enabled, absent and whose counterpart is also absent is collected.
     * This way a pair never gains a second entry. Collected placements are sorted by classic index
     * and inserted in that order.
     */
    private void restoreClassicOrder(MenuSettings menuSettings) {
        int idx;
        MenuFunction function;
        MenuFunction[] values = MenuFunction.values();
        List<MenuPlacement> functionForSort = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            function = values[i];
            if (isEnabled(menuSettings, function) && !isInCodes(function)) {
                if (!isInCodes(MenuFunction.getCounterpart(function))) {
                    idx = classicIndexOf(function);
                    insertSorted(functionForSort, new MenuPlacement(function, idx));
                }
            }
        }
        // Example: with 5 codes and placements at 1 and 7, the first goes in at 1 (size 6) and the
        // second is appended because 7 is at least 6. Placements with index -1 sort first but are
        // appended at the end.
        for (idx = 0; idx < functionForSort.size(); idx++) {
            MenuPlacement placement = functionForSort.get(idx);
            insertCode(placement.function, placement.index);
        }
    }

    /**
     * Works on the config's menu codes rather than on codes. It inspects positions 3 down to 0
     * only, going backwards so that a removal does not shift a position still to be checked.
     */
    public void removeHiddenPackageItems() {
        List<Short> menuCodes = ConfigManager.getInstance().getMenuCodes();
        int n = 3;
        MenuEntry item;
        ArrayList<String> tokens;
        for (int i = n; i >= 0; i--) {
            short code = menuCodes.get(i).shortValue();
            // Only package items, those with codes from 7936 up that resolve to a MenuItemBean
            // with a token list, are considered.
            if (code >= (short) 7936) {
                item = MenuBarManager.getIconById(code);
                if ((item instanceof MenuItemBean) && (tokens = ((MenuItemBean) item).getSkinTokens()) != null) {
                    boolean hidden = false;
                    for (String token : tokens) {
                        // Removes the package item if it has a non-empty skin token and none of
                        // its tokens matches the current theme file name.
                        if (TextUtils.isEmpty(token)) {
                            continue;
                        }
                        if (token.equals(ThemeManager.getCurrentThemeFileName())) {
                            hidden = false;
                            break;
                        }
                        hidden = true;
                    }
                    if (hidden) {
                        menuCodes.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Keeps the list ascending by index. A placement equal to an existing one (same recorded
     * index, or same pair when no index is recorded) is dropped.
     */
    private void insertSorted(List<MenuPlacement> sortedArray, MenuPlacement object) {
        int i = 0;
        if (sortedArray == null || object == null || sortedArray.contains(object)) {
            return;
        }
        // Finds the first element whose index is at least the new one. Example: indices [-1,2,5]
        // plus 3 gives [-1,2,3,5].
        while (i < sortedArray.size()) {
            if (object.index <= sortedArray.get(i).index) {
                break;
            }
            i++;
        }
        sortedArray.add(i, object);
    }

    private void removeAt(MenuFunction function, int idx) {
        // An index of -1 means the code is absent, and then nothing is removed or recorded.
        if (idx > -1) {
            codes.remove(idx);
            putIndexForFunction(function, idx);
        }
    }

    private void putClassicIndex(short code, int idx) {
        if (classicMap != null) {
            classicMap.put(Short.valueOf(code), Integer.valueOf(idx));
        }
    }

    private void putIndexForFunction(MenuFunction function, int idx) {
        // For a paired function the position is stored under both codes, so whichever variant is
        // enabled later returns to the same spot.
        if (MenuFunction.hasCounterpart(function)) {
            putClassicIndex(getCode(function), idx);
            putClassicIndex(getCode(MenuFunction.getCounterpart(function)), idx);
            return;
        }
        putClassicIndex(getCode(function), idx);
    }

    /**
     * Calls isInCodes through isFunctionActive, so codes must be non-null here.
     */
    private boolean isEnabled(MenuSettings menuSettings, MenuFunction function) {
        return menuSettings.containsFunction(function) && isFunctionActive(function);
    }

    private boolean isFunctionActive(MenuFunction menuFunction) {
        // The theme and ck entries follow stored switches keyed by key 230 plus "0" or "2",
        // defaulting to TabPageManager.pageEnabled at the same index. Without preferences they
        // fall through to the final true.
        PreferenceStore prefs = PrefsHolder.preferences;
        if (prefs != null) {
            if (menuFunction == MenuFunction.CLICK_INDEX_THEME) {
                return prefs.getBoolean(PreferenceKeys.getInstance().getKey(230) + "0", TabPageManager.pageEnabled[0]);
            }
            if (menuFunction == MenuFunction.CLICK_INDEX_CK) {
                return prefs.getBoolean(PreferenceKeys.getInstance().getKey(230) + "2", TabPageManager.pageEnabled[2]);
            }
        }
        // For each of the paired functions below, a member is active only while the other member
        // is absent from codes, plus the pair's own condition: none for float mode, portrait for
        // single and double, landscape pad state for pad mode and trial for emoji. Otherwise
        // control reaches the final false.
        if (menuFunction == MenuFunction.CLICK_INDEX_FLOAT_MODE || menuFunction == MenuFunction.CLICK_INDEX_NOT_FLOAT_MODE) {
            boolean isPortrait = InputCoreManager.isPortrait;
            if (menuFunction == MenuFunction.CLICK_INDEX_FLOAT_MODE) {
                if (!isInCodes(MenuFunction.CLICK_INDEX_NOT_FLOAT_MODE)) {
                    return true;
                }
            } else if (!isInCodes(MenuFunction.CLICK_INDEX_FLOAT_MODE)) {
                return true;
            }
        } else if (menuFunction == MenuFunction.CLICK_INDEX_SINGLE || menuFunction == MenuFunction.CLICK_INDEX_DOUBLE) {
            boolean isPortrait = InputCoreManager.isPortrait;
            if (menuFunction == MenuFunction.CLICK_INDEX_SINGLE) {
                if (!(!isPortrait || isInCodes(MenuFunction.CLICK_INDEX_DOUBLE))) {
                    return true;
                }
            } else if (!(!isPortrait || isInCodes(MenuFunction.CLICK_INDEX_SINGLE))) {
                return true;
            }
        } else if (menuFunction == MenuFunction.CLICK_INDEX_HANDWRITE_MODE) {
            // Handwrite is active when the stored int under key 156 (default 2) is not 2, or when
            // the ime state type is 36 or 37; missing preferences count as 2.
            return !((prefs == null || prefs.getInt(PreferenceKeys.getInstance().getKey(156), 2) == 2) && (InputCoreManager.imeService.imeState.type != 36 && InputCoreManager.imeService.imeState.type != 37));
        } else if (menuFunction == MenuFunction.CLICK_INDEX_PADMODE || menuFunction == MenuFunction.CLICK_INDEX_NON_PADMOD) {
            boolean isNormalPadMode = false;
            if (InputCoreManager.imeService.stateCollector.getStateModel().isPadState() && !InputCoreManager.isPortrait) {
                isNormalPadMode = true;
            }
            if (menuFunction == MenuFunction.CLICK_INDEX_PADMODE) {
                if (!(!isNormalPadMode || isInCodes(MenuFunction.CLICK_INDEX_NON_PADMOD))) {
                    return true;
                }
            } else if (!(!isNormalPadMode || isInCodes(MenuFunction.CLICK_INDEX_PADMODE))) {
                return true;
            }
        } else if (menuFunction == MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN || menuFunction == MenuFunction.CLICK_INDEX_EMOJI_INVER_CLOSE) {
            boolean isTrial = InputCoreManager.isTrialEnabled();
            if (menuFunction == MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN) {
                if (!(!isTrial || isInCodes(MenuFunction.CLICK_INDEX_EMOJI_INVER_CLOSE))) {
                    return true;
                }
            } else if (!(!isTrial || isInCodes(MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN))) {
                return true;
            }
        } else if (menuFunction == MenuFunction.CLICK_INDEX_INPUT_MANAGER_2 || menuFunction == MenuFunction.CLICK_INDEX_FEEDBACK || menuFunction == MenuFunction.CLICK_INDEX_DEVELOPER_MODE) {
            // These three functions are never active, so reorder always drops them.
            return false;
        } else {
            return true;
        }
        return false;
    }

    private boolean isInCodes(MenuFunction function) {
        return codes.contains(Short.valueOf(getCode(function)));
    }

    private int indexInCodes(MenuFunction function) {
        if (codes != null && function != null) {
            return codes.indexOf(Short.valueOf(getCode(function)));
        }
        return -1;
    }

    /**
     * Returns -1 when there is no map or no entry; insertCode treats -1 as "append".
     */
    private int classicIndexOf(MenuFunction function) {
        short code = getCode(function);
        if (classicMap == null || classicMap.get(Short.valueOf(code)) == null) {
            return -1;
        }
        return classicMap.get(Short.valueOf(code)).intValue();
    }

    private void insertCode(MenuFunction function, int idx) {
        short code = getCode(function);
        // Any index outside 0..size-1, including -1, appends at the end instead of throwing.
        if (idx < 0 || idx >= codes.size()) {
            codes.add(codes.size(), Short.valueOf(code));
        } else {
            codes.add(idx, Short.valueOf(code));
        }
    }

    /**
     * Replaces each counterpart code with its primary's code at the same position, so the list
     * length never changes.
     */
    private void normalizeFunctions() {
        if (this.codes != null) {
            for (int i = 0; i < codes.size(); i++) {
                MenuFunction function = getMenuFunction(codes.get(i).shortValue());
                if (MenuFunction.hasCounterpart(function)) {
                    MenuFunction primary = MenuFunction.getPrimary(function);
                    if (primary != function) {
                        codes.set(i, Short.valueOf(getCode(primary)));
                    }
                }
            }
        }
    }

    /**
     * Null maps to -1 and the fixed map wins; otherwise the code is the ordinal plus 3865, so
     * ordinal 2 gives 3867. getMenuFunction reverses this by subtracting 3865.
     */
    public static short getCode(MenuFunction menuFunction) {
        if (menuFunction == null) {
            return (short) -1;
        }
        Short code = codeByMenuFunction.get(menuFunction);
        if (code == null) {
            // Functions without a fixed code are numbered by ordinal from 3865
            return (short) (menuFunction.ordinal() + 3865);
        }
        return code.shortValue();
    }

    public static MenuFunction getMenuFunction(short code) {
        // Codes from 7936 up belong to package items
        if (code >= (short) 7936) {
            return MenuFunction.CLICK_INDEX_OTHER;
        }
        MenuFunction function = menuFunctionByCode.get(Short.valueOf(code));
        if (function != null) {
            return function;
        }
        // A code outside the enum range makes the array access throw, and function, which is null
        // here, is returned.
        try {
            return MenuFunction.values()[code - 3865];
        } catch (Exception e) {
            return function;
        }
    }

    static {
        // Codes 3841, 3842 and 3848 all resolve to the input manager, but getCode gives 3848 for
        // it, so only 3848 is produced going the other way.
        menuFunctionByCode.put(Short.valueOf((short) 3848), MenuFunction.CLICK_INDEX_INPUT_MANAGER);
        menuFunctionByCode.put(Short.valueOf((short) 3851), MenuFunction.CLICK_INDEX_INPUT_MANAGER_2);
        menuFunctionByCode.put(Short.valueOf((short) 3845), MenuFunction.CLICK_INDEX_EDITOR);
        menuFunctionByCode.put(Short.valueOf((short) 3846), MenuFunction.CLICK_INDEX_EMOJI);
        menuFunctionByCode.put(Short.valueOf((short) 3849), MenuFunction.CLICK_INDEX_SEARCH);
        menuFunctionByCode.put(Short.valueOf((short) 3843), MenuFunction.CLICK_INDEX_VOICE);
        menuFunctionByCode.put(Short.valueOf((short) 3841), MenuFunction.CLICK_INDEX_INPUT_MANAGER);
        menuFunctionByCode.put(Short.valueOf((short) 3842), MenuFunction.CLICK_INDEX_INPUT_MANAGER);
        codeByMenuFunction.put(MenuFunction.CLICK_INDEX_INPUT_MANAGER, Short.valueOf((short) 3848));
        codeByMenuFunction.put(MenuFunction.CLICK_INDEX_INPUT_MANAGER_2, Short.valueOf((short) 3851));
        codeByMenuFunction.put(MenuFunction.CLICK_INDEX_EDITOR, Short.valueOf((short) 3845));
        codeByMenuFunction.put(MenuFunction.CLICK_INDEX_EMOJI, Short.valueOf((short) 3846));
        codeByMenuFunction.put(MenuFunction.CLICK_INDEX_SEARCH, Short.valueOf((short) 3849));
        codeByMenuFunction.put(MenuFunction.CLICK_INDEX_VOICE, Short.valueOf((short) 3843));
    }

    /**
     * Pairs a function with its classic index while placements are being sorted. Only equals is
     * overridden, which is all List.contains uses.
     */
    class MenuPlacement {
        MenuFunction function;
        int index;

        public MenuPlacement(MenuFunction function, int index) {
            this.function = function;
            this.index = index;
        }

        // Placements sharing a recorded classic index count as equal, so only one of them is kept;
        // without a recorded index only the same function or its counterpart counts as equal
        @Override
        public boolean equals(Object o) {
            if (o instanceof MenuPlacement) {
                MenuPlacement other = (MenuPlacement) o;
                return index == other.index && (index > -1 || function == other.function || MenuFunction.getCounterpart(function) == other.function);
            }
            return false;
        }
    }
}
