/*
 * Puts a DraggableGridView built for the given MenuBarManager inside a ScrollView and gives it a
 * background.
 */
package com.baidu;

import android.content.Context;
import android.widget.ScrollView;

import com.baidu.input.ime.reconstruction.DraggableGridView;

public class DraggableGridScrollView extends ScrollView {

    private DraggableGridView gridView;
    private MenuBarManager host;

    public DraggableGridScrollView(Context context, MenuBarManager host) {
        super(context);
        this.host = host;
        init(context);
    }

    private void init(Context context) {
        this.gridView = new DraggableGridView(context, this.host);
        addView(this.gridView);
        try {
            // A solid color is used when there is no drawable or the game keyboard is active; any
            // exception while choosing falls back to getBackColor.
            if (host.backgroundDrawable == null || GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                setBackgroundColor(this.host.getBackgroundPainter().getBackColorValue());
            } else {
                setBackgroundDrawable(host.backgroundDrawable);
            }
        } catch (Exception e) {
            setBackgroundColor(this.host.getBackColor());
        }
    }
}
