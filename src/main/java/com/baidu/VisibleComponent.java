/*
 * Lifecycle base that guards subclass hooks. create marks the component created and calls
 * onCreate, and setVisible is ignored until then; after that it fires onShow or onHide2. draw runs
 * only while visible, and destroy hides a visible component before calling onDestroy once.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class VisibleComponent<T> {
    private boolean visible;
    private boolean created;

    protected final boolean isVisible() {
        return visible;
    }

    protected final boolean isCreated() {
        return created;
    }

    public final void create(T t) {
        created = true;
        onCreate(t);
    }

    public final void setVisible(boolean visible) {
        if (!created) {
            return;
        }
        // Visibility is stored before the hook runs, so onShow and onHide2 see the new value
        // through isVisible.
        this.visible = visible;
        if (visible) {
            onShow();
        } else {
            onHide2();
        }
    }

    public final void draw(Canvas canvas, Rect bounds) {
        if (!visible) {
            return;
        }
        onDraw(canvas, bounds);
    }

    public final void destroy() {
        if (visible) {
            setVisible(false);
        }
        if (created) {
            onDestroy();
            created = false;
        }
    }

    protected abstract void onShow();

    protected abstract void onHide2();

    protected abstract void onDraw(Canvas canvas, Rect bounds);

    protected abstract void onDestroy();

    protected abstract void onCreate(T t);
}
