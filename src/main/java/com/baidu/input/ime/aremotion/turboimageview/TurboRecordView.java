/*
 * Keeps an ordered list of caption and picture objects, draws them in list order with the
 * selection's border and delete button on top, and turns touches into moves, scales and turns of
 * the selected object. onTouchEvent hit-tests, keeps the previous finger position, span and angle
 * in fields, and hands each new transform to the object through one shared TouchPointState.
 * render() draws the same list onto a fresh bitmap for both record() overloads.
 */
package com.baidu.input.ime.aremotion.turboimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.TouchPointState;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing layer over an AR recording: texts and pictures (MultiTouchObject) that the user
 * drags with one finger and scales and turns with two. The selected object gets a border and a
 * delete button. record() renders the objects, without border or button, into a bitmap of the
 * view's size for the encoder.
 */
public class TurboRecordView extends FrameLayout {

    /** Gets the rendered overlay. */
    public interface BitmapCallback {
        void onRecorded(Bitmap bitmap);
    }

    /** Gets the rendered overlay. */
    public interface RecordCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /** Told when the user deleted an object. */
    public interface RemoveListener {
        void onRemove(MultiTouchObject object);
    }

    /**
     * Draw order: later entries paint over earlier ones, and hit-testing walks from the end so the
     * topmost object wins.
     */
    private final List<MultiTouchObject> objects = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One instance reused for every move, holding the transform of the latest move.
     */
    private final TouchPointState touchState = new TouchPointState();
    private MultiTouchObject selected;
    private Drawable deleteDrawable;
    private RemoveListener removeListener;
    private boolean touchEnable = true;

    private float lastX;
    private float lastY;
    /**
     * Finger distance at the previous two-finger event; 0 means there is no baseline, which the
     * move step treats as do-not-scale.
     */
    private float lastSpan;
    private float lastAngle;

    public TurboRecordView(Context context) {
        this(context, null);
    }

