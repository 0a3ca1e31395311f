/*
 * Holds parsed zone settings in public arrays and converts them with toZoneInfo into an
 * ImageAnimation. Each optional pair is copied into its target fields, and the dp-based offset and
 * size are divided by a density factor. isValid requires a mode of 0..4 and a rectangle.
 */
package com.baidu;

import android.content.res.Resources;

public class ZoneConfig {
    public int mFlag;
    public int mGroup;
    public int mMode;
    public int mStyle;
    public float[] mRect;
    public int[] mAnchor;
    public float[] mSizeDp;
    public float[] mOffsetDp;
    public float[] mOffset;
    public float[] mSkew;
    public float[] mAnchorOffset;
    public float[] mScale;
    public float[] mPadding;
    public float[] mMargin;
    public int[] mSizeCodes;
    public int[] mSizeIndices;
    public ColorSource[] mChildren;

    /**
     * mAnchor must hold at least two values, and mRect four when present. Other null arrays leave
     * their ImageAnimation fields at their defaults.
     */
    public ImageAnimation toZoneInfo() {
        ImageAnimation animation = new ImageAnimation();
        animation.loopCount = mGroup;
        animation.repeatMode = mStyle;
        animation.keyCount = 1;
        // Integer mean of the two anchors; for example, 3 and 6 give 4.
        animation.startTime = (mAnchor[0] + mAnchor[1]) / 2;

        if (mRect != null) {
            animation.bounds = new ImageAnimation.FloatRect(mRect[0], mRect[1], mRect[2], mRect[3]);
        }

        animation.frameIndex = mFlag;
        animation.childAnimations = mChildren;

        Resources res = SkinManager.getContext().getResources();
        // At 320 xdpi this factor is 2.
        float density = res.getDisplayMetrics().xdpi / 160.0f;
        float m;

        if (mOffsetDp != null) {
            // Example: mOffsetDp[0] = 4000 at density 2 gives 4000 / 2000 = 2.
            m = density * 1000.0f;
            animation.offsetX = mOffsetDp[0] / m;
            animation.offsetY = mOffsetDp[1] / m;
        }

        if (mOffset != null) {
            animation.pivotX = mOffset[0];
            animation.pivotY = mOffset[1];
        }

        if (mSizeDp != null) {
            // Example: mSizeDp[0] = 3,000,000 at density 2 gives 1.5.
            m = density * 1E06f;
            animation.scaleX = mSizeDp[0] / m;
            animation.scaleY = mSizeDp[1] / m;
        }

        if (mPadding != null) {
            animation.rotation = mPadding[0];
            animation.rotationPivot = mPadding[1];
        }

        if (mMargin != null) {
            animation.alpha = mMargin[0];
            animation.fromAlpha = mMargin[1];
        }

        if (mAnchorOffset != null) {
            animation.translateX = mAnchorOffset[0];
            animation.translateY = mAnchorOffset[1];
        }

        if (mScale != null) {
            animation.shearX = mScale[0];
            animation.shearY = mScale[1];
        }

        if (mSkew != null) {
            animation.skewX = mSkew[0];
            animation.skewY = mSkew[1];
        }

        if (mSizeCodes != null) {
            animation.startAlpha = mSizeCodes[0];
            animation.endAlpha = mSizeCodes[1];
        }

        if (mSizeIndices != null) {
            animation.startScale = mSizeIndices[0];
            animation.endScale = mSizeIndices[1];
        }

        return animation;
    }

    public boolean isValid() {
        return mMode >= 0 && mMode <= 4 && mRect != null;
    }
}
