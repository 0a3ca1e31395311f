/*
 * A toolbar-like strip with two icon buttons: a left one with the setting icon and a right one
 * with the back icon. init loads both icons at a size scaled from InputCoreManager.getFontSize().
 * onMeasure recomputes the button rects whenever the view size changes. onDraw paints the
 * background, each button with a pressed highlight, and a shadow strip ending at the right button.
 * Touch handling records the button pressed on down and dispatches it to the SugMoreController on
 * up. clear() drops every drawing resource and recycles both icon bitmaps.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.InputCoreManager;
import com.baidu.LazyCorpusColors;
import com.baidu.StatisticsManager;
import com.baidu.SugMoreController;
import com.baidu.SystemFontTextPaint;
import com.baidu.input_heisha.R;

/**
 * 控制栏，和toolbar类似。包含返回按钮和设置按钮
 */
public class SugMoreSettingBar extends View {

    private Context mContext;
    /**
     * Holds the button id captured on ACTION_DOWN, or BUTTON_INVALID (-1) when none is pressed.
     * The draw methods read it to paint the pressed background.
     */
    private int pressedButton = -1;

    private int mHeight;
    private int mWidth;
    private static final int BUTTON_SETTING = 1;
    private static final int BUTTON_BACK = 2;
    private static final int BUTTON_INVALID = -1;
    private static final float[] colorMatrix = new float[] { 1, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.7f, 0 };

    private BitmapDrawable leftIcon;
    private Rect leftButtonBounds;
    private BitmapDrawable rightIcon;
    private Rect rightButtonBounds;
    private Rect barBounds;
    private Paint paint;
    private GradientDrawable shadow;
    /**
     * Supplies the background and pressed colours, plus the lighting filter applied to both icons.
     */
    private LazyCorpusColors theme;
    /**
     * These paddings are added to each icon's bitmap width to give the button's full tap and draw
     * width.
     */
    private int leftIconPadding;
    private int rightIconPadding;
    
    /**
     * Receives the button actions on ACTION_UP; while it is null, taps only repaint the bar.
     */
    private SugMoreController sugMoreView;

