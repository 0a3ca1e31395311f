package com.baidu.input.cocomodule.panel;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.baidu.FrameWindowManager;
import com.baidu.KeymapView;
import com.baidu.KeymapViewConfig;
import com.baidu.KeymapViewManager;
import com.baidu.ViewProvider;
import com.baidu.input_heisha.ImeService;

/**
 * The views of the keyboard window: the input view (a frame holding the keyboard view, or a
 * panel shown in its place, with the frame of the keyboard's own popup windows over them) and
 * the candidates view (a frame holding the candidate bar). The keyboard view may be lent to
 * another view that types into its own field (attach); refresh takes it back when it is free.
 */
public class KeymapViews implements KeymapViewManager {
    private final ImeService service;
    private final FrameLayout inputView;
    private final FrameLayout keymapFrame;
    private final FrameLayout candidatesView;
    private final FrameWindowManager windows = new FrameWindowManager();
    private final Rect keymapRect = new Rect();
    private KeymapViewConfig config;
    private View panelView;
    private View decorView;

    public KeymapViews(ImeService service) {
        this.service = service;
        inputView = new FrameLayout(service);
        keymapFrame = new FrameLayout(service);
        inputView.addView(keymapFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        candidatesView = new FrameLayout(service);
        windows.attachToView(inputView);
        showKeymap();
    }

    ImeService getService() {
        return service;
    }

    private View keyboard() {
        return service.softKeyboardView == null ? null : service.softKeyboardView.getHostView();
    }

    private View candidates() {
        return service.candidateView == null ? null : service.candidateView.getHostView();
    }

    /** Puts the view into the frame (out of any other parent) unless it is there already. */
    private static void place(FrameLayout frame, View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent == frame) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        frame.addView(view, new FrameLayout.LayoutParams(width, height));
    }

    private static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // ---- views ----

    @Override
    public View getAnchorView() {
        return inputView;
    }

    @Override
    public View getPopupAnchor() {
        return inputView;
    }

    /** Popups are placed in the window's decor view once it is known. */
    @Override
    public View getPopupParentView() {
        return decorView != null ? decorView : inputView;
    }

    @Override
    public View getKeymapView() {
        View view = keyboard();
        return view != null ? view : keymapFrame;
    }

    @Override
    public View getDefaultKeymapView() {
        return getKeymapView();
    }

    @Override
    public View getInverseKeymapView() {
        return getKeymapView();
    }

    @Override
    public View getKeymapLandscape() {
        return getKeymapView();
    }

    @Override
    public View getKeymapPortrait() {
        return getKeymapView();
    }

    @Override
    public View getKeymapAnchor() {
        return keymapFrame;
    }

    /** The panel shown in place of the keymap, or null. */
    @Override
    public View getKeymapExtra() {
        return panelView;
    }

    @Override
    public View getKeyboardView() {
        return getKeymapView();
    }

    @Override
    public View getCandidateView() {
        View view = candidates();
        return view != null ? view : candidatesView;
    }

