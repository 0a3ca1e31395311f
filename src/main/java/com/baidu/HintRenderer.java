package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the key-hint popup with the skin's hint items: the item's background colour behind the
 * area, then the text through the callback. Without a hint item for the content shown it draws
 * nothing and the view draws itself.
 */
public class HintRenderer {
    public interface Callback {
        void drawHintCallback(Canvas canvas, Paint paint, Rect area);

        void drawCharsCallback(Canvas canvas, Paint paint, Rect area);

        void onDismissCallback();

        void clearHintCallback();
    }

    private final IconInfo.HintSet hints;
    private final Callback callback;
    private final Paint paint;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect area = new Rect();
    private boolean showingChars;
    private boolean dismissed;

    private HintRenderer(IconInfo.HintSet hints, Callback callback, Paint paint) {
        this.hints = hints;
        this.callback = callback;
        this.paint = paint;
    }

    public static HintRenderer create(IconInfo.HintSet hints, Callback callback, Paint paint) {
        return new HintRenderer(hints, callback, paint);
    }

    private ItemRef currentItem() {
        return hints.getItem(showingChars ? hints.charsIndex : hints.primaryHintIndex);
    }

    public void onLayoutChanged(Rect content, boolean showingChars) {
        this.showingChars = showingChars;
        area.set(content);
    }

    /** Widens the popup rect by the item's padding around the content. */
    public void updateLayout(Rect popup, Rect content, boolean showingChars) {
        this.showingChars = showingChars;
        area.set(content);
        ItemRef item = currentItem();
        if (item != null) {
            popup.set(Math.min(popup.left, content.left - item.padding[0]),
                    Math.min(popup.top, content.top - item.padding[1]),
                    Math.max(popup.right, content.right + item.padding[2]),
                    Math.max(popup.bottom, content.bottom + item.padding[3]));
        }
    }

    public boolean onDrawHint(Canvas canvas) {
        ItemRef item = hints.getItem(hints.primaryHintIndex);
        if (dismissed || item == null) {
            return false;
        }
        drawBackground(canvas, item);
        callback.drawHintCallback(canvas, paint, area);
        return true;
    }

    public boolean onDrawChars(Canvas canvas) {
        ItemRef item = hints.getItem(hints.charsIndex);
        if (dismissed || item == null) {
            return false;
        }
        drawBackground(canvas, item);
        callback.drawCharsCallback(canvas, paint, area);
        return true;
    }

    private void drawBackground(Canvas canvas, ItemRef item) {
        ColorEntry entry = item.drawableRef == null ? null : item.drawableRef.resolve();
        if (entry != null) {
            fill.setColor(entry.color);
            canvas.drawRect(area, fill);
        }
    }

    public void dismissRenderer() {
        dismissed = true;
    }

    public void resumeRenderer() {
        dismissed = false;
    }

    /**
     * A key typed while the popup shows: the hint text is used up; when the candidates cannot
     * change any more the popup goes.
     */
    public void handleKey(byte key, boolean showingChars, boolean canChange) {
        this.showingChars = showingChars;
        callback.clearHintCallback();
        if (!canChange) {
            callback.onDismissCallback();
        }
    }
}
