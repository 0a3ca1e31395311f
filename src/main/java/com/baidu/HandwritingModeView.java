/*
 * Draws a popup over the keyboard and candidate band where the user picks one of three handwriting
 * modes, sees a hand image for the chosen mode, and then confirms, closes or opens settings.
 * initData computes every layout rectangle once from keyboard geometry and the font scale. It
 * shifts them down by the screen y of the band's top and loads the image for the stored mode.
 * drawContent paints those rectangles and swaps the hand image when mode differs from lastMode.
 * onUpAt hit-tests the rectangles to change mode, persist it through saveModeAndRefresh and
 * dismiss, or launch settings. onRelease recycles the images. The paints are shared and their
 * colour and style change during each draw.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

/**
 * A popup that owns its layout rectangles and paints. Its touch handling runs only in onDownAt,
 * onMoveAt and onUpAt; the pointer overrides are empty.
 */
public final class HandwritingModeView extends ArrowPopupBase {
    /**
     * These values match the ones stored in the portrait and landscape handwriting settings,
     * because initData copies a setting straight into mode and saveModeAndRefresh writes mode
     * back.
     */
    private static final int MODE_SLIDE = 0;
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;

    /**
     * Hint shown above the hand image for the selected mode, one per mode.
     */
    private String multiCandidateHint;
    private String singleCandidateHint;
    private String slideCandidateHint;

    private String titleLabel;
    private String confirmLabel;
    private String multiLabel;
    private String singleLabel;
    private String slideLabel;

    private String settingLabel;

    /**
     * Rectangles in screen coordinates. They are built once in initData and guarded by null
     * checks, and only adjustForScreenEdge moves any of them afterwards.
     */
    private RectF titleRect;
    private RectF singleOptionRect;
    private RectF multiOptionRect;
    private RectF slideOptionRect;
    private RectF candidateAreaRect;
    private RectF hintTextRect;
    private RectF confirmRect;

    /**
     * closeXRect is the drawn X; closeRect is the wider tap area around the setting label and
     * arrow near the bottom-right corner.
     */
    private RectF closeXRect;
    private RectF settingTextRect;
    private RectF arrowRect;
    private RectF closeRect;

    /**
     * Overwritten in initData from the stored orientation setting, so this default only matters
     * before initData runs.
     */
    private int mode = MODE_SINGLE;
    /**
     * Starts at -1 so the first draw always takes the image-selection branch. It changes only in
     * onUpAt.
     */
    private int lastMode = -1;
    /**
     * Integer bounds for the hand image. They are set in initData and recomputed in drawContent
     * whenever an image is selected.
     */
    private Rect handImageRect;

    /**
     * Fill for the selected option and the confirm button, coloured from the theme in initData.
     */
    private Paint highlightPaint;
    private HandImage currentHandImage;
    private Paint textPaint;
    private Paint linePaint;
    private HandImage singleHandImage;
    private HandImage multiHandImage;
    private HandImage slideHandImage;
    
    private Paint hintPaint;
    private Bitmap settingArrowBitmap;
    /**
     * Set once the lower controls have been shifted up, so adjustForScreenEdge applies its offset
     * at most once per instance.
     */
    private boolean positionAdjusted = false;

    /**
     * Wraps either an animated drawable or a plain bitmap drawable behind one interface, so
     * drawing code needn't know which one it holds.
     */
    class HandImage {
        private Drawable drawable;

        public HandImage(Resources res, int resource) {
            drawable = loadDrawable(res, resource);
        }

