/*
 * Shows an editing overlay over the keyboard's on-screen frame so the user can resize it by
 * dragging its four edges, move it by dragging inside it, and close it with a centred complete
 * button. onPrepare reads the current frame from the core and navigation-bar state, loads and
 * caches the bitmaps, then calls layoutRects and computeLimits, and drawing and touch handling
 * rely on that having run. A press picks a touch area through hitTest. Moves change the shared
 * left, top, right and bottom within the computed limits and rebuild the hit rectangles. The
 * release writes the new bounds back through NavigationBar.updateBounds and sends action 112, but
 * edge and frame gestures released within 180 ms of the press are not committed.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

/**
 * Touch is handled only through onDownAt, onMoveAt and onUpAt; the MotionEvent pointer hooks,
 * onCreateViews and onLayout are empty and measureBodyHeight reports 0.
 */
public final class MiniMapCropView extends ArrowPopupBase {

    /**
     * A 1x1 bitmap filled with translucent black, stretched over the frame in drawContent to dim
     * the area being edited.
     */
    private Bitmap blankBitmap;
    private Bitmap ctrlBitmap;
    private Bitmap arrowBitmap;
    /**
     * arrowBitmap turned 90 degrees; it marks the left and right edges, while the unrotated arrow
     * marks the top and bottom edges.
     */
    private Bitmap rotatedArrowBitmap;
    private Bitmap moveIconBitmap;
    private Bitmap slideIconBitmap;

    private Rect ctrlRect;
    private Rect slideIconRect;
    /**
     * Arrow icon bounds, each centred on an edge's midpoint, in the order left, right, top,
     * bottom; every layoutRects call rebuilds them.
     */
    private Rect[] arrowRects;
    /**
     * Touch bands in the same edge order; each spans its whole edge and is as thick as the arrow
     * bitmap, so a press anywhere along an edge grabs that edge.
     */
    private Rect[] handleRects;

    private Rect moveIconRect;
    private RectF completeRect;

    /**
     * Current frame edges in screen pixels; every gesture edits these, and layoutRects and
     * drawContent derive all their positions from them.
     */
    private int right;
    private int bottom;
    private int left;
    private int top;

    /**
     * Frame top and bottom as of the last commit; onUpAt divides the new height by their
     * difference to rescale the stored height, and computeLimits uses lastTop to raise the height
     * ceiling.
     */
    private int lastTop;
    private int lastBottom;

    /**
     * Area chosen by hitTest on the press and kept until the release, so a move that leaves a
     * handle's band still drives the same edge.
     */
    private int touchArea;
    /**
     * When set, the left and right handles, the slide icon and the control icon are neither drawn
     * nor hit, and dragging the frame moves it only vertically.
     */
    private boolean hideControls = false;
    /**
     * Snap distance: a left edge dragged within this many pixels of 0, or a right or bottom edge
     * dragged within it of the screen edge, lands flush on that screen edge.
     */
    private int gap = (int) (10 * InputCoreManager.baseScale);

    /**
     * A resized height must stay strictly between minHeight and maxHeight; the width bounds below
     * work the same way.
     */
    private int maxHeight;
    private int minHeight;
    private int maxWidth;
    private int minWidth;

    /**
     * Width left over when the frame is at maxWidth; it is the margin an edge must keep clear when
     * the frame is anchored to one side.
     */
    private int edgeOffset;

    /**
     * Time of the press or of the last commit; moves within 180 ms of it are ignored, and edge or
     * frame releases within 180 ms of it commit nothing.
     */
    private long lastActionTime = 0L;
    private long lastReleaseTime = 0L;
    /**
     * Previous pointer position during a frame drag; 0 means not yet set, and onUpAt resets both
     * to 0 at the end of each gesture.
     */
    private int dragStartX;
    private int dragStartY;

    private BubbleTip hintAnimator;

    public MiniMapCropView(ImePopupContainer popupContext) {
        super(popupContext);
    }

    @Override
    protected final void onCreateViews() {
    }

