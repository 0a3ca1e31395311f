/*
 * Ties engine cell ids to two stored preferences: ids 20, 21 and 35 share key 54, id 19 uses key
 * 55, and other ids count as enabled. isCellEnabled reads the store on every call. getCellFlag
 * answers from static copies that loadFlags fills, with id 34 taken from the AI reply setting. So
 * changes made by enableCell and disableCell show up there only after loadFlags runs again.
 * resetEngine closes and rebuilds the input core while holding the core's lock.
 */
package com.baidu;

public class CellFlags {
    /**
     * Snapshots of keys 54 and 55 and of the AI reply switch; only loadFlags writes them, and they
     * stay false until it runs.
     */
    private static boolean cellFlag34;
    private static boolean cellFlag54;
    private static boolean cellFlag55;

    /**
     * InputCore.initialize passes each engine file index here and blanks the file of any disabled
     * id, e.g. index 19 while key 55 is false.
     */
    static boolean isCellEnabled(int cid) {
        switch (cid) {
            case 19:
                if (!PrefsHolder.prefs.getBoolean(55, false)) {
                    return false;
                }
                return true;
            case 20:
            case 21:
            case 35:
                if (!PrefsHolder.prefs.getBoolean(54, false)) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Answers from the cached copies, not the store, so 19, 20, 21, 35 and 34 read false before
     * the first loadFlags.
     */
    public static boolean getCellFlag(int cid) {
        switch (cid) {
            case 19:
                return cellFlag55;
            case 20:
            case 21:
                return cellFlag54;
            case 35:
                return cellFlag54;
            case 34:
                return cellFlag34;
            default:
                return true;
        }
    }

    public static void enableCell(byte cid) {
        switch (cid) {
            case 20:
            case 21:
            case 35:
                // Writes only on a change, so enableDefaultCells, which sends three ids sharing
                // key 54, stores once.
                if (!PrefsHolder.prefs.getBoolean(54, false)) {
                    PrefsHolder.prefs.putBooleanAt(54, true).apply();
                    return;
                }
                return;

            case 19:
                PrefsHolder.prefs.putBooleanAt(55, true).apply();
                return;

            default:
                return;
        }
    }

    public static void disableCell(byte cid) {
        switch (cid) {
            case 20:
            case 21:
            case 35:
                // An already false key is left untouched, so disableDefaultCells also stores at
                // most once.
                if (!PrefsHolder.prefs.getBoolean(54, false)) {
                    return;
                }
                PrefsHolder.prefs.putBooleanAt(54, false).apply();
                return;

            case 19:
                PrefsHolder.prefs.putBooleanAt(55, false).apply();
                return;

                default:
                    return;
        }
    }

    public static boolean getCell19Flag() {
        return getCellFlag(19);
    }

    public static void enableDefaultCells() {
		enableCell((byte) 21);
		enableCell((byte) 20);
		enableCell((byte) 35);
    }

    public static void disableDefaultCells() {
		disableCell((byte) 21);
		disableCell((byte) 20);
		disableCell((byte) 35);
    }

    public static void enableCell19() {
        enableCell((byte) 19);
    }

    public static void disableCell19() {
        disableCell((byte) 19);
    }

    public static void resetEngine() {
        synchronized (InputCoreManager.inputCore) {
            // Close and reinit run under one lock so no other locked engine call sees the core
            // between them; without a service or state, the config call gets true as its mode
            // argument.
            InputCoreManager.closeCore();
            InputCoreManager.reinitInputCore(InputCoreManager.getApplication());
            if (InputCoreManager.imeService == null || InputCoreManager.imeService.imeState == null) {
                InputCoreManager.updateCoreConfig(false, true);
            } else {
                InputCoreManager.updateCoreConfig(false, InputCoreManager.imeService.imeState.isChineseMode());
            }
        }
    }

    public static void loadFlags() {
        cellFlag34 = SmartReplyManager.getInstance().isAiReplyOn();
        cellFlag54 = PrefsHolder.prefs.getBoolean(54, false);
        cellFlag55 = PrefsHolder.prefs.getBoolean(55, false);
    }
}
