/*
 * Holds a keyboard's paddings and gaps in pixels plus popup settings, created through the nested
 * Builder. createDefaultConfig reads fractional attributes from the FacemojiKeyboard style and
 * turns them into pixels: top, bottom and vertical gap against the height, side paddings against
 * the width, and the horizontal gap against the width left after the side paddings. The
 * constructor copies the four paddings and two gaps; mKeyStyleTypeId and mBottomGap start at zero.
 * The config keeps the builder that made it, and setBottomGap writes to both.
 */
package com.baidu.facemoji.keyboard.modified;

import android.content.Context;
import android.content.res.TypedArray;

import com.baidu.AttrReader;
import com.baidu.TypedArrayAttrReader;
import com.baidu.facemoji.input.R;

public class KeyboardConfig {

    protected int mTopPadding;
    protected int mBottomPadding;
    protected int mLeftPadding;
    protected int mRightPadding;
    protected int mHorizontalGap;
    protected int mVerticalGap;
    protected int mKeyStyleTypeId;
    protected int mBottomGap;

    /**
     * These three are fixed at declaration and the constructor leaves them unchanged.
     */
    protected int mMoreKeysTemplateXmlId = R.xml.kbd_more_keys_keyboard_template;
    /**
     * Returned by getMaxMoreKeysKeyboardColumn.
     */
    protected int mMaxMoreKeysKeyboardColumn = 5;
    protected int mTouchPositionCorrectionDataResId = R.array.touch_position_correction_data_default;

    /**
     * The same Builder instance passed to the constructor, so changes made through setBottomGap
     * are visible to anyone holding that builder.
     */
    private Builder mBuilder;

    private KeyboardConfig(Builder builder) {
        mBuilder = builder;
        mTopPadding = builder.mTopPadding;
        mBottomPadding = builder.mBottomPadding;
        mLeftPadding = builder.mLeftPadding;
        mRightPadding = builder.mRightPadding;
        mHorizontalGap = builder.mHorizontalGap;
        mVerticalGap = builder.mVerticalGap;
    }

    public int getMaxMoreKeysKeyboardColumn() {
        return mMaxMoreKeysKeyboardColumn;
    }

    public void setBottomGap(int bottomGap) {
        mBottomGap = bottomGap;
        mBuilder.setBottomGap(bottomGap);
    }

    /**
     * Each fraction is scaled against the base passed and truncated by the int cast, with 0 as the
     * last argument. If width is 1000 and each side padding comes to 20, the drawable width is
     * 960, and a horizontal gap of 1 percent of it gives 9.6, stored as 9.
     */
    public static KeyboardConfig createDefaultConfig(Context context, int keyboardWidth, int keyboardHeight) {
        TypedArray keyboardAttrs = context.obtainStyledAttributes(R.style.FacemojiKeyboard, R.styleable.Keyboard);
        AttrReader attrs = new TypedArrayAttrReader(keyboardAttrs);

        int leftPadding = (int) attrs.getFraction(R.styleable.Keyboard_keyboardLeftPadding, keyboardWidth, keyboardWidth, 0);
        int rightPadding = (int) attrs.getFraction(R.styleable.Keyboard_keyboardRightPadding, keyboardWidth, keyboardWidth, 0);
        int keyboardDrawableWidth = keyboardWidth - leftPadding - rightPadding;

        Builder builder = new Builder();
        builder.setTopPadding((int) attrs.getFraction(R.styleable.Keyboard_keyboardTopPadding, keyboardHeight, keyboardHeight, 0))
                .setBottomPadding((int) attrs.getFraction(R.styleable.Keyboard_keyboardBottomPadding, keyboardHeight, keyboardHeight, 0))
                .setLeftPadding(leftPadding)
                .setRightPadding(rightPadding)
                .setHorizontalGap((int) attrs.getFraction(R.styleable.Keyboard_horizontalGap, keyboardDrawableWidth, keyboardDrawableWidth, 0))
                .setVerticalGap((int) attrs.getFraction(R.styleable.Keyboard_verticalGap, keyboardHeight, keyboardHeight, 0))
                .setKeyStyleTypeId(0);
        // Recycled only after all reads, since a TypedArray must not be read after recycle.
        keyboardAttrs.recycle();
        return builder.build();
    }

    /**
     * Setters return the builder for chaining; any value never set stays 0 in the built config.
     */
    public static class Builder {
        protected int mTopPadding;
        protected int mBottomPadding;
        protected int mLeftPadding;
        protected int mRightPadding;
        protected int mHorizontalGap;
        protected int mVerticalGap;
        protected int mKeyStyleType;
        protected int mBottomGap;

        public Builder setTopPadding(int topPadding) {
            mTopPadding = topPadding;
            return this;
        }

        public Builder setBottomPadding(int bottomPadding) {
            mBottomPadding = bottomPadding;
            return this;
        }

        public Builder setLeftPadding(int leftPadding) {
            mLeftPadding = leftPadding;
            return this;
        }

        public Builder setRightPadding(int rightPadding) {
            mRightPadding = rightPadding;
            return this;
        }

        public Builder setHorizontalGap(int horizontalGap) {
            mHorizontalGap = horizontalGap;
            return this;
        }

        public Builder setVerticalGap(int verticalGap) {
            mVerticalGap = verticalGap;
            return this;
        }

        public Builder setKeyStyleTypeId(int keyStyleType) {
            mKeyStyleType = keyStyleType;
            return this;
        }

        public Builder setBottomGap(int bottomGap) {
            mBottomGap = bottomGap;
            return this;
        }

        public KeyboardConfig build() {
            return new KeyboardConfig(this);
        }
    }
}
