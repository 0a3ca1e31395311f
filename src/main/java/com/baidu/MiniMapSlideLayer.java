/*
 * Shows a dimmed overlay over the bottom band of the screen, maxHeight tall, in which the user
 * drags a stroke to pick a rectangular region that is finally passed to
 * NavigationBar.setMiniMapRegion. The int state drives both drawing and touch handling: first-use
 * guide (1), idle (2), drawing the stroke (3), scan animation (4) and selection result (5).
 * onDownAt, onMoveAt and onUpAt update the stroke path, its bounding box in
 * selLeft/selTop/selRight/selBottom and state, then invalidate the popup so drawContent repaints
 * from those shared fields. The scan animation is a loop between drawContent and the handler,
 * which shifts previewRect down one step per frame until it leaves the band. onCreateViews must
 * decode the bitmaps before onPrepare computes the rects from their sizes.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

/**
 *
 * 小地图的滑动层界面
 *
 * 主要使用5个状态来控制绘制、触摸和滚动逻辑，详见state字段
 */
public final class MiniMapSlideLayer extends ArrowPopupBase {
    /**
     * Size limits for the chosen region, set by computeLayoutSizes from the screen width and the
     * band height; adjustSelection grows or trims the region to respect them.
     */
    private int minWidth = 0;
    private int maxWidth = 0;
    private int minHeight = 0;
    private int maxHeight = 0;
    /**
     * Screen width minus maxWidth; the gap adjustSelection leaves on one side when a selection is
     * too wide or crosses both side margins.
     */
    private int sideMargin = 0;
    /**
     * Bounding box of the current stroke in screen pixels. computeRects sets it inverted (left at
     * screen width, right at 0, top at screen height, bottom at 0) so the first point of a stroke
     * replaces every bound.
     */
    private int selTop = 0;
    private int selLeft = 0;
    private int selBottom = 0;
    private int selRight = 0;
    /**
     * Pixels the scan band moves down per handler message; computeRects keeps it at least 1.
     */
    private int scrollStep = 0;
    /**
     * Area hit at touch down, from hitTest: 0 close button, 1 guide button, 2 confirm button, -1
     * none.
     */
    private int pressedArea = -1;
    /**
     * Current phase, 1 to 5 as listed above onPrepare; every onPrepare sets it again.
     */
    private int state = 1;
    /**
     * guideRect and confirmRect get identical bounds; hitTest tells them apart only by state.
     */
    private RectF guideRect = null;
    private Rect confirmRect = null;
    private Rect closeButtonRect = null;
    /**
     * Position of the scan band; during the animation only its top and bottom move.
     */
    private Rect previewRect = null;
    /**
     * The user's stroke; replaced by a new Path each time a stroke starts.
     */
    private Path path = null;
    private Bitmap closeBitmap = null;
    private Bitmap scanBitmap = null;
    /**
     * scanBitmap tiled across the band width.
     */
    private Bitmap previewBitmap = null;
    private Paint paint = null;
    /**
     * Message 0 advances the scan band by scrollStep and invalidates, which makes drawContent run
     * again in state 4 and send the next message; the two form the animation loop. A null
     * previewRect, as after onRelease, stops the loop because nothing is invalidated.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (previewRect != null) {
                    previewRect.top += scrollStep;
                    previewRect.bottom += scrollStep;
                    popup.invalidate();
                }
            }
        }
    };

    /**
     * Time of the last touch down; onMoveAt ignores moves in the first 50 ms after it.
     */
    private long lastTouchTime = 0;
    /**
     * Arm length of the L-shaped corner marks drawn around the selection, 18 scaled units.
     */
    private int handleSize = (int) (18 * InputCoreManager.baseScale);

    public MiniMapSlideLayer(ImePopupContainer popupContainer) {
        super(popupContainer);
    }


    //state initial
    //1-首次使用界面引导
    //2-非首次使用，但尚未画图
    //3-正在画图
    //4-图像识别中
    //5-识别完毕，画出选区
    @Override
    protected final void onPrepare() {
        // path and paint survive onRelease, so they are created only once.
        if (path == null) {
            path = new Path();
        }

        // The setting flag records that the guide was shown: the first opening shows the guide
        // (state 1) and sets the flag, later openings start idle (state 2).
        if (InputCoreManager.coreSettings.getFlag(2508) == false) {
            InputCoreManager.coreSettings.setFlag(2508, true);// 置为已查看
            state = 1;
        } else {
            state = 2;
        }

        if (paint == null) {
            paint = new SystemFontTextPaint();
            paint.setAntiAlias(true);
        }
        // computeLayoutSizes must run first because computeRects reads maxHeight.
        computeLayoutSizes();
        computeRects();
    }

