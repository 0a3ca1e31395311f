/*
 * Reads the extension's disabled flag; a null extension throws NullPointerException.
 */
package com.baidu;

public final class ExtensionChecks {

    private ExtensionChecks() {
    }

    public static boolean isDisabled(ExtensionInfo extension) {
        return extension.disabled;
    }
}