    public SugMoreSettingBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SugMoreSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public SugMoreSettingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;        
        init();
    }

    @Override
    protected void onMeasure(int widthMetaSpec, int heightMetaSpec) {
        super.onMeasure(widthMetaSpec, heightMetaSpec);
        if (mWidth != getMeasuredWidth() || mHeight != getMeasuredHeight()) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            computeBounds();
        }
    }

    private void init() {
    	theme = new LazyCorpusColors();
    	paint = new SystemFontTextPaint();
        paint.setAntiAlias(true);
        // Both icons are square, with a side of font size × 21.33; for a font size of 1.5 that is
        // about 32 px.
        leftIcon = LazyCorpusColors.createScaledDrawable(R.drawable.emoji_diy_setting,
        		InputCoreManager.getFontSize() * 21.33f, InputCoreManager.getFontSize() * 21.33f,theme.getLightingFilter());
        rightIcon = LazyCorpusColors.createScaledDrawable(R.drawable.emoji_back,
        		InputCoreManager.getFontSize() * 21.33f, InputCoreManager.getFontSize() * 21.33f,theme.getLightingFilter());
        // For a font size of 1.5 the paddings come to 45 px on the left and 60 px on the right.
        leftIconPadding = (int)( InputCoreManager.getFontSize() * 30f);
        rightIconPadding = (int)( InputCoreManager.getFontSize() * 40f);
    }

    private void computeBounds() {
        // barBounds, leftButtonBounds and rightButtonBounds are created only here, so they exist
        // only after a measure pass.
        barBounds = new Rect(0, 0, mWidth, mHeight);

        if (leftIcon != null && leftIcon.getBitmap() != null) {
            int leftWidth = leftIcon.getBitmap().getWidth() + leftIconPadding; 
            // A button rect is set only when its width is positive and smaller than the bar;
            // otherwise the field keeps its earlier value.
            if (leftWidth > 0 && leftWidth < mWidth) {
                leftButtonBounds = new Rect(0, 0, leftWidth, mHeight);
            }
        }
        if (rightIcon != null && rightIcon.getBitmap() != null) {
            int rightWidth = rightIcon.getBitmap().getWidth() + rightIconPadding;
            if (rightWidth > 0 && rightWidth < mWidth) {
                // The back button is flush right: with mWidth 720 and a 32 px bitmap plus 60 px
                // padding, its rect is (628, 0, 720, mHeight).
                rightButtonBounds = new Rect(mWidth - rightWidth, 0, mWidth,
                        mHeight);
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(theme.getCateBgColor());
        canvas.drawRect(barBounds, paint);
        drawLeftButton(canvas);
        drawRightButton(canvas);
        drawShadow(canvas);
    }

    private void drawLeftButton(Canvas canvas) {
        if (leftIcon == null || leftButtonBounds == null) {
            return;
        }
        // The pressed background is painted before the icon, so the icon stays visible on top.
        if (pressedButton == BUTTON_SETTING) {
            paint.setColor( theme.getCatePressBgColor());
            canvas.drawRect(leftButtonBounds, paint);
        }
    	// With CENTER gravity the bitmap keeps its natural size and sits centred inside the wider
    	// button rect.
    	leftIcon.setGravity(Gravity.CENTER);
        leftIcon.setBounds(leftButtonBounds);
        leftIcon.draw(canvas);
    }

    private void drawRightButton(Canvas canvas) {
        if (rightIcon == null || rightButtonBounds == null) {
            return;
        }
        if (pressedButton == BUTTON_BACK) {
            paint.setColor( theme.getCatePressBgColor());
            canvas.drawRect(rightButtonBounds, paint);
        }
        rightIcon.setGravity(Gravity.CENTER);
        rightIcon.setBounds(rightButtonBounds);
        rightIcon.draw(canvas);
    }

    private void drawShadow(Canvas canvas) {
        if (shadow == null) {
            // The shadow is created once, on the first draw, and reused after that. Its width is
            // font size × 10.
            shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
                    0x18040405, 0x00040405 });
            shadow.setSize( (int)(InputCoreManager.getFontSize() *10f), mHeight);
        }
        if(paint != null && theme != null && rightButtonBounds != null){
        	paint.setColor(theme.getCateBgColor());
            // Drawn only when rightButtonBounds is set. A line marks the back button's left edge and the
            // shadow strip ends at that edge.
            canvas.drawLine(rightButtonBounds.left, 0, rightButtonBounds.left,
                    mHeight, paint);
            // The strip spans font size × 10 pixels to the left of the back button. RIGHT_LEFT
            // places the first gradient colour at the button edge and fades toward the second.
            shadow.setBounds(rightButtonBounds.left - (int)(InputCoreManager.getFontSize() *10f), 0, rightButtonBounds.left,
                    mHeight);
            shadow.draw(canvas);
        }        
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The pressed button is fixed here; ACTION_UP acts on it even if the finger has moved
            // off the button.
            pressedButton = hitTestButton((int) event.getX(), (int) event.getY());
            postInvalidate();
            break;

        case MotionEvent.ACTION_UP:
            if (pressedButton == BUTTON_SETTING && sugMoreView != null) {
            	// The setting button clears candidates through the controller's owner and records
            	// statistics event 262.
            	sugMoreView.owner.clearCandidates();
                StatisticsManager.getInstance().record(262);
            }
            if (pressedButton == BUTTON_BACK && sugMoreView != null) {
            	sugMoreView.onRightAction();
            }
            // The reset and repaint remove the pressed highlight once the action has run.
            pressedButton = BUTTON_INVALID;
            postInvalidate();
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture clears the press without running any action.
            pressedButton = BUTTON_INVALID;
            postInvalidate();
            break;

        default:
            break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Returns BUTTON_SETTING, BUTTON_BACK or BUTTON_INVALID; both rects must exist before either
     * can be hit.
     */
    private int hitTestButton(int x, int y) {
        // Rect.intersects tests for overlap without changing either rect.
        // Hit testing only goes on when the buttons are disjoint.
        if (leftButtonBounds != null && rightButtonBounds != null
                && !Rect.intersects(rightButtonBounds, leftButtonBounds)) {
            if (leftButtonBounds.contains(x, y)) {
                return BUTTON_SETTING;
            } else if (rightButtonBounds.contains(x, y)) {
                return BUTTON_BACK;
            } else {
                return BUTTON_INVALID;
            }
        }
        return BUTTON_INVALID;
    }

    public void setSugMoreView(SugMoreController sugMoreView) {
        this.sugMoreView = sugMoreView;
    }

    /**
     * Releases the drawing resources by nulling each field.
     */
    public void clear() {
        if (theme != null) {
            theme = null;
        }
        if (barBounds != null) {
            barBounds = null;
        }
        if (leftButtonBounds != null) {
            leftButtonBounds = null;
        }

        if (leftIcon != null) {
        	// Recycling frees the bitmap's pixel memory; the isRecycled check avoids recycling a
        	// bitmap twice.
        	if (leftIcon.getBitmap() != null && !leftIcon.getBitmap().isRecycled()) {
        		leftIcon.getBitmap().recycle();
        	}
            leftIcon = null;
        }

        if (rightButtonBounds != null) {
            rightButtonBounds = null;
        }

        if (rightIcon != null) {
        	if (rightIcon.getBitmap() != null && !rightIcon.getBitmap().isRecycled()) {
        		rightIcon.getBitmap().recycle();
        	}
            rightIcon = null;
        }

        if (shadow != null) {
            shadow = null;
        }

        if (paint != null) {
            paint = null;
        }
    }
}