    /**
     * 计算经常变化的layout尺寸
     */
    private void computeLayoutSizes() {
        // With a 1080 px wide screen maxWidth is 961, minWidth 702 and sideMargin 119; with a band
        // height of 800, minHeight is 520.
        maxHeight = NavigationBar.getMaxHeight();
        maxWidth = InputCoreManager.screenWidth * 89 / 100;
        minWidth = InputCoreManager.screenWidth * 65 / 100;
        minHeight = maxHeight * 65 / 100;
        sideMargin = InputCoreManager.screenWidth - maxWidth;
    }

    /**
     * 计算经常变化的Rect
     */
    private void computeRects() {
        // Hit box of the guide's acknowledge button: 72 scaled units wide, centred, from 47 to 17
        // units above the screen bottom.
        guideRect = new RectF();
        guideRect.left = (int) (InputCoreManager.screenWidth / 2 - 36
                * InputCoreManager.baseScale);
        guideRect.right = (int) (InputCoreManager.screenWidth / 2 + 36
                * InputCoreManager.baseScale);
        guideRect.bottom = (int) (InputCoreManager.screenHeight - 17
                * InputCoreManager.baseScale);
        guideRect.top = (int) (InputCoreManager.screenHeight - 47
                * InputCoreManager.baseScale);

        // Hit box of the confirm button in state 5, at the same place as guideRect.
        confirmRect = new Rect();
        confirmRect.left = (int) (InputCoreManager.screenWidth / 2 - 36
                * InputCoreManager.baseScale);
        confirmRect.right = (int) (InputCoreManager.screenWidth / 2 + 36
                * InputCoreManager.baseScale);
        confirmRect.bottom = (int) (InputCoreManager.screenHeight - 17
                * InputCoreManager.baseScale);
        confirmRect.top = (int) (InputCoreManager.screenHeight - 47
                * InputCoreManager.baseScale);

        // Empties the bounding box so a new stroke starts from no selection.
        selLeft = InputCoreManager.screenWidth;
        selRight = 0;
        selTop = InputCoreManager.screenHeight;
        selBottom = 0;

        // Half the close icon's size, used to centre the icon on the circle drawn 32 units from
        // the right edge and 31 units below the band top. Reads closeBitmap, so onCreateViews must
        // have run before this.
        int width = (closeBitmap.getWidth() / 2);
        int height = (closeBitmap.getHeight() / 2);

        closeButtonRect = new Rect(
                (int) (InputCoreManager.screenWidth - 32
                        * InputCoreManager.baseScale - (float) width),
                (int) (InputCoreManager.screenHeight - maxHeight + 31
                        * InputCoreManager.baseScale - (float) height),
                (int) (InputCoreManager.screenWidth - 32
                        * InputCoreManager.baseScale + (float) width),
                (int) (InputCoreManager.screenHeight - maxHeight + 31
                        * InputCoreManager.baseScale + (float) height));

        // The band starts at the top of the overlay area, one scan image tall; onUpAt repositions
        // it before each animation.
        previewRect = new Rect(0, InputCoreManager.screenHeight
                - maxHeight, InputCoreManager.screenWidth,
                InputCoreManager.screenHeight - maxHeight
                        + scanBitmap.getHeight());// 预览扫描区
        // With baseScale 3 the step is 24 px; a scale small enough to round it to 0 is raised to 1
        // so the band always moves and the animation can end.
        scrollStep = (int) (8 * InputCoreManager.baseScale);
        scrollStep = scrollStep > 1 ? scrollStep * 1 : 1;
    }

    @Override
    protected void onLayout() {
        //do nothing
    }

    @Override
    protected final void onCreateViews() {
        // Decoded only when null, so bitmaps are loaded again only after onRelease has cleared
        // them.
        if (closeBitmap == null) {
            closeBitmap = BitmapFactory.decodeResource(AppContext.getResources(),
                    R.drawable.mini_slide_close);
        }

        if (scanBitmap == null) {
            // The scan image comes from a theme layout resource when the dark skin is available,
            // otherwise from the default drawable, and is tinted when tinting is on.
            if (ThemeColors.isBlackSkinAvailable()) {
                scanBitmap = BitmapFactory.decodeResource(AppContext.getResources(),
                        ThemeColors.getLayoutResource(26));
            } else {
                scanBitmap = BitmapFactory.decodeResource(AppContext.getResources(),
                        R.drawable.mini_slide_scan);
            }

            if (DeviceUtil.isTintEnabled()) {
                scanBitmap = DeviceUtil.tintBitmap(scanBitmap);
            }
            // Built only together with scanBitmap; drawContent re-tiles it on each frame of the
            // scan.
            previewBitmap = tileBitmap(InputCoreManager.screenWidth, scanBitmap);
        }
    }

