package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * candidate, word or phrase.
 */
public interface ReplyCandidate {

    /**
     * 绘制候选
     * 
     * @param canvas
     * @param paint
     * @param x
     * @param y
     * @param contentRect
     * @param sepContentRect
     * @param offsetDef
     * @param space
     */
    void drawItem(Canvas canvas, Paint paint, int x, int y, Rect contentRect, Rect sepContentRect, int offsetDef,
            int space);

    /**
     * 候选的宽度
     * 
     * @param paint
     * @param withSpace
     * @return
     */
    int measureWidth(Paint paint, int withSpace);

    /**
     * 候选的文本
     * 
     * @return
     */
    String getContent();

    /**
     * 候选类型
     * 
     * @return
     */
    String getType();

    /**
     * 重置状态
     */
    void resetState();

    void recycle();

    /**
     * 是否可见
     */
    boolean isVisible();
}
