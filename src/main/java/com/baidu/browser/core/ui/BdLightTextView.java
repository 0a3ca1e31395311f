/*
 * Draws a string straight onto the canvas with its own TextPaint, using one of two paths chosen by
 * mMaxLines. When mMaxLines is 1, the text is measured with the paint, ellipsized to the view
 * width and drawn with drawText on every frame. Otherwise onMeasure builds an EllipsizingLayout
 * and onDraw draws it. onMeasure sets mLayoutCached; from then on, each setter that affects size,
 * font or line limits drops the cached layout and requests a new measure and draw, while before
 * the first measure the setters only store the value. Width is clamped between mMinWidth and
 * mMaxWidth, and height comes from font metrics or from the layout's line tops.
 */
package com.baidu.browser.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * A lightweight text view that draws its text directly on the canvas.
 */
public class BdLightTextView extends View {

    /**
     * Shared by measuring and drawing; every text attribute setter writes into it, so measured
     * sizes and drawn glyphs use the same settings.
     */
    private TextPaint mPaint;
    /**
     * Scratch rectangle refilled by getTextBounds on each single-line draw, so no Rect is
     * allocated per frame.
     */
    private Rect mTextBounds;
    private int mTextColor = Color.BLACK;
    /**
     * Size in pixels; init starts it at 12 times the display density, e.g. 12 on a density-1
     * screen and 36 on density 3.
     */
    private float mTextSize;
    private int mGravity = Gravity.LEFT;
    private String mText;
    /**
     * Passed to TextUtils.ellipsize and to the layout; nothing in this class changes it from END.
     */
    private TruncateAt mEllipsize = TruncateAt.END;
    /**
     * Multi-line layout, built by onMeasure only while mMaxLines is not 1 and the text is
     * non-empty; it stays null otherwise or after a setter clears it.
     */
    private Layout mLayout;
    /**
     * A value of 1 selects the single-line measure and draw path; other values use mLayout and cap
     * the measured height at that many lines.
     */
    private int mMaxLines = 1;
    /**
     * Read only by getLayoutHeight, which pads short text up to this many lines.
     */
    private int mMinLines = 0;
    private int mMaxWidth = Integer.MAX_VALUE;
    private int mMinWidth = 0;
    private float mSpacingMultiplier = 1;
    private float mSpacingAdd = 0;
    /**
     * Becomes true at the first onMeasure; the setters check it so that they drop mLayout and
     * request layout only once a measure has happened.
     */
    private boolean mLayoutCached = false;

    public BdLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BdLightTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BdLightTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets up black, left-aligned, anti-aliased text; left alignment matters because onDraw
     * computes x itself from the text bounds.
     */
    private void init(Context context) {
        mTextSize = 12 * getResources().getDisplayMetrics().density;
        mTextBounds = new Rect();
        mPaint = new TextPaint();
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
    }

    /**
     * Once measured, it clears the layout and requests both layout and a redraw; postInvalidate
     * may be called from any thread.
     */
    public void setText(String text) {
        mText = text;
        if (mLayoutCached) {
            mLayoutCached = false;
            mLayout = null;
            requestLayout();
            postInvalidate();
        }
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Colour does not change size, so only a redraw is queued and the cached layout is kept; the
     * StaticLayout draws with this same paint, so it picks up the new colour.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        mPaint.setColor(mTextColor);
        postInvalidate();
    }

