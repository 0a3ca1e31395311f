package com.baidu;

/**
 * The keyboard's share popup: whether sharing is prepared (the share service is registered), and
 * closing the share popup when the user touches elsewhere.
 */
public final class ShareDelegate {

    private static volatile boolean prepared;

    private ShareDelegate() {
    }

    /** The share service is registered: sharing may start. */
    public static void prepare() {
        prepared = true;
    }

    public static void onServiceReady() {
        prepare();
    }

    public static boolean isPrepared() {
        return prepared;
    }

    /** Closes the keyboard popup when it is a share popup. */
    public static void dismiss() {
        ImePopupContainer holder = InputCoreManager.popupContainer;
        if (holder == null || !holder.isShowing()) {
            return;
        }
        ArrowPopupBase handler = holder.getPopupHandler();
        if (handler instanceof SharePopup || handler instanceof ArContainerPopup) {
            holder.dismiss();
        }
    }
}
