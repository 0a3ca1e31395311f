/*
 * Draws the input method's composing text in a popup above the candidate area and turns touches on
 * it into caret moves, mode switches and undo. Each show goes through setVisible: it attaches the
 * popup, runs init while no theme is set, and calls layoutText, which sizes the view through the
 * shared AppContext.preeditWidth and preeditHeight, before updatePopupPosition places it. draw
 * then paints either one line, trimmed with a fade edge or "..", or, when prediction is enabled
 * and the input type is 2, wrapped lines with a selected segment, two arrows, an exit button and a
 * blinking caret. The view also posts itself as a Runnable: run either repositions the popup once
 * after scheduleUpdate, or in input type 2 toggles the caret every 600 ms and repeats a held
 * arrow's action.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.eventbus.EventBusException;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.CustomNinePatch;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.List;

public final class PreeditView
extends View
implements EventSubscriber,
InputView {
    /**
     * The background colour that the cached fadeDrawable was built for. drawFadeEdge rebuilds the
     * gradient only when bgColor no longer matches it.
     */
    int fadeColor;
    /**
     * Width in pixels of the left fade gradient. init sets it to 22 times the font size factor, so
     * a factor of 2.0 gives 44.
     */
    int fadeWidth;
    GradientDrawable fadeDrawable = null;
    private InputController panel;
    private ComposingBuffer inputState;
    private InputBuffer imeService;
    private PaletteInfo theme;
    private int textSize;
    private int baseTextSize;
    private int lineHeight;
    /**
     * Number of leading characters of the composing text cut off by the last single-line draw.
     * drawPreedit resets it to 0 before drawing text. onTouchEvent adds it back when it maps a tap
     * to a caret position, so a tap on the first visible character does not land on the hidden
     * ones.
     */
    private int preeditOffset;
    private FadePaint paint;
    private ColorEntry bgStyle;
    private PanelPopup popup;
    private int bgColor;
    private int borderColor;
    private int textColor;
    private int highlightTextColor;
    private int arrowColor;
    /**
     * Popup top set by setOffset. A value of 0 tells updatePopupPosition to derive the y position
     * from the candidate area instead.
     */
    private int offset;
    private int hintColor;
    private int highlightBgColor;
    private int dotsColor;
    /**
     * Popup width handed to popup.update. layoutText sets it to the full candidate width, or to
     * 42% of it in the narrow single-line case.
     */
    private int maxWidth;
    private int editIconColor;
    /**
     * Arrow long-press state. It is 0 when idle and holds the press time in milliseconds after
     * startLongPressTimer. It becomes -1 once run has started repeating, which makes ACTION_UP
     * skip its own single scroll or switch.
     */
    private long lastTouchTime;
    /**
     * True when the whole composing text fits on one line. drawPreedit sets it, drawPreeditText
     * uses it to skip trimming, and onTouchEvent uses it to choose how x maps to a caret.
     */
    private boolean fitsOneLine;
    /**
     * Caret blink phase. run flips it on each 600 ms tick, and drawEditCursor draws the bar only
     * while it is true. A caret move forces it back to true so the bar shows at once.
     */
    private boolean needsRedraw;
    /**
     * The caret position seen by the previous drawEditCursor call. A change restarts the blink in
     * the visible phase.
     */
    private int lastCursor;
    /**
     * Set by scheduleUpdate, so the next run call only repositions the popup instead of acting as
     * a blink or long-press tick.
     */
    private boolean pendingRun;
    /**
     * Set by computeLineCount when there is screen room for one extra row above the text. That row
     * holds the exit button and shifts all text rows and hit areas down by getExitBGHotHeight.
     */
    private boolean hasExitRow;
    /**
     * What the current touch went down on: 0 nothing, 1 the text, 2 the exit button, 3
     * leftHitRect, 4 rightHitRect, 5 hoverRect. The draw code uses it for pressed looks, run uses
     * it for long-press repeats, and ACTION_UP uses it to pick the action.
     */
    private byte pressedArea;
    private Bitmap cursorIcon;
    private Bitmap editBgIcon;
    private Bitmap editIcon;
    private Bitmap exitIcon;
    private Bitmap exitBgIcon;
    private Bitmap leftArrowIcon;
    private Bitmap rightArrowIcon;
    private Bitmap dotTile;
    private NinePatch rightArrowPatch;
    private NinePatch leftArrowPatch;
    private NinePatch hoverPatch;
    /**
     * Pixel width of the ".." marker plus one, measured in init at the base text size. trimToWidth
     * callers subtract it so the dots still fit after the text.
     */
    private byte dotsWidth;
    private Rect leftArrowRect;
    private Rect rightArrowRect;
    private Rect leftHitRect;
    private Rect rightHitRect;
    /**
     * Bounds of the selected segment last drawn by drawMultiLineText, or null when none is shown.
     * A touch inside it sets pressedArea 5.
     */
    private Rect hoverRect;
    /**
     * Bounds of the caret bar, so run can invalidate only that strip on each blink.
     */
    private Rect hotRect;
    /**
     * Wrapped rows built by layoutText for input type 2. drawMultiLineText and the touch code
     * index into it by row, so it has to be rebuilt whenever the text or text size changes.
     */
    private List<String> lines;
    /**
     * Reused on every draw. drawPreedit sets it to the preedit bounds and then narrows it step by
     * step to the text area.
     */
    private Rect textRect = new Rect();
    private String leftText;
    private String rightText;
    private IKeyboardInputController keyboardController;
    private KeymapView keymapView;

    /**
     * Picks how many text rows fit on screen: 3 in portrait and 2 otherwise, reduced while rows
     * plus one spare row plus the exit row would reach past screenHeight. Example: offset 100,
     * lineHeight 80 and exit height 57 on a 400 px screen give 100+4*80+57=477 for 3 rows, then
     * 397 for 2, so 2 rows are kept and hasExitRow becomes true.
     */
    private int computeLineCount() {
        int maxLines = AppContext.isPortrait ? 3 : 2;
        int offset = this.panel.getCandidateOffset();
        int keymapHeight = this.getExitBGHotHeight();
        while (maxLines > 1 && offset + (maxLines + 1) * this.lineHeight + keymapHeight > AppContext.screenHeight) {
            --maxLines;
        }
        this.hasExitRow = offset + (maxLines + 1) * this.lineHeight + keymapHeight <= AppContext.screenHeight;
        return maxLines;
    }

    /**
     * Recomputes the text size, the wrapped lines and the shared preedit size from the current
     * composing text. With force false and no text, the size drops to 0 so setVisible hides the
     * view. Callers must run it before draw, because the drawing and touch code read lines,
     * textSize and AppContext.preeditHeight.
     */
    private final void layoutText(boolean force) {
        int preLineHeight = AppContext.preeditHeight;
        String text = this.inputState.getComposingText(true);
        if (!force && (text == null || text.length() == 0)) {
            AppContext.preeditHeight = 0;
            AppContext.preeditWidth = 0;
            if (this.lines != null) {
                this.lines.clear();
            }
        } else {
            // Input type 2 with prediction enabled uses text 1.3 times the base size. For example,
            // a base of 40 gives 52. This matches the taller lineHeight that init computes for
            // that mode.
            if (this.inputState.getInputType() == 2 && this.inputState.isPredictEnabled()) {
                this.textSize = (int)((float)this.baseTextSize * 1.3f);
            } else {
                this.textSize = this.baseTextSize;
            }
            this.paint.setTextSize(this.textSize);
            if (this.inputState.isPredictEnabled() && this.inputState.getInputType() == 2) {
                int lineCount = this.computeLineCount();
                int textLineWidth = this.getTextLineWidth();
                if (this.lines == null) {
                    this.lines = new ArrayList<String>();
                }
                // shrink the text until it fits into the available lines
                boolean shrink = false;
                // The label lets a segment that is too wide restart the whole fit. "continue
                // retry" jumps to the do-while test, and because shrink is already true the body
                // runs again at a smaller size.
                retry:
                do {
                    if (shrink) {
                        // Each retry reduces the size by 10% of the base size, but by at least one
                        // pixel. A base of 40 steps 52, 48, 44 and so on.
                        int step = Math.max(1, (int)((float)this.baseTextSize * 0.1f));
                        this.textSize -= step;
                        // If the size reaches zero the text cannot fit at all. The view falls back
                        // to input type 0 with one row, the full candidate width and the base
                        // size, and puts the caret at the end of the text.
                        if (this.textSize <= 0) {
                            this.inputState.setInputType((byte)0);
                            AppContext.preeditHeight = this.lineHeight;
                            this.maxWidth = AppContext.candRight - AppContext.candLeft;
                            AppContext.preeditWidth = this.maxWidth;
                            this.textSize = this.baseTextSize;
                            this.paint.setTextSize(this.textSize);
                            this.inputState.setCaretFromString(text, text.length());
                            if (preLineHeight != this.lineHeight) {
                                this.panel.dismissPopup();
                            }
                        }
                        this.paint.setTextSize(this.textSize);
                        shrink = false;
                    }
                    // A quick reject: text wider than all rows together can never wrap into them,
                    // so the size shrinks before any line is built.
                    if ((int)this.paint.measureText(text) > textLineWidth * lineCount) {
                        shrink = true;
                    } else {
                        this.lines.clear();
                        AppContext.preeditHeight = 0;
                        StringBuffer sb = new StringBuffer(text);
                        // caretBase counts down one per character consumed. When it reaches 0 the
                        // next allowedLength characters form the last segment, which is taken as
                        // one block so it never splits across rows.
                        int caretBase = this.inputState.getLastSegmentLength();
                        int allowedLength = this.inputState.getLastSpanLength();
                        // Breaks rows off the front of sb while the rest, plus padding on both
                        // sides, is wider than one row. Each row is filled character by character
                        // until the next one would pass textLineWidth.
                        while ((int)this.paint.measureText(sb.toString()) + (AppContext.padding << 1) > textLineWidth) {
                            StringBuffer lineBuf = new StringBuffer();
                            int lineWidth = AppContext.padding << 1;
                            while (sb.length() > 0) {
                                // When the block alone is wider than a row it can never fit, so
                                // the fit restarts at a smaller size. If it only fails to fit
                                // beside earlier text, the row ends and the block starts the next
                                // row.
                                if (caretBase == 0) {
                                    // the selected segment is kept on one line
                                    String segment = sb.substring(caretBase, allowedLength);
                                    int segmentWidth = (int)this.paint.measureText(segment);
                                    if ((AppContext.padding << 1) + segmentWidth > textLineWidth) {
                                        shrink = true;
                                        continue retry;
                                    }
                                    lineWidth += segmentWidth;
                                    if (lineWidth > textLineWidth) break;
                                    lineBuf.append(segment);
                                    sb.delete(caretBase, allowedLength);
                                }
                                char rawChar = sb.charAt(0);
                                lineWidth += (int)this.paint.measureText(String.valueOf(rawChar));
                                if (lineWidth > textLineWidth) break;
                                lineBuf.append(rawChar);
                                sb.deleteCharAt(0);
                                --caretBase;
                            }
                            this.lines.add(lineBuf.toString());
                            AppContext.preeditHeight += this.lineHeight;
                        }
                        // Whatever is left after breaking fits on one row and becomes the last
                        // row, adding its own lineHeight.
                        if (sb.length() >= 0) {
                            this.lines.add(sb.toString());
                            AppContext.preeditHeight += this.lineHeight;
                        }
                        // Wrapping can still need more rows than computeLineCount allowed. In that
                        // case the size shrinks and the rows are rebuilt.
                        if (this.lines.size() > lineCount) {
                            shrink = true;
                        }
                    }
                } while (shrink);
                // The exit row sits above the text rows, so its height is added to the preedit
                // height after the row count is final.
                if (this.hasExitRow) {
                    AppContext.preeditHeight += this.getExitBGHotHeight();
                }
                this.maxWidth = AppContext.candRight - AppContext.candLeft;
                AppContext.preeditWidth = this.maxWidth;
            } else {
                // Single-row layout: the height is the base size plus padding on both sides, and
                // in predict mode it grows by the edit icon's offset. The width is the measured
                // text plus padding and the edit icon.
                AppContext.preeditHeight = this.baseTextSize + (AppContext.padding << 1);
                if (this.inputState.isPredictEnabled()) {
                    AppContext.preeditHeight += this.getEditBmpHeightOffset();
                }
                AppContext.preeditWidth = (int)this.paint.measureText(text) + (AppContext.padding << 1);
                if (this.inputState.isPredictEnabled() && this.editIcon != null) {
                    AppContext.preeditWidth += this.editIcon.getWidth() + AppContext.padding;
                }
                boolean narrow = this.inputState.isPredictEnabled() && this.inputState.isPredictable();
                // With prediction enabled and isPredictable true, the preedit may use only 42% of
                // the candidate width. For example, a width of 1000 caps it at 420 and longer text
                // is trimmed when drawn.
                this.maxWidth = (int)(narrow ? (float)(AppContext.candRight - AppContext.candLeft) * 0.42f : (float)(AppContext.candRight - AppContext.candLeft));
                if (AppContext.preeditWidth > this.maxWidth) {
                    AppContext.preeditWidth = this.maxWidth;
                }
            }
        }
        // A height change dismisses the popup. In setVisible this runs before the show step, so
        // the popup is shown again and positioned at the new size.
        if (preLineHeight != AppContext.preeditHeight && this.panel != null) {
            this.panel.dismissPopup();
        }
    }

    /**
     * Returns how many pixels the edit icon overlaps the text box, in tiers of the font size
     * factor. drawPreedit uses it to end the top border line short of the icon.
     */
    private final int getPaintRectIntersectWithEditBmp() {
        if (AppContext.getFontSize() >= 3.3f) {
            return 10;
        }
        if (AppContext.getFontSize() >= 2.0f) {
            return 9;
        }
        if (AppContext.getFontSize() >= 1.5f) {
            return 4;
        }
        if (AppContext.getFontSize() >= 1.0f) {
            return 4;
        }
        return 4;
    }

    /**
     * Horizontal pixel offset of the edit icon from the text box's right edge, in font size factor
     * tiers. It is used both to place the icon and to narrow the text area.
     */
    private final int getEditBmpWidthOffset() {
        if (AppContext.getFontSize() >= 3.3f) {
            return 11;
        }
        if (AppContext.getFontSize() >= 2.0f) {
            return 7;
        }
        if (AppContext.getFontSize() >= 1.5f) {
            return 5;
        }
        if (AppContext.getFontSize() >= 1.0f) {
            return 3;
        }
        return 3;
    }

    /**
     * Pixels the edit icon rises above the text box, in font size factor tiers. layoutText adds it
     * to the single-row height so the icon stays inside the popup.
     */
    private final int getEditBmpHeightOffset() {
        if (AppContext.getFontSize() >= 3.3f) {
            return 8;
        }
        if (AppContext.getFontSize() >= 2.0f) {
            return 7;
        }
        if (AppContext.getFontSize() >= 1.5f) {
            return 3;
        }
        if (AppContext.getFontSize() >= 1.0f) {
            return 3;
        }
        return 3;
    }

    /**
     * Horizontal inset of the exit icon inside its background bitmap, in font size factor tiers.
     */
    private final int getExitBmpWidthOffset() {
        if (AppContext.getFontSize() >= 3.3f) {
            return 36;
        }
        if (AppContext.getFontSize() >= 2.0f) {
            return 23;
        }
        if (AppContext.getFontSize() >= 1.5f) {
            return 17;
        }
        if (AppContext.getFontSize() >= 1.0f) {
            return 11;
        }
        return 9;
    }

    /**
     * Height of the exit row and of the exit button's touch area: a tier value by font size
     * factor, but never smaller than the exit background bitmap.
     */
    private final int getExitBGHotHeight() {
        int height = AppContext.getFontSize() >= 2.0f ? 57 : (AppContext.getFontSize() >= 1.5f ? 44 : (AppContext.getFontSize() >= 1.0f ? 29 : 22));
        return Math.max(height, this.exitBgIcon.getHeight());
    }

    /**
     * Width of the exit button's touch area, in the same tiers, but never narrower than the exit
     * background bitmap.
     */
    private final int getExitBGHotWidth() {
        int width = AppContext.getFontSize() >= 2.0f ? 122 : (AppContext.getFontSize() >= 1.5f ? 92 : (AppContext.getFontSize() >= 1.0f ? 62 : 46));
        return Math.max(width, this.exitBgIcon.getWidth());
    }

    /**
     * Arrow height from the number of text rows: one row uses 29 and more rows use 41, scaled by
     * the font size factor. For example, 2 rows at factor 1.5 give 61. Without any row it returns
     * 0.
     */
    private final int getArrowHeight() {
        int rows;
        int baseHeight = this.hasExitRow ? AppContext.preeditHeight - this.getExitBGHotHeight() : AppContext.preeditHeight;
        if ((rows = baseHeight / this.lineHeight) > 0) {
            baseHeight = rows == 1 ? 29 : 41;
            return (int)(AppContext.getFontSize() * (float)baseHeight);
        }
        return 0;
    }

    /**
     * Width of both arrows together, 62 times the font size factor, rounded down to an even number
     * so the two halves are equal. For example, factor 1.5 gives 93, which becomes 92, with 46 for
     * each half.
     */
    private final int getArrowWidth() {
        int width = (int)(AppContext.getFontSize() * 62.0f);
        return width % 2 != 0 ? width - 1 : width;
    }

    /**
     * Draws the caret as a vertical bar at startX, only in input type 2 with prediction enabled
     * and only in the visible blink phase. hotRect is updated first so run can repaint just the
     * bar.
     */
    private final void drawEditCursor(Canvas canvas, int startX, int startY, Paint textPaint) {
        if (this.inputState.getInputType() != 2 || !this.inputState.isPredictEnabled()) return;
        if (this.lastCursor != this.inputState.getCaretPos()) {
            this.needsRedraw = true;
            this.lastCursor = this.inputState.getCaretPos();
        }
        if (!this.needsRedraw) return;
        // The bar is 2*density pixels thick, and hotRect spans twice that around x. For example,
        // density 3 gives a 6 px bar inside a 12 px wide strip.
        int hotRectWidth = (int)(AppContext.density * 2.0f);
        if (this.hotRect == null) {
            this.hotRect = new Rect(startX - hotRectWidth, startY, startX + hotRectWidth, startY + this.textSize + (AppContext.padding << 1));
        } else {
            this.hotRect.set(startX - hotRectWidth, startY, startX + hotRectWidth, startY + this.textSize + (AppContext.padding << 1));
        }
        float oldBarWidth = textPaint.getStrokeWidth();
        textPaint.setStrokeWidth(hotRectWidth);
        // Anti-aliasing is turned off for a sharp bar, and the shared paint's stroke width and
        // anti-aliasing are restored afterwards because later text draws reuse the paint.
        textPaint.setAntiAlias(false);
        canvas.drawLine(startX, startY, startX, this.hotRect.bottom, textPaint);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(oldBarWidth);
    }

    /**
     * Lays out and draws the two arrow buttons at the right edge for input type 2. It refreshes
     * the drawn arrow rects and the taller hit rects, which span the full text height down from
     * the exit row and are what ACTION_DOWN tests.
     */
    private final void drawExitArrows(Canvas canvas, String text) {
        if (this.inputState.getInputType() != 2 || !this.inputState.isPredictEnabled()) return;
        int rowTop = this.hasExitRow ? this.getExitBGHotHeight() : 0;
        int arrowWidth = this.getArrowWidth();
        int arrowHeight = this.getArrowHeight();
        int halfWidth = arrowWidth >> 1;
        if (this.leftArrowRect == null) {
            // Shifts bind looser than plus and minus, so each vertical bound is a whole sum
            // halved, which centres the arrow between rowTop and preeditHeight. leftArrowRect
            // takes the rightmost half of the arrow width and rightArrowRect the half to its left,
            // both ending one padding short of the right edge. Example: preeditWidth 1000, padding
            // 8 and arrowWidth 92 give 946..992 and 900..946.
            this.leftArrowRect = new Rect(AppContext.preeditWidth - halfWidth - AppContext.padding, AppContext.preeditHeight + rowTop - arrowHeight >> 1, AppContext.preeditWidth - AppContext.padding, AppContext.preeditHeight + rowTop + arrowHeight >> 1);
            this.rightArrowRect = new Rect(AppContext.preeditWidth - arrowWidth - AppContext.padding, AppContext.preeditHeight + rowTop - arrowHeight >> 1, AppContext.preeditWidth - halfWidth - AppContext.padding, AppContext.preeditHeight + rowTop + arrowHeight >> 1);
            this.leftHitRect = new Rect(AppContext.preeditWidth - halfWidth - AppContext.padding, rowTop, AppContext.preeditWidth, AppContext.preeditHeight);
            this.rightHitRect = new Rect(AppContext.preeditWidth - arrowWidth - (AppContext.padding << 1), rowTop, AppContext.preeditWidth - halfWidth - AppContext.padding, AppContext.preeditHeight);
        } else {
            this.leftArrowRect.set(AppContext.preeditWidth - halfWidth - AppContext.padding, AppContext.preeditHeight + rowTop - arrowHeight >> 1, AppContext.preeditWidth - AppContext.padding, AppContext.preeditHeight + rowTop + arrowHeight >> 1);
            this.rightArrowRect.set(AppContext.preeditWidth - arrowWidth - AppContext.padding, AppContext.preeditHeight + rowTop - arrowHeight >> 1, AppContext.preeditWidth - halfWidth - AppContext.padding, AppContext.preeditHeight + rowTop + arrowHeight >> 1);
            this.leftHitRect.set(AppContext.preeditWidth - halfWidth - AppContext.padding, rowTop, AppContext.preeditWidth, AppContext.preeditHeight);
            this.rightHitRect.set(AppContext.preeditWidth - arrowWidth - (AppContext.padding << 1), rowTop, AppContext.preeditWidth - halfWidth - AppContext.padding, AppContext.preeditHeight);
        }
        int arrowAlpha = this.paint.getAlpha();
        this.paint.setColor(this.textColor);
        // One nine-patch covers both arrows together. Clipping to either half shows only that
        // half's part of the pressed background.
        Rect arrowRect = new Rect(this.rightArrowRect);
        arrowRect.right = this.leftArrowRect.right;
        canvas.save();
        canvas.clipRect(this.rightArrowRect);
        if (this.pressedArea == 4) {
            this.paint.setAlpha(76);
            this.rightArrowPatch.draw(canvas, arrowRect, this.paint);
        }
        canvas.restore();
        canvas.save();
        canvas.clipRect(this.leftArrowRect);
        if (this.pressedArea == 3) {
            this.paint.setAlpha(76);
            this.leftArrowPatch.draw(canvas, arrowRect, this.paint);
        }
        canvas.restore();
        // Arrow icons draw at alpha 127 in night mode and 255 otherwise. An icon uses arrowColor
        // while its own area is pressed.
        int iconAlpha = ImeSettings.nightMode ? 127 : 255;
        this.paint.setAlpha(iconAlpha);
        if (this.pressedArea == 3) {
            this.paint.setColor(this.arrowColor);
        } else {
            this.paint.setColor(this.textColor);
        }
        // The icon in leftArrowRect dims to alpha 63 when isCaretAtOrAfter reports the caret at or
        // past the position for the text's countNonSpace total, the point where that arrow has
        // nothing further to move to.
        int caretIndex = this.inputState.countNonSpace(text, text.length());
        int caretPos = this.inputState.toPosition(caretIndex);
        if (this.inputState.isCaretAtOrAfter(caretPos)) {
            this.paint.setAlpha(63);
        }
        int centerX = this.leftArrowRect.centerX() - (this.leftArrowIcon.getWidth() >> 1);
        int centerY = this.leftArrowRect.centerY() - (this.leftArrowIcon.getHeight() >> 1);
        canvas.drawBitmap(this.leftArrowIcon, centerX, centerY, this.paint);
        this.paint.setAlpha(iconAlpha);
        if (this.pressedArea == 4) {
            this.paint.setColor(this.arrowColor);
        } else {
            this.paint.setColor(this.textColor);
        }
        // The icon in rightArrowRect dims when the caret is at or before the caret candidate
        // index, or before 0 when the span stack is empty.
        int index = !this.inputState.isSpanStackEmpty() ? this.inputState.getCaretCandidateIndex() : 0;
        if (this.inputState.isCaretAtOrBefore(index)) {
            this.paint.setAlpha(63);
        }
        centerX = this.rightArrowRect.centerX() - (this.rightArrowIcon.getWidth() >> 1);
        centerY = this.rightArrowRect.centerY() - (this.rightArrowIcon.getHeight() >> 1);
        canvas.drawBitmap(this.rightArrowIcon, centerX, centerY, this.paint);
        this.paint.setAlpha(arrowAlpha);
    }

    /**
     * Draws text[start, end) at offset, underlining the parts covered by selections with the dot
     * tile. Span indexes count from the whole text, and index is subtracted to make them local.
     * Example: "abcdef" from 0 to 6 with one span at 2 of length 2 draws "ab" plain, "cd"
     * underlined, then "ef" plain.
     */
    private final int drawSegments(String text, int start, int end, int offset, int bottom, Canvas canvas, InputData[] selections, int index) {
        int drawnTo = start;
        for (int i = 0; i < selections.length; ++i) {
            if (selections[i] == null) continue;
            // Spans that end before start or begin at or after end are skipped. Null entries are
            // skipped too.
            int selStart = selections[i].index - index;
            if (selections[i].length + selStart <= start || selStart >= end) continue;
            if (drawnTo < selStart) {
                String leadingText = TextSanitizer.substringSafe(text, drawnTo, selStart);
                canvas.drawText(leadingText, offset, bottom, this.paint);
                offset = (int)((float)offset + this.paint.measureText(leadingText));
                drawnTo = selStart;
            }
            int selEnd = Math.min(end, selStart + selections[i].length);
            if (drawnTo < selEnd) {
                String middleText = TextSanitizer.substringSafe(text, drawnTo, selEnd);
                canvas.drawText(middleText, offset, bottom, this.paint);
                this.drawEllipsis(canvas, this.paint, offset, bottom, middleText);
                offset += (int)this.paint.measureText(middleText);
                drawnTo = selEnd;
            }
        }
        if (drawnTo < end) {
            canvas.drawText(TextSanitizer.substringSafe(text, drawnTo, end), offset, bottom, this.paint);
        }
        // The returned x covers text up to the end of the last span. The trailing plain text after
        // it is drawn but not added.
        return offset;
    }

    /**
     * Underlines text with the dotTile bitmap, repeated across the text width in dotsColor,
     * starting one font size factor below the baseline. Missing arguments, empty text or no tile
     * draw nothing.
     */
    private final void drawEllipsis(Canvas canvas, Paint paint, int x, int bottom, String text) {
        if (canvas == null || paint == null || text == null || text.length() <= 0) return;
        if (this.dotTile == null) return;
        int oldPreedit = paint.getColor();
        paint.setColor(this.dotsColor);
        paint.setAntiAlias(true);
        int textWidth = (int)paint.measureText(text);
        int offset = 0;
        // A leading apostrophe gets no underline: its width is skipped on the left and taken off
        // the length.
        if (text.charAt(0) == '\'') {
            int dotWidth = (int)paint.measureText(String.valueOf('\''));
            x += dotWidth;
            textWidth -= dotWidth;
        }
        int tileTop = bottom + Math.round(AppContext.getFontSize());
        canvas.save();
        canvas.clipRect(x, tileTop, x + textWidth, tileTop + this.dotTile.getHeight());
        // Tiles run left to right at least once. The clip cuts the last tile off at the text's
        // end.
        do {
            canvas.drawBitmap(this.dotTile, x + offset, tileTop, paint);
        } while ((offset += this.dotTile.getWidth()) < textWidth);
        canvas.restore();
        paint.setColor(oldPreedit);
    }

    /**
     * Covers the left edge of the text area with a gradient from partly opaque background colour
     * to fully transparent. This hides the cut-off start of text that was trimmed from the front.
     */
    private final void drawFadeEdge(Canvas canvas, Rect textRect) {
        if (this.fadeDrawable == null || this.fadeColor != this.bgColor) {
            this.fadeColor = this.bgColor;
            int colorStart = this.fadeColor;
            GradientDrawable.Orientation gdo = GradientDrawable.Orientation.LEFT_RIGHT;
            // The RGB part of the background is kept. The start colour gets alpha 0xB3 and the end
            // colour alpha 0.
            int[] colors = new int[]{colorStart & 0xFFFFFF | 0xB3000000, colorStart & 0xFFFFFF};
            this.fadeDrawable = new GradientDrawable(gdo, colors);
        }
        // With a border the fade starts one pixel lower so it does not paint over the top border
        // line.
        int topY = this.borderColor == 0 ? 0 : 1;
        int fadeLeft = textRect.left - AppContext.padding;
        int fadeTop = textRect.top + topY;
        int fadeRight = textRect.left - AppContext.padding + this.fadeWidth;
        int fadeBottom = textRect.bottom;
        this.fadeDrawable.setBounds(fadeLeft, fadeTop, fadeRight, fadeBottom);
        this.fadeDrawable.draw(canvas);
    }

    /**
     * Single-row text drawing. The first getPreviousLength characters are drawn in
     * highlightTextColor and the rest in textColor, with span underlines. When the text does not
     * fit, it is trimmed with a fade on the left and ".." on the right.
     */
    private final void drawPreeditText(Canvas canvas, Rect textRect, String text) {
        int preLength = this.inputState.getPreviousLength();
        String left = text.substring(0, preLength);
        String right = text.substring(preLength);
        this.leftText = left;
        this.rightText = right;
        // The baseline is placed a third of the text size below the vertical centre of the text
        // box.
        int y = textRect.centerY() + this.textSize / 3;
        InputData[] spans = this.inputState.getSpans();
        // When everything fits, drawing starts at 6 times the font size factor, the same margin
        // drawPreedit added when it measured the text.
        if (this.fitsOneLine) {
            int startX = (int)(AppContext.getFontSize() * 6.0f);
            this.paint.setColor(this.highlightTextColor);
            canvas.drawText(left, startX, y, this.paint);
            startX = (int)((float)startX + this.paint.measureText(left));
            this.paint.setColor(this.textColor);
            if (spans != null && spans.length != 0) {
                int start = left.length();
                this.drawSegments(text, start, start + right.length(), startX, y, canvas, spans, 0);
            } else {
                canvas.drawText(right, startX, y, this.paint);
            }
            return;
        }
        StringBuilder rightBuf = new StringBuilder();
        StringBuilder leftBuf = new StringBuilder();
        int fadingWidth = this.getFadingTextWidth();
        boolean needDots = true;
        boolean fromLeft;
        int leftWidth;
        int displayedWidth;
        // When there are spans and the input type is not 0, width is shared between the
        // highlighted left part and the rest. Otherwise the whole text is trimmed from the front
        // so its end stays visible.
        if (!this.inputState.isSpanStackEmpty() && this.inputState.getInputType() != 0) {
            leftWidth = (int)this.paint.measureText(left);
            displayedWidth = (int)this.paint.measureText(right);
            leftBuf.append(left);
            rightBuf.append(right);
            int center = textRect.width() >> 1;
            // If the left part fits in half the width it is kept whole, and the rest gets the
            // remaining width, minus room for ".." when it has to be cut at its end.
            if (leftWidth <= center) {
                int remaining = textRect.width() - leftWidth;
                if (displayedWidth <= remaining) {
                    needDots = false;
                } else {
                    displayedWidth = this.trimToWidth(rightBuf, remaining - this.dotsWidth, false);
                }
                fromLeft = false;
            } else {
                int leftLimit;
                int rightLimit;
                // When the left part is wider than half: if the rest fits in half, the left part
                // gets everything else plus the fade width. Otherwise each part gets half.
                // Example: width 400 with the rest 150 wide and textSize 35 gives a fade of 10, so
                // the left part is trimmed to 260.
                if (displayedWidth <= center) {
                    leftLimit = textRect.width() - displayedWidth + fadingWidth;
                    rightLimit = displayedWidth;
                    needDots = false;
                } else {
                    rightLimit = center - this.dotsWidth;
                    leftLimit = center + fadingWidth;
                    needDots = true;
                }
                leftWidth = this.trimToWidth(leftBuf, leftLimit, true);
                displayedWidth = needDots ? this.trimToWidth(rightBuf, rightLimit, false) : displayedWidth;
                // Records how many characters the front trim removed, so touches and span
                // positions can map back to the full text.
                this.preeditOffset = left.length() - leftBuf.length();
                fromLeft = true;
            }
        } else {
            this.paint.setColor(this.textColor);
            int maxWidth = textRect.width();
            rightBuf.append(text);
            displayedWidth = this.trimToWidth(rightBuf, maxWidth, true);
            this.preeditOffset = text.length() - rightBuf.length();
            leftWidth = 0;
            fromLeft = true;
            needDots = false;
        }
        // Text trimmed at its front starts one fade width left of the box, so its cut edge lies
        // under the gradient.
        int drawX = textRect.left;
        if (fromLeft) {
            drawX -= fadingWidth;
        }
        if (leftBuf.length() > 0) {
            this.paint.setColor(this.highlightTextColor);
            canvas.drawText(leftBuf.toString(), drawX, y, this.paint);
            this.paint.setColor(this.textColor);
            drawX += leftWidth;
        }
        if (rightBuf.length() > 0) {
            if (spans != null && spans.length != 0) {
                int start = this.preeditOffset + leftBuf.length();
                this.drawSegments(text, start, start + rightBuf.length(), drawX, y, canvas, spans, 0);
            } else {
                canvas.drawText(rightBuf.toString(), drawX, y, this.paint);
            }
            drawX += displayedWidth;
        }
        if (needDots) {
            canvas.drawText("..", drawX, y, this.paint);
        }
        if (fromLeft) {
            this.drawFadeEdge(canvas, textRect);
        }
    }

    /**
     * Removes one character at a time from the front or the back until the text measures no more
     * than maxWidth, and returns the width last measured. Example: "abcd" at 10 px a character
     * with maxWidth 25 and fromStart loses "a" and "b" and returns 20.
     */
    private int trimToWidth(StringBuilder sb, int maxWidth, boolean fromStart) {
        int oldPreedit = sb.length();
        int trimmedWidth = 0;
        int iClip = 0;
        while (iClip < oldPreedit && (trimmedWidth = (int)this.paint.measureText(sb.toString())) > maxWidth) {
            if (fromStart) {
                sb.deleteCharAt(0);
            } else {
                sb.deleteCharAt(oldPreedit - iClip - 1);
            }
            ++iClip;
        }
        return trimmedWidth;
    }

    /**
     * Width of the left fade margin, textSize divided by 3.5. For example, 35 gives 10.
     */
    private int getFadingTextWidth() {
        return (int)((double)this.textSize / 3.5);
    }

    /**
     * Draws the wrapped rows for input type 2 with prediction enabled, then the caret. With a span
     * stack, the selected segment gets the hover background and cursor icon. Text before it is
     * highlighted, or left plain up to the composing length.
     */
    private final void drawMultiLineText(Canvas canvas, Rect textRect, String text, int top) {
        if (!this.inputState.isPredictEnabled()) return;
        if (this.inputState.getInputType() != 2) return;
        // The number of rows comes back from the height layoutText stored, after removing the exit
        // row. It must not exceed lines.size(), because each row index is read from lines.
        int totalLines = this.hasExitRow ? AppContext.preeditHeight - this.getExitBGHotHeight() : AppContext.preeditHeight;
        int lines = totalLines / this.lineHeight;
        InputData[] spans = this.inputState.getSpans();
        if (this.inputState.isSpanStackEmpty()) {
            this.hoverRect = null;
            // s counts the characters of earlier rows and is passed to drawSegments as the base,
            // so span indexes from the whole text land on the right row.
            int s = 0;
            for (int j = 0; j < lines; ++j) {
                // The row's baseline sits below the row top by half of lineHeight plus the cursor
                // icon height, and then a third of the text size.
                int y = top + j * this.lineHeight + (this.lineHeight + this.cursorIcon.getHeight() >> 1) + this.textSize / 3;
                if (spans != null && spans.length != 0) {
                    this.drawSegments(this.lines.get(j), 0, this.lines.get(j).length(), textRect.left, y, canvas, spans, s);
                } else {
                    canvas.drawText(this.lines.get(j), textRect.left, y, this.paint);
                }
                s += this.lines.get(j).length();
            }
        } else {
            // These lengths start relative to the whole text. Each row subtracts its own length at
            // the end, so inside the loop they are always relative to the current row.
            int composingLength = this.inputState.getComposingLength();
            int position = this.inputState.getLastSegmentLength();
            int allowedLength = this.inputState.getLastSpanLength();
            int preLength = this.inputState.getPreviousLength();
            int s = 0;
            for (int j = 0; j < lines; ++j) {
                int y = top + j * this.lineHeight + (this.lineHeight + this.cursorIcon.getHeight() >> 1) + this.textSize / 3;
                int rowTop = top + this.lineHeight * j;
                String line = this.lines.get(j);
                int lineLength = line.length();
                int selectedEnd = position + allowedLength;
                // The selected segment is drawn specially only in the row that contains it
                // completely.
                if (position >= 0 && position < lineLength && selectedEnd <= lineLength) {
                    String selected = line.substring(position, selectedEnd);
                    String before = line.substring(0, position);
                    int caretLeft = textRect.left;
                    // The characters before the segment split at composingLength. The part within
                    // it is drawn plain, and the rest goes through drawHighlightedText.
                    if (composingLength > 0) {
                        if (composingLength == selectedEnd) {
                            this.paint.setColor(this.textColor);
                            canvas.drawText(before, caretLeft, y, this.paint);
                            caretLeft = (int)((float)caretLeft + this.paint.measureText(before));
                            before = null;
                        } else if (composingLength <= position) {
                            this.paint.setColor(this.textColor);
                            String head = before.substring(0, composingLength);
                            canvas.drawText(head, caretLeft, y, this.paint);
                            caretLeft = (int)((float)caretLeft + this.paint.measureText(head));
                            before = before.substring(composingLength);
                        }
                    }
                    if (before != null && before.length() > 0) {
                        caretLeft += this.drawHighlightedText(canvas, before, caretLeft, rowTop, y);
                        this.paint.setColor(this.textColor);
                    }
                    int oldAlpha = this.paint.getAlpha();
                    if (ImeSettings.nightMode) {
                        this.paint.setAlpha(127);
                    }
                    int selectedWidth = (int)this.paint.measureText(selected);
                    // hoverRect covers the segment's width for the full row height, and
                    // ACTION_DOWN tests touches against it. A leading apostrophe is left out of
                    // the painted background only, and the rect is restored before the next touch.
                    this.hoverRect = new Rect(caretLeft, rowTop, caretLeft + selectedWidth, top + (j + 1) * this.lineHeight);
                    if (selected.length() > 1 && selected.charAt(0) == '\'') {
                        int dotWidth = (int)this.paint.measureText(String.valueOf('\''));
                        this.hoverRect.left += dotWidth;
                        this.hoverPatch.draw(canvas, this.hoverRect);
                        this.hoverRect.left -= dotWidth;
                        this.drawHighlightedText(canvas, String.valueOf('\''), caretLeft, rowTop, y);
                        this.paint.setColor(this.textColor);
                        caretLeft += dotWidth;
                        selected = selected.substring(1);
                        selectedWidth -= dotWidth;
                    } else {
                        this.hoverPatch.draw(canvas, this.hoverRect);
                    }
                    this.paint.setColor(this.hintColor);
                    // The cursor icon is centred horizontally over the segment, one padding below
                    // the row top.
                    canvas.drawBitmap(this.cursorIcon, (selectedWidth - this.cursorIcon.getWidth() >> 1) + caretLeft, rowTop + AppContext.padding, this.paint);
                    canvas.drawText(selected, caretLeft, y, this.paint);
                    this.paint.setColor(this.textColor);
                    int afterX = caretLeft + selectedWidth;
                    if (ImeSettings.nightMode) {
                        this.paint.setAlpha(oldAlpha);
                    }
                    // Text after the segment, up to the previous length, is drawn highlighted.
                    // Anything after that goes through drawSegments or is drawn plain.
                    int highlightEnd = Math.min(preLength, lineLength);
                    if (highlightEnd > selectedEnd) {
                        afterX += this.drawHighlightedText(canvas, line.substring(selectedEnd, highlightEnd), afterX, rowTop, y);
                        this.paint.setColor(this.textColor);
                    }
                    String candidateStr = line.substring(highlightEnd);
                    if (candidateStr.length() > 0) {
                        if (spans != null && spans.length != 0) {
                            int rightSel = highlightEnd + candidateStr.length();
                            if (line.charAt(highlightEnd) == ' ') {
                                --s;
                            }
                            this.drawSegments(line, highlightEnd, rightSel, afterX, y, canvas, spans, s);
                        } else {
                            canvas.drawText(candidateStr, afterX, y, this.paint);
                        }
                    }
                } else if (composingLength > 0) {
                    this.paint.setColor(this.textColor);
                    if (composingLength >= lineLength) {
                        if (spans != null && spans.length != 0) {
                            this.drawSegments(line, 0, line.length(), textRect.left, y, canvas, spans, s);
                        } else {
                            canvas.drawText(line, textRect.left, y, this.paint);
                        }
                    } else {
                        String head = line.substring(0, composingLength);
                        canvas.drawText(head, textRect.left, y, this.paint);
                        int tailX = (int)((float)textRect.left + this.paint.measureText(head));
                        this.drawHighlightedText(canvas, line.substring(composingLength), tailX, rowTop, y);
                        this.paint.setColor(this.textColor);
                    }
                } else if (preLength > 0) {
                    if (preLength >= lineLength) {
                        this.drawHighlightedText(canvas, line, textRect.left, rowTop, y);
                        this.paint.setColor(this.textColor);
                    } else {
                        String highlightStr = line.substring(0, preLength);
                        String candidateStr = line.substring(preLength);
                        int tailX = textRect.left + this.drawHighlightedText(canvas, highlightStr, textRect.left, rowTop, y);
                        this.paint.setColor(this.textColor);
                        if (spans != null && spans.length != 0) {
                            int leftSel = highlightStr.length();
                            int rightSel = leftSel + candidateStr.length();
                            if (line.charAt(leftSel) == ' ') {
                                --s;
                            }
                            this.drawSegments(line, leftSel, rightSel, tailX, y, canvas, spans, s);
                        } else {
                            canvas.drawText(candidateStr, tailX, y, this.paint);
                        }
                    }
                } else {
                    if (spans != null && spans.length != 0) {
                        this.drawSegments(line, 0, line.length(), textRect.left, y, canvas, spans, s);
                    } else {
                        canvas.drawText(line, textRect.left, y, this.paint);
                    }
                }
                composingLength -= lineLength;
                position -= lineLength;
                preLength -= lineLength;
                s += this.lines.get(j).length();
            }
        }
        // Finds the caret's row by measuring the text before the caret and dropping whole rows
        // while it is wider than a row. Example: rows of 10 and 8 characters with 12 characters
        // before the caret drop the first row, leaving 2 characters measured on the second row,
        // one lineHeight lower.
        String beforeCaret = this.inputState.getTextBeforeCaret();
        int cursorX = textRect.left + (int)this.paint.measureText(beforeCaret);
        int cursorY = top + (this.lineHeight + this.cursorIcon.getHeight() - this.textSize >> 1) - AppContext.padding;
        int textLineWidth = this.getTextLineWidth();
        int j = 0;
        while (cursorX > textLineWidth - AppContext.padding) {
            beforeCaret = beforeCaret.substring(this.lines.get(j).length());
            cursorX = textRect.left + (int)this.paint.measureText(beforeCaret);
            cursorY += this.lineHeight;
            ++j;
        }
        this.drawEditCursor(canvas, cursorX, cursorY, this.paint);
    }

    /**
     * Draws text in highlightTextColor with an optional highlight fill behind it and a one-pixel
     * halo in opaque bgColor. It returns the text width so callers can advance their x. The paint
     * is left in textColor.
     */
    private final int drawHighlightedText(Canvas canvas, String text, int startX, int startY, int textY) {
        int width = (int)this.paint.measureText(text);
        if (this.highlightBgColor != 0) {
            this.paint.setColor(this.highlightBgColor);
            canvas.drawRect(startX, startY, startX + width, startY + this.lineHeight, this.paint);
        }
        // draw an outline in the background color unless it is fully opaque
        if ((0xFF000000 & this.bgColor) != -16777216) {
            this.paint.setColor(0xFF000000 | this.bgColor);
            canvas.drawText(text, startX + 1, textY, this.paint);
            canvas.drawText(text, startX - 1, textY, this.paint);
            canvas.drawText(text, startX, textY + 1, this.paint);
            canvas.drawText(text, startX, textY - 1, this.paint);
        }
        this.paint.setColor(this.highlightTextColor);
        canvas.drawText(text, startX, textY, this.paint);
        this.paint.setColor(this.textColor);
        return width;
    }

    /**
     * Usable row width: the candidate width minus both arrows and two paddings. For example, 1000
     * wide with 92 for the arrows and padding 8 gives 892.
     */
    private final int getTextLineWidth() {
        return AppContext.candRight - AppContext.candLeft - this.getArrowWidth() - (AppContext.padding << 1);
    }

    /**
     * Paints one frame: the text box and background, the edit icon or the exit button and arrows,
     * the border, then the text through the single-row or multi-row path. textRect is narrowed
     * between these steps, so the steps have to stay in this order.
     */
    private final void drawPreedit(Canvas canvas, String preedit) {
        this.textRect.set(0, 0, AppContext.preeditWidth, AppContext.preeditHeight);
        // The one-row width is the text plus padding on both sides and the 6 times font factor
        // left margin that drawPreedit's one-row path starts at.
        int textWidth = (int)(this.paint.measureText(preedit) + (float)(AppContext.padding << 1) + AppContext.getFontSize() * 6.0f);
        int rowTop = this.hasExitRow ? this.getExitBGHotHeight() : 0;
        if (this.inputState.isPredictEnabled() && this.inputState.getInputType() == 2) {
            int textLineWidth = this.getTextLineWidth();
            if (textWidth > textLineWidth) {
                this.fitsOneLine = false;
                textWidth = textLineWidth;
            } else {
                this.fitsOneLine = true;
            }
            this.textRect.top = rowTop;
        } else {
            Rect rect3 = this.textRect;
            // In the single-row style the box is bottom-aligned: its top is one text height plus
            // padding above the preedit's bottom, leaving room above for the raised edit icon.
            rect3.top = rect3.bottom - this.textSize - (AppContext.padding << 1);
            if (this.inputState.isPredictEnabled() && this.editIconColor != 0) {
                textWidth += this.editIcon.getWidth() + AppContext.padding;
            }
            float availWidth = this.inputState.isPredictEnabled() && this.inputState.isPredictable() ? (float)(AppContext.candRight - AppContext.candLeft) * 0.42f : (float)(AppContext.candRight - AppContext.candLeft);
            if ((float)textWidth > availWidth) {
                this.fitsOneLine = false;
                textWidth = (int)availWidth;
            } else {
                this.textRect.right = textWidth;
                this.fitsOneLine = true;
            }
            if (this.inputState.isPredictEnabled() && this.editIconColor != 0) {
                this.textRect.right -= this.getEditBmpWidthOffset() + AppContext.padding;
            }
        }
        // These coordinates become the end of the top border line and the start of the right
        // border line. They default to the box's corner and are moved when an icon covers that
        // corner.
        int ivalidX = this.textRect.right - 1;
        int ivalidY = this.textRect.top;
        // A background colour of 0 means the theme's background style draws the box, when there is
        // one. Otherwise the box is filled with bgColor.
        if (this.bgColor == 0) {
            if (this.bgStyle != null) {
                this.bgStyle.draw(canvas, this.paint, this.textRect, FacadeState.NORMAL, (byte)0);
            }
        } else {
            this.paint.setColor(this.bgColor);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.textRect, this.paint);
        }
        if (this.inputState.isPredictEnabled()) {
            if (this.inputState.getInputType() != 2) {
                if (this.editIconColor != 0) {
                    int iconY = this.textRect.top - this.getEditBmpHeightOffset();
                    int iconX = this.textRect.right + this.getEditBmpWidthOffset() - this.editIcon.getWidth();
                    this.paint.setColor(this.bgColor);
                    canvas.drawBitmap(this.editBgIcon, iconX, iconY, this.paint);
                    this.paint.setColor(this.editIconColor);
                    int oldPreedit = this.paint.getAlpha();
                    if (this.pressedArea == 1) {
                        this.paint.setAlpha(127);
                    }
                    canvas.drawBitmap(this.editIcon, iconX, iconY, this.paint);
                    if (this.pressedArea == 1) {
                        this.paint.setAlpha(oldPreedit);
                    }
                    // The border stops where the edit icon's background overlaps the box, so no
                    // line crosses the icon.
                    ivalidX = this.textRect.right - this.getPaintRectIntersectWithEditBmp();
                    ivalidY = iconY + this.editBgIcon.getHeight();
                }
            } else {
                if (this.hasExitRow) {
                    this.paint.setColor(this.bgColor);
                    ivalidX = AppContext.preeditWidth - this.exitBgIcon.getWidth();
                    canvas.drawBitmap(this.exitBgIcon, ivalidX, rowTop - this.exitBgIcon.getHeight(), this.paint);
                    this.paint.setColor(this.textColor);
                    int oldPreedit = this.paint.getAlpha();
                    if (this.pressedArea == 2) {
                        this.paint.setAlpha(127);
                    }
                    // The exit icon sits at its inset inside the exit background. If that would
                    // push it past the right edge, it moves to 60% of the background's width from
                    // the edge.
                    int exitX = AppContext.preeditWidth - this.exitBgIcon.getWidth() + this.getExitBmpWidthOffset();
                    if (this.exitIcon.getWidth() + exitX > AppContext.preeditWidth) {
                        exitX = (int)((float)AppContext.preeditWidth - (float)this.exitBgIcon.getWidth() * 0.6f);
                    }
                    canvas.drawBitmap(this.exitIcon, exitX, rowTop - (this.exitBgIcon.getHeight() + this.exitIcon.getHeight() >> 1), this.paint);
                    if (this.pressedArea == 2) {
                        this.paint.setAlpha(oldPreedit);
                    }
                }
                this.drawExitArrows(canvas, preedit);
            }
        }
        if (this.borderColor != 0) {
            this.drawBorder(canvas, ivalidX, ivalidY);
        }
        // With no text colour, from a missing text style in init, only the background, icons and
        // border are drawn.
        if (this.textColor == 0) {
            return;
        }
        // Before text is drawn the box shrinks to the text area. In input type 2 the rows start
        // below the cursor icon. In the edit icon style the right side gives up the icon's width.
        if (this.inputState.isPredictEnabled() && this.inputState.getInputType() == 2) {
            this.textRect.top = this.cursorIcon.getHeight() + rowTop;
            this.textRect.right = textWidth - AppContext.padding;
        } else if (this.inputState.isPredictEnabled() && this.editIconColor != 0) {
            Rect rect = this.textRect;
            rect.right += this.getEditBmpWidthOffset() - this.editIcon.getWidth();
        } else {
            this.textRect.right -= AppContext.padding;
        }
        this.textRect.left += AppContext.padding;
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.textColor);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.preeditOffset = 0;
        this.hoverRect = null;
        if (this.inputState.isPredictEnabled() && this.inputState.getInputType() == 2) {
            this.drawMultiLineText(canvas, this.textRect, preedit, rowTop);
        } else {
            this.drawPreeditText(canvas, this.textRect, preedit);
        }
    }

    /**
     * Draws the left, top and right border lines. The top line ends at topLineEnd+2 and the right
     * line starts at rightLineStart-2 so they meet an icon that sits over the corner. The box's
     * right and bottom are reduced by one for the drawing and restored afterwards.
     */
    private void drawBorder(Canvas canvas, int topLineEnd, int rightLineStart) {
        Rect rect = this.textRect;
        --rect.right;
        rect = this.textRect;
        --rect.bottom;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.borderColor);
        this.paint.setAntiAlias(false);
        this.paint.setStrokeWidth(0.0f);
        canvas.drawLine(this.textRect.left, this.textRect.top, this.textRect.left, this.textRect.bottom, this.paint);
        canvas.drawLine(this.textRect.left, this.textRect.top, topLineEnd + 2, this.textRect.top, this.paint);
        canvas.drawLine(this.textRect.right, rightLineStart - 2, this.textRect.right, this.textRect.bottom, this.paint);
        rect = this.textRect;
        ++rect.right;
        rect = this.textRect;
        ++rect.bottom;
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }

    /**
     * Wires the view to the service's controller and composing buffer, starts in input type 0,
     * builds the popup and subscribes to ValueEvent. It must run on a service whose imeController
     * and the registered input core and panel services already exist.
     */
    public PreeditView(ImeService service) {
        super(service);
        this.panel = service.imeController;
        this.inputState = this.panel.getComposingBuffer();
        this.imeService = ImeService.spTableManager;
        this.paint = new FadePaint();
        this.inputState.setInputType((byte)0);
        this.lastTouchTime = 0;
        this.fitsOneLine = true;
        this.needsRedraw = true;
        this.preeditOffset = 0;
        this.lastCursor = 0;
        this.pressedArea = 0;
        this.hotRect = null;
        this.setAnimation(null);
        this.offset = 0;
        this.leftText = null;
        this.rightText = null;

        this.keyboardController = ServiceLocator.get(IInputCore.class).getKeyboardInputController();
        this.keymapView = ServiceLocator.get(IPanel.class).getKeymapViewManager().getTouchableView();

        // The popup is built now, and setVisible rebuilds it when the overlay state calls for it.
        this.updatePopup();
        try {
            // A failed event bus registration is ignored, so the popup only misses the
            // repositioning that ValueEvent triggers.
            EventBus.getInstance().register(this, ValueEvent.class, false, 0, ThreadMode.PostThread);
        }
        catch (EventBusException localEBException) {}
    }

    @Override
    public final boolean canScroll() {
        return PreeditHelper.canScroll(this);
    }

    @Override
    public final boolean canSwitch() {
        return PreeditHelper.canSwitch(this);
    }

    /**
     * Clears the buffer's dirty flag and paints. Empty text, or prediction without the edit icon
     * loaded, resets the input type to 0 and draws nothing.
     */
    @Override
    public final void draw(Canvas canvas) {
        this.inputState.setDirty(false);
        String preedit = this.inputState.getComposingText(true);
        if (preedit == null || preedit.length() == 0) {
            this.inputState.setInputType((byte)0);
            return;
        }
        if (this.inputState.isPredictEnabled() && this.editIcon == null) {
            this.inputState.setInputType((byte)0);
            return;
        }
        this.drawPreedit(canvas, preedit);
        // In input type 2, when no arrow is being held, draw schedules the first blink tick. run's
        // removeCallbacks stops repeated draws from piling up tick chains.
        if (this.inputState.getInputType() == 2 && this.inputState.isPredictEnabled() && this.lastTouchTime == 0) {
            this.postDelayed(this, 600);
        }
    }

    @Override
    public final void redraw() {
        this.invalidate();
    }

    @Override
    public final void hide() {
        super.postInvalidate();
    }

    /**
     * Reads the current theme's styles into colours, sizes and icons. It returns early with only
     * fadeWidth set when there is no palette, which makes setVisible call it again later. It ends
     * by zeroing the shared preedit size, so layoutText must run before the next draw.
     */
    @Override
    public final void init() {
        this.fadeWidth = (int)(AppContext.getFontSize() * 22.0f);
        this.theme = AppContext.paletteInfo;
        if (this.theme == null) return;
        this.inputState.setDirty(true);
        // When the skin's layer level is above 1 and the default style has flag 256, colours come
        // from the default style and no background style is drawn.
        boolean drawBg = KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(256);
        ColorEntry textStyle = KeyMapSkin.cssLoader.getStyle(this.theme.textStyleId);
        if (textStyle != null) {
            this.baseTextSize = textStyle.textSize;
            this.textSize = this.baseTextSize;
            // The default row height is the text size plus padding on both sides. In predict mode
            // it is recomputed once the cursor icon is known.
            this.lineHeight = this.textSize + (AppContext.padding << 1);
            if (drawBg) {
                this.textColor = KeyMapSkin.defaultStyle.textColor;
                this.bgColor = KeyMapSkin.defaultStyle.bgColor;
                this.borderColor = KeyMapSkin.defaultStyle.borderColor;
                this.arrowColor = KeyMapSkin.defaultStyle.arrowColor;
                if (ImeSettings.nightMode) {
                    this.textColor = GraphicsLibrary.changeToNightMode(this.textColor);
                    this.bgColor = GraphicsLibrary.changeToNightMode(this.bgColor);
                    this.borderColor = GraphicsLibrary.changeToNightMode(this.borderColor);
                    this.arrowColor = GraphicsLibrary.changeToNightMode(this.arrowColor);
                }
            } else {
                this.textColor = textStyle.color;
                if (AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.currentPanel != null && AppContext.imeService.softKeyboardView.currentPanel.paletteInfo != null) {
                    short styleIdx = (short) AppContext.imeService.softKeyboardView.currentPanel.paletteInfo.editStyleId;
                    if (styleIdx == 0) {
                        styleIdx = (short) AppContext.imeService.softKeyboardView.currentPanel.paletteInfo.textStyleId;
                    }
                    ColorEntry arrowStyle = KeyMapSkin.cssLoader.getStyle(styleIdx);
                    if (arrowStyle != null) {
                        this.arrowColor = arrowStyle.color;
                    } else {
                        this.arrowColor = -14581287;
                    }
                } else {
                    this.arrowColor = -14581287;
                }
                if (ImeSettings.nightMode) {
                    this.arrowColor = GraphicsLibrary.changeToNightMode(this.arrowColor);
                }
            }
            this.paint.setTextSize(this.textSize);
            // ".." is measured once at the base text size. dotsWidth is not updated when
            // layoutText shrinks the text.
            this.dotsWidth = (byte)(this.paint.measureText("..") + 1.0f);
        } else {
            this.textColor = 0;
        }
        if (drawBg) {
            this.bgStyle = null;
        } else {
            this.bgStyle = KeyMapSkin.cssLoader.getStyle(this.theme.bgStyleId);
            if (this.bgStyle != null) {
                this.bgColor = this.bgStyle.color;
                this.borderColor = this.bgStyle.borderColor;
            } else {
                this.bgColor = 0;
                this.borderColor = 0;
            }
        }
        // The highlight colour comes from the colour picker when the skin is unlocked, adjusted
        // for night mode. Otherwise the theme helper derives it from the background.
        if (ThemeState.isSkinUnlocked()) {
            this.highlightTextColor = ColorPicker.getDefaultSelectedColor();
            int selectedColor = this.highlightTextColor;
            if (ImeSettings.nightMode) {
                selectedColor = GraphicsLibrary.changeToNightMode(this.highlightTextColor);
            }
            this.highlightTextColor = selectedColor;
        } else {
            this.highlightTextColor = ThemeHelper.getInstance(this.getContext()).getSelectedColor(this.bgColor, 1);
        }
        this.hintColor = -1;
        this.highlightBgColor = 0;
        this.dotsColor = PreeditHelper.getUnderlineColor(this.bgColor, this.textColor);
        // The edit icon colour is 0, which hides the edit icon, when the edit style is missing or
        // has colour 0. It follows the text colour when the edit style is the text style or the
        // default style is in use.
        ColorEntry editStyle = KeyMapSkin.cssLoader.getStyle(this.theme.editStyleId);
        if (editStyle == null) {
            this.editIconColor = 0;
        } else if (this.theme.editStyleId == this.theme.textStyleId) {
            this.editIconColor = this.textColor;
        } else if (editStyle.color == 0) {
            this.editIconColor = 0;
        } else if (drawBg) {
            this.editIconColor = this.textColor;
        } else {
            this.editIconColor = editStyle.color;
        }
        if (textStyle != null && this.inputState.isPredictEnabled()) {
            // Icons and nine-patches are reloaded only when the skin's cursor icon changed, so
            // repeated init calls reuse them.
            if (this.cursorIcon == null || this.cursorIcon != KeyMapSkin.getIcon((byte)23)) {
                this.cursorIcon = KeyMapSkin.getIcon((byte)23);
                this.exitBgIcon = KeyMapSkin.getIcon((byte)22);
                this.editBgIcon = KeyMapSkin.getIcon((byte)21);
                if (this.borderColor != 0) {
                    Bitmap maskIcon = KeyMapSkin.getIcon((byte)38);
                    if (maskIcon != null) {
                        this.editBgIcon = PreeditView.blendBitmaps(this.editBgIcon, maskIcon, this.bgColor, this.borderColor, this.paint);
                    }
                }
                this.exitIcon = KeyMapSkin.getIcon((byte)20);
                this.editIcon = KeyMapSkin.getIcon((byte)19);
                this.dotTile = KeyMapSkin.getIcon((byte)28);
                Bitmap hoverBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.inputbar_rollback_back);
                this.hoverPatch = new NinePatch(hoverBmp, hoverBmp.getNinePatchChunk(), null);
                this.rightArrowIcon = KeyMapSkin.getIcon((byte)5);
                this.leftArrowIcon = KeyMapSkin.getIcon((byte)6);
                Bitmap srcBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.inputbar_arrow_left);
                // Both arrow patches are converted unless the skin is locked and night mode is
                // off.
                boolean convertDarkNP2LightNP = !ThemeState.isSkinLocked() || ImeSettings.nightMode;
                this.rightArrowPatch = CustomNinePatch.createNpByTheme(srcBmp, convertDarkNP2LightNP);
                srcBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.inputbar_arrow_right);
                convertDarkNP2LightNP = ThemeState.isSkinLocked() && !ImeSettings.nightMode ? false : true;
                this.leftArrowPatch = CustomNinePatch.createNpByTheme(srcBmp, convertDarkNP2LightNP);
                if (this.borderColor != 0) {
                    Bitmap maskIcon = KeyMapSkin.getIcon((byte)37);
                    this.exitBgIcon = PreeditView.blendBitmaps(this.exitBgIcon, maskIcon, this.bgColor, this.borderColor, this.paint);
                }
            }
            if (this.cursorIcon != null) {
                // The multi-row height holds 1.3 times the base text, the cursor icon and three
                // paddings. For example, base 40, icon 10 and padding 5 give 52+10+15=77.
                this.lineHeight = (int)((float)this.baseTextSize * 1.3f) + this.cursorIcon.getHeight() + AppContext.padding * 3;
            }
        }
        AppContext.preeditHeight = 0;
        AppContext.preeditWidth = 0;
    }

    /**
     * Composites two equally sized layers into a new ARGB bitmap the size of bmp1. The paint's
     * colour is set to leftColor and then rightColor before each layer, and the paint is left
     * holding rightColor.
     */
    public static Bitmap blendBitmaps(Bitmap bmp1, Bitmap bmp2, int leftColor, int rightColor, Paint paint) {
        Bitmap res = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(res);
        paint.setColor(leftColor);
        canvas.drawBitmap(bmp1, 0.0f, 0.0f, paint);
        paint.setColor(rightColor);
        canvas.drawBitmap(bmp2, 0.0f, 0.0f, paint);
        return res;
    }

    @Override
    public final boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    /**
     * Makes sure the view sits in the right kind of popup for the current overlay state. It either
     * keeps the popup keymapView accepts or dismisses it and builds a new one.
     */
    private final void updatePopup() {
        boolean isOverlay = this.keyboardController.isOverlay();

        if (this.keymapView.attachPopup(this.popup, isOverlay)) {
            return;
        }
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
        // A view can have only one parent, so it is detached from its old container before a new
        // popup takes it.
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)this.getParent()).removeView(this);
        }
        // In overlay mode the view is wrapped by the keymap view manager. Otherwise it uses a
        // free-floating window with no animation or background that may extend past the screen.
        if (isOverlay) {
            this.popup = new KeymapPopup(this, ServiceLocator.get(IPanel.class).getKeymapViewManager());
            this.popup.setTouchable(false);
            return;
        }
        AnchorPopupWindow anchorPopupWindow = new AnchorPopupWindow(this, 0, 0);
        anchorPopupWindow.setAnimationStyle(0);
        anchorPopupWindow.setTouchable(false);
        anchorPopupWindow.setBackgroundDrawable(null);
        anchorPopupWindow.setClippingEnabled(false);
        anchorPopupWindow.setLayoutInScreenEnabled(true);
        this.popup = new OverlayWindow(anchorPopupWindow);
    }

    /**
     * A ValueEvent moves the popup to follow layout changes, but only while the view is visible.
     */
    @Override
    public void onEvent(BusEvent event) {
        if (!(event instanceof ValueEvent)) return;
        if (this.getVisibility() != View.VISIBLE) return;
        this.updatePopupPosition();
    }

    /**
     * Touches act only with prediction enabled. ACTION_DOWN records which area was hit in
     * pressedArea, and ACTION_UP performs that area's action, so both must see the same layout.
     * Empty text consumes the touch without acting.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // panel.waitForLoader is called before the base handling so the state read below is
        // current.
        this.panel.waitForLoader();
        boolean result = super.onTouchEvent(motionEvent);
        if (!this.inputState.isPredictEnabled()) {
            return result;
        }
        String composing = this.inputState.getComposingText(true);
        if (composing == null || composing.length() == 0) {
            return true;
        }
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // In input type 2 the arrows are tested first, then the selected segment, then the
                // exit button at the top right of the exit row. Only the arrows start the
                // long-press timer.
                if (this.inputState.getInputType() == 2) {
                    if (this.leftHitRect != null && this.leftHitRect.contains(x, y)) {
                        this.pressedArea = 3;
                        this.invalidate();
                        this.startLongPressTimer();
                        return true;
                    }
                    if (this.rightHitRect != null && this.rightHitRect.contains(x, y)) {
                        this.pressedArea = 4;
                        this.invalidate();
                        this.startLongPressTimer();
                        return true;
                    }
                    if (this.hoverRect != null && this.hoverRect.contains(x, y)) {
                        this.pressedArea = 5;
                        this.invalidate();
                        return true;
                    }
                    if (this.hasExitRow && x >= AppContext.preeditWidth - this.getExitBGHotWidth() && x <= AppContext.preeditWidth && y >= 0 && y <= this.getExitBGHotHeight()) {
                        this.pressedArea = 2;
                        this.invalidate();
                        return true;
                    }
                }
                // Taps past the text are consumed without selecting anything. In one row that
                // means beyond the text plus three edit icon widths, or past the arrows in input
                // type 2. In several rows it means past the row width or below the last row.
                if (this.fitsOneLine) {
                    int textRight = (int)this.paint.measureText(composing) + this.editIcon.getWidth() * 3;
                    int limit = this.inputState.getInputType() == 2 ? this.getTextLineWidth() - AppContext.padding : textRight;
                    if (x >= limit) {
                        this.pressedArea = 0;
                        return true;
                    }
                } else if (this.inputState.getInputType() == 2) {
                    int rowTop = this.hasExitRow ? this.getExitBGHotHeight() : 0;
                    // Rows are counted from below the exit row and rounded up, and taps above it
                    // count as row 1. Example: rowTop 57 and lineHeight 77 with y=150 give
                    // ceil(93/77)=2, the second row.
                    int row = (int)Math.ceil((double)(y - rowTop) / (double)this.lineHeight);
                    if (row <= 0) {
                        row = 1;
                    }
                    if (this.lines == null || this.lines.size() < row) {
                        this.pressedArea = 0;
                        return true;
                    }
                    this.paint.measureText(this.lines.get(row - 1));
                    if (x >= this.getTextLineWidth() - AppContext.padding) {
                        this.pressedArea = 0;
                        return true;
                    }
                }
                // Any other tap lands on the text and is handled as a caret placement on
                // ACTION_UP.
                this.pressedArea = 1;
                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // pressedArea and lastTouchTime are cleared before acting, so redraws triggered
                // below show no pressed state.
                byte pressed = this.pressedArea;
                this.pressedArea = 0;
                boolean longPressed = this.lastTouchTime == -1;
                this.lastTouchTime = 0;
                switch (pressed) {
                    case 1: {
                        int oldPreedit = this.inputState.getCaretPos();
                        int oldCaretPos;
                        if (this.inputState.isSpanStackEmpty()) {
                            oldCaretPos = 0;
                        } else {
                            oldCaretPos = this.inputState.getCaretCandidateIndex();
                        }
                        // The tap's x becomes a caret position. The mapping depends on whether the
                        // text wraps, fits one row or is trimmed from the front.
                        if (!this.fitsOneLine) {
                            if (this.inputState.getInputType() == 2) {
                                int rowTop = this.hasExitRow ? this.getExitBGHotHeight() : 0;
                                int row = (int)Math.ceil((double)(y - rowTop) / (double)this.lineHeight);
                                if (row <= 0) {
                                    row = 1;
                                } else if (row > this.lines.size()) {
                                    row = this.lines.size();
                                }
                                int charCount = 0;
                                int lineIndex = row - 1;
                                // The character count for the tapped row starts from countNonSpace
                                // summed over all earlier rows.
                                for (int i = 0; i < lineIndex; ++i) {
                                    charCount += this.inputState.countNonSpace(this.lines.get(i), this.lines.get(i).length());
                                }
                                int lineRight = (int)this.paint.measureText(this.lines.get(lineIndex));
                                if (x >= this.getTextLineWidth() - AppContext.padding) {
                                    this.invalidate();
                                    return true;
                                }
                                String line = this.lines.get(lineIndex);
                                // Walks back from the row's right end, subtracting character
                                // widths, until x reaches a character's left edge. Example: "abc"
                                // at 10 px each with x=15 passes "c" (20) and stops at "b" (10),
                                // so it adds countNonSpace of "a".
                                if (x < lineRight) {
                                    for (int i = 0; i < line.length(); ++i) {
                                        int charIndex = line.length() - 1 - i;
                                        char c = line.charAt(charIndex);
                                        lineRight = (int)((float)lineRight - this.paint.measureText(String.valueOf(c)));
                                        if (x >= lineRight) {
                                            charCount += this.inputState.countNonSpace(line, charIndex);
                                            break;
                                        }
                                    }
                                } else {
                                    charCount += this.inputState.countNonSpace(line, line.length());
                                }
                                this.inputState.setCaretFromChar(charCount);
                            } else {
                                String visible;
                                // For trimmed text the caret first goes to the first visible
                                // character. It then moves by the count of visible characters
                                // whose right edges the tap passed.
                                if (this.preeditOffset > 0 && this.preeditOffset <= composing.length()) {
                                    visible = composing.substring(this.preeditOffset);
                                } else {
                                    visible = composing;
                                }
                                this.inputState.setCaretPos(this.preeditOffset > 0 ? this.inputState.countNonSpace(composing, this.preeditOffset) : 0);
                                int charRight = 0;
                                int i = 0;
                                for (; i < visible.length(); ++i) {
                                    char c = visible.charAt(i);
                                    charRight = (int)((float)charRight + this.paint.measureText(String.valueOf(c)));
                                    if (x < charRight) break;
                                }
                                this.inputState.moveCaret(this.inputState.countNonSpace(visible, i));
                                this.inputState.setCaretFromChar(this.inputState.getCaretPos());
                            }
                        } else {
                            // Text that fits one row is walked back from its end. A tap left of
                            // every character lands before the first one, and a tap beyond the
                            // text puts the caret at the end.
                            int tmpLeft = (int)this.paint.measureText(composing);
                            int tmpRight = tmpLeft + this.editIcon.getWidth() * 3;
                            if (x >= (this.inputState.getInputType() == 2 ? this.getTextLineWidth() - AppContext.padding : tmpRight)) {
                                this.invalidate();
                                return true;
                            }
                            if (x < tmpLeft) {
                                int len = composing.length();
                                for (int i = 0; i < len; ++i) {
                                    char c = composing.charAt(len - 1 - i);
                                    tmpLeft = (int)((float)tmpLeft - this.paint.measureText(String.valueOf(c)));
                                    if (x < tmpLeft && i != composing.length() - 1) continue;
                                    this.inputState.setCaretFromString(composing, len - 1 - i);
                                    break;
                                }
                            } else {
                                this.inputState.setCaretFromString(composing, composing.length());
                            }
                        }
                        // The caret never moves before the caret candidate index taken at the
                        // start of the tap.
                        if (this.inputState.isCaretBefore(oldCaretPos)) {
                            this.inputState.setCaretPos(oldCaretPos);
                        }
                        if (oldPreedit != this.inputState.getCaretPos()) {
                            PluginRegistry.get(ImeLogEvent.class).writeByte((byte)18, (byte)14, (byte)this.inputState.getCaretPos());
                            PreeditHelper.notifyChanged();
                        }
                        // A tap already in input type 2 just repaints. Otherwise the tap switches
                        // to input type 2, notifies the listener, relayouts into rows and
                        // schedules a reposition for the new size.
                        if (this.inputState.getInputType() == 2) {
                            this.invalidate();
                            break;
                        }
                        this.inputState.setInputType((byte)2);
                        if (this.panel.getComposingBuffer().isPredictEnabled() && this.panel.listener != null) {
                            this.panel.listener.onEnterEdit();
                            this.panel.listener.onEditReady();
                        }
                        this.panel.handleKey(null);
                        this.panel.update();
                        this.layoutText(false);
                        this.invalidate();
                        this.scheduleUpdate();
                        PluginRegistry.get(ImeLogEvent.class).writeByte((byte)18, (byte)9, (byte)2);
                        PreeditHelper.notifyChanged();
                        break;
                    }
                    // The exit button leaves multi-row editing. The input type becomes 1 when
                    // composing or previous text remains and 0 otherwise, and the caret moves to
                    // the end.
                    case 2: {
                        if (this.inputState.getComposingLength() <= 0 && this.inputState.getPreviousLength() <= 0) {
                            this.inputState.setInputType((byte)0);
                        } else {
                            this.inputState.setInputType((byte)1);
                        }
                        this.layoutText(false);
                        this.inputState.setCaretFromString(composing, composing.length());
                        this.invalidate();
                        this.scheduleUpdate();
                        PluginRegistry.get(ImeLogEvent.class).writeByte((byte)18, (byte)9, (byte)4);
                        break;
                    }
                    // A short tap on an arrow runs its action once. After a long press, run has
                    // already repeated it, so the release only repaints.
                    case 3: {
                        if (!longPressed) {
                            this.canScroll();
                        }
                        this.invalidate();
                        break;
                    }
                    case 4: {
                        if (!longPressed) {
                            this.canSwitch();
                        }
                        this.invalidate();
                        break;
                    }
                    // A tap on the selected segment undoes the last selection, resets the
                    // candidate index to 0 and relayouts, since the text changed.
                    case 5: {
                        this.inputState.undoLast();
                        PluginRegistry.get(ImeLogEvent.class).writeByte((byte)18, (byte)9, (byte)1);
                        this.panel.getCandidateSource().setSelectedIndex(0);
                        this.panel.handleKey(null);
                        this.panel.update();
                        PreeditHelper.notifyChanged();
                        this.layoutText(false);
                        this.invalidate();
                        this.scheduleUpdate();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // A cancelled gesture drops the pressed state and any long-press repeat without
            // acting.
            case MotionEvent.ACTION_CANCEL: {
                this.pressedArea = 0;
                this.lastTouchTime = 0;
                this.invalidate();
                return result;
            }
            default: {
                return result;
            }
        }
        return true;
    }

    /**
     * Posts a one-off run that only repositions the popup, after the current layout pass.
     */
    private final void scheduleUpdate() {
        this.pendingRun = true;
        this.post(this);
    }

    /**
     * Records the press time and schedules a check in 600 ms. run repeats the held arrow only once
     * more than 600 ms have passed since this time.
     */
    private final void startLongPressTimer() {
        if (!this.inputState.isPredictEnabled()) return;
        if (this.inputState.getInputType() != 2) return;
        this.lastTouchTime = System.currentTimeMillis();
        this.postDelayed(this, 600);
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        this.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hides the view. If the popup is showing in predict mode, it stops taking touches and leaves
     * multi-row editing, with the exit logged when the type was 2.
     */
    @Override
    public final void refresh() {
        this.setVisibility(View.GONE);
        if (this.imeService != null && this.inputState.isPredictEnabled()) {
            if (this.popup != null && this.popup.isShowing()) {
                if (this.popup.isTouchable()) {
                    this.popup.setTouchable(false);
                    this.popup.update();
                }
                if (this.inputState.getInputType() == 2) {
                    PluginRegistry.get(ImeLogEvent.class).writeByte((byte)18, (byte)9, (byte)4);
                }
                this.inputState.setInputType((byte)0);
            }
        }
        EventBus.getInstance().post(new TypedItem((byte)1));
    }

    /**
     * Dismisses the popup and unsubscribes from ValueEvent. The event bus keeps this view
     * registered until release runs.
     */
    @Override
    public void release() {
        this.reset();
        EventBus.getInstance().unregister(this, ValueEvent.class);
    }

    /**
     * Dismisses a showing popup and drops back to input type 0. Nothing is posted when the popup
     * was not showing.
     */
    @Override
    public final void reset() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
            if (this.imeService != null && this.inputState.isPredictEnabled() && this.inputState.getInputType() != 0) {
                this.inputState.setInputType((byte)0);
            }
            EventBus.getInstance().post(new TypedItem((byte)1));
        }
    }

    /**
     * Handles two jobs from one Runnable. A pending scheduleUpdate only repositions. Otherwise, in
     * input type 2, it flips the caret phase, repeats a held arrow after the long-press delay and
     * reschedules itself.
     */
    @Override
    public final void run() {
        if (this.pendingRun) {
            this.updatePopupPosition();
            this.pendingRun = false;
        } else {
            boolean updateFlag = false;
            // Removing queued copies first keeps a single tick chain alive, even when draw and
            // startLongPressTimer both posted.
            this.removeCallbacks(this);
            if (this.inputState.getInputType() == 2 && this.inputState.isPredictEnabled()) {
                // toggles the caret blink
                this.needsRedraw = !this.needsRedraw;
                // Once lastTouchTime is -1, or more than 600 ms have passed since the press, the
                // hold counts as a long press. Each tick then runs the arrow's action again.
                if (this.lastTouchTime == -1 || this.lastTouchTime > 0 && System.currentTimeMillis() - this.lastTouchTime > 600) {
                    this.lastTouchTime = -1;
                    if (this.pressedArea == 3) {
                        updateFlag = this.canScroll();
                    } else if (this.pressedArea == 4) {
                        updateFlag = this.canSwitch();
                    }
                }
                if (!updateFlag) {
                    if (this.hotRect != null) {
                        this.invalidate(this.hotRect);
                    } else {
                        this.invalidate();
                    }
                }
                // Ticks come every 200 ms while a held arrow's action reports a change, and every
                // 600 ms otherwise, which is the caret blink rate.
                int delay = updateFlag ? 200 : 600;
                this.postDelayed(this, delay);
            }
        }
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Places the popup at the candidate area's left edge, using maxWidth and the shared preedit
     * height. It does nothing until the popup, panel and candidate view exist.
     */
    public final void updatePopupPosition() {
        if (this.popup == null) return;
        if (this.panel == null) return;
        if (this.panel.getCurrentCandidateView() == null) return;
        int wantY = this.offset;
        // With no offset set, the popup's bottom sits on the candidate area's bottom. Example:
        // candHeight 100, keyboardTop 500, preeditHeight 80 and candidate offset 0 give y=520.
        if (this.offset == 0) {
            wantY = AppContext.candHeight + AppContext.keyboardTop - AppContext.preeditHeight;
            wantY -= this.panel.getCandidateOffset();
        } else {
            wantY -= AppContext.preeditHeight;
        }
        // When the candidate popup is showing, the preedit moves up by that popup's extra height
        // beyond candHeight and keyboardOffset.
        if (AppContext.imeService.candidatePopupView.isShowing()) {
            wantY -= (AppContext.imeService.candidatePopupView.getHostView().getMeasuredHeight() - AppContext.candHeight - AppContext.keyboardOffset);
        }
        this.popup.update(AppContext.candLeft, wantY, this.maxWidth, AppContext.preeditHeight);
    }

    @Override
    public final void setState(byte state) {
        this.inputState.setInputType(state);
    }

    /**
     * Shows or refreshes the preedit. isDelete forces a layout even when the text is empty and
     * keeps the popup from taking touches. A zero height hides the view and posts TypedItem(1)
     * instead of showing.
     */
    @Override
    public final void setVisible(boolean isDelete) {
        this.updatePopup();
        if (this.theme == null) {
            this.init();
        }
        this.setVisibility(View.VISIBLE);
        // Layout must come before the show step, because the popup's size and the hide decision
        // both come from the height layoutText sets.
        this.layoutText(isDelete);
        if (AppContext.preeditHeight == 0) {
            this.setVisibility(View.INVISIBLE);
            EventBus.getInstance().post(new TypedItem((byte)1));
            return;
        }
        if (this.popup != null) {
            View anchor;
            // The popup is shown only on a candidate view that is attached to a window and shown
            // on screen, since a popup window needs a window token from its anchor.
            if (!this.popup.isShowing() && this.panel != null && (anchor = this.panel.getCurrentCandidateView()) != null && anchor.getWindowToken() != null && anchor.isShown()) {
                this.popup.showAtLocation(anchor, 0, 0, 0);
            }
            if (this.inputState.isPredictEnabled() && !this.popup.isTouchable()) {
                this.popup.setTouchable(true);
            }
            // Touches are turned off again while deleting or when the controller's sub-state is 3.
            if (isDelete || this.panel.imeState.subState == 3) {
                this.popup.setTouchable(false);
            }
            this.updatePopupPosition();
        }
        this.invalidate();
        EventBus.getInstance().post(new TypedItem((isDelete ? (byte)1 : (byte)0)));
    }

    @Override
    public byte getType() {
        return 0;
    }
}