    public TurboRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the objects and border would never be
        // painted on screen.
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(2);
    }

    public void setDeleteDrawable(Drawable drawable) {
        deleteDrawable = drawable;
    }

    public void setObjectSelectedBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setObjectSelectedBorderWdith(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
        // Dropping the selection hides the border and delete button.
        if (!enable) {
            selected = null;
        }
        invalidate();
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    /** Adds a text, placed at the top, centre or bottom of the view by gravity. */
    public void addTextObject(Context context, TextObject object, int gravity) {
        place(context, object, gravity);
    }

    public void addImageObject(Context context, ImageObject object, int gravity) {
        place(context, object, gravity);
    }

    /** Adds an object that is already placed. */
    public void addObject(MultiTouchObject object) {
        // Null and an object already in the list are ignored; a new one goes on top and becomes
        // the selection.
        if (object != null && !objects.contains(object)) {
            objects.add(object);
            selected = object;
            invalidate();
        }
    }

    private void place(Context context, MultiTouchObject object, int gravity) {
        // Uses the current size, so before layout both are 0 and the object is loaded at (0, 0).
        // With height 1000, TOP gives y 200, BOTTOM 800, anything else 500.
        float cx = getWidth() / 2f;
        float cy;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                cy = getHeight() * 0.2f;
                break;
            case Gravity.BOTTOM:
                cy = getHeight() * 0.8f;
                break;
            default:
                cy = getHeight() / 2f;
                break;
        }
        object.load(context, cx, cy);
        addObject(object);
    }

    public void removeAllObjects() {
        objects.clear();
        selected = null;
        invalidate();
    }

    /** The transform of the last touch, to carry over to a replacing object. */
    public TouchPointState getCurrentTouchPointPosAndScale() {
        // Returns the field itself, which the next move overwrites.
        return touchState;
    }

    /** Writes the object's position, scale and angle into state. */
    public void getPositionAndScale(MultiTouchObject object, TouchPointState state) {
        // Passes the mean of the two scales as the single scale, e.g. 1.2 and 0.8 give 1.0.
        state.set(object.getCenterX(), object.getCenterY(), true,
                (object.getScaleX() + object.getScaleY()) / 2, true, object.getScaleX(),
                object.getScaleY(), true, object.getAngle());
    }

    public void record(BitmapCallback callback) {
        callback.onRecorded(render());
    }

    public void record(RecordCallback callback) {
        callback.onBitmapReady(render());
    }

    private Bitmap render() {
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out yields a 1x1 bitmap;
        // border and button are left out because only the objects are drawn.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (MultiTouchObject object : objects) {
            object.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MultiTouchObject object : objects) {
            object.draw(canvas);
        }
        if (selected != null && touchEnable) {
            canvas.drawRect(selected.getMinX(), selected.getMinY(), selected.getMaxX(),
                    selected.getMaxY(), borderPaint);
            if (deleteDrawable != null) {
                // The button is a square of the drawable's intrinsic width centred on the
                // selection's top-right corner, the same point onDeleteButton tests.
                int half = deleteDrawable.getIntrinsicWidth() / 2;
                int x = (int) selected.getMaxX();
                int y = (int) selected.getMinY();
                deleteDrawable.setBounds(x - half, y - half, x + half, y + half);
                deleteDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so a disabled layer gets no further events
        // of the gesture.
        if (!touchEnable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Checked before hit-testing because the button straddles the corner and may lie
                // outside every object; a tap on it removes the selection first, then notifies the
                // listener.
                if (selected != null && onDeleteButton(x, y)) {
                    MultiTouchObject removed = selected;
                    objects.remove(removed);
                    selected = null;
                    invalidate();
                    if (removeListener != null) {
                        removeListener.onRemove(removed);
                    }
                    return true;
                }
                selected = null;
                // A tap on empty space leaves nothing selected.
                for (int i = objects.size() - 1; i >= 0; i--) {
                    if (objects.get(i).containsPoint(x, y)) {
                        selected = objects.get(i);
                        break;
                    }
                }
                // Start point for the one-finger drag deltas.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the baseline; a third finger leaves it as is.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return true;
                }
                float cx = selected.getCenterX();
                float cy = selected.getCenterY();
                float scaleX = selected.getScaleX();
                float scaleY = selected.getScaleY();
                float rotation = selected.getAngle();
                // Two or more fingers scale and turn around the current centre using pointers 0
                // and 1; e.g. a span going from 50 to 75 multiplies both scales by 1.5.
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float angle = angle(event);
                    // Guards the division and skips scaling on the first move after a finger was
                    // lifted.
                    if (lastSpan > 0) {
                        float factor = span / lastSpan;
                        scaleX *= factor;
                        scaleY *= factor;
                    }
                    rotation += angle - lastAngle;
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // One finger moves the centre by the change since the last event.
                    cx += x - lastX;
                    cy += y - lastY;
                    lastX = x;
                    lastY = y;
                }
                touchState.set(cx, cy, true, (scaleX + scaleY) / 2, true, scaleX, scaleY, true, rotation);
                // Redraws only when the object reports that it took the new transform.
                if (selected.applyPosAndScale(touchState)) {
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Cleared so the next two-finger move takes a fresh baseline instead of scaling
                // against a stale span.
                lastSpan = 0;
                // Picks the finger that stays when one of the first two lifts and restarts the
                // drag from it; otherwise, with the lifted finger at x 100 and the other at 300,
                // the next move would jump the object 200 px.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                return true;
        }
    }

    private boolean onDeleteButton(float x, float y) {
        if (deleteDrawable == null) {
            return false;
        }
        // The hit area is at least 24 px wide: a 16 px drawable still gets a 24 px square centred
        // on the top-right corner.
        float half = Math.max(deleteDrawable.getIntrinsicWidth(), 24) / 2f;
        return Math.abs(x - selected.getMaxX()) <= half && Math.abs(y - selected.getMinY()) <= half;
    }

    private static float span(MotionEvent event) {
        // Distance between pointers 0 and 1; (0, 0) and (30, 40) give 50.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Angle of the line between the two fingers, in radians. */
    private static float angle(MotionEvent event) {
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
