package com.baidu;

import android.content.Context;
import android.graphics.Region;
import android.os.IBinder;
import android.view.View;

/**
 * The keyboard's window host: it shows content windows (popups drawn inside the keyboard's own
 * view tree) at given bounds and layers, and tells which kind of popup it takes.
 */
public interface KeymapView {

    /** Whether the popup is of the kind this host shows: a content window, or an overlay window. */
    boolean isMatchingType(PanelPopup popup, boolean isContentView);

    void attachToView(View view);

    void addWindow(ContentWindow window, WindowBounds bounds);

    boolean updateWindow(ContentWindow window, WindowBounds bounds);

    void removeWindow(ContentWindow window);

    Region getTouchableRegion();

    Context getContext();

    void getLocationInWindow(int[] location);

    IBinder getWindowToken();

    boolean isShown();

    /** True when the popup can stay as it is for the wanted kind. */
    default boolean updatePopup(PanelPopup popup, boolean isContentView) {
        return isMatchingType(popup, isContentView);
    }

    /** True when the popup can stay as it is for the wanted kind. */
    default boolean attachPopup(PanelPopup popup, boolean isContentView) {
        return isMatchingType(popup, isContentView);
    }
}
