package com.baidu.input.boutique;

/**
 * Details of a recommended app in the boutique store.
 */
public final class BoutiqueDetail {
    private BoutiqueDetail() {
    }

    /** Where the app stands on this device. */
    public enum InstallStatus {
        /** Neither installed nor downloaded. */
        NO_INSTALL,
        /** The apk is downloaded and can be installed. */
        INSTALL,
        /** The app is installed. */
        INSTALLED
    }
}
