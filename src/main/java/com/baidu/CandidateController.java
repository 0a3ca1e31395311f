package com.baidu;

import android.graphics.Canvas;

/**
 * Presenter of a candidate panel (the keymap panel, the tiny-voice panel, the smart candidate
 * panel): the panel view hands it touches, keys and draw calls, and it keeps whether it is active,
 * shown or dismissed.
 */
public abstract class CandidateController extends CandidatePresenter {
    protected AbstractCandidateView<?> host;
    protected CandidatePresenter.LayoutInfo layoutInfo;
    protected CandidatePresenter.PresenterListener presenterListener;
    protected boolean active;
    protected boolean visible;
    protected boolean dismissed;
    protected String hint;
    /** 0 while idle, 1 while a touch is going on. */
    protected int panelState;

    public void attachHost(AbstractCandidateView<?> host) {
        this.host = host;
    }

    public void setLayoutInfo(CandidatePresenter.LayoutInfo info) {
        this.layoutInfo = info;
    }

    public void setListener(CandidatePresenter.PresenterListener listener) {
        this.presenterListener = listener;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void start() {
        active = true;
        dismissed = false;
    }

    public void stop() {
        active = false;
    }

    public void show() {
        visible = true;
        dismissed = false;
    }

    public void hide() {
        visible = false;
        dismissed = true;
        panelState = 0;
    }

    public void destroy() {
        hide();
        active = false;
        host = null;
        presenterListener = null;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public int getPanelState() {
        return panelState;
    }

    /** Handles a touch of the panel; true when it was used. */
    public boolean handleTouch(int action, int pointer, int x, int y) {
        if (!active) {
            return false;
        }
        panelState = (action == 1 || action == 3) ? 0 : 1;
        return true;
    }

    /** A touch that the panel did not use itself, handed on. */
    public void forwardEvent(int action, int x, int y) {
        handleTouch(action, 0, x, y);
    }

    /** A key of the panel was activated. */
    public void dispatchKey(int keyCode) {
    }

    public void onDraw(Canvas canvas) {
    }
}
