/*
 * Shows a touchable search button in its own PopupWindow near the lower right corner of the input
 * panel, above the anchor controller's candidate area. show(mode) opens the pop-up over the
 * anchor's current candidate view when it can. For modes 1 and 2 it then records a usage count,
 * loads the icon and the two nine-patch backgrounds, and sets the window position and size. onDraw
 * paints the background for the pressed or normal state and centres the icon in it. onTouchEvent
 * tracks the press, and a release inside the button asks the anchor to search the selected text.
 * Any other mode leaves the window sized 0 by 0, and nothing is drawn.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input_heisha.R;

/**
 * Search button shown in a pop-up window.
 */
public class SearchButtonView extends View {
    /** Pop-up window. */
    private PopupWindow popupWindow;

    /** Anchor view. */
    private InputController anchor;

    /** Pressed? */
    private boolean pressed;

    /** Show mode. */
    private int mode;

    /** Background in normal state. */
    private NinePatch normalPatch;

    /** Background in pressed state. */
    private NinePatch pressedPatch;

    /** Bitmap icon for search button. */
    private Bitmap icon;

    /** Button bounds. */
    private Rect bounds;

    /**
     * Passed to drawBitmap in onDraw when the icon is painted.
     */
    private Paint paint;

    /**
     * @param context
     *            Context.
     * @param anchor
     *            Anchor controller.
     */
    public SearchButtonView(Context context, InputController anchor) {
        super(context);
        // The pop-up wraps this view as its content; with no animation, no background and clipping
        // disabled, the window can be placed at exact pixel coordinates, even partly off screen.
        popupWindow = new PopupWindow(this);
        popupWindow.setAnimationStyle(0);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        this.anchor = anchor;
        // Mode 0 makes onDraw paint nothing until show picks a supported mode.
        mode = 0;
        bounds = new Rect();

        paint = new SystemFontTextPaint();
        paint.setAntiAlias(true);
        // Text size is 16 scaled by screen density, for example 32 pixels at density 2.
        paint.setTextSize(16 * InputCoreManager.density);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Show.
     *
     * @param mode
     *            显示模式。
     */
    public synchronized void show(int mode) {
        // Without a window or an anchor there is nothing to show or position, so the call does
        // nothing.
        if (popupWindow == null || anchor == null) {
            return;
        }

        View anchorView = anchor.getCurrentCandidateView();
        boolean showing = popupWindow.isShowing();
        // The window opens only if it is not already showing and the candidate view is attached
        // and visible; the mode and geometry below are still recomputed on every call.
        if (!showing && anchorView != null && anchorView.getWindowToken() != null
                && anchorView.isShown()) {
            // Counts are added only when the window is newly opened, not on repeat calls while it
            // is already showing.
            switch (mode) {
            case 1:
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.addCount((short) 388);
                }
                break;
            case 2:
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.addCount((short) 390);
                }
                break;
            }
            // Opened at 0,0 with no gravity; the real position and size come from the update call
            // at the end.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }

        this.mode = mode;
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        // The icon is decoded again on every call to show.
        icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.baidu_search);
        switch (mode) {
        case 2:
        case 1:
            // The button sits 47 dp from the right edge and is 40 dp square; at density 2 on a
            // 1080 pixel screen x = 1080 - 94 = 986, leaving a 14 pixel margin on the right.
            x = InputCoreManager.screenWidth - (int) (47 * InputCoreManager.density);
            // y is measured up from the panel bottom, also shifted by the candidate offset; for
            // example panelTop 1200, panelHeight 600, density 2 and offset 0 give 1800 - 94 =
            // 1706.
            y = InputCoreManager.panelTop + InputCoreManager.panelHeight
                    - ((int) (47 * InputCoreManager.density) + anchor.getCandidateOffset());
            width = height = (int) (40 * InputCoreManager.density);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.baidu_search_s_bg);
            // Each nine-patch takes its stretch data from the chunk embedded in the decoded
            // resource bitmap.
            normalPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
                    null);
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.baidu_search_s_press_bg);
            pressedPatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
                    null);
            // Bounds start at 0,0 and match the window size, so view-local touch coordinates can
            // be tested against them directly.
            bounds.set(0, 0, width, height);
            break;
        }

        // For unsupported modes every value is still 0, so the window is collapsed to an empty
        // rectangle.
        popupWindow.update(x, y, width, height);
    }

    /**
     * @param touchable
     *            Touchable?
     */
    public void setTouchable(boolean touchable) {
        if (popupWindow != null) {
            // The following update() call applies the new touchable flag to a window that is
            // already showing.
            popupWindow.setTouchable(touchable);
            popupWindow.update();
        }
    }

    /**
     * Dismiss
     */
    public synchronized void dismiss() {
        if (popupWindow != null) {
            // The window is shrunk to zero size before being dismissed.
            popupWindow.update(0, 0);
            popupWindow.dismiss();
        }
    }

    /**
     * @return Is showing
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Only modes 1 and 2 set the patches and icon, so only those modes draw.
        switch (mode) {
        case 2:
        case 1:
            if (pressed) {
                pressedPatch.draw(canvas, bounds);
            } else {
                normalPatch.draw(canvas, bounds);
            }

            // The shift by one halves the icon size to centre it; with 80 pixel bounds and a 48
            // pixel icon the left edge is 40 - 24 = 16.
            canvas.drawBitmap(icon, bounds.centerX() - (icon.getWidth() >> 1),
                    bounds.centerY() - (icon.getHeight() >> 1), paint);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are view-local and truncated to whole pixels before the bounds test.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press that starts outside the button leaves it unpressed.
            if (bounds != null && bounds.contains(x, y)) {
                pressed = true;
                postInvalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // Any release clears the pressed look, but the search runs only if the release is
            // inside the button.
            pressed = false;
            if (bounds != null && bounds.contains(x, y) && anchor != null) {
                anchor.searchSelectedText();
            }
            postInvalidate();
            break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the framework delivering
        // the rest of the gesture to this view.
        return true;
    }

}
