package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A smart-reply card of a kind (album, calendar, contact, mail, weather): an icon followed by its
 * text. The subclass says what a tap does (recycle) and names its type.
 */
public abstract class SmartReplyItem implements ReplyCandidate {

    protected Bitmap mBitmap;
    protected String mContent;
    /** The server's intent for the card, such as "show_entrance". */
    protected String intent;
    /** The card's domain, such as "weather". */
    protected String category;

    @Override
    public abstract String getType();

    @Override
    public abstract void recycle();

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public void resetState() {
    }

    @Override
    public boolean isVisible() {
        return mContent != null || mBitmap != null;
    }

    private int iconSize(Rect itemRect) {
        return mBitmap == null ? 0 : Math.max(0, itemRect.height() * 3 / 5);
    }

    @Override
    public void drawItem(Canvas canvas, Paint paint, int x, int y, Rect contentRect, Rect itemRect, int padding,
            int space) {
        contentRect.set(itemRect);
        contentRect.left += padding;
        contentRect.right -= padding;
        contentRect.offset(x, y);
        int left = x + itemRect.left + padding;
        int size = iconSize(itemRect);
        if (mBitmap != null && size > 0) {
            int top = y + itemRect.top + (itemRect.height() - size) / 2;
            canvas.drawBitmap(mBitmap, null, new Rect(left, top, left + size, top + size), paint);
            left += size + padding / 2;
        }
        if (mContent != null) {
            int baseline = y + ((itemRect.height() + space) >> 1) - InputCoreManager.textOffset;
            canvas.drawText(mContent, left, baseline, paint);
        }
    }

    @Override
    public int measureWidth(Paint paint, int withSpace) {
        int width = mContent == null ? 0 : (int) paint.measureText(mContent);
        if (mBitmap != null) {
            width += (int) (paint.getTextSize() * 1.5f);
        }
        return width;
    }
}