    /**
     * Sizes given without a unit are taken as scaled pixels, e.g. 14 at a scaled density of 2
     * becomes 28 pixels.
     */
    public void setTextSize(float size) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        mTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        mPaint.setTextSize(mTextSize);
        if (mLayoutCached) {
            mLayoutCached = false;
            mLayout = null;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only the paint changes; nothing is invalidated, so the shadow appears on the next draw.
     */
    public void setShadowLayer(float radius, int dx, int dy, int color) {
        mPaint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Compares by reference, so passing the current typeface does nothing; a different one clears
     * the layout only after the first measure.
     */
    public void setTypeface(Typeface typeface) {
        if (mPaint.getTypeface() != typeface) {
            mPaint.setTypeface(typeface);
            if (mLayoutCached) {
                mLayoutCached = false;
                mLayout = null;
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * A positive style is realised by deriving a typeface (the default one when typeface is null),
     * and any style bits the result still lacks are faked on the paint; a style of 0 or less
     * clears the faked bold and skew before applying the given typeface.
     */
    public void setTypeface(Typeface typeface, int style) {
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }

            setTypeface(typeface);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            // Bits requested but missing from the typeface; e.g. style BOLD_ITALIC (3) on a
            // typeface whose style is BOLD (1) gives need 2, so only the italic skew of -0.25 is
            // applied.
            int need = style & ~typefaceStyle;
            mPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            mPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            mPaint.setFakeBoldText(false);
            mPaint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }

    /**
     * Only the exact values CENTER, LEFT and RIGHT are kept; a combination such as LEFT with a
     * vertical flag falls back to LEFT. The value feeds onDraw's x and getAlignment when a layout
     * is next built.
     */
    public void setGravity(int g) {
        if (g == Gravity.CENTER || g == Gravity.LEFT || g == Gravity.RIGHT) {
            mGravity = g;
        } else {
            mGravity = Gravity.LEFT;
        }
        invalidate();
    }

    /**
     * Pins both limits, so multi-line text measures exactly that many lines; setLines(1) switches
     * to the single-line path.
     */
    public void setLines(int lines) {
        mMinLines = mMaxLines = lines;
        if (mLayoutCached) {
            mLayoutCached = false;
            mLayout = null;
            requestLayout();
            invalidate();
        }
    }

    public void setMaxLines(int maxlines) {
        mMaxLines = maxlines;
        if (mLayoutCached) {
            mLayoutCached = false;
            mLayout = null;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets both width bounds, though onMeasure still lets an EXACTLY spec or an AT_MOST limit
     * override them.
     */
    public void setWidth(int width) {
        mMinWidth = mMaxWidth = width;
        if (mLayoutCached) {
            mLayoutCached = false;
            mLayout = null;
            requestLayout();
            invalidate();
        }
    }

    public void setMinWidth(int width) {
        mMinWidth = width;
        if (mLayoutCached) {
            mLayoutCached = false;
            mLayout = null;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Affects only the multi-line layout and getLineHeight; a change clears mLayout whenever one
     * exists, rather than checking mLayoutCached.
     */
    public void setLineSpacing(float add, float mult) {
        if (mSpacingAdd != add || mSpacingMultiplier != mult) {
            mSpacingAdd = add;
            mSpacingMultiplier = mult;

            if (mLayout != null) {
                mLayout = null;
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Advance width of the whole string truncated to whole pixels, or 0 for null or empty text.
     */
    private int measureTextWidth() {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }
        return (int) mPaint.measureText(mText);

    }

    /**
     * Height from the font's ascent to its descent rounded up, independent of which characters the
     * text holds; e.g. ascent -22.3 and descent 5.8 give 28.1, so 29.
     */
    private int measureTextHeight() {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        } else {
            FontMetrics fontMetrics = mPaint.getFontMetrics();
            return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // Records that a measure has happened, which lets later setters reset the layout.
        mLayoutCached = true;
        if (widthMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            width = widthSize;
        } else {
            if (isSingleLine()) {
                width = measureTextWidth();
            } else {
                // Width of the widest paragraph laid out without wrapping, rounded up; null text
                // gives 0.
                width = mText == null ? 0 : (int) Math.ceil(Layout.getDesiredWidth(mText, mPaint));
            }
            // Max is applied before min, so if mMinWidth exceeds mMaxWidth the minimum wins; e.g.
            // text 150 wide with max 120 and an AT_MOST limit of 100 gives 120, then 100.
            width = Math.min(width, mMaxWidth);
            width = Math.max(width, mMinWidth);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
        }

        if (!isSingleLine()) {
            // Built with the width found above, which also serves as the ellipsize width, and
            // reused by later measures until a setter sets it back to null.
            if ((mLayout == null) && (!TextUtils.isEmpty(mText))) {
                mLayout = new EllipsizingLayout(mText, 0, mText.length(), mPaint, width,
                        getAlignment(), mSpacingMultiplier, mSpacingAdd, true, mEllipsize, width);
            }
        }
        // set height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            height = heightSize;
        } else {
            if (isSingleLine()) {
                // Measure the text.
                height = measureTextHeight();
            } else {
                // A null layout, from empty text, makes getLayoutHeight return 0.
                height = getLayoutHeight(mLayout);
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }

        }

        setMeasuredDimension(width, height);
    }

    /**
     * Maps the three gravities setGravity keeps to StaticLayout alignment; ALIGN_OPPOSITE is the
     * right edge for left-to-right text.
     */
    private Alignment getAlignment() {
        switch (mGravity) {
            case Gravity.CENTER:
                return Alignment.ALIGN_CENTER;
            case Gravity.RIGHT:
                return Alignment.ALIGN_OPPOSITE;
            case Gravity.LEFT:
            default:
                return Alignment.ALIGN_NORMAL;
        }
    }

    private boolean isSingleLine() {
        return mMaxLines == 1;
    }

    /**
     * Returns the total height of this layout.
     */
    private int getLayoutHeight(Layout layout) {
        if (layout == null) {
            return 0;
        }

        // getLineTop(lineCount) is the bottom of the last line, i.e. the full text height.
        int line = layout.getLineCount();

        int lineHeight = layout.getLineTop(line);
        // Overflowing text is cut at the top of line mMaxLines, which is the bottom of the last
        // visible line; e.g. 5 lines with mMaxLines 3 use getLineTop(3).
        if (line > mMaxLines) {
            lineHeight = layout.getLineTop(mMaxLines);
        }

        int requestedLines = line;
        // e.g. one line of text with mMinLines 3 and a getLineHeight of 20 adds 40 pixels.
        if (line < mMinLines) {
            requestedLines = mMinLines;
            // Pad up to the minimum number of lines
            lineHeight += getLineHeight() * (requestedLines - line);
        }

        // Never shorter than the larger of the view's minimum height and its background's minimum
        // height.
        lineHeight = Math.max(lineHeight, getSuggestedMinimumHeight());

        return lineHeight;
    }

    /**
     * Return the height of one standard line in pixels.
     *
     * @return the height in pixels of one line of text
     */
    public int getLineHeight() {
        // getFontMetricsInt(null) returns the font's recommended line spacing in whole pixels;
        // e.g. 17 with multiplier 1.2 and add 2 gives 22.4, rounded to 22.
        return Math.round(mPaint.getFontMetricsInt(null) * mSpacingMultiplier
                + mSpacingAdd);
    }

    /**
     * Inner class, so it reads the outer mMaxLines on every call; it replaces StaticLayout's own
     * ellipsis positions with one that marks only the last allowed line.
     */
    class EllipsizingLayout extends StaticLayout {

        public EllipsizingLayout(CharSequence source, int bufstart, int bufend, TextPaint paint,
                int outerwidth, Alignment align, float spacingmult, float spacingadd,
                boolean includepad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
            super(source, bufstart, bufend, paint, outerwidth, align, spacingmult, spacingadd,
                    includepad, ellipsize, ellipsizedWidth);
        }

        @Override
        public int getEllipsisCount(int line) {
            // Only the last visible line is ellipsized, and only when text overflows it
            if (line == mMaxLines - 1 && getLineCount() > mMaxLines) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getEllipsisStart(int line) {
            // The offset is relative to the line start, so a line spanning characters 40 to 60
            // returns 19, and with a count of 1 only the line's last character is replaced by the
            // ellipsis.
            if (line == mMaxLines - 1 && getLineCount() > mMaxLines) {
                return getLineEnd(line) - getLineStart(line) - 1; //Subtract one char index to display ellipsis
            }
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSingleLine()) {
            if (TextUtils.isEmpty(mText)) {
                return;
            }

            // Ellipsized again on every frame against the current view width, so text wider than
            // the view is shortened according to mEllipsize.
            CharSequence ellipNotifyText = TextUtils.ellipsize(mText, mPaint, getWidth(),
                    mEllipsize);

            mPaint.getTextBounds(ellipNotifyText.toString(), 0, ellipNotifyText.length(),
                    mTextBounds);
            // The baseline averages the centre of the glyph bounds and the centre of the font
            // metrics; e.g. height 40, bounds top -20 and bottom 4, ascent -22 and descent 6 sum
            // to -32, giving y = 20 + 8 = 28.
            float y = (getHeight() / 2.0f) - (mTextBounds.top + mTextBounds.bottom + mPaint.descent() + mPaint.ascent()) / 4.0f;
            float x = 0;
            switch (mGravity) {
                case Gravity.LEFT:
                    // Subtracting bounds.left puts the ink, rather than the drawing origin, on the
                    // edge, since glyphs can start to either side of x.
                    x = -mTextBounds.left;
                    break;
                case Gravity.RIGHT:
                    x = getWidth() - mTextBounds.width() - mTextBounds.left;
                    break;
                // Only CENTER reaches here, since setGravity keeps no other value.
                default:
                    x = (getWidth() / 2.0f) - (mTextBounds.width() / 2.0f) - mTextBounds.left;
                    break;
            }

            canvas.drawText(ellipNotifyText, 0, ellipNotifyText.length(), x, y, mPaint);

        } else {
            if (mLayout != null) {
                // Draws at the canvas origin with the layout's own alignment; with no text there
                // is no layout and nothing is drawn.
                mLayout.draw(canvas);
            }
        }

    }

}
