/*
 * Chooses PermissionScenePolicy on ROMs that RomUtil supports and PromptCondition elsewhere. It
 * also holds a one-shot flag: consumePending() returns true once for it, then clears it.
 */
package com.baidu;

import com.baidu.input.common.utils.RomUtil;

public class PermissionPolicyFactory {
    static boolean pendingFlag;

    public static boolean consumePending() {
        if (pendingFlag) {
            pendingFlag = false;
            return true;
        }
        return false;
    }

    public static PromptPolicy createPolicy() {
        if (RomUtil.isSupportedRom()) {
            return new PermissionScenePolicy();
        } else {
            return new PromptCondition();
        }
    }
}
