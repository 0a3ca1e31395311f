/*
 * Places the AR emoji preview popup on the keyboard's shared popup container, using the window
 * position of the pressed view captured by prepare as its anchor. Callers must call prepare before
 * show or showVideo; otherwise the popup uses an empty rectangle or the last view's position.
 */
package com.baidu;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows the large preview of a pressed AR emoji (picture or video) above the keyboard, anchored to
 * the pressed view, until hidden.
 */
public class PreviewController {
    /**
     * Reused for every preview and overwritten on each prepare.
     */
    private final Rect anchor = new Rect();
    /**
     * Set only once a popup was really placed, so hide dismisses only what this controller showed.
     */
    private boolean showing;

    /** Takes the pressed view's place on screen as the anchor. */
    public void prepare(View pressed) {
        if (pressed == null) {
            return;
        }
        int[] loc = new int[2];
        // Window coordinates, so a view at (10, 400) sized 80×60 gives the anchor 10,400,90,460.
        pressed.getLocationInWindow(loc);
        anchor.set(loc[0], loc[1], loc[0] + pressed.getWidth(), loc[1] + pressed.getHeight());
    }

    public void show(Drawable drawable, View pressed) {
        if (drawable == null) {
            return;
        }
        EmojiPreviewPopup popup = new EmojiPreviewPopup(InputCoreManager.popupContainer, anchor, false);
        popup.setPreviewDrawable(drawable, !(drawable instanceof android.graphics.drawable.BitmapDrawable));
        showPopup(popup);
    }

    public void showVideo(String url, View pressed) {
        if (url == null) {
            return;
        }
        EmojiPreviewPopup popup = new EmojiPreviewPopup(InputCoreManager.popupContainer, anchor, true);
        popup.setVideoPath(url);
        showPopup(popup);
    }

    private void showPopup(EmojiPreviewPopup popup) {
        ImePopupContainer container = InputCoreManager.popupContainer;
        // Without a container or input service nothing is shown and showing stays unchanged.
        if (container == null || InputCoreManager.imeService == null) {
            return;
        }
        // Any popup already in the shared container is closed before this preview takes its place.
        container.dismiss();
        container.setPopupHandler(popup);
        container.showAt(InputCoreManager.imeService.getKeymapViewManager().getContainer());
        showing = true;
    }

    public void hide() {
        if (showing && InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
        // Cleared even when nothing was dismissed, so a second hide does nothing.
        showing = false;
    }

    public void release() {
        hide();
    }
}
