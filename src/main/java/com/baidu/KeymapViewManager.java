package com.baidu;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The views that make up the keyboard window (keymap, candidates, container, overlays) and the
 * panels shown in place of the keymap; the panel module (IPanel) hands it out.
 */
public interface KeymapViewManager {
    /** The view popups are anchored to. */
    View getAnchorView();

    View getPopupAnchor();

    View getPopupParentView();

    View getKeymapView();

    View getDefaultKeymapView();

    View getInverseKeymapView();

    View getKeymapLandscape();

    View getKeymapPortrait();

    View getKeymapAnchor();

    View getKeymapExtra();

    View getKeyboardView();

    View getCandidateView();

    View getCandidatesView();

    View getInputView();

    View getOverlayView();

    View getVibrateView();

    View getView();

    View getContainerView();

    ViewGroup getContainer();

    /** The window part whose touchable region the system is told about. */
    KeymapView getTouchableView();

    Rect getKeymapRect();

    int getKeymapHeight();

    int getKeyboardHeight();

    int getCandidateHeight();

    int getBarHeight();

    int getTopHeight();

    int getBottomOffset();

    int getKeymapBottomOffset();

    boolean isCurrentView(View view);

    /** Shows the keymap with this size and touch bounds. */
    void show(KeymapViewConfig config);

    /** Shows a panel in place of the keymap. */
    void show(ViewProvider provider, int width, int height, Rect touchBounds);

    void showView(View view, int width, int height, Rect touchBounds);

    void setConfig(KeymapViewConfig config);

    void attach(View host, View keymapView);

    void refresh();

    void open();

    void showKeymap();

    void hideKeymap();

    void hideViews();

    void clearViews();

    void updateSize(int width, int height);

    void onHeightChanged(boolean heightChanged, boolean layoutChanged);

    void onConfigurationChanged();

    void setDecorView(View decorView);
}
