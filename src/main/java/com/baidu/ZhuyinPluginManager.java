/*
 * Tracks the state of two plugins, ids 6 and 7, and decides which of those input types may be
 * used. refreshStates creates both PluginState entries, so it must run before setStateEnabled. It
 * derives each state from the preference saved by saveState and from whether the plugin's data
 * files exist, then rebuilds the list that isTypeEnabled reads. Building the singleton also fills
 * the static keyToZhuyin lookup from keyTable.
 */
package com.baidu;

import android.util.SparseIntArray;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import java.io.File;
import java.util.ArrayList;

public class ZhuyinPluginManager {
    private TypeListener listener;

    /**
     * Slot 1 holds plugin 7 and slot 0 plugin 6; both stay null until refreshStates creates them.
     */
    private PluginState[] states;

    private ArrayList<Byte> enabledTypes;

    /**
     * Maps key codes to Zhuyin (Bopomofo) symbols and tone marks.
     */
    private static final int[][] keyTable = new int[][]{
            {49, 12549},
            {113, 12550},
            {97, 12551},
            {122, 12552},
            {50, 12553},
            {119, 12554},
            {115, 12555},
            {120, 12556},
            {101, 12557},
            {100, 12558},
            {99, 12559},
            {114, 12560},
            {102, 12561},
            {118, 12562},
            {53, 12563},
            {116, 12564},
            {103, 12565},
            {98, 12566},
            {121, 12567},
            {104, 12568},
            {110, 12569},
            {56, 12570},
            {105, 12571},
            {107, 12572},
            {44, 12573},
            {57, 12574},
            {111, 12575},
            {108, 12576},
            {46, 12577},
            {48, 12578},
            {112, 12579},
            {59, 12580},
            {47, 12581},
            {45, 12582},
            {117, 12583},
            {106, 12584},
            {109, 12585},
            {54, 714},
            {51, 711},
            {52, 715},
            {55, 729}
    };

    /**
     * Null until the first getInstance call builds the singleton, which fills it from keyTable.
     */
    public static SparseIntArray keyToZhuyin;

    private static ZhuyinPluginManager instance;

    /**
     * Lazily creates the single instance on first call, with no locking around the null check.
     */
    public static ZhuyinPluginManager getInstance() {
        if (instance == null) {
            instance = new ZhuyinPluginManager();
        }
        return instance;
    }

    private ZhuyinPluginManager () {
        enabledTypes = new ArrayList<>();

        /*
         *  init keyToZhuyin map
         */
        keyToZhuyin = new SparseIntArray(keyTable.length);
        for (int i = 0; i < keyTable.length; i++) {
            keyToZhuyin.put(keyTable[i][0],keyTable[i][1]);
        }

        states = new PluginState[2];
    }

    public void setStateEnabled(int plugin,boolean enabled) {
        // Enabled stores 2 and disabled stores 1; any other plugin id changes no state but still
        // notifies the listener.
        if (plugin == 7) {
            states[1].setState(enabled ? 2 : 1);
        } else if (plugin == 6) {
            states[0].setState(enabled ? 2 : 1);
        }
        if (listener != null) {
            listener.onTypeSwitched((byte) 1);
        }
    }

    public void saveState(int id,int state) {
        // Nothing is written without a running IME service; ids other than 6 and 7 write nothing.
        if (InputCoreManager.imeService == null) return;

        PreferenceStore prefs = PrefsHolder.prefs;
        if (id == 7) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(137), state);
        } else if (id == 6) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(136), state);
        }
        prefs.apply();
    }

    /**
     * Returns what saveState stored for the same id, or 0 when there is no IME service, nothing
     * was saved, or the id is neither 6 nor 7.
     */
    private int loadState (int id) {
        ImeService service = InputCoreManager.imeService;
        if (service == null) return 0;

        PreferenceStore prefs = PrefsHolder.prefs;
        int ret = 0;
        if (id == 7) {
            ret = prefs.getInt(PreferenceKeys.getInstance().getKey(137), 0);
        } else if (id == 6){
            ret = prefs.getInt(PreferenceKeys.getInstance().getKey(136), 0);
        }

        return ret;
    }

    public void refreshStates() {
        if (states[1] == null) {
            states[1] = new PluginState(7,ResourceStrings.keymapNames[7]);
        }
        if (states[0] == null) {
            states[0] = new PluginState(6,ResourceStrings.keymapNames[6]);
        }

        updateState(states[1]);
        updateState(states[0]);

        // Runs after both updates because it reads the states they just set.
        updateEnabledTypes();
    }

    private void updateEnabledTypes() {
        enabledTypes.clear();
        if (states[1].getState() == 4 ||
                states[1].getState() == 3) {
            byte type = 7;
            enabledTypes.add(type);
        }
        if (states[0].getState() == 4 ||
                states[0].getState() == 3) {
            byte type = 6;
            enabledTypes.add(type);
        }
    }

    /**
     * Types below 6 are always allowed; 6 and 7 only if listed at the last refresh, and higher
     * types never. The byte argument boxes to Byte, matching the stored elements.
     */
    public boolean isTypeEnabled(byte type) {
        if (type < 6) return true;
        if (enabledTypes != null) {
            return enabledTypes.contains(type);
        }
        return true;
    }

    /**
     * With data files present, the state becomes 4 when the saved value exceeds the data version
     * and 3 otherwise. Without them, it is 1 if a positive value was saved and 0 if not. For
     * example, version 20130821 with a saved 0 gives 3.
     */
    private void updateState(PluginState state) {
        // a state whose low bits are 2 is left untouched
        if ((state.getState() & 0xf) == 2)
            return;

        if (getDataVersion(state.getId()) > 0) {
            if (loadState(state.getId()) > getDataVersion(state.getId())) {
                state.setState(4);
            } else {
                state.setState(3);
            }
        } else {
            if (loadState(state.getId()) > 0) {
                state.setState(1);
            } else {
                state.setState(0);
            }
        }
    }

    /**
     * Returns 0 when the plugin's data files are missing (files 20 and 21 both needed for id 6,
     * file 19 for any other id), and the fixed value 20130821 when they exist.
     */
    public int getDataVersion(int type) {
        int version = 20130821;
        if (type == 6) {
            boolean file21Exists = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[21])).exists();
            boolean file20Exists = new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[20])).exists();
            if (file20Exists && file21Exists) {
                if (InputCoreManager.inputCore != null) {
                    InputCoreManager.inputCore.PlGetZhuyinCzVer();
                    InputCoreManager.inputCore.PlGetZhuyinHzVer();
                }
            } else {
                version = 0;
            }
        } else {
            if (new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[19])).exists()) {
                if (InputCoreManager.inputCore != null) {
                    InputCoreManager.inputCore.PlGetCangjieVer();
                }
            } else {
                version = 0;
            }
        }

        return version;
    }
}
