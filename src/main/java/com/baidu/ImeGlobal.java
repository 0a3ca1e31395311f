package com.baidu;

/**
 * The program's global state under the name some callers use: the fields of
 * {@link InputCoreManager}, plus device and start-up values the emoji initializer sets.
 */
public class ImeGlobal extends InputCoreManager {

    public static boolean forceHardKeyboard;
    public static boolean configApplied;
    public static String deviceId;
    public static boolean hasDeviceImei;
    public static boolean sdCardMounted;
    public static String localeDir;
    public static short keyboardAreaWidth;

    protected ImeGlobal() {
    }

    /** What the search white list is matched on: the package of the editor in use. */
    public static String getWhiteListKey() {
        String pkg = getEditorPackage();
        return pkg == null ? "" : pkg;
    }
}
