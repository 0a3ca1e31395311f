/*
 * Keeps one process-wide input state in static fields: a mode number, an x/y position, a general
 * flag and a pending marker. setPosition (which forces mode 0) and resetMode (mode -1) both pass
 * through setMode, which raises pending for modes 0, 1, 2, 5, 6 and 11, and only clearPending
 * lowers it. The isPending queries combine that marker with the current mode.
 */
package com.baidu;

public final class InputModeState {

    /**
     * 输入模式。
     */
    private static int mode = -1;

    /**
     * 坐标。
     */
    private static int[] position = new int[2];

    /**
     * 一般用于表示某种情况下，是否执行某个操作。
     */
    private static boolean flag = false;

    /**
     * 用于表示某种模式是否被长期“激活”。
     */
    private static boolean pending = false;

    /**
     * @return 返回输入模式。
     */
    public static int getMode() {
        return mode;
    }
    
    /**
     * 设置当前输入模式。
     * <p>
     * 如果当前输入模式被标记为可长期激活，则被设为pending状态。
     * 
     * @param inputMode 待设输入模式
     */
    public static void setMode(int inputMode) {
        mode = inputMode;
        // Pending is only ever raised here, never lowered, so switching from mode 2 to mode 4
        // leaves it true until clearPending; isPendingActive then reports false because 4 is not
        // an active mode.
        if (isActiveMode()) {
            pending = true;
        }
    }
    
    /**
     * 设置位置坐标。
     * <p>同时将输入模式设为零。
     * @param x : 参数坐标
     * @param y : 参数坐标
     */
    public static void setPosition(int x, int y) {
        setMode(0);
        position[0] = x;
        position[1] = y;
    }

    /**
     * @return 是否未设置输入模式。
     */
    public static boolean isModeUnset() {
        // Any negative value counts as unset, not only -1.
        return mode < 0;
    }

    /**
     * 重置输入模式为未设。
     */
    public static void resetMode() {
        setMode(-1);
    }
    
    /**
     * @return 返回x坐标。
     */
    public static int getX() {
        return position[0];
    }

    /**
     * @return 返回y坐标。
     */
    public static int getY() {
        return position[1];
    }

    /**
     * @return 当前是否処于长期激活状态。
     */
    public static boolean isPendingActive() {
        return isActiveMode() && pending;
    }
    
    public static boolean isPendingZeroMode() {
        return mode == 0 && pending;
    }
    
    /**
     * @return 当前模式是否可长期激活。
     */
    private static boolean isActiveMode() {
        return 0 == mode
            || 2 == mode
            || 1 == mode
            || 5 == mode
            || 6 == mode
            || 11 == mode;
    }

    /**
     * 清除长期激活状态。
     */
    public static void clearPending() {
        pending = false;
    }

    /**
     * @return 当前模式是否属于可见模式
     */
    public static boolean isVisibleMode() {
        return 0 == mode
                || 2 == mode
                || 1 == mode
                || 4 == mode
                || 6 == mode
                || 11 == mode;
    }
    
    /**
     * @return flag.
     */
    public static boolean isFlag() {
        return flag;
    }

    /**
     * 设置flag。
     * 
     * @param flag
     */
    public static void setFlag(boolean flag) {
        InputModeState.flag = flag;
    }

    /**
     * @return 当前模式是否为特殊模式
     */
    public static boolean isSpecialMode() {
        return (mode == 10) ? true : false;
    }
}
