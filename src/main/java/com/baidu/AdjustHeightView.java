/*
 * Lets the user drag a dashed line to choose a keyboard height from nine steps, and then saves the
 * chosen step. onPrepare loads the step offsets, the saved step clamped to 0..8, and a default
 * step derived from the screen aspect ratio. onLayout places the "complete" and "default" buttons,
 * and onCreateViews loads the handle bitmap, the labels and the text paint. The touch callbacks
 * record the down Y and the current Y, and getSelectedIndex turns their difference into a step;
 * drawIndicator draws from that step on every redraw and moves the buttons with the line. On
 * release, commitHeight either stores the step for the current orientation and broadcasts it, or
 * dismisses the popup if the complete button was tapped.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.input_heisha.R;

public final class AdjustHeightView extends ArrowPopupBase {
    /**
     * These sizes scale with InputCoreManager.getFontSize() but are computed once, when the class
     * is initialised, so later font size changes do not resize the buttons.
     */
    private static final int completeHeight = ((int) (InputCoreManager.getFontSize() * 30.0f));
    private static final int completeTextSize = ((int) (InputCoreManager.getFontSize() * 14.0f));
    private static final int completeWidth = ((int) (InputCoreManager.getFontSize() * 90.0f));
    private static final int defaultHeight = ((int) (InputCoreManager.getFontSize() * 30.0f));
    private static final int defaultTextSize = ((int) (InputCoreManager.getFontSize() * 12.0f));
    private static final int defaultWidth = ((int) (InputCoreManager.getFontSize() * 75.0f));
    private static final int minStepHeight = ((int) (InputCoreManager.getFontSize() * 25.0f));
    private static final int rangeHeight = ((int) (InputCoreManager.getFontSize() * 122.0f));
    /**
     * Only indices 0, 1 and 2 are read: index 0 labels the default step, index 1 labels step 8 and
     * index 2 labels step 0.
     */
    private String[] heightLabels;
    private Bitmap handleBitmap;
    /**
     * Fallback line colour; onPrepare replaces it with the theme colour when a black skin is
     * available, or with a fixed colour in the pad layout.
     */
    private int lineColor = -12348709;
    private Paint linePaint = new SystemFontTextPaint();
    /**
     * Touch Y already shifted by bottomMargin; mCurrentY minus touchDownY is the drag distance,
     * which is negative when the finger moves up.
     */
    private int mCurrentY;
    private int mTouchSlop;
    private RectF completeRect;
    private RectF defaultRect;
    private String defaultText;
    /**
     * Step, kept in 0..8, that the current drag starts from and that the indicator rests on when
     * there is no movement.
     */
    private int savedIndex;
    /**
     * Offsets for the nine steps; drawIndicator treats index 0 and index 8 as the lower and upper
     * bounds of the line height.
     */
    private int[] stepOffsets;
    private Paint textPaint;
    private int touchDownY;
    // 1 = complete button, 0 = default button, -1 = dragging the height line
    private int touchZone = -1;
    private int defaultIndex;

    public AdjustHeightView(ImePopupContainer container) {
        super(container);
    }

    @Override
    protected final void onPrepare() {
        // Nine steps, which matches the 0..8 clamp applied to savedIndex and the hMax of 8 in
        // getSelectedIndex.
        this.stepOffsets = ExtraKeyMap.generateHeights(9);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // Draws the line as 8-pixel dashes separated by 8-pixel gaps.
        this.linePaint.setPathEffect(new DashPathEffect(new float[]{8.0f, 8.0f, 8.0f, 8.0f}, 1.0f));
        this.linePaint.setStrokeWidth(2.0f);
        // Portrait and landscape keep separate height settings; commitHeight writes to the same
        // two keys.
        if (InputCoreManager.isPortrait) {
            this.savedIndex = InputCoreManager.coreSettings.getHeightSetting(30);
        } else {
            this.savedIndex = InputCoreManager.coreSettings.getHeightSetting(31);
        }
        // Clamping keeps stepOffsets[savedIndex] in range even if the stored setting is out of
        // bounds.
        if (this.savedIndex < 0) {
            this.savedIndex = 0;
        } else if (this.savedIndex > 8) {
            this.savedIndex = 8;
        }
        // The default step depends on the height-to-width ratio of the screen, for example 1920 /
        // 1080 ≈ 1.78.
        this.defaultIndex = InputCoreManager.coreSettings.getDefaultIndex(((float) InputCoreManager.screenHeight) / ((float) InputCoreManager.screenWidth));
        if (ThemeColors.isBlackSkinAvailable()) {
            this.lineColor = ThemeColors.themeColor;
        } else if (DeviceUtil.isPadLayout()) {
            this.lineColor = -16732991;
        }
    }

    @Override
    protected void onLayout() {
        this.popupRect.left = InputCoreManager.leftEdge;
        this.popupRect.right = InputCoreManager.rightEdge;
        // The popup starts above the keyboard and its top bar, and ends at the screen bottom, or
        // above the navigation bar when miniMapMode is positive.
        this.popupRect.top = (InputCoreManager.screenHeight - InputCoreManager.keyboardHeight) - InputCoreManager.topBarHeight;
        if (InputCoreManager.miniMapMode > 0) {
            this.popupRect.bottom = InputCoreManager.screenHeight - NavigationBar.getBottom();
        } else {
            this.popupRect.bottom = InputCoreManager.screenHeight;
        }
        this.cachedRect = new Rect();
        this.completeRect = new RectF();
        this.defaultRect = new RectF();
        // The complete button is centred horizontally, with its top at 5/8 of the popup height;
        // for a height of 800, that is 500 px below the popup top.
        this.completeRect.left = ((float) this.popupRect.left) + ((float) ((this.popupRect.width() - completeWidth) / 2));
        this.completeRect.top = ((float) this.popupRect.top) + ((float) ((this.popupRect.height() * 5) >> 3));
        this.completeRect.right = this.completeRect.left + ((float) completeWidth);
        this.completeRect.bottom = this.completeRect.top + ((float) completeHeight);
        // The default button is centred the same way, with its top at 1/4 of the popup height;
        // drawIndicator recomputes both tops as the line moves.
        this.defaultRect.left = ((float) this.popupRect.left) + ((float) ((this.popupRect.width() - defaultWidth) / 2));
        this.defaultRect.top = ((float) this.popupRect.top) + ((float) (this.popupRect.height() >> 2));
        this.defaultRect.right = this.defaultRect.left + ((float) defaultWidth);
        this.defaultRect.bottom = this.defaultRect.top + ((float) defaultHeight);
    }

    @Override
    protected final void onCreateViews() {
        // The slop lets a tap on a button survive small vertical jitter before onMoveAt turns it
        // into a drag.
        this.mTouchSlop = ViewConfiguration.get(this.imeService).getScaledTouchSlop();
        if (ThemeColors.isBlackSkinAvailable()) {
            this.handleBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), ThemeColors.getLayoutResource(13));
        } else {
            this.handleBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.button_height_adjust_normal);
        }
        this.heightLabels = this.imeService.getResources().getStringArray(R.array.keymapheight);
        this.defaultText = this.imeService.getResources().getString(R.string.adjust_height_def);
        this.textPaint = new SystemFontTextPaint();
        this.textPaint.setAntiAlias(true);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // The indicator is drawn first so that the buttons paint over the shading, and because it
        // moves the button rects before they are drawn.
        drawIndicator(canvas);
        drawComplete(canvas);
        drawDefault(canvas);
    }

    private void drawComplete(Canvas canvas) {
        canvas.save();
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(-868204478);
        // A filled rounded rect is drawn first, then a white outline over the same rect.
        canvas.drawRoundRect(this.completeRect, InputCoreManager.baseScale * 3.0f, 3.0f * InputCoreManager.baseScale, this.textPaint);
        this.textPaint.setStyle(Paint.Style.STROKE);
        this.textPaint.setColor(-1);
        canvas.drawRoundRect(this.completeRect, InputCoreManager.baseScale * 3.0f, 3.0f * InputCoreManager.baseScale, this.textPaint);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize((float) completeTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt fm = this.textPaint.getFontMetricsInt();
        // Centres the text box vertically: with a height of 30, fm.top -28 and fm.bottom 7, (30 -
        // 7 - 28) / 2 = -2.5, so the baseline is -2.5 + 28 = 25.5 below the top.
        int titleY = (int) (this.completeRect.top + (((this.completeRect.bottom - this.completeRect.top) - fm.bottom) + fm.top) / 2.0f - fm.top);
        canvas.drawText(this.imeService.getResources().getString(R.string.mini_map_complete), this.completeRect.centerX(), (float) titleY, this.textPaint);
        canvas.restore();
    }

    private void drawDefault(Canvas canvas) {
        canvas.save();
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(-863267169);
        // A corner radius of half the height gives the default button a pill shape.
        canvas.drawRoundRect(this.defaultRect, this.defaultRect.height() / 2.0f, this.defaultRect.height() / 2.0f, this.textPaint);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize((float) defaultTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt fm = this.textPaint.getFontMetricsInt();
        int titleY = (int) (this.defaultRect.top + (((this.defaultRect.bottom - this.defaultRect.top) - fm.bottom) + fm.top) / 2.0f - fm.top);
        canvas.drawText(this.defaultText, this.defaultRect.centerX(), (float) titleY, this.textPaint);
        canvas.restore();
    }

    @Override
    public final void onDownAt(int x, int y) {
        // The bottomMargin shift puts touch Y into the same coordinates as the button rects and
        // the indicator.
        y += this.bottomMargin;
        this.touchDownY = y;
        this.mCurrentY = y;
        // The complete button is tested first, so a point inside both buttons counts as complete.
        if (this.completeRect.contains((float) x, (float) y)) {
            this.touchZone = 1;
        } else if (this.defaultRect.contains((float) x, (float) y)) {
            this.touchZone = 0;
        } else {
            this.touchZone = -1;
        }
    }

    @Override
    public void onMoveAt(int x, int y) {
        // A button touch stays a tap while the vertical movement is within the slop; past that, or
        // for any touch outside the buttons, touchZone becomes -1 for the rest of the gesture.
        if (this.touchZone != -1 && Math.abs(y - this.touchDownY) <= this.mTouchSlop) {
            return;
        }
        this.touchZone = -1;
        // Phase 2 only updates mCurrentY; the redraw then places the line from the new drag
        // distance.
        commitHeight(2, x, y + this.bottomMargin);
        this.popup.invalidate();
    }

    @Override
    public void onUpAt(int x, int y) {
        y += this.bottomMargin;
        // savedIndex takes the released step, and touchDownY is set to y so that, once
        // commitHeight sets mCurrentY to y, the drag distance is 0 and the line snaps to that
        // step.
        this.savedIndex = getSelectedIndex();
        this.touchDownY = y;
        commitHeight(1, x, y);
    }

    @Override
    protected void onRelease() {
        // drawIndicator and getSelectedIndex both check stepOffsets for null, so a redraw after
        // release draws nothing.
        this.handleBitmap = null;
        this.heightLabels = null;
        this.stepOffsets = null;
    }

    @Override
    protected int measureBodyHeight(int availHeight) {
        return 0;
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

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    private final int getSelectedIndex() {
        // Movement is negative when dragging up, and a negative movement raises the target height
        // below.
        int movement = this.mCurrentY - this.touchDownY;
        switch (this.touchZone) {
            case 0:
                return this.defaultIndex;
            case 1:
                return -1;
            default:
                // With no movement, the search is skipped and savedIndex is returned.
                if (movement != 0 && this.stepOffsets != null) {
                    // Pick the step whose offset is closest to the dragged height
                    int hMin = 0;
                    int hMax = 8;
                    // Target height is the start step's offset minus the movement; for example,
                    // offset 200 with a movement of -60 gives 260.
                    int result = this.stepOffsets[this.savedIndex] - movement;
                    // Dragging up searches only steps savedIndex..8, and dragging down only steps
                    // 0..savedIndex.
                    if (movement < 0) {
                        hMin = this.savedIndex;
                    } else {
                        hMax = this.savedIndex;
                    }
                    int i = hMin;
                    // Advances while the next step is at least as close, so ties go to the higher
                    // index; with offsets 200, 250 and 300 at steps 2 to 4 and a target of 260,
                    // the walk stops at step 3.
                    while (i <= hMax - 1 && Math.abs(this.stepOffsets[i] - result) >= Math.abs(this.stepOffsets[i + 1] - result)) {
                        i++;
                    }
                    return i;
                }
        }
        return this.savedIndex;
    }

    private final void drawIndicator(Canvas canvas) {
        if (this.stepOffsets != null) {
            String message;
            int currentIndex = getSelectedIndex();
            this.linePaint.setColor(this.lineColor);
            Paint textPaint = new SystemFontTextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(this.lineColor);
            textPaint.setTextSize(InputCoreManager.getFontSize() * 16.0f);
            // Both end steps colour the line and the label red; the default step gets a label in
            // the normal colour, and any other step gets no label.
            if (currentIndex == 0) {
                message = this.heightLabels[2];
                this.linePaint.setColor(-65536);
                textPaint.setColor(-65536);
            } else if (currentIndex == 8) {
                message = this.heightLabels[1];
                this.linePaint.setColor(-65536);
                textPaint.setColor(-65536);
            } else if (currentIndex == this.defaultIndex) {
                message = this.heightLabels[0];
            } else {
                message = null;
            }
            // Same target height as in getSelectedIndex, clamped between stepOffsets[0] and
            // stepOffsets[8] so the line cannot pass the end steps.
            int indicatorHeight = this.stepOffsets[this.savedIndex] - (this.mCurrentY - this.touchDownY);
            if (indicatorHeight > this.stepOffsets[8]) {
                indicatorHeight = this.stepOffsets[8];
            }
            if (indicatorHeight < this.stepOffsets[0]) {
                indicatorHeight = this.stepOffsets[0];
            }
            int indicatorY = (InputCoreManager.screenHeight - indicatorHeight) - this.bottomMargin;
            indicatorY -= 2;
            canvas.save();
            // Shades everything from the line down to the bottom of the screen.
            canvas.clipRect(0, indicatorY, InputCoreManager.screenWidth, InputCoreManager.screenHeight);
            canvas.drawColor(2013265920);
            canvas.restore();
            // The popup top follows the line, so the buttons stay at 1/4 and 5/8 of the area below
            // it; this also moves the rects that onDownAt hit-tests.
            this.popupRect.top = indicatorY;
            this.defaultRect.top = ((float) this.popupRect.top) + ((float) (this.popupRect.height() >> 2));
            this.defaultRect.bottom = this.defaultRect.top + ((float) defaultHeight);
            this.completeRect.top = ((float) this.popupRect.top) + ((float) ((this.popupRect.height() * 5) >> 3));
            this.completeRect.bottom = this.completeRect.top + ((float) completeHeight);
            canvas.drawLine(0.0f, (float) indicatorY, (float) InputCoreManager.screenWidth, (float) indicatorY, this.linePaint);
            int handleX = (InputCoreManager.screenWidth / 2) - (this.handleBitmap.getWidth() / 2);
            int handleY = indicatorY - (this.handleBitmap.getHeight() / 2);
            int handleYBottom = handleY + this.handleBitmap.getHeight();
            canvas.drawBitmap(this.handleBitmap, (float) handleX, (float) handleY, null);
            // The cached rect spans the full width and extends past the handle by handle height ×
            // (density + 1) above and below.
            this.cachedRect.set(0, (int) (((float) handleY) - (((float) this.handleBitmap.getHeight()) * (InputCoreManager.density + 1.0f))), InputCoreManager.screenWidth, (int) (((float) handleYBottom) + (((float) this.handleBitmap.getHeight()) * (InputCoreManager.density + 1.0f))));
            if (message != null) {
                // The label sits at the left edge, 10 px above the line.
                canvas.drawText(message, 0, indicatorY - 10, textPaint);
            }
        }
    }

    private void commitHeight(int phase, int x, int y) {
        this.mCurrentY = y;
        // Only phase 1, the release, commits anything; phase 2 just records the Y.
        if (phase == 1) {
            int index = getSelectedIndex();
            // A step of -1 comes only from a complete-button tap, which closes the popup without
            // saving.
            if (index == -1) {
                InputCoreManager.popupContainer.dismiss();
                return;
            }
            if (InputCoreManager.isPortrait) {
                InputCoreManager.coreSettings.setHeightSetting(30, index);
            } else {
                InputCoreManager.coreSettings.setHeightSetting(31, index);
            }
            this.popup.invalidate();
            this.imeService.onKeyboardHeightChanged(index);
            StringBuilder token = new StringBuilder();
            // The statistics record is the token file content (or an empty string), then the
            // current time and the keyboard height, separated by "|".
            byte[] temp = AssetInstaller.readFile(PathManager.getInstance().getPrivateFilesPath("skin.token"), false);
            if (temp != null) {
                token.append(new String(temp));
            } else {
                token.append("");
            }
            token.append("|").append(System.currentTimeMillis()).append("|").append(InputCoreManager.keyboardHeight);
            PluginRegistry.get(InputStatLogger.class).writeString((byte) 24, (byte) 16, token.toString());
            ImeLifecycle.notifyHeightChanged();
            ActivityLauncher.sendKeyboardHeightBroadcast(this.imeService, (byte) 60);
        }
    }
}
