package com.baidu;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * The program's side of the skin engine: told of skin events (errors, warnings, messages) and
 * asked for the state and views the skins draw with (input flags, mode, panels and their places).
 */
public interface ErrorListener {
    /** A skin event: 0 the skin's style sheet is missing (its choice is dropped), 1 a log line. */
    void onEvent(int type, String data, Exception e);

    /** A canvas the skin may reuse for painting; null for none. */
    Canvas getCanvas();

    /** Whether input state flag c is on. */
    boolean isKeyEnabled(short c);

    View getPrimaryView();

    View getSecondaryView();

    View getTertiaryView();

    View getHeaderView();

    int getCandidateViewHeight();

    AbstractKeyCell getCandidateHost();

    CandidateRenderer getCandidateBar();

    /** Re-reads the skin-dependent state (typeface, vibration, levels, animations). */
    void refreshState();

    byte getInputMode();

    byte getLayoutFlag();

    boolean shouldIntercept(AnimatedSprite sprite);

    void setIdle();

    boolean canShowPanel();

    /** Size and place of a skin panel of the type; the view group that holds it. */
    ViewGroup layoutPanel(int type, int[] size, int[] position);

    void onStart();

    void onMessage(byte category, String message);

    void onWarning(int category, String msg, Exception exception);

    void onDebug(int category, String msg, Exception exception);
}
