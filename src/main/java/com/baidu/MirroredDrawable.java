/*
 * A drawable wrapper that passes auto-mirroring reads and writes straight to the wrapped drawable.
 * Its constant state's newDrawable builds another MirroredDrawable from the shared state.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class MirroredDrawable extends DrawableWrapper {

    MirroredDrawable(Drawable drawable) {
        super(drawable);
    }

    MirroredDrawable(DrawableWrapper.ConstantState state, Resources srcRes) {
        super(state, srcRes);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return drawable.isAutoMirrored();
    }

    @Override
    DrawableWrapper.ConstantState createConstantState() {
        // Resources are passed as null here; newDrawable receives the Resources used when each
        // copy is created.
        return new MirroredConstantState(constantState, null);
    }

    static class MirroredConstantState extends DrawableWrapper.ConstantState {

        MirroredConstantState(DrawableWrapper.ConstantState state, Resources res) {
            super(state, res);
        }

        @Override
        public Drawable newDrawable(Resources r) {
            return new MirroredDrawable(this, r);
        }
    }
}
