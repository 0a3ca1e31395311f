/*
 * Frame that hosts the candidates view above the keyboard and reports the part of the input window
 * that takes touches. While voice is allowed outside fullscreen, measuring trims its height by one
 * pixel or by the keymap bar height. Layout records the gap between its own height and its tallest
 * child as the insets, and getInsets and getTouchableRegion use that gap to start the touchable
 * area below it. Attachment and changes to the parent's visibility keep the frame and its parent
 * in step.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.util.CommonUtils;

public class CandidateContainer extends FrameLayout {
    private Rect touchableRect;
    private int insetsHeight;

    public CandidateContainer(final Context context) {
        super(context);
        this.touchableRect = new Rect();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final CandController curentState = InputCoreManager.imeService.getCurentState();
        // Without a current state that allows voice, or in fullscreen, the size measured by
        // FrameLayout stands.
        if (curentState == null || !curentState.isVoiceAllowed()) {
            return;
        }
        if (InputCoreManager.imeService.isFullscreenMode()) {
            return;
        }

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int size = View.MeasureSpec.getSize(heightMeasureSpec);
        int height = size;
        // With the layout flag on, the height drops by one. Otherwise, except in rom mode 2, it
        // drops by the bar height when the given height matches the hidden-bottom-bar size.
        if (InputCoreManager.isLayoutFlagOn()) {
            height = size - 1;
        } else if (InputCoreManager.romMode != 2) {
            if (this.isBottomBarHidden(size)) {
                height = size - InputCoreManager.imeService.getKeymapViewManager().getBarHeight();
            }
        }
        this.setMeasuredDimension(width, height);
    }

    private int getKeymapHeight(final CandController candController) {
        // Returns the bar height normally and 1 when the layout flag or a special rom mode is on;
        // the state argument is not read.
        if (!InputCoreManager.isLayoutFlagOn() && !InputCoreManager.isSpecialRomMode()) {
            return InputCoreManager.imeService.getKeymapViewManager().getBarHeight();
        }
        return 1;
    }

    private boolean isBottomBarHidden(final int h) {
        // On API 28 and later the height counts as matching when it equals the cached height minus
        // the top offset and, unless full-screen gestures are on, minus the navigation bar. For
        // example, cached 900, offset 50 and bar 120 give 730. Older releases always answer true.
        if (Build.VERSION.SDK_INT > 27) {
            int value = 0;
            if (!CommonUtils.isFullScreenGeatureOpen(InputCoreManager.getAppContext())) {
                value = EmojiInitializer.getNavigationBarHeight(InputCoreManager.getAppContext());
            }
            return h == InputCoreManager.getCachedHeight() - InputCoreManager.topOffset - value;
        }
        return true;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This is the space left above the tallest child: a container 300 high with a 220 child
        // gives 80, and no children give the full height.
        this.insetsHeight = bottom - top - this.getChildrenHeight();
    }

    private int getChildrenHeight() {
        final int childCount = this.getChildCount();
        int maxHeight = 0;
        for (int i = 0; i < childCount; ++i) {
            final int height = this.getChildAt(i).getHeight();
            if (maxHeight < height) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.followCandidatesFrame();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only visibility changes of the direct parent, the candidates frame, are followed.
        if (changedView == this.getParent()) {
            this.followCandidatesFrame();
        }
    }

    /**
     * setCandidatesViewShown shows or hides the candidates frame (the parent) only; out of
     * fullscreen the platform gives the area above the keys (the frame's parent) the frame's
     * visibility just when it applies the fullscreen mode, so the area follows the frame here. The
     * flags record whether the candidates are shown.
     */
    private void followCandidatesFrame() {
        final View frame = (View) this.getParent();
        InputCoreManager.imeService.imeFlags.candidateVisible = frame.getVisibility() == View.VISIBLE;
        if (frame.getParent() instanceof View && !InputCoreManager.imeService.isFullscreenMode()) {
            ((View) frame.getParent()).setVisibility(frame.getVisibility());
        }
    }

    public int getInsets() {
        final CandController curentState = InputCoreManager.imeService.getCurentState();
        // The insets are reported only while voice is allowed and a child is present; otherwise
        // the result is 0, so the whole container counts.
        if (curentState != null && curentState.isVoiceAllowed() && this.getChildCount() > 0) {
            return this.insetsHeight;
        }
        return 0;
    }

    public void detachFromParent() {
        // Does nothing when the container has no parent.
        final ViewGroup viewGroup = (ViewGroup) this.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    public void setCandidatesView(final View child) {
        // Only one child is kept: earlier views are dropped before the new one is added, filling
        // the frame and aligned to the bottom.
        this.removeAllViews();
        this.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    public Region getTouchableRegion() {
        final int insets = this.getInsets();
        // When attached, the rect is the container's bounds extended down by the keymap height;
        // when detached, it is the window's decor view bounds. In both cases the top then moves
        // down by the insets and the keymap's touchable region is added, so touches in the gap
        // above the child fall outside.
        if (ViewUtils.isAttached(this)) {
            this.touchableRect.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom() + this.getKeymapHeight(InputCoreManager.imeService.getCurentState()));
        } else {
            final View decorView = InputCoreManager.imeService.getWindow().getWindow().getDecorView();
            this.touchableRect.set(decorView.getLeft(), decorView.getTop(), decorView.getRight(), decorView.getBottom());
        }
        final Rect touchableRect = this.touchableRect;
        touchableRect.top += insets;
        final Region region = new Region(this.touchableRect);
        region.op(InputCoreManager.imeService.getKeymapViewManager().getTouchableView().getTouchableRegion(), Region.Op.UNION);
        return region;
    }

    /** Takes the candidates view (and anything else) out of the container. */
    public void clearViews() {
        removeAllViews();
    }
}
