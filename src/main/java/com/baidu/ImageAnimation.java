/*
 * Describes an image animation as action-item type 3, holding keyframe times, values, pivots and
 * easings for rotation, translation, scale, alpha and color, plus up to ten child image sources.
 * prepareDrawables turns those child sources into bitmap or nine-patch drawables once and caches
 * the list in drawables. getDuration reports 0 and setRepeat ignores its argument, so timing comes
 * from the public fields. fromHandle converts a zone config into an instance.
 */
package com.baidu;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ImageAnimation implements ActionItem {

    public int frameIndex = 0;
    public int loopCount = 0;
    public int repeatMode = 0;
    public long startTime = 0;
    public float offsetX = 0;

    public float offsetY = 0;
    public int keyCount;
    public long[] rotateTimes;
    public long[] translateTimes;
    public long[] scaleTimes;
    public long[] alphaTimes;
    public long[] colorTimes;  
    public float pivotX = 0;
    public float pivotY = 0;
    public float scaleX = 0;
    public float scaleY = 0;
    public float rotation = 0;
    public float rotationPivot = 0;
    public float alpha = 1; public float fromAlpha = 1; public float translateX = 0;

    public float translateY = 0;
    public float shearX = 0;
    public float shearY = 0;
    public float skewX = 0;
    public float skewY = 0;
    public int startAlpha = 255;
    public int endAlpha = 255;

    public float startScale = 0;
    public float endScale = 0;

    public float[] rotateValues;
    public float[] translateValues;
    public float[] scaleXValues;

    public float[] scaleYValues;
    public float[] alphaValues;
    public float[] colorRed;
    public float[] colorGreen;

    public float[] alphaPivots;
    public float[] rotatePivots;
    public float[] translatePivots;
    public byte[] rotateEasings;
    public byte[] alphaEasings;

    public byte[] scaleEasings;
    public byte[] translateEasings;
    public byte[] colorEasings;
    public ColorSource[] childAnimations;
    /**
     * Defaults to the unit square from 0,0 to 1,1.
     */
    public FloatRect bounds = new FloatRect(0, 0, 1, 1);
    public boolean visible = true;
    public List<Drawable> drawables;
    public List<LineData.LineSegment> frames;
    public String label;
    public View.OnClickListener mClickListener;
    public View.OnClickListener pendingClickListener;

    public static ImageAnimation fromHandle(ZoneConfig animHandle) {

        // A null handle yields null; otherwise the handle builds the instance itself.
        if (animHandle == null) {
            return null;
        }
        return animHandle.toZoneInfo();
    }

    public void prepareDrawables() {

        // An existing list, even an empty one, stops a rebuild; with no child animations drawables
        // stays null, so a later call tries again.
        if (drawables != null) {
            return;
        }
        if (childAnimations != null) {
            ColorSource[] sources = childAnimations;
            buildDrawables(sources);
        }
    }

    private void buildDrawables(ColorSource[] handles) {

        List<Drawable> drawables = new ArrayList<>();
        // Frames run up to the first of the 10 slots without an id
        int fileCount = 0;
        if (handles != null) {
            // At most ten slots are used; for ids {4, 7, 0, 9} the loop stops at index 2, so only
            // the first two become frames.
            fileCount = Math.min(10, handles.length);
            for (int i = 0; i < fileCount; i++) {
                if (handles[i].getId() == 0) {
                    fileCount = i;
                    break;
                }
            }
        }

        for (int j = 0; j < fileCount; j++) {
            Drawable drawable;
            ColorSource handle = handles[j];
            ColorSource imageSource = handle == null ? null : handle.getEntry().imageSource;
            StyleData styleData = imageSource == null ? null : imageSource.getStyleData();
            // Sources without style data are skipped, so the list can be shorter than fileCount.
            if (styleData == null) {
                continue;
            }
            // A bitmap wins when both are present; a source with neither adds nothing.
            if (styleData.bitmap != null) {
                drawable = new BitmapDrawable(SkinManager.getContext().getResources(), styleData.bitmap);
                drawables.add(drawable);
            } else if (styleData.ninePatch != null) {
                drawable = new NinePatchDrawable(SkinManager.getContext().getResources(), styleData.ninePatch);
                drawables.add(drawable);
            }
        }
        // Assigned only after the whole list is built, so the cache never holds a partial list.
        this.drawables = drawables;
    }

    @Override
    public int getDuration() {

        // Always 0, whatever the keyframe time arrays hold.
        return 0;
    }

    @Override
    public int getType() {

        // AnimationGroup.buildAnimators wraps items of this type in a ParticleSystem.
        return 3;
    }

    @Override
    public void setRepeat(boolean repeat) {

    }

    public static class FloatRect {
        public float left;
        public float right;
        public float top;
        public float bottom;

        /**
         * Takes left, top, right, bottom in that order, which differs from the order the fields
         * are declared in.
         */
        public FloatRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

}
