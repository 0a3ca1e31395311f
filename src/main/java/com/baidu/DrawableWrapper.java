package com.baidu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws another one, passing every call on to it. Its constant state keeps the
 * wrapped drawable's state, so copies wrap copies; subclasses make their own constant state.
 */
class DrawableWrapper extends Drawable implements Drawable.Callback {
    Drawable drawable;
    ConstantState constantState;

    DrawableWrapper(Drawable drawable) {
        constantState = createConstantState();
        setWrappedDrawable(drawable);
    }

    DrawableWrapper(ConstantState state, Resources res) {
        constantState = state;
        if (state != null && state.drawableState != null) {
            setWrappedDrawable(res != null ? state.drawableState.newDrawable(res) : state.drawableState.newDrawable());
        }
    }

    ConstantState createConstantState() {
        return new PlainConstantState(constantState, null);
    }

    final void setWrappedDrawable(Drawable wrapped) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
        drawable = wrapped;
        if (wrapped != null) {
            wrapped.setCallback(this);
            wrapped.setVisible(isVisible(), true);
            wrapped.setState(getState());
            wrapped.setLevel(getLevel());
            wrapped.setBounds(getBounds());
            if (constantState != null) {
                constantState.drawableState = wrapped.getConstantState();
            }
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | drawable.getChangingConfigurations();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return drawable.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return drawable == null ? super.getState() : drawable.getState();
    }

    @Override
    protected boolean onLevelChange(int level) {
        return drawable.setLevel(level);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || drawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        if (constantState != null && constantState.drawableState != null) {
            return constantState;
        }
        return null;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /** The wrapped drawable's state; newDrawable makes a wrapper of the subclass's kind. */
    abstract static class ConstantState extends Drawable.ConstantState {
        Drawable.ConstantState drawableState;

        ConstantState(ConstantState orig, Resources res) {
            if (orig != null) {
                drawableState = orig.drawableState;
            }
        }

        @Override
        public Drawable newDrawable() {
            return newDrawable(null);
        }

        @Override
        public abstract Drawable newDrawable(Resources res);

        @Override
        public int getChangingConfigurations() {
            return drawableState != null ? drawableState.getChangingConfigurations() : 0;
        }
    }

    private static final class PlainConstantState extends ConstantState {
        PlainConstantState(ConstantState orig, Resources res) {
            super(orig, res);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new DrawableWrapper(this, res);
        }
    }
}