    @Override
    protected final void onPrepare() {
        // Read on each prepare, so a change to this setting shows the next time the overlay opens.
        hideControls = InputCoreManager.coreSettings.getFlag(2515);

        left = InputCoreManager.keyboardLeft;
        // The frame's top is the keyboard top, moved down by the menu bar's extra (candidate) height when
        // that height is positive. lastTop keeps the starting top as the baseline for rescaling
        // the height on release.
        if (!ImeSettings.ignoreExtraHeight && InputCoreManager.imeService.candidateView != null) {
            if (InputCoreManager.imeService.candidateView.candidatePainter != null) {
                int extraRom = MenuBarManager.getExtraHeight();
                if (extraRom > 0) {
                    top = InputCoreManager.screenHeight - InputCoreManager.bottomPadding - InputCoreManager.keyboardHeight + extraRom;
                } else {
                    top = InputCoreManager.screenHeight - InputCoreManager.bottomPadding - InputCoreManager.keyboardHeight;
                }
                lastTop = top;
            } else {
                top = lastTop = InputCoreManager.screenHeight - InputCoreManager.bottomPadding - InputCoreManager.keyboardHeight;
            }
        } else {
            top = lastTop = InputCoreManager.screenHeight - InputCoreManager.bottomPadding - InputCoreManager.keyboardHeight;
        }
        right = InputCoreManager.keyboardRight;
        // Bottom is the screen height minus the navigation bar's bottom gap, the same gap that
        // updateBounds receives as screenHeight - bottom on commit, so the frame reopens where it
        // was last committed.
        bottom = lastBottom = InputCoreManager.screenHeight - NavigationBar.getBottom();

        // Bitmaps are decoded only when missing, so repeated prepares reuse them until onRelease
        // clears them; the arrow comes from the applied theme, else the alternate style, else the
        // built-in drawable.
        if (rotatedArrowBitmap == null || arrowBitmap == null) {
            if (ThemeColors.isThemeApplied()) {
                arrowBitmap = BitmapFactory.decodeResource(imeService.getResources(), ThemeColors.getLayoutResource(7));
            } else if (DeviceUtil.isAltStyle()) {
                arrowBitmap = BitmapFactory.decodeResource(imeService.getResources(), ImeLayoutHelper.getStyleResId(9));
            } else {
                arrowBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.minieditadjust);
            }
            
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            rotatedArrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(),
                    arrowBitmap.getHeight(), matrix, true);
        }
        if (moveIconBitmap == null) {
            moveIconBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.minieditmove);
        }
        if (slideIconBitmap == null) {
            if (ThemeColors.isThemeApplied()) {
                slideIconBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                        ThemeColors.getLayoutResource(25));
            } else {
                slideIconBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                        R.drawable.minieditslide);
            }
            if (DeviceUtil.isAltStyle()) {
                slideIconBitmap = DeviceUtil.adjustBitmap(slideIconBitmap);
            }
        }
        if (ctrlBitmap == null) {
            ctrlBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.minictrl);
        }

        // The dimming bitmap is drawn once and then only stretched, so its colour never depends on
        // the frame size.
        if (blankBitmap == null) {
            blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blankBitmap);
            canvas.drawColor(0x78000000);
            canvas.save();
        }

        // layoutRects needs the bitmaps and edges set above, and computeLimits needs lastTop, so
        // both run last.
        layoutRects();
        computeLimits();

        // Clears the flag so that the first committed resize or move after this prepare records
        // event 472, and later commits do not.
        InputCoreManager.coreSettings.setFlag(2513, false);
    }

    private void computeLimits() {
        // Example: screenWidth 1080 gives maxWidth 961 (integer division drops the .2), minWidth
        // 702 and edgeOffset 119.
        this.maxWidth = InputCoreManager.screenWidth * 89 / 100;
        this.minWidth = InputCoreManager.screenWidth * 65 / 100;
        this.maxHeight = NavigationBar.getMaxHeight();
        // The ceiling is raised to at least the space from the starting top to the screen bottom
        // and saved under key 2510, so the starting frame always fits inside the limit.
        if (maxHeight < InputCoreManager.screenHeight - lastTop) {
            maxHeight = InputCoreManager.screenHeight - lastTop;
            InputCoreManager.coreSettings.putInt(2510, maxHeight);
        }
        // Example: maxHeight 800 gives minHeight 520.
        this.minHeight = maxHeight * 65 / 100;
        this.edgeOffset = InputCoreManager.screenWidth - maxWidth;
    }

    @Override
    protected int measureBodyHeight(int availHeight) {
        return 0;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    public final void drawContent(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, (short) InputCoreManager.screenWidth,
                (short) InputCoreManager.screenHeight);

        // The frame colour follows the selected colour when a theme or the alternate style is
        // active, otherwise a fixed blue.
        Paint p = new SystemFontTextPaint();
        p.setAntiAlias(true);
        if (ThemeColors.isThemeApplied()) {
            p.setColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isAltStyle()) {
            p.setColor(ColorPicker.getDefaultSelectedColor());
        } else {
            p.setColor(0xff4392db);
        }
        p.setStrokeWidth(1 * InputCoreManager.baseScale);

        // When the navigation bar offset applies, the dimmed area and its border stop the default
        // bar height above bottom, matching arrowRects[3]; the hit band handleRects[3] still sits
        // on the unshifted bottom.
        int realBottom = bottom;
        if (ImeLayoutHelper.shouldOffsetNavBar()) {
            realBottom -= ImeLayoutHelper.getDefaultBarHeight();
        }
        canvas.drawBitmap(blankBitmap, null, new Rect(left, top, right, realBottom), p);
        canvas.drawLine(left, top, left, realBottom, p);
        canvas.drawLine(right, top, right, realBottom, p);
        canvas.drawLine(left, top, right, top, p);
        canvas.drawLine(left, realBottom, right, realBottom, p);
        // Indices 0 and 1 are the left and right arrows, drawn rotated and only when controls are
        // shown; 2 and 3, top and bottom, are drawn in every mode.
        for (int i = 0; i < 4; i++) {
            if (i >= 2) {
                canvas.drawBitmap(arrowBitmap, null, arrowRects[i], p);
            } else if (!hideControls) {
                canvas.drawBitmap(rotatedArrowBitmap, null, arrowRects[i], p);
            }
        }
        if (!hideControls) {
            p.setColor(0xcc404042);
            // A dark filled disc, then a white ring with the same centre and radius, both centred
            // where layoutRects places slideIconRect, so the slide icon sits inside the ringed
            // disc.
            canvas.drawCircle(right - 39 * InputCoreManager.baseScale, top + 40 * InputCoreManager.baseScale, 15 * InputCoreManager.baseScale, p);
            p.setColor(0xffffffff);
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(right - 39 * InputCoreManager.baseScale, top + 40 * InputCoreManager.baseScale, 15 * InputCoreManager.baseScale, p);
            canvas.drawBitmap(slideIconBitmap, null, slideIconRect, p);
        }

        // The move icon is drawn in every mode, matching the vertical dragging that stays
        // available when controls are hidden.
        BitmapDrawable bmp = new BitmapDrawable(imeService.getResources(), moveIconBitmap);
        bmp.setBounds(moveIconRect);
        bmp.draw(canvas);

        p.setStyle(Paint.Style.FILL);
        p.setColor(0xcc404042);
        // The complete button is a filled dark rounded rectangle with a white outline drawn over
        // the same bounds.
        canvas.drawRoundRect(completeRect, 3 * InputCoreManager.baseScale,
                3 * InputCoreManager.baseScale, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xffffffff);
        canvas.drawRoundRect(completeRect, 3 * InputCoreManager.baseScale,
                3 * InputCoreManager.baseScale, p);
        p.setColor(0xffffffff);
        p.setTextSize(12 * InputCoreManager.baseScale);
        p.setTextAlign(Paint.Align.CENTER);
        p.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt textFontMetricsInt = p.getFontMetricsInt();
        // Baseline that centres the font box vertically: top plus half the spare height minus
        // fm.top. Example: a rect from 1638 to 1674 with fm.top -30 and fm.bottom 8 gives 1638 +
        // (36 - 38) / 2 + 30 = 1667.
        int bufferY = (int) (completeRect.top
                + (completeRect.bottom - completeRect.top - textFontMetricsInt.bottom
                        + textFontMetricsInt.top) / 2.0f
                        - textFontMetricsInt.top);
        canvas.drawText(imeService.getResources().getString(R.string.mini_map_complete),
                completeRect.centerX(), bufferY, p);

        canvas.restore();

        // The tip is drawn after restore, outside the clip, anchored to the move icon.
        if (hintAnimator != null) {
            this.hintAnimator.drawTip(canvas, moveIconRect, !hideControls);
        }
    }

    @Override
    public final void onDownAt(int x, int y) {
        // The press time is the reference for the 180 ms checks in onMoveAt and onUpAt.
        touchArea = hitTest(x, y);
        lastActionTime = System.currentTimeMillis();
        // Pressing inside the frame starts the bubble tip over the move icon; onUpAt stops it on
        // release.
        if (touchArea == 7) {
            if (this.hintAnimator == null) {
                this.hintAnimator = new BubbleTip(popup, imeService, moveIconRect, 1);
            }
            this.hintAnimator.start();
        }
    }

    /**
     * Returns the touched area: 1-4 left/right/top/bottom edge, 5 complete button,
     * 6 slide icon, 7 inside the frame, 8 control icon, 0 nothing.
     */
    private int hitTest(int x, int y) {
        // Buttons and icons accept touches within this margin around their bounds, for example 60
        // pixels at baseScale 3.
        int hotArea = (int) (20 * InputCoreManager.baseScale);
        // Tests run in priority order, so where the complete button's area overlaps an edge band
        // or the interior, the button wins, and edge bands win over the control icon and the
        // interior.
        if (x >= completeRect.left - hotArea && x < completeRect.right + hotArea &&
                y >= completeRect.top - hotArea && y < completeRect.bottom + hotArea) {
            return 5;
        } else if (x >= slideIconRect.left - hotArea && x < slideIconRect.right + hotArea &&
                y >= slideIconRect.top - hotArea && y < slideIconRect.bottom + hotArea
                && !hideControls) {
            return 6;
        } else if (handleRects[0].contains(x, y) && !hideControls) {
            return 1;
        } else if (handleRects[1].contains(x, y) && !hideControls) {
            return 2;
        } else if (handleRects[2].contains(x, y)) {
            return 3;
        } else if (handleRects[3].contains(x, y)) {
            return 4;
        } else if (x >= ctrlRect.left - hotArea && x < ctrlRect.right + hotArea
                && y >= ctrlRect.top - hotArea && y < ctrlRect.bottom + hotArea && !hideControls) {
            return 8;
        }
        // The interior test is strict on all four sides, so a point exactly on an edge line counts
        // as nothing unless an edge band above caught it.
        boolean pressed = x > left && x < right && y < bottom && y > top;
        return pressed ? 7 : 0;
    }

    @Override
    public void onMoveAt(int x, int y) {
        // Ignoring moves in the first 180 ms after the press keeps a short tap from nudging an
        // edge.
        if (System.currentTimeMillis() - lastActionTime < 180) {
            return;
        }
        switch (touchArea) {
            case 1:
                // The left edge moves only while the resulting width stays strictly between
                // minWidth and maxWidth; outside that range it keeps its last value.
                if (minWidth < right - x && right - x < maxWidth) {
                    // On side 2 the left edge must stay right of edgeOffset; on other sides it
                    // snaps to 0 within gap, e.g. gap 30 and x 20 give left 0.
                    if (NavigationBar.getSide() == 2) {
                        if (x > edgeOffset) {
                            left = x;
                        }
                    } else {
                        if (x < gap) {
                            left = 0;
                        } else {
                            left = x;
                        }
                    }
                }
                break;
            case 2:
                // Mirror of the left edge: on side 1 the right edge must stay left of screenWidth
                // - edgeOffset, otherwise it snaps to the screen width within gap.
                if (minWidth < x - left && x - left < maxWidth) {
                    if (NavigationBar.getSide() == 1) {
                        if (x < InputCoreManager.screenWidth - edgeOffset) {
                            right = x;
                        }
                    } else {
                        if (x > InputCoreManager.screenWidth - gap) {
                            right = InputCoreManager.screenWidth;
                        } else {
                            right = x;
                        }
                    }
                }
                break;
            case 3:
                // Top follows the pointer only while the pointer is less than maxHeight above the
                // screen bottom and the new height is within limits; e.g. bottom 1900, minHeight
                // 520, maxHeight 800: y 1300 gives height 600 and is taken, y 1000 gives 900 and
                // is rejected.
                if (InputCoreManager.screenHeight - y < maxHeight) {
                    if (bottom - y > minHeight && bottom - y < maxHeight) {
                        top = y;
                    }
                }
                break;
            case 4:
                // Bottom follows the pointer within the height limits and snaps to the screen
                // bottom once within gap of it.
                if (minHeight < y - top && y - top < maxHeight) {
                    bottom = y;
                    if (y > InputCoreManager.screenHeight - gap) {
                        bottom = InputCoreManager.screenHeight;
                    }
                }
                break;
            case 7:
                // The first move of a drag only seeds the start point, so its delta is zero.
                if (dragStartX == 0) {
                    dragStartX = x;
                }
                if (dragStartY == 0) {
                    dragStartY = y;
                }
                int currentHeight = bottom - top;
                int currentWidth = right - left;

                // Both edges shift by the pointer delta while the bottom stays above the screen
                // bottom and the top stays below screenHeight - maxHeight; past either limit the
                // frame is pinned there with its height kept. Example: screenHeight 2000, top
                // 1300, bottom 1900, delta 150 gives top 1400, bottom 2000.
                if (bottom + y - dragStartY < InputCoreManager.screenHeight
                        && top + y - dragStartY > InputCoreManager.screenHeight - maxHeight) {
                    top += y - dragStartY;
                    bottom += y - dragStartY;
                } else if (bottom + y - dragStartY >= InputCoreManager.screenHeight) {
                    top = InputCoreManager.screenHeight - currentHeight;
                    bottom = InputCoreManager.screenHeight;

                } else {
                    bottom = InputCoreManager.screenHeight - maxHeight + currentHeight;
                    top = InputCoreManager.screenHeight - maxHeight;
                }
                dragStartY = y;
                // Horizontal movement works the same way, pinned at 0 and at the screen width with
                // the width kept, and is skipped when controls are hidden.
                if (!hideControls) {
                    if (left + x - dragStartX > 0 && right + x - dragStartX < InputCoreManager.screenWidth) {
                        left += x - dragStartX;
                        right += x - dragStartX;
                    } else if (left + x - dragStartX <= 0) {
                        left = 0;
                        right = currentWidth;
                    } else if (right + x - dragStartX >= InputCoreManager.screenWidth) {
                        left = InputCoreManager.screenWidth - currentWidth;
                        right = InputCoreManager.screenWidth;
                    }
                    dragStartX = x;
                }
            default:
                break;
        }
        // Each handled move rebuilds the rectangles and redraws, so arrows, bands and buttons
        // follow the edges live.
        layoutRects();
        popup.invalidate();
    }

    @Override
    public void onUpAt(int x, int y) {
        if (touchArea == 8) {
            touchArea = 0;
        }
        switch (touchArea) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Edge changes are committed only when more than 180 ms have passed since the
                // press or the last commit.
                if (System.currentTimeMillis() - lastActionTime > 180) {
                    if (InputCoreManager.coreSettings != null
                            && !InputCoreManager.coreSettings.getFlag(2513)) {
                        InputCoreManager.coreSettings.recordEvent((short) 472);
                        InputCoreManager.coreSettings.setFlag(2513, true);
                    }
                    // The stored height is scaled by how much the frame's height changed since the
                    // last commit; e.g. a frame going from 600 to 450 with stored height 300 gives
                    // 225. lastTop and lastBottom then become the new baseline.
                    float currentHeight = ((float) (bottom - top) / (lastBottom - lastTop)) * NavigationBar.getHeight();
                    lastTop = top;
                    lastBottom = bottom;
                    NavigationBar.updateBounds(left, currentHeight, right, InputCoreManager.screenHeight - bottom);

                    if (InputCoreManager.isLayoutBusy()) {
                        InputControllers.getActiveController().updateKeyboardSize(
                                right - left,
                                (int) currentHeight
                        );
                    }

                    imeService.imeController.sendAction(112);
                    // Restarting the timer means a second release within 180 ms commits nothing.
                    lastActionTime = System.currentTimeMillis();
                }
                break;
            case 5:
                if (InputCoreManager.popupContainer != null) {
                    InputCoreManager.popupContainer.dismiss();
                }
                break;
            case 6:
                // Only when the keyboard has a nonzero size: this overlay closes and the container
                // reopens with handler 17 over the keymap view.
                if (InputCoreManager.keyboardWidth != 0 && InputCoreManager.keyboardHeight != 0) {
                    if (InputCoreManager.coreSettings != null) {
                        InputCoreManager.coreSettings.recordEvent((short) 474);
                    }
                    InputCoreManager.popupContainer.dismiss();
                    InputCoreManager.popupContainer.setPopupHandler((byte) 17);
                    InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getKeymapView());
                }
                break;
            case 7:
                if (System.currentTimeMillis() - lastActionTime > 180) {
                    if (InputCoreManager.coreSettings != null
                            && !InputCoreManager.coreSettings.getFlag(2513)) {
                        InputCoreManager.coreSettings.recordEvent((short) 472);
                        InputCoreManager.coreSettings.setFlag(2513, true);
                    }
                    // After a frame drag the anchoring is re-checked: side 2 keeps the frame clear
                    // of the left margin edgeOffset, side 1 keeps it clear of the right margin.
                    if (NavigationBar.getSide() == 2) {
                        // The frame intrudes on the left margin but clears the right one, so the
                        // anchor flips to side 1 with the frame left as is.
                        if (left < edgeOffset && right <= InputCoreManager.screenWidth - edgeOffset) {
                            NavigationBar.setSide(1);
                        } else if (left < edgeOffset
                                && right > InputCoreManager.screenWidth - edgeOffset) {
                            // The frame intrudes on both margins; the side with the smaller
                            // intrusion is trimmed. Example: width 1080, edgeOffset 119, left 50,
                            // right 1050: 50 < 30 fails, so left becomes 119 and side 2 stays.
                            if (left < InputCoreManager.screenWidth - right) {
                                right = InputCoreManager.screenWidth - edgeOffset;
                                NavigationBar.setSide(1);
                            } else {
                                left = edgeOffset;
                            }
                        }
                    } else if (NavigationBar.getSide() == 1) {
                        // Mirror for side 1: clearing the left margin but not the right flips to
                        // side 2, and intruding on both trims the side with the smaller intrusion.
                        if (left >= edgeOffset && right > InputCoreManager.screenWidth - edgeOffset) {
                            NavigationBar.setSide(2);
                        } else if (left < edgeOffset
                                && right > InputCoreManager.screenWidth - edgeOffset) {
                            if (left < InputCoreManager.screenWidth - right) {
                                right = InputCoreManager.screenWidth - edgeOffset;
                            } else {
                                left = edgeOffset;
                                NavigationBar.setSide(2);
                            }
                        }
                    }
                    // Edges may have been trimmed above, so the rectangles are rebuilt before
                    // committing.
                    layoutRects();

                    lastTop = top;
                    lastBottom = bottom;
                    // A move keeps the size, so the stored height is passed unchanged and only the
                    // position is updated.
                    NavigationBar.updateBounds(left, NavigationBar.getHeight(), right, InputCoreManager.screenHeight - bottom);

                    InputCoreManager.layoutDirty = true;

                    imeService.imeController.sendAction(112);
                    lastActionTime = System.currentTimeMillis();
                }
                break;
            case 8:
                left = InputCoreManager.screenWidth - NavigationBar.getRight();
                right = InputCoreManager.screenWidth - NavigationBar.getLeft();

                NavigationBar.setSide(NavigationBar.getSide() % 2 + 1);
                NavigationBar.updateBounds(
                        InputCoreManager.screenWidth - NavigationBar.getRight(),
                        NavigationBar.getHeight(),
                        InputCoreManager.screenWidth - NavigationBar.getLeft(),
                        NavigationBar.getBottom()
                );
                InputCoreManager.imeService.imeController.sendAction(112);
                layoutRects();
                break;
            default:
                break;
        }
        // Every release stops the tip and clears the drag start, so the next drag begins with a
        // zero delta.
        if (hintAnimator != null) {
            hintAnimator.stop();
        }
        dragStartX = 0;
        dragStartY = 0;
        popup.invalidate();
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onPointerMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    private void layoutRects() {
        // Reads the sizes of arrowBitmap, moveIconBitmap, slideIconBitmap and ctrlBitmap, so it
        // needs the bitmaps loaded by onPrepare.
        arrowRects = new Rect[4];
        arrowRects[0] = new Rect(left - arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 - arrowBitmap.getHeight() / 2,
                left + arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 + arrowBitmap.getHeight() / 2);
        arrowRects[1] = new Rect(right - arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 - arrowBitmap.getHeight() / 2,
                right + arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 + arrowBitmap.getHeight() / 2);
        arrowRects[2] = new Rect((left + right) / 2 - arrowBitmap.getHeight() / 2,
                top - arrowBitmap.getHeight() / 2,
                (left + right) / 2 + arrowBitmap.getWidth() / 2,
                top + arrowBitmap.getHeight() / 2);
        // The bottom arrow moves up with the drawn bottom line when the navigation bar offset
        // applies, as in drawContent.
        int realBottom = bottom;
        if (ImeLayoutHelper.shouldOffsetNavBar()) {
            realBottom -= ImeLayoutHelper.getDefaultBarHeight();
        }
        arrowRects[3] = new Rect((left + right) / 2 - arrowBitmap.getHeight() / 2,
                realBottom - arrowBitmap.getHeight() / 2,
                (left + right) / 2 + arrowBitmap.getWidth() / 2,
                realBottom + arrowBitmap.getHeight() / 2);

        handleRects = new Rect[4];
        // Left and right bands are as tall as the frame, and top and bottom bands are as wide as
        // it, each centred on its edge.
        int w = right - left;
        int h = bottom - top;
        handleRects[0] = new Rect(left - arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 - h / 2,
                left + arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 + h / 2);
        handleRects[1] = new Rect(right - arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 - h / 2,
                right + arrowBitmap.getWidth() / 2,
                (top + bottom) / 2 + h / 2);
        handleRects[2] = new Rect((left + right) / 2 - w / 2,
                top - arrowBitmap.getHeight() / 2,
                (left + right) / 2 + w / 2,
                top + arrowBitmap.getHeight() / 2);
        handleRects[3] = new Rect((left + right) / 2 - w / 2,
                bottom - arrowBitmap.getHeight() / 2,
                (left + right) / 2 + w / 2,
                bottom + arrowBitmap.getHeight() / 2);

        // The move icon is centred in the frame, then raised by a quarter of its height; e.g. an
        // 80-pixel-high icon moves up 20.
        int drawLeft = (left + right) / 2 - moveIconBitmap.getWidth() / 2;
        int drawRight = (left + right) / 2 + moveIconBitmap.getWidth() / 2;
        int drawTop = (top + bottom) / 2 - moveIconBitmap.getHeight() / 2;
        int drawBottom = (top + bottom) / 2 + moveIconBitmap.getHeight() / 2;
        moveIconRect = new Rect(drawLeft, drawTop, drawRight, drawBottom);
        moveIconRect.offset(0, -(moveIconBitmap.getHeight() / 2) / 2);

        int halfIconWidth = slideIconBitmap.getWidth() / 2;
        int halfIconHeight = slideIconBitmap.getHeight() / 2;
        // The slide icon is centred 39 scaled pixels left of the right edge and 40 below the top,
        // the same centre drawContent uses for its circles.
        drawLeft = (int) (right - 39 * InputCoreManager.baseScale - halfIconWidth);
        drawRight = (int) (right - 39 * InputCoreManager.baseScale + halfIconWidth);
        drawTop = (int) (top + 40 * InputCoreManager.baseScale - halfIconHeight);
        drawBottom = (int) (top + 40 * InputCoreManager.baseScale + halfIconHeight);
        slideIconRect = new Rect(drawLeft, drawTop, drawRight, drawBottom);

        if (ctrlRect == null) {
            ctrlRect = new Rect();
        }

        // Mode 1 places the control icon 17 scaled pixels inside the panel's right side, mode 2
        // the same distance from its left; other modes keep the previous left and right.
        switch (InputCoreManager.miniMapMode) {
        case 1:
            ctrlRect.right = InputCoreManager.panelWidth - (int) (17 * InputCoreManager.baseScale);
            ctrlRect.left = ctrlRect.right - ctrlBitmap.getWidth();
            break;
        case 2:
            ctrlRect.left = (int) (17 * InputCoreManager.baseScale);
            ctrlRect.right = ctrlRect.left + ctrlBitmap.getWidth();
            break;
        default:
            break;
        }
        // The control icon's top sits halfway up the combined bottom padding and navigation bar
        // gap.
        ctrlRect.top = InputCoreManager.screenHeight - ((InputCoreManager.bottomPadding + NavigationBar
                .getBottom()) >> 1);
        ctrlRect.bottom = ctrlRect.top + ctrlBitmap.getHeight();

        if (completeRect == null) {
            completeRect = new RectF();
        }
        int halfWidth = (int) (30 * InputCoreManager.baseScale);
        int halfHeight = (int) (12 * InputCoreManager.baseScale);
        // The complete button is 60 by 24 scaled pixels, centred horizontally and three quarters
        // of the way down the frame; e.g. top 1200 and bottom 1800 give a centre at 1650. The sums
        // are divided as ints before the float conversion.
        float drawLeftF = (left + right) / 2 - halfWidth;
        float drawRightF = (left + right) / 2 + halfWidth;
        float drawTopF = (top + 3 * bottom) / 4 - halfHeight;
        float drawBottomF = (top + 3 * bottom) / 4 + halfHeight;
        completeRect = new RectF(drawLeftF, drawTopF, drawRightF, drawBottomF);
        // The tip is created here so its height is known for placing the complete button; onDownAt
        // then reuses it.
        if (hintAnimator == null) {
            hintAnimator = new BubbleTip(popup, imeService, moveIconRect, 1);
        }
        int offsetContent = hintAnimator.getTipHeight();

        // Keep the complete button below the move icon and its tip
        int offsetComplete = moveIconRect.bottom + offsetContent
                + (int) (InputCoreManager.getFontSize() * 4);
        // The button only ever moves down, to clear the move icon, its tip and four font sizes of
        // space.
        if (offsetComplete > completeRect.top) {
            completeRect.offset(0, offsetComplete - completeRect.top);
        }
    }

    @Override
    protected void onRelease() {
        // Dropping the cached bitmaps and rectangles makes the next onPrepare decode and rebuild
        // them; the tip is released and recreated on the next layout.
        blankBitmap = null;
        slideIconBitmap = null;
        rotatedArrowBitmap = null;
        arrowBitmap = null;
        moveIconBitmap = null;
        if (arrowRects != null) {
            for (int i = 0; i < arrowRects.length; i++) {
                arrowRects[i] = null;
            }
            arrowRects = null;
        }
        moveIconRect = null;
        completeRect = null;
        slideIconRect = null;
        if (handleRects != null) {
            for (int i = 0; i < handleRects.length; i++) {
                handleRects[i] = null;
            }
            handleRects = null;
        }
        if (hintAnimator != null) {
            this.hintAnimator.release();
            this.hintAnimator = null;
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        // Swipes are enabled for this overlay.
        return true;
    }
}
