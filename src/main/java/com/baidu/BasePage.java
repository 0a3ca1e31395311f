package com.baidu;

import android.view.View;

import com.baidu.input.ImeLayoutActivity;

/**
 * One page shown inside ImeLayoutActivity (emoji, symbol and corpus managers). The page gives the
 * activity its content view and a state (for example browsing or editing) that the activity
 * restores from its intent.
 */
public abstract class BasePage {
    private final ImeLayoutActivity activity;
    private int state;

    public BasePage(ImeLayoutActivity activity) {
        this.activity = activity;
    }

    public ImeLayoutActivity getActivity() {
        return activity;
    }

    public abstract View getContentView();

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** Redraws the page from its data; pages name this refreshState or refresh. */
    public void refreshState() {
        refresh();
    }

    public void refresh() {
    }

    /** Enters (true) or leaves (false) editing; pages name this toggleEdit, toggleState or switchState. */
    public void toggleEdit(boolean edit) {
    }

    public void toggleState(boolean edit) {
        toggleEdit(edit);
    }

    public void switchState(boolean edit) {
        toggleEdit(edit);
    }

    public void onSelect(int item) {
    }

    public void onPause() {
    }

    /** The activity is going to the background. */
    public void onHide() {
    }

    public void onRecycle() {
    }

    public int getPageType() {
        return 0;
    }

    /** Back was pressed: the page closes its activity. */
    public void onClose(boolean switchPage) {
        activity.finish();
    }
}