    @Override
    protected void onRelease() {
        // Clears the rects and bitmaps so onCreateViews and onPrepare rebuild them; path and paint
        // are kept.
        guideRect = null;
        closeButtonRect = null;
        previewRect = null;
        confirmRect = null;
        closeBitmap = null;
        scanBitmap = null;
        previewBitmap = null;
    }

    @Override
    public void drawContent(Canvas c) {
        // All drawing is clipped to the band from screenHeight - maxHeight to the bottom, so
        // anything above it, including the scan band before it slides in, stays hidden; the
        // matching restore runs at the end and on the early return in state 5.
        c.save();
        c.clipRect(0, InputCoreManager.screenHeight - maxHeight,
                InputCoreManager.screenWidth, InputCoreManager.screenHeight);
        // cover all content
        c.drawColor(0xB2000000);// base color.
        String encString = null;
        if (this.state == 1) {
            Bitmap guide1 = BitmapFactory.decodeResource(AppContext.getResources(),
                    R.drawable.mini_slide_guide1);
            // Guide width is 56% of the screen and the height keeps the image's aspect ratio: on a
            // 1080 px screen w is 604, and a 300x150 image gives h 302.
            int w = (int) (0.56f * InputCoreManager.screenWidth), h = guide1
                    .getHeight() * w / guide1.getWidth();
            int x = (int) (75 * InputCoreManager.baseScale);
            // Centred on the band's middle, then lifted: the top by 37 units and the bottom by 47,
            // so the drawn image is 10 units shorter than h.
            Rect dst = new Rect(x,
                    InputCoreManager.screenHeight - maxHeight / 2 - h / 2 - (int) (37 * InputCoreManager.baseScale),
                    x + w,
                    InputCoreManager.screenHeight - maxHeight / 2 + h / 2 - (int) (47 * InputCoreManager.baseScale));
            c.drawBitmap(guide1, null, dst, paint);

            // draw label
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * InputCoreManager.baseScale);
            paint.setColor(Color.WHITE);

            encString = AppContext.getResources().getString(
                    R.string.mini_map_slide_your_keyboard);
            // The label's baseline sits 28 units above the centred image bottom.
            c.drawText(
                    encString,
                    InputCoreManager.screenWidth / 2,
                    InputCoreManager.screenHeight - maxHeight / 2
                            + h / 2 - 28 * InputCoreManager.baseScale,
                    paint);
            // Style 1 draws the button box whose hit area is guideRect.
            this.drawLabel(R.string.mini_map_i_know, c, 1);
        } else if (this.state == 2) {
            Bitmap guide2 = BitmapFactory.decodeResource(AppContext.getResources(),
                    R.drawable.mini_slide_guide2);
            // Margins are 18.4% of the width on the left and 3.5% on the right; the height follows
            // the aspect ratio and the image is centred on the band's middle.
            int x1 = (int) (InputCoreManager.screenWidth * 0.184f),
                    x2 = (int) (InputCoreManager.screenWidth * 0.035f);
            int w = InputCoreManager.screenWidth - x1 - x2, h = guide2
                    .getHeight() * w / guide2.getWidth();
            Rect dst = new Rect(x1, InputCoreManager.screenHeight - maxHeight
                    / 2 - h / 2, InputCoreManager.screenWidth - x2,
                    InputCoreManager.screenHeight - maxHeight / 2 + h / 2);
            c.drawBitmap(guide2, null, dst, null);
            this.drawLabel(R.string.mini_map_start_slide, c, 0);
        } else if (this.state == 3) {
            // While the stroke is being drawn only the white path is shown.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3 * InputCoreManager.baseScale);
            c.drawPath(path, paint);
        } else if (this.state == 4) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3 * InputCoreManager.baseScale);
            c.drawPath(path, paint);
            this.drawLabel(R.string.mini_map_recognizing, c, 0);

            // Each frame draws the band and posts message 0 to move it; once its bottom passes the
            // screen bottom the scan is complete, the state becomes 5 and one more message
            // triggers the repaint that shows the result.
            if (previewRect.bottom <= InputCoreManager.screenHeight) {
                previewBitmap = tileBitmap(previewRect.width(), scanBitmap);
                c.drawBitmap(previewBitmap, null, previewRect, paint);
                handler.sendEmptyMessage(0);
            } else {
                this.state = 5;// all content has been scanned
                handler.sendEmptyMessage(0);
            }
        } else if (this.state == 5) {
            // A box whose squared diagonal is under 80 * baseScale counts as a tap: the layer goes
            // back to idle and repaints. With baseScale 3 the limit is 240, so a 10x10 box (200)
            // is dropped.
            int selHeight = (selBottom - selTop);
            int selWidth = (selRight - selLeft);
            if ((selHeight * selHeight + selWidth * selWidth) < 80 * InputCoreManager.baseScale) {
                this.state = 2;
                popup.postInvalidate();
                c.restore();
                return;
            }
            // adjustSelection fills selectRect with the enlarged region; here only its return
            // value is used, and the marks are drawn from the raw bounds.
            int[] selectRect = new int[4];
            boolean isValidArea = adjustSelection(selLeft, selTop, selRight, selBottom,
                    selectRect);
            paint.setStyle(Paint.Style.STROKE);
            if (isValidArea == true) {
                // Under the dark skin or tinting the stroke takes the ColorPicker selected colour,
                // otherwise a fixed blue.
                if (ThemeColors.isBlackSkinAvailable()) {
                    paint.setColor(ColorPicker.getDefaultSelectedColor());
                } else if (DeviceUtil.isTintEnabled()) {
                    paint.setColor(ColorPicker.getDefaultSelectedColor());
                } else {
                    paint.setColor(0xff4392DB);
                }
                // A box narrower or shorter than two handle lengths grows by one handle length on
                // each side so the corner marks don't overlap, then all four bounds are clamped to
                // the band. These changes stay in the fields, which onUpAt later reads.
                if (selRight - selLeft < handleSize * 2) {
                    selLeft -= handleSize;
                    selRight += handleSize;
                }
                if (selBottom - selTop < handleSize * 2) {
                    selTop -= handleSize;
                    selBottom += handleSize;
                }
                selLeft = selLeft < 0 ? 0 : selLeft;
                selTop = selTop < InputCoreManager.screenHeight - maxHeight ? 
                		InputCoreManager.screenHeight - maxHeight : selTop;
                selRight = selRight > InputCoreManager.screenWidth ? InputCoreManager.screenWidth : selRight;
                selBottom = selBottom > InputCoreManager.screenHeight ? InputCoreManager.screenHeight : selBottom;
            }
            paint.setStrokeWidth(3 * InputCoreManager.baseScale);
            c.drawPath(path, paint);
            paint.setStrokeWidth(2 * InputCoreManager.baseScale);
            if (isValidArea) {
                paint.setColor(0xffffffff);
            } else {
                paint.setColor(0xffd68f90);
            }

            // draw corner handles
            c.drawLine(selLeft, selTop, selLeft, selTop + handleSize, paint);
            // Each corner gets two arms of handleSize; some arms start one unit past the corner so
            // the two strokes meet without a gap.
            c.drawLine(selLeft - 1 * InputCoreManager.baseScale, selTop,
                    selLeft + handleSize, selTop, paint);
            c.drawLine(selLeft, selBottom + 1 * InputCoreManager.baseScale,
                    selLeft, selBottom - handleSize, paint);
            c.drawLine(selLeft, selBottom, selLeft + handleSize, selBottom,
                    paint);
            c.drawLine(selRight, selBottom, selRight, selBottom - handleSize,
                    paint);
            c.drawLine(selRight + 1 * InputCoreManager.baseScale, selBottom,
                    selRight - handleSize, selBottom, paint);
            c.drawLine(selRight, selTop, selRight, selTop + handleSize, paint);
            c.drawLine(selRight + 1 * InputCoreManager.baseScale, selTop,
                    selRight - handleSize, selTop, paint);

            // Usage counters are bumped on each repaint in this state, guarded by a null check on
            // coreSettings.
            if (isValidArea) {
                if (InputCoreManager.coreSettings != null)
                    InputCoreManager.coreSettings.addCount((short) 476);
                this.drawLabel(R.string.bt_confirm, c, 1);
            } else {
                if (InputCoreManager.coreSettings != null)
                    InputCoreManager.coreSettings.addCount((short) 478);
                // The error label says too small when both sides are under the minimum, otherwise
                // too narrow or too flat.
                if (selRight - selLeft < minWidth
                        && selBottom - selTop < minHeight) {
                    this.drawLabel(R.string.mini_map_too_small, c, 0);
                } else if (selRight - selLeft < minWidth) {
                    this.drawLabel(R.string.mini_map_too_narrow, c, 0);
                } else if (selBottom - selTop < minHeight) {
                    this.drawLabel(R.string.mini_map_too_flat, c, 0);
                }
            }

            // recover draw or not
            if (!isValidArea) {
                // An invalid selection drops back to idle so the next move starts a new stroke.
                this.state = 2;
            }
        }

        // draw close buttons
        paint.setStyle(Paint.Style.FILL);
        // Close button: a filled circle of radius 13 units with a 2 px outline, centred where
        // closeButtonRect centres the icon.
        paint.setColor(0xcc404042);
        c.drawCircle(InputCoreManager.screenWidth - 32
                        * InputCoreManager.baseScale,
                InputCoreManager.screenHeight - maxHeight + 31
                        * InputCoreManager.baseScale,
                13 * InputCoreManager.baseScale, paint);
        paint.setColor(0xff666666);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        c.drawCircle(InputCoreManager.screenWidth - 32
                        * InputCoreManager.baseScale,
                InputCoreManager.screenHeight - maxHeight + 31
                        * InputCoreManager.baseScale,
                13 * InputCoreManager.baseScale, paint);

        c.drawBitmap(closeBitmap, null, closeButtonRect, paint);

        // draw separate line
        paint.setColor(0x4EFFFFFF);
        // A one-pixel translucent line marks the top edge of the band.
        paint.setStrokeWidth(1);
        c.drawLine(0, InputCoreManager.screenHeight - maxHeight,
                InputCoreManager.screenWidth, InputCoreManager.screenHeight
                        - maxHeight, paint);
        c.restore();
    }

    /**
     * Draws a string resource in a box near the bottom of the screen with its own paint, so the
     * shared paint's state is untouched. bgY 0 draws a dark pill whose width grows with the string
     * length; bgY 1 draws a fixed outlined button; other values draw nothing.
     */
    private void drawLabel(int nId, Canvas c, int bgY) {
        Paint paint = new SystemFontTextPaint();
        paint.setAntiAlias(true);
        String encString = null;
        RectF rectF = new RectF();
        encString = AppContext.getResources().getString(nId);
        int len = encString.length();
        switch (bgY) {
            // 上下跟在笔画后的提示窗口，len：用于修正窗口宽度
            case 0:
                // Half width is 8 units per character: a 4-character string with baseScale 3 gives
                // a 192 px pill, spanning 47 to 25 units above the screen bottom.
                rectF.left = (int) (InputCoreManager.screenWidth / 2 - 8
                        * len * InputCoreManager.baseScale);
                rectF.right = (int) (InputCoreManager.screenWidth / 2 + 8
                        * len * InputCoreManager.baseScale);
                rectF.bottom = (int) (InputCoreManager.screenHeight - 25
                        * InputCoreManager.baseScale);
                rectF.top = (int) (InputCoreManager.screenHeight - 47
                        * InputCoreManager.baseScale);

                paint.setColor(0xCC212121);
                c.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, paint);
                paint.setColor(0XFFFFFFFF);
                // The three error messages are drawn in a reddish tint.
                if (nId == R.string.mini_map_too_small
                        || nId == R.string.mini_map_too_narrow
                        || nId == R.string.mini_map_too_flat) {
                    paint.setColor(0XFFdf9393);
                }
                paint.setStrokeWidth(2);
                paint.setTextSize(12 * InputCoreManager.baseScale);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);

                Paint.FontMetricsInt fontmetrics = paint
                        .getFontMetricsInt();
                // Baseline that centres the font's top-to-bottom box in the rect; fontmetrics.top
                // is negative. For a rect from 100 to 166 with metrics top -40 and bottom 10,
                // texty is 100 + (66 - 10 - 40) / 2 + 40 = 148.
                int texty = (int) (rectF.top
                        + (rectF.bottom - rectF.top
                        - fontmetrics.bottom + fontmetrics.top) / 2
                        - fontmetrics.top);
                c.drawText(encString, rectF.centerX(), texty, paint);
                break;

            // 中间提示窗口
            case 1:
                // An 80-unit wide box, 43 to 17 units above the bottom, filled then outlined; with
                // hitTest's 20-unit margin, guideRect and confirmRect cover all of it.
                RectF rect = new RectF();
                rect.left = (int) (InputCoreManager.screenWidth / 2 - 40
                        * InputCoreManager.baseScale);
                rect.right = (int) (InputCoreManager.screenWidth / 2 + 40
                        * InputCoreManager.baseScale);
                rect.bottom = (int) (InputCoreManager.screenHeight - 17
                        * InputCoreManager.baseScale);
                rect.top = (int) (InputCoreManager.screenHeight - 43
                        * InputCoreManager.baseScale);

                paint.setColor(0xff303131);
                c.drawRoundRect(rect, 2 * InputCoreManager.baseScale, 2
                        * InputCoreManager.baseScale, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xff666666);
                paint.setStrokeWidth(1 * InputCoreManager.baseScale);
                c.drawRoundRect(rect, 2 * InputCoreManager.baseScale, 2
                        * InputCoreManager.baseScale, paint);

                paint.setColor(0XFFFFFFFF);
                paint.setStrokeWidth(2);
                paint.setTextSize(12 * InputCoreManager.baseScale);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);
                Paint.FontMetricsInt fontMetrics = paint
                        .getFontMetricsInt();
                // Same baseline centring as in the pill style.
                int texTy = (int) (rect.top
                        + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2
                        - fontMetrics.top);
                c.drawText(
                        encString,
                        rect.centerX(),
                        texTy,
                        paint);
                break;
        }
    }

    /**
     * Raw pointer events are not used; touches arrive through onDownAt, onMoveAt and onUpAt.
     */
    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onPointerMove(MotionEvent event) {

    }

    @Override
    public void onDownAt(int x, int y) {
        // The down time gates onMoveAt; the hit area decides what onUpAt does.
        lastTouchTime = System.currentTimeMillis();
        pressedArea = hitTest(x, y);
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    /**
     * Tests the close button first, then the guide button (state 1 only), then the confirm button
     * (state 5 only), each box grown by 20 scaled units on every side. Because guideRect and
     * confirmRect share bounds, the state gate picks which one answers. Returns 0, 1, 2 or -1 as
     * pressedArea expects.
     */
    private int hitTest(int x, int y) {
        int offset = (int) (20 * InputCoreManager.baseScale);
        int tx = x, ty = y;
        if (tx >= closeButtonRect.left - offset
                && tx < closeButtonRect.right + offset
                && ty >= closeButtonRect.top - offset
                && ty < closeButtonRect.bottom + offset) {
            return 0;
        } else if (tx >= guideRect.left - offset
                && tx < guideRect.right + offset
                && ty >= guideRect.top - offset
                && ty < guideRect.bottom + offset
                && state == 1) {
            return 1;
        } else if (tx >= confirmRect.left - offset
                && tx < confirmRect.right + offset
                && ty >= confirmRect.top - offset
                && ty < confirmRect.bottom + offset
                && state == 5) {
            return 2;
        }
        return -1;
    }

    @Override
    public void onMoveAt(int x, int y) {
        // Moves within 50 ms of the down are ignored, so a short press does not start a stroke.
        if (System.currentTimeMillis() - lastTouchTime > 50) {
            int tx = x, ty = y;
            // A new stroke starts from idle, or from the result view unless the press began on
            // confirm or close. The start point is clamped into the band, the state becomes 3 and
            // the box collapses to that point; the same event then falls through to the state 3
            // branch.
            if (state == 2
                    || (pressedArea != 2 && pressedArea != 0 && state == 5)) {
            	path = new Path();
	            if (ty < InputCoreManager.screenHeight - maxHeight) {
	                ty = InputCoreManager.screenHeight - maxHeight;
	            }
	            if (ty > InputCoreManager.screenHeight) {
	                ty = InputCoreManager.screenHeight;
	            }
	            path.moveTo(tx, ty);
	            state = 3;
	            selLeft = tx;
	            selRight = tx;
	            selTop = ty;
	            selBottom = ty;
            }

            // Extends the path and widens the bounding box to include the point; y is clamped at
            // the band top.
            if (state == 3) {
	            if (ty < (InputCoreManager.screenHeight - maxHeight)) {
	                ty = (InputCoreManager.screenHeight - maxHeight);
	            }
	            path.lineTo(tx, ty);
	            if (tx < selLeft) {
	                selLeft = tx;
	            }
	            if (tx > selRight) {
	                selRight = tx;
	            }
	            if (ty > selBottom) {
	                selBottom = ty;
	            }
	            if (ty < selTop) {
	                selTop = ty;
	            }
	            popup.invalidate();
            }
            // Sliding off the close button cancels it, so releasing elsewhere does not close the
            // layer.
            if(pressedArea==0){
            	if(hitTest(tx, ty)!=0){
            		pressedArea=-1;
            	}
            }
        }
    }

    @Override
    public void onUpAt(int x, int y) {
        // Acts on the area hit at touch down, not at release.
        switch (pressedArea) {
            case 0:
                // Closing dismisses this layer, clears setting flag 2515 and shows popup handler
                // 21 on the keymap view.
                InputCoreManager.popupContainer.dismiss();
                InputCoreManager.coreSettings.setFlag(2515, false);
                InputCoreManager.popupContainer.setPopupHandler((byte) 21);
                InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getKeymapView());
                break;
            case 1:
                // Leaving the guide only moves to idle and repaints.
                if (state == 1) {
                    state = 2;
                    popup.invalidate();
                }
                break;
            case 2:
                if (state == 5) {
                    // Input pane bounds: from the keyboard top (screen height minus keyboard
                    // height and bottom margin) to the navigation bar's bottom.
                    int inputpane_top = InputCoreManager.screenHeight - InputCoreManager.keyboardHeight - InputCoreManager.keyboardBottomMargin;
                    int inputpane_bottom = InputCoreManager.screenHeight - NavigationBar.getBottom();
                    int[] adjustedSelectRect = new int[4];
                    boolean isValidArea = adjustSelection(selLeft, selTop, selRight, selBottom, adjustedSelectRect);
                    if (isValidArea == true) {
                    	if (InputCoreManager.coreSettings != null)
                        	InputCoreManager.coreSettings.addCount((short) 480);
                        // mapping to input panel coordinate
                        float scale = (float) (adjustedSelectRect[3] - adjustedSelectRect[1]) / (float) (inputpane_bottom - inputpane_top);
                        // Height is passed as the region's share of the input pane height times
                        // the navigation bar height: a 520 px region over a 1040 px pane gives
                        // half of NavigationBar.getHeight(). The last argument is the gap from the
                        // region bottom to the screen bottom.
                        NavigationBar.setMiniMapRegion(adjustedSelectRect[0], scale * NavigationBar.getHeight(),
                        		adjustedSelectRect[2], InputCoreManager.screenHeight - adjustedSelectRect[3]);
                        // Dock side 2 when the gap on the left is larger than the gap on the
                        // right, otherwise 1.
                        if (adjustedSelectRect[0] > (InputCoreManager.screenWidth - adjustedSelectRect[2])) {
                            NavigationBar.setDockSide(2);
                        } else {
                            NavigationBar.setDockSide(1);
                        }
                        // After the region is stored, controller command 112 runs and the layer
                        // closes.
                        AppContext.imeService.imeController.handleCommand(112);
                        InputCoreManager.popupContainer.dismiss();
                    }
                }
                break;
            default:
                // Releasing a stroke: a squared diagonal under 200, about 14 px, counts as a tap
                // and returns to idle.
                if (state == 3) {
                    if (Math.pow(selRight - selLeft, 2) + Math.pow(selBottom - selTop, 2) < 200.0) {
                        state = 2;
                        popup.invalidate();
                        break;
                    }

                    // Places the scan band, one image tall, just above the band top, so the clip
                    // hides it until the handler moves it down.
                    state = 4;// start recognize.
                    previewRect.left = 0;
                    previewRect.right = InputCoreManager.screenWidth;
                    previewRect.bottom = InputCoreManager.screenHeight - maxHeight;
                    previewRect.top = previewRect.bottom - scanBitmap.getHeight();
                    popup.invalidate();
                }
                break;
        }
    }

    /**
     * 修正选区范围
     */
    public boolean adjustSelection(int selLeftParam, int selTopParam, int selRightParam, int selBottomParam, int[] region) {

        // 由于人手机制比不过机器，需要手动放大一点以增大容差
        int left = (int) (selLeftParam * 0.95f);
        // Left and top shrink by 5% and 2% of their coordinate, right and bottom grow by 5% and
        // 2%, so the added margin is larger farther from the top-left corner; right and bottom are
        // then capped by the screen and top by the band top.
        int right = (int) (selRightParam * 1.05f);
        int top = (int) (selTopParam * 0.98f);
        int bottom = (int) (selBottomParam * 1.02f);
        right = right > InputCoreManager.screenWidth ? InputCoreManager.screenWidth : right;
        bottom = bottom > InputCoreManager.screenHeight ? InputCoreManager.screenHeight : bottom;
        top = top < InputCoreManager.screenHeight - maxHeight ? 
        		InputCoreManager.screenHeight - maxHeight : top;
        // 修正左右范围
        if (right - left < minWidth) {
            // Too narrow: centred on the box and widened to minWidth, then pushed back inside the
            // screen on the side the box is nearer to. With screen 1080, minWidth 702, left 380
            // and right 525, the right gap 555 is not under 380, so the left branch gives centre
            // 452 and region 101 to 803.
            if (InputCoreManager.screenWidth - right < left) {
                // 靠右
                region[2] = Math.min(InputCoreManager.screenWidth, (right + left) / 2
                        + minWidth / 2);
                region[0] = Math.min(InputCoreManager.screenWidth - minWidth, (right + left) / 2
                        - minWidth / 2);
            } else {
                // 靠左
                region[2] = Math.max(minWidth, (right + left) / 2
                        + minWidth / 2);
                region[0] = Math.max(0, (right + left) / 2
                        - minWidth / 2);
            }
        } else if (right - left > maxWidth) {
            // Too wide: when the box is nearer the right edge the right bound stays and the left
            // becomes sideMargin, capping the width at maxWidth; mirrored when nearer the left.
            if (InputCoreManager.screenWidth - right < left) {
                // 靠右
                region[0] = sideMargin;
                region[2] = right;
            } else {
                // 靠左
                region[0] = left;
                region[2] = InputCoreManager.screenWidth - sideMargin;
            }
        } else if (left < sideMargin
                && right > InputCoreManager.screenWidth - sideMargin) {
            // A box crossing both side margins is handled the same way, pulled in on the side with
            // more room.
            if (left > InputCoreManager.screenWidth - right) {// 靠右
                region[0] = sideMargin;
                region[2] = right;
            } else {// 靠左
                region[0] = left;
                region[2] = InputCoreManager.screenWidth - sideMargin;
            }
        } else {
            // Otherwise the enlarged bounds are used as they are.
            region[2] = right;
            region[0] = left;
        }

        // 修正上下范围
        if (bottom - top < minHeight) {
            // Too short: centred and stretched to minHeight, capped at the screen bottom when
            // nearer the bottom, or kept at or below the band top when nearer the top. With screen
            // height 2000, band top 1200 and minHeight 520, top 1500 and bottom 1600 give gaps 400
            // and 300, so the top branch yields 1290 to 1810.
            if (InputCoreManager.screenHeight - bottom < top
                    - (InputCoreManager.screenHeight - maxHeight)) {
                // 靠下
                region[1] = Math.min((top + bottom) / 2
                                - minHeight / 2,
                        InputCoreManager.screenHeight - minHeight);
                region[3] = Math.min((top + bottom) / 2
                                + minHeight / 2,
                        InputCoreManager.screenHeight);
            } else {
                // 靠上
                region[1] = Math.max((top + bottom) / 2
                                - minHeight / 2,
                        InputCoreManager.screenHeight - maxHeight);
                region[3] = Math.max((top + bottom) / 2
                                + minHeight / 2,
                        InputCoreManager.screenHeight - maxHeight
                                + minHeight);
            }
        } else {
            region[1] = top;
            region[3] = bottom;
        }

        // Returns true on every path; every branch writes all four entries of region.
        boolean isValidArea = true;
        return isValidArea;
    }

    /**
     * 将给定的图像进行横向平铺
     *
     * @param width  目标宽度，一般就是屏幕的宽度
     * @param source 原始图
     * @return 平铺后的图
     */
    public static Bitmap tileBitmap(int width, Bitmap source) {
        Bitmap previewImg = null;
        // A non-positive width falls back to 10 px so createBitmap gets a valid size.
        if (width <= 0) {
            width = 10;
        }
        // Ceiling of width over tile width: for width 1080 and a 100 px tile, (100 + 1079) / 100 =
        // 11 tiles, the last one cut off at the bitmap edge.
        int count = (source.getWidth() + width - 1) / source.getWidth();
        previewImg = Bitmap.createBitmap(width, source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(previewImg);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(source, source.getWidth() * i, 0, null);
        }
        return previewImg;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected int measureBodyHeight(int currentHeight) {
        // 固定高度，无需计算
        return 0;
    }
}