    @Override
    public View getCandidatesView() {
        place(candidatesView, candidates(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return candidatesView;
    }

    @Override
    public View getInputView() {
        if (panelView == null) {
            showKeymap();
        }
        return inputView;
    }

    @Override
    public View getOverlayView() {
        return inputView;
    }

    @Override
    public View getVibrateView() {
        return getKeymapView();
    }

    @Override
    public View getView() {
        return inputView;
    }

    @Override
    public View getContainerView() {
        return inputView;
    }

    @Override
    public ViewGroup getContainer() {
        return inputView;
    }

    @Override
    public KeymapView getTouchableView() {
        return windows;
    }

    // ---- sizes ----

    @Override
    public Rect getKeymapRect() {
        if (config != null) {
            keymapRect.set(0, 0, config.width, config.height);
        } else {
            keymapRect.set(0, 0, keymapFrame.getWidth(), keymapFrame.getHeight());
        }
        return keymapRect;
    }

    @Override
    public int getKeymapHeight() {
        return config != null ? config.height : keymapFrame.getHeight();
    }

    @Override
    public int getKeyboardHeight() {
        return getKeymapHeight();
    }

    @Override
    public int getCandidateHeight() {
        View view = candidates();
        return view == null ? 0 : view.getHeight();
    }

    @Override
    public int getBarHeight() {
        return getCandidateHeight();
    }

    @Override
    public int getTopHeight() {
        return getCandidateHeight();
    }

    /** The keymap sits at the bottom of the input view: nothing lies below it. */
    @Override
    public int getBottomOffset() {
        return 0;
    }

    @Override
    public int getKeymapBottomOffset() {
        return 0;
    }

    /** Whether the view is one the window shows now: the keyboard, the candidates, the panel. */
    @Override
    public boolean isCurrentView(View view) {
        return view != null && (view == keyboard() || view == candidates() || view == panelView);
    }

    // ---- showing ----

    @Override
    public void show(KeymapViewConfig config) {
        this.config = config;
        if (config != null) {
            updateSize(config.width, config.height);
        }
        showKeymap();
    }

    @Override
    public void show(ViewProvider provider, int width, int height, Rect touchBounds) {
        if (provider != null) {
            showView(provider.getView(), width, height, touchBounds);
        }
    }

    /** Shows the view in place of the keymap, at the size (the whole view takes touches). */
    @Override
    public void showView(View view, int width, int height, Rect touchBounds) {
        if (view == null) {
            return;
        }
        if (panelView != null && panelView != view) {
            remove(panelView);
        }
        panelView = view;
        hideKeymap();
        place(inputView, view, width, height);
        inputView.requestLayout();
    }

    /**
     * The candidate view tells its size here after each height change; it takes that size itself
     * (its desired height) in the candidates view, so the keymap's size and config stay.
     */
    @Override
    public void setConfig(KeymapViewConfig config) {
    }

    /** The keyboard view is lent to host, which puts it into its own layout. */
    @Override
    public void attach(View host, View keymapView) {
        if (keymapView != null && keymapView.getParent() == keymapFrame) {
            keymapFrame.removeView(keymapView);
        }
    }

    /** Takes the keyboard view back when no other view holds it, and lays the window out again. */
    @Override
    public void refresh() {
        View view = keyboard();
        if (panelView == null && view != null && view.getParent() == null) {
            place(keymapFrame, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        inputView.requestLayout();
    }

    @Override
    public void open() {
        showKeymap();
        // The candidate view stays where the candidates state put it; it takes its new height.
        View view = candidates();
        if (view != null) {
            view.requestLayout();
        }
    }

    @Override
    public void showKeymap() {
        place(keymapFrame, keyboard(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        keymapFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeymap() {
        keymapFrame.setVisibility(View.GONE);
    }

    /** Takes away the panel shown in place of the keymap. */
    @Override
    public void hideViews() {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearViews() {
        remove(panelView);
        panelView = null;
    }

    @Override
    public void updateSize(int width, int height) {
        ViewGroup.LayoutParams lp = keymapFrame.getLayoutParams();
        if (lp != null && width > 0 && height > 0) {
            lp.width = width;
            lp.height = height;
            keymapFrame.setLayoutParams(lp);
        }
    }

    @Override
    public void onHeightChanged(boolean heightChanged, boolean layoutChanged) {
        if (heightChanged || layoutChanged) {
            inputView.requestLayout();
        }
    }

    /** After a rotation the old size no longer holds: the keymap takes its new size when shown. */
    @Override
    public void onConfigurationChanged() {
        config = null;
        ViewGroup.LayoutParams lp = keymapFrame.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            keymapFrame.setLayoutParams(lp);
        }
    }

    @Override
    public void setDecorView(View decorView) {
        this.decorView = decorView;
    }
}
