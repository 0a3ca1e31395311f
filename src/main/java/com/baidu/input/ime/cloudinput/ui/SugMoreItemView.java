/*
 * Draws one suggestion row whose content comes from a CloudOutputService, in the normal or
 * highlight text colour. Callers set the service with setContent and set the font size, both
 * colours and the public highlighted flag. onMeasure caches the measured size in bounds, and
 * onDraw passes the actual text drawing to the service, with a vertically centred baseline.
 * Nothing is drawn until content has been set and a measure pass has created bounds.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.InputCoreManager;
import com.baidu.SystemFontTextPaint;
import com.baidu.input.ime.cloudinput.CloudOutputService;

/**
 * 建议view的每一行联想item
 */
public class SugMoreItemView extends View {

    private CloudOutputService outputService;
    private Paint paint;
    private Rect bounds;
    private float fontSize;
    /**
     * Selects highlightTextColor over normalTextColor in drawText; changing it does not
     * invalidate, so the caller must trigger a redraw.
     */
    public boolean highlighted = false;

    private int mHeight;
    private int mWidth;

    private int normalTextColor;
    private int highlightTextColor;

    public SugMoreItemView(Context context) {
        super(context);
        init();
    }

    public SugMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SugMoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setCandTextHL(int color){
    	highlightTextColor = color;
    }
    
    public void setCandTextNM(int color){
    	normalTextColor = color;
    }
    
    public void setFontSize(float size){
    	fontSize = size;
    	// Every constructor already creates paint through init, so this guard only rebuilds it if
    	// it is missing.
    	if(paint == null){
    		init();
    	}
    	paint.setTextSize(fontSize);
    }
    private void init() {
    	paint = new SystemFontTextPaint();
        paint.setAntiAlias(true);
        // During construction fontSize is still 0, so the usable text size comes from a later
        // setFontSize call.
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onMeasure(int widthMetaSpec, int heightMetaSpec) {
        super.onMeasure(widthMetaSpec, heightMetaSpec);
        // The rect is rebuilt only when the measured size changes, so repeated measure passes with
        // the same size reuse it.
        if (mWidth != getMeasuredWidth() || mHeight != getMeasuredHeight()) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            bounds = new Rect(0, 0, mWidth, mHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (outputService == null || bounds == null) {
            return;
        }
        clearBackground(canvas, paint);
        drawText(canvas, paint, 0, 0);
    }

    private void clearBackground(Canvas canvas, Paint paint) {
        // Colour 0 is the fully transparent ARGB value, and the rect covers the whole view.
        paint.setColor(0);
        canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()),
                paint);
    }

    /**
     * 绘制此联想项
     * 
     * @param canvas
     *            画布
     * @param paint
     *            画笔
     * @param x
     *            起始x坐标
     * @param y
     *            起始y坐标
     */
    private void drawText(Canvas canvas, Paint paint, int x, int y) {
        if (outputService == null || bounds == null) {
            return;
        }
        int textColor = highlighted ? highlightTextColor : normalTextColor;
        // bounds is reset on every draw because the previous draw narrowed its right edge to the
        // text width.
        bounds.set(0, 0, mWidth, mHeight);
        bounds.offset(x, y);
        paint.setColor(textColor);
        // The service reports how wide its content will be with this paint, and the rect is
        // trimmed to that width before drawing.
        int width = outputService.getDrawingAreaWidth(paint, bounds);
        bounds.right = x + width;
        // The baseline is centred from the unchanged height: with height 60 and fontSize 30, y
        // gets (90 >> 1) = 45, minus InputCoreManager.baselineOffset.
        y += ((bounds.height() + (int) fontSize) >> 1)
                - InputCoreManager.baselineOffset;
        outputService.draw(canvas, x, y, bounds, paint, false, textColor);
    }

    public void setContent(CloudOutputService cloudOutputService) {
        outputService = cloudOutputService;
        // Requests a redraw so the new content shows without waiting for another layout pass.
        invalidate();
    }

    public CloudOutputService getSugInfo(){
        return outputService;
    }
		  
}