        /**
         * Assigns the field as well as returning it. It falls back to a decoded bitmap when
         * animation is unsupported or the animated drawable's constructor throws.
         */
        private Drawable loadDrawable(Resources res, int resource) {
            try {
                if (AnimatedDrawable.isSupported()) {
                    drawable = new AnimatedDrawable(res, resource);
                } else {
                    drawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, resource));
                }
            } catch (final Exception e) {
                drawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, resource));
            }
            return drawable;
        }

        /**
         * Only the animated variant has resources to free or a frame to rewind; for a bitmap
         * drawable these calls do nothing.
         */
        public void recycle() {
            if (drawable instanceof AnimatedDrawable) {
                ((AnimatedDrawable) drawable).recycle();
            }
        }

        public void reset() {
            if (drawable instanceof AnimatedDrawable) {
                ((AnimatedDrawable) drawable).reset();
            }
        }

        /**
         * Used to compute the width-to-height ratio when sizing the image box.
         */
        public float getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        public float getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

        public void setCallback(Drawable.Callback callback) {
            drawable.setCallback(callback);
        }

        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }

        public void setBounds(int left, int top, int right, int bottom) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    /**
     * In night mode, a full-width shadow view is added first. Its top margin equals the screen y
     * of the keyboard band's top, so it darkens only that band.
     */
    public HandwritingModeView(ImePopupContainer container) {
        super(container);
        if (ImeSettings.nightMode) {
            ShadowView darkMask = new ShadowView(container.getContext());
            RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.alignWithParent = true;
            params.setMargins(0, ImeEnv.screenHeight - InputCoreManager.keyboardHeight - InputCoreManager.candidateHeight, 0, 0);
            container.addView(darkMask, params);
        }
        // All layout depends on keyboard and screen sizes read here, so the geometry reflects the
        // keyboard at construction time.
        initData();
    }

    private void initData() {
        // Caps text at 15 font units or a twelfth of the band height, whichever is smaller. For
        // example, a font scale of 2 and a band of 600 give min(30, 50) = 30.
        int textSize = (int) Math.min(15.0F * ImeEnv.getFontSize(),
                        (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 12);
        // Screen y of the top of the keyboard plus candidate band. Every vertical coordinate below
        // adds this so the rects sit inside that band.
        float extra = ImeEnv.screenHeight - InputCoreManager.keyboardHeight - InputCoreManager.candidateHeight;
        textPaint = new SystemFontTextPaint();
        textPaint.setAntiAlias(true);
        // -1 in ARGB is opaque white. drawContent uses this paint for the panel background and for
        // text on highlighted fills.
        textPaint.setColor(-1);
        textPaint.setTextSize(textSize);

        linePaint = new SystemFontTextPaint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(-8155233);
        linePaint.setTextSize(textSize);

        highlightPaint = new SystemFontTextPaint();
        highlightPaint.setAntiAlias(true);
        // The highlight colour takes the theme colour first, then the picker's default colour,
        // then a fixed colour.
        if (ThemeColors.isBlackSkinAvailable()) {
            highlightPaint.setColor(ThemeColors.themeColor);
        } else if (DeviceUtil.isCustomColorSupported()) {
            highlightPaint.setColor(ColorPicker.getDefaultSelectedColor());
        } else {
            highlightPaint.setColor(-14581287);
        }
        highlightPaint.setTextSize(textSize);

        hintPaint = new SystemFontTextPaint();
        hintPaint.setColor(-5457462);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize((int) (11.0F * ImeEnv.getFontSize()));

        singleCandidateHint = AppContext.getResources().getString(R.string.hw_candidate_single);
        multiCandidateHint = AppContext.getResources().getString(R.string.hw_candidate_multi);
        slideCandidateHint = AppContext.getResources().getString(R.string.hw_candidate_slide);
        confirmLabel = AppContext.getResources().getString(R.string.hw_confirm);
        multiLabel = AppContext.getResources().getString(R.string.hw_multi);
        singleLabel = AppContext.getResources().getString(R.string.hw_single);
        slideLabel = AppContext.getResources().getString(R.string.hw_slide);

        titleLabel = AppContext.getResources().getString(R.string.hw_title);
        settingLabel = AppContext.getResources().getString(R.string.hw_setting);
        if (titleRect == null) {
            // Title height is a fifth of the band, capped at 58 font units. With scale 2 and band
            // 600 that is min(120, 116) = 116.
            float h = Math.min((InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 5,
                    58.0F * ImeEnv.getFontSize());
            titleRect = new RectF(InputCoreManager.keyboardLeft, extra, InputCoreManager.keyboardRight, h + extra);
        }

        if (closeXRect == null) {
            closeXRect =
                    new RectF(InputCoreManager.keyboardRight - 30.0F
                            * ImeEnv.getFontSize(), 15.0F * ImeEnv.getFontSize() + extra, InputCoreManager.keyboardRight
                            - 17.0F * ImeEnv.getFontSize(), 28.0F * ImeEnv.getFontSize() + extra);
        }

        if (confirmRect == null) {
            // The confirm row takes the bottom min(band / 3.6, 65 units). The button is centred in
            // it with padding of at least 5 units. With scale 2 and band 600: distance 130,
            // padding (130 - 62) / 2 = 34, giving a button 62 tall from y 504 to 566 before extra.
            float distance =
                    Math
                            .min((InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 3.6F, 65.0F * ImeEnv.getFontSize());
            int padding =
                    (int) ((distance - 31.0F * ImeEnv.getFontSize()) / 2.0F);
            if (padding < 5.0F * ImeEnv.getFontSize()) {
                padding = (int) (5.0F * ImeEnv.getFontSize());
            }
            confirmRect =
                    new RectF(InputCoreManager.keyboardLeft + 88.0F * ImeEnv.getFontSize(), InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight - distance + padding + extra,
                            InputCoreManager.keyboardRight - 93.0F * ImeEnv.getFontSize(), InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight - padding + extra);
        }

        if (settingTextRect == null) {
            // The setting label and the arrow next to it both fall inside closeRect. With scale s,
            // closeRect spans x from right-74s to right-9s, the label from right-67.9s to
            // right-26.7s, and the arrow from right-21.5s to right-16.7s.
            int right = (int) (InputCoreManager.keyboardRight - 26.7 * ImeEnv.getFontSize());
            int left = (int) (right - 41.2 * ImeEnv.getFontSize());
            float bottom =
                    (int) (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight - 11.0F * ImeEnv.getFontSize() + extra);
            int top = (int) (bottom - 11.0F * ImeEnv.getFontSize());
            settingTextRect = new RectF(left, top, right, bottom);
        }
        if (arrowRect == null) {
            int right = (int) (InputCoreManager.keyboardRight - 16.7 * ImeEnv.getFontSize());
            int left = (int) (right - 4.8 * ImeEnv.getFontSize());
            int bottom =
                    (int) (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight - 11.0F * ImeEnv.getFontSize() + extra);
            int top = (int) (bottom - 8.8 * ImeEnv.getFontSize());
            arrowRect = new RectF(left, top, right, bottom);
        }

        if (closeRect == null) {
            float bottom = (int) (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight + extra);
            int top = (int) (bottom - 25.0F * ImeEnv.getFontSize());
            float right = (int) (InputCoreManager.keyboardRight - 9.0F * ImeEnv.getFontSize());
            int left = (int) (right - 65.0F * ImeEnv.getFontSize());
            closeRect = new RectF(left, top, right, bottom);
        }

        if (settingArrowBitmap == null) {
            settingArrowBitmap =
                    BitmapFactory.decodeResource(InputCoreManager.imeService.getResources(),
                            R.drawable.hw_setting_arrow);
        }

        // The single option sits directly under the title, h = min(29 units, band / 8) tall.
        if (singleOptionRect == null) {
            float h = Math.min(29.0F * ImeEnv.getFontSize(),
                    (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 8);
            singleOptionRect =
                    new RectF((int) (InputCoreManager.keyboardLeft + 28.0F * ImeEnv.getFontSize()), titleRect.bottom,
                            (int) (InputCoreManager.keyboardLeft + 77.0F * ImeEnv.getFontSize()), titleRect.bottom
                                    + h);
        }

        // The slide option sits v = min(17 units, band / 14) above the confirm button. With scale
        // 2 and band 600, confirm.top 504 gives slide from 412 to 470.
        if (slideOptionRect == null) {
            float v = Math.min(17.0F * ImeEnv.getFontSize(),
                    (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 14);
            float h = Math.min(29.0F * ImeEnv.getFontSize(),
                    (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 8);
            slideOptionRect =
                    new RectF((int) (InputCoreManager.keyboardLeft + 28.0F * ImeEnv.getFontSize()),
                            confirmRect.top - h - v, (int) (InputCoreManager.keyboardLeft + 77.0F * ImeEnv.getFontSize()),
                            confirmRect.top - v);
        }

        // Centred between the single and slide options, so this must run after both exist. With
        // the numbers above, single ends at 174 and slide starts at 412, so multi spans 264 to
        // 322.
        if (multiOptionRect == null) {
            float h = Math.min(29.0F * ImeEnv.getFontSize(),
                    (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight) / 8);
            multiOptionRect =
                    new RectF((int) (InputCoreManager.keyboardLeft + 28.0F * ImeEnv.getFontSize()),
                            (singleOptionRect.bottom + slideOptionRect.top) / 2.0F - h / 2.0F,
                            (int) (InputCoreManager.keyboardLeft + 77.0F * ImeEnv.getFontSize()),
                            (singleOptionRect.bottom + slideOptionRect.top) / 2.0F + h / 2.0F);
        }

        // The right-hand panel runs from just right of the option column to just left of the X,
        // and from the title down to the bottom of the slide option.
        if (candidateAreaRect == null) {
            candidateAreaRect =
                    new RectF(singleOptionRect.right + 10.0F * ImeEnv.getFontSize(),
                            titleRect.bottom, closeXRect.left - 3.0F * ImeEnv.getFontSize(),
                            slideOptionRect.bottom);
        }
        // The hint strip is the top of the panel, level with the single option. The hand image
        // goes in the panel height left below it.
        if (hintTextRect == null) {
            hintTextRect =
                    new RectF(singleOptionRect.right + 10.0F * ImeEnv.getFontSize(),
                            titleRect.bottom, candidateAreaRect.right, singleOptionRect.bottom);
        }

        // Stays 1 if the stored mode is none of the three, in which case no image is loaded here.
        float ratio = 1;
        // Only the image for the current mode is loaded now; the others are created lazily in
        // drawContent.
        mode = ImeEnv.isPortrait ? ImeSettings.portraitHandwritingMode : ImeSettings.landscapeHandwritingMode;
        switch (mode) {
            case MODE_SLIDE:
                slideHandImage = new HandImage(AppContext.getResources(), R.drawable.handslide);
                ratio = slideHandImage.getIntrinsicWidth() / slideHandImage.getIntrinsicHeight();
                break;
            case MODE_SINGLE:
                singleHandImage = new HandImage(AppContext.getResources(), R.drawable.handsingle);
                ratio = singleHandImage.getIntrinsicWidth() / singleHandImage.getIntrinsicHeight();
                break;
            case MODE_MULTI:
                multiHandImage = new HandImage(AppContext.getResources(), R.drawable.handmulti);
                ratio = multiHandImage.getIntrinsicWidth() / multiHandImage.getIntrinsicHeight();
                break;
        }
        if (handImageRect == null) {
            // The image box is at most 71 units tall and fits the panel height below the hint
            // strip. Leftover width or height is split evenly to centre it.
            float h = Math.min(candidateAreaRect.height() - hintTextRect.height(), 71.0F * ImeEnv.getFontSize());
            float hor = 0, ver = 0;
            if (candidateAreaRect.width() > h * ratio) {
                hor = (candidateAreaRect.width() - h * ratio) / 2.0F;
            } else {
                ver =
                        (candidateAreaRect.height() - hintTextRect.height() - h / ratio) / 2.0F;
            }
            handImageRect =
                    new Rect((int) (singleOptionRect.right + 10.0F * ImeEnv.getFontSize() + hor),
                            (int) (hintTextRect.bottom + ver),
                            (int) (InputCoreManager.keyboardRight - 28.0F * ImeEnv.getFontSize() - hor),
                            (int) (slideOptionRect.bottom - ver));
        }
    }

    /**
     * Besides returning false, this writes two core settings and asks the soft keyboard view to
     * refresh, so each call has side effects.
     */
    @Override
    public boolean isSwipeEnabled() {
        InputCoreManager.coreSettings.setInt(1924, 1);
        InputCoreManager.coreSettings.setFlag(2731, true);
        AppContext.imeService.softKeyboardView.setNeedRefresh(true);
        return false;
    }

    /**
     * The popup reports no body height; its content is drawn directly in screen coordinates by
     * drawContent.
     */
    @Override
    protected int measureBodyHeight(int w) {
        return 0;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onLayout() {
    }

    /**
     * Left empty; this view responds to touches through onDownAt, onMoveAt and onUpAt below.
     */
    @Override
    protected void onPointerDown(MotionEvent me) {
    }

    @Override
    protected void onPointerMove(MotionEvent me) {
    }

    @Override
    protected void onPointerUp(MotionEvent me) {
    }

    /**
     * Painting order matters: the background goes first, the panel fill comes before its outline,
     * and the labels follow their highlight fills so the text stays visible.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        // Runs before any drawing, so a one-time upward shift is already in the rects this frame
        // paints.
        adjustForScreenEdge();

        // Fills the keyboard band from its top down to the screen bottom using the white text
        // paint.
        canvas.drawRect(InputCoreManager.keyboardLeft, ImeEnv.screenHeight - InputCoreManager.keyboardHeight - InputCoreManager.candidateHeight,
                InputCoreManager.keyboardRight, ImeEnv.screenHeight, textPaint);

        // linePaint is recoloured several times per draw; it is set back to its label colour
        // before the mode labels are drawn.
        linePaint.setColor(-1578774);
        canvas.drawLine(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardRight, 0, linePaint);

        final int distance = (int) (5.0F * ImeEnv.getFontSize());
        linePaint.setColor(-460036);
        canvas.drawRoundRect(candidateAreaRect, distance, distance, linePaint); // right panel
        linePaint.setColor(-8155233);
        // Exactly one option is filled with the highlight and its label drawn in white; the other
        // two use the grey line paint. An unknown mode draws no option labels and no hint.
        switch (mode) {
            case MODE_SLIDE:
                canvas.drawRoundRect(slideOptionRect, distance, distance, highlightPaint);
                drawCenteredText(canvas, slideCandidateHint, hintTextRect, linePaint);
                drawCenteredText(canvas, singleLabel, singleOptionRect, linePaint);
                drawCenteredText(canvas, multiLabel, multiOptionRect, linePaint);
                drawCenteredText(canvas, slideLabel, slideOptionRect, textPaint);

                break;
            case MODE_SINGLE:
                canvas.drawRoundRect(singleOptionRect, distance, distance, highlightPaint);
                drawCenteredText(canvas, singleCandidateHint, hintTextRect, linePaint);
                drawCenteredText(canvas, singleLabel, singleOptionRect, textPaint);
                drawCenteredText(canvas, multiLabel, multiOptionRect, linePaint);
                drawCenteredText(canvas, slideLabel, slideOptionRect, linePaint);
                break;
            case MODE_MULTI:
                canvas.drawRoundRect(multiOptionRect, distance, distance, highlightPaint);
                drawCenteredText(canvas, multiCandidateHint, hintTextRect, linePaint);
                drawCenteredText(canvas, singleLabel, singleOptionRect, linePaint);
                drawCenteredText(canvas, multiLabel, multiOptionRect, textPaint);
                drawCenteredText(canvas, slideLabel, slideOptionRect, linePaint);
                break;
        }
        // The outline is stroked after the fill with the same rect and corner radius, then the
        // style goes back to fill for the lines and text that follow.
        drawCenteredText(canvas, titleLabel, titleRect, linePaint);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(candidateAreaRect, distance, distance, linePaint);


        // draw X button and confirm button
        linePaint.setStyle(Paint.Style.FILL);
        // The stroke width is saved and restored around the X lines, so the image bounds inset
        // below use the original width.
        float strokeWidth = linePaint.getStrokeWidth();
        linePaint.setStrokeWidth(2.0F * ImeEnv.getFontSize());
        canvas.drawLine(closeXRect.left, closeXRect.top, closeXRect.right, closeXRect.bottom, linePaint);
        canvas.drawLine(closeXRect.right, closeXRect.top, closeXRect.left, closeXRect.bottom, linePaint);
        linePaint.setStrokeWidth(strokeWidth);

        // draw the bottom confirm button
        canvas.drawRoundRect(confirmRect, distance, distance, highlightPaint);
        drawCenteredText(canvas, confirmLabel, confirmRect, textPaint); // confirm

        // draw the picture (the hand image animation)
        if (lastMode != mode) {
            // This branch runs on every draw while lastMode differs from mode. It picks the image
            // for the mode, creating it if onRelease or initData left it null, and rewinds the
            // other two.
            if (mode == MODE_SINGLE) {
                if (singleHandImage == null) {
                    singleHandImage = new HandImage(AppContext.getResources(), R.drawable.handsingle);
                }
                currentHandImage = singleHandImage;
                if (multiHandImage != null)
                    multiHandImage.reset();
                if (slideHandImage != null)
                    slideHandImage.reset();
            } else if (mode == MODE_MULTI) {
                if (multiHandImage == null) {
                    multiHandImage = new HandImage(AppContext.getResources(), R.drawable.handmulti);
                }
                currentHandImage = multiHandImage;
                if (singleHandImage != null)
                    singleHandImage.reset();
                if (slideHandImage != null)
                    slideHandImage.reset();
            } else {
                if (slideHandImage == null) {
                    slideHandImage = new HandImage(AppContext.getResources(), R.drawable.handslide);
                }
                currentHandImage = slideHandImage;
                if (singleHandImage != null)
                    singleHandImage.reset();
                if (multiHandImage != null)
                    multiHandImage.reset();
            }
            // Recomputes the image box from the panel and the chosen image's ratio, replacing the
            // initData values for every mode.
            if (currentHandImage != null) {
                float h = Math.min(candidateAreaRect.height() - hintTextRect.height(), 71.0F * ImeEnv.getFontSize());
                float ratio = currentHandImage.getIntrinsicWidth() / currentHandImage.getIntrinsicHeight();
                float dw = 0, dh = 0;
                // If the panel is narrower than h * ratio, the image fits the panel width and dh
                // trims it vertically. Otherwise dw centres an h-tall box horizontally. Example:
                // panel 300 wide, 200 free below the hint, h = 142, ratio 1 gives dw = 79.
                if (candidateAreaRect.width() / h < ratio) {
                    dh =
                            (candidateAreaRect.height() - hintTextRect.height() - candidateAreaRect.width()
                                    / ratio) / 2.0F;
                } else {
                    dw =
                            (candidateAreaRect.width() - ratio * h) / 2.0F;
                }
                // Centres the h-tall box in the free height. In the example above, (200 - 142) / 2
                // = 29 at top and bottom.
                float dw2 = (candidateAreaRect.height() - hintTextRect.height() - h) / 2.0F;
                handImageRect.set((int) (candidateAreaRect.left + dw), (int) (hintTextRect.bottom + dw2
                        + dh), (int) (candidateAreaRect.right - dw), (int) (slideOptionRect.bottom - dh
                        - dw2));

            }
        }
        if (currentHandImage != null) {
            // Bounds are inset horizontally by the line stroke width. The popup is set as callback
            // so an animated drawable can request redraws.
            currentHandImage.setBounds((int) (handImageRect.left + linePaint.getStrokeWidth()), handImageRect.top,
                    (int) (handImageRect.right - linePaint.getStrokeWidth()), handImageRect.bottom);
            currentHandImage.setCallback(popup);
            currentHandImage.draw(canvas);
        }
        // Separator under the hint strip, drawn after the image so it stays on top.
        canvas.drawLine(hintTextRect.left, hintTextRect.bottom, hintTextRect.right, hintTextRect.bottom,
                linePaint);
        drawCenteredText(canvas, settingLabel, settingTextRect, hintPaint);
        // The arrow bitmap is scaled into arrowRect; the null source rect means the whole bitmap
        // is used.
        canvas.drawBitmap(settingArrowBitmap, null, arrowRect, hintPaint);
    }

    // Moves the lower part of the panel up once when the view reaches past the screen bottom.
    private void adjustForScreenEdge() {
        // Applies only in portrait, outside compact floating mode, when the input type flag is 1,
        // and while the soft keyboard view is shown.
        if (!positionAdjusted && ImeEnv.isPortrait && !FloatCandUtil.isCompact()
                && InputCoreManager.imeService.imeState != null
                && InputCoreManager.imeService.imeState.getTypeFlag() == 1) {
            if (AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.isShown()) {
                int[] location = new int[2];
                getView().getLocationOnScreen(location);
                // When the view's bottom would pass the cached height, the lower controls move up
                // by the view's own screen y. The middle option moves half that distance, in
                // integer division, to stay roughly centred.
                if (location[1] + getView().getHeight() > InputCoreManager.getCachedHeight()) {
                    confirmRect.offset(0, -location[1]);
                    settingTextRect.offset(0, -location[1]);
                    arrowRect.offset(0, -location[1]);
                    closeRect.offset(0, -location[1]);
                    slideOptionRect.offset(0, -location[1]);
                    multiOptionRect.offset(0, -location[1] / 2);

                    // Only the bottoms change, so the panel and image box shrink rather than move.
                    handImageRect.bottom -= location[1];
                    candidateAreaRect.bottom -= location[1];
                    positionAdjusted = true;
                }
            }
        }
    }

    @Override
    protected void onDownAt(int x, int y) {
        // Down and move only trigger a redraw; selection and actions happen on release.
        popup.postInvalidate();
    }

    @Override
    protected void onMoveAt(int x, int y) {
        popup.postInvalidate();
    }

    @Override
    protected void onUpAt(int x, int y) {
        // The previous mode is recorded before any change, so the next draw can tell whether to
        // reselect the image.
        lastMode = mode;
        // Padding that widens the X's hit area on every side. With scale 2, the 26 px X gets a 66
        // px square target.
        float slop = 10.0F * ImeEnv.getFontSize();
        // The checks run in order and only the first match acts. Option rects come first, then
        // confirm, then the padded X, then the settings area.
        if (singleOptionRect.contains(x, y)) {
            mode = MODE_SINGLE;
        } else if (multiOptionRect.contains(x, y)) {
            mode = MODE_MULTI;
        } else if (slideOptionRect.contains(x, y)) {
            mode = MODE_SLIDE;
        } else if (confirmRect.contains(x, y)) {
            // Without NEON support, only single mode can be confirmed. Any other mode shows a
            // notice and leaves the popup open.
            if (!EmojiInitializer.isNeonSupported() && mode != MODE_SINGLE)
                ToastUtil.show(AppContext.getApplication(), R.string.hw_notice, 0);
            else {
                saveModeAndRefresh();
                InputCoreManager.popupContainer.dismiss();
            }
        } else if (x < closeXRect.right + slop && x > closeXRect.left - slop
                && y > closeXRect.top - slop && y < closeXRect.bottom + slop) {
            // close X
            InputCoreManager.popupContainer.dismiss();
        } else if (closeRect.contains(x, y)) {
            // The settings area closes the popup, bumps a usage counter and starts a screen by a
            // numeric launch code.
            InputCoreManager.popupContainer.dismiss();
            StatisticsManager.getInstance().addCount(594);
            ActivityLauncher.launchByCode(InputCoreManager.imeService, (byte) 90, null);
        }
        // Redraws after every release, even when nothing was hit.
        popup.postInvalidate();
    }

    /**
     * Saves and refreshes only when the mode differs from the current orientation's stored value;
     * the bubble view is cleared either way.
     */
    private final void saveModeAndRefresh() {
        if ((ImeEnv.isPortrait ? ImeSettings.portraitHandwritingMode : ImeSettings.landscapeHandwritingMode) != mode) {
            if (ImeEnv.isPortrait)
                ImeSettings.portraitHandwritingMode = mode;
            else
                ImeSettings.landscapeHandwritingMode = mode;

            // Saved as a string under the orientation's preference key and written with apply, so
            // the write finishes asynchronously.
            PrefsHolder.prefs.putString(
                    ImeEnv.isPortrait ? PreferenceKeys.getInstance().getKey(45) :
                            PreferenceKeys.getInstance().getKey(46),
                    String.valueOf(mode)).apply();
            HandWritingState.updateFlags();
        }

        if (InputCoreManager.imeService.softKeyboardView != null
                && InputCoreManager.imeService.softKeyboardView.bubbleView != null) {
            InputCoreManager.imeService.softKeyboardView.bubbleView.onClear();
        }
    }

    @Override
    protected void onRelease() {
        // Each image is recycled and then nulled, so drawContent can recreate it lazily later.
        if (singleHandImage != null) {
            singleHandImage.recycle();
            singleHandImage = null;
        }
        if (multiHandImage != null) {
            multiHandImage.recycle();
            multiHandImage = null;
        }
        if (slideHandImage != null) {
            slideHandImage.recycle();
            slideHandImage = null;
        }
        // settingArrowBitmap is only decoded in initData, so nothing here recreates it.
        if (settingArrowBitmap != null) {
            settingArrowBitmap.recycle();
            settingArrowBitmap = null;
        }
    }

    /**
     * Draws text centred both ways in the rect. Horizontal centring comes from the CENTER align at
     * centerX.
     */
    private void drawCenteredText(Canvas c, String text, RectF rect, Paint p) {
        // Replaces every paint flag with anti-aliasing alone.
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        // Baseline = top + (rect height - text height) / 2 - fm.top, where fm.top is negative.
        // Example: top 0, height 40, fm.top -20, fm.bottom 6 gives text height 26 and baseline 7 +
        // 20 = 27.
        int y = (int) (rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2.0F - fm.top);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(text, rect.centerX(), y, p);
    }

    /**
     * Has no body, so resuming leaves the mode, images and layout as they were.
     */
    public void onResume() {
    }

}
