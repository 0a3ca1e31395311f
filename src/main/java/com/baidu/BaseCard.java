package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A card shown over the keyboard (voice correction hints, voice command cards): it sits at the
 * bottom of the dock rect inside the container, as high as getRequiredHeight().
 */
public abstract class BaseCard extends RelativeLayout {
    protected final ViewGroup mContainer;
    protected final Rect dockRect;
    /** Bits of what the card holds (subclasses set it). */
    protected int cardType;
    /** The view the card is shown in; non-null only while the card is attached. */
    protected View inputView;

    public BaseCard(Context context, Rect dockRect, ViewGroup container) {
        super(context);
        this.dockRect = dockRect != null ? dockRect : new Rect();
        this.mContainer = container;
    }

    protected void addBackground() {
        setBackground(getBackgroundDrawable());
    }

    protected abstract void initLayout();

    protected abstract void release();

    /** A third of the dock rect, at least 60dp. */
    protected int getRequiredHeight() {
        int min = (int) (60 * getResources().getDisplayMetrics().density);
        return Math.max(min, dockRect.height() / 3);
    }

    /** Puts the card into its container, at the bottom of the dock rect. */
    public void show() {
        if (mContainer == null || getParent() == mContainer) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getRequiredHeight());
        lp.leftMargin = dockRect.left;
        lp.topMargin = Math.max(0, dockRect.bottom - getRequiredHeight());
        mContainer.addView(this, lp);
    }

    /** Takes the card away and frees what it holds. */
    public void remove() {
        detach();
        release();
    }

    /** Takes the card out of its container at once. */
    public void detach() {
        if (mContainer != null && getParent() == mContainer) {
            mContainer.removeView(this);
        }
        inputView = null;
    }

    public boolean isDefaultSkin() {
        return !ThemeColors.isBlackSkinAvailable();
    }

    /** Whether the keyboard is taller than usual (the card then gets more room). */
    public boolean isEnlarged() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        return screenHeight > 0 && dockRect.height() > screenHeight * 0.45f;
    }

    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(isDefaultSkin() ? Color.WHITE : 0xff2b2b2b);
    }

    protected void onAttachedHook() {
        inputView = mContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttachedHook();
    }

    @Override
    protected void onDetachedFromWindow() {
        inputView = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getRequiredHeight(), MeasureSpec.EXACTLY));
    }
}
