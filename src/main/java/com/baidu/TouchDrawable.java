package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface TouchDrawable {

    /**
     * Draw self
     * 
     * @param canvas
     *            绘制画布
     */
    void draw(Canvas canvas);

    /**
     * 处理触摸事件
     * 
     * @param ev
     * @return 如果有消耗触摸事件,返回true
     */
    boolean onTouchEvent(MotionEvent ev);
}
