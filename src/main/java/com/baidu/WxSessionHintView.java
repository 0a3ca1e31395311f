/*
 * Shows a dimmed full-screen overlay with a title, three numbered step rows and a dismiss button,
 * and closes the host popup when that button is tapped. onCreateViews sizes everything by density,
 * loads the strings and bitmaps, and builds the paint. drawContent then runs title, steps and
 * button in that order, passing the vertical position along in the shared cursorY field. The
 * button draw stores knowRect, which the touch handlers test. A tap on the button, or onRelease,
 * writes the same settings state.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;

public class WxSessionHintView extends ArrowPopupBase {

    private Rect itemRect;
    private int paddingH;
    private int gap;
    private int cursorY;
    private NinePatch itemBackground;
    private Bitmap handBitmap;
    private int iconGap;
    private int itemHeight;
    private Bitmap knowBitmap;
    private Rect knowRect;
    private int startY;
    private int circleRadius;
    private Paint paint;
    private String hints[];
    private boolean pressed;
    private ImePopupContainer host;

    public WxSessionHintView(ImePopupContainer hostPopup) {
        super(hostPopup);
        host = hostPopup;
    }

    @Override
    protected final void onCreateViews() {
        paddingH = (int) (18f * InputCoreManager.density);
        gap = (int) (20f * InputCoreManager.density);
        iconGap = (int) (10f * InputCoreManager.density);
        itemHeight = (int) (52f * InputCoreManager.density);
        circleRadius = (int) (11f * InputCoreManager.density);

        itemRect = new Rect();
        // Centers a block 4.5 rows of (itemHeight + gap) tall. At density 2 with screenHeight
        // 1920: (104 + 40) * 4.5 = 648, and (1920 - 648) >> 1 = 636.
        startY = (int) ((InputCoreManager.screenHeight - (itemHeight + gap) * 4.5f)) >> 1;
        pressed = false;

        // Reloaded only when null; onRelease clears it so the next create fetches it again.
        // Drawing reads indices 0 to 4, so the array needs at least five entries.
        if (hints == null) {
            hints = InputCoreManager.getApplication().getResources()
                    .getStringArray(R.array.wx_session_hint);
        }

        Resources res = imeService.getResources();

        Bitmap itemBitmap = BitmapFactory.decodeResource(res,
                R.drawable.wxhint_item);

        // 构建九宫格
        itemBackground = new NinePatch(itemBitmap,
                itemBitmap.getNinePatchChunk(), null);
        handBitmap = BitmapFactory.decodeResource(res,
                R.drawable.wxhint_hand);
        knowBitmap = BitmapFactory.decodeResource(res,
                R.drawable.wxhint_know);

        // The paint is kept across release. The draw methods change its color, size, align and
        // style, so each step sets what it needs before drawing.
        if (paint == null) {
            paint = new SystemFontTextPaint();
            paint.setColor(0xffffffff);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(InputCoreManager.getFontSize() * 12f);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // 绘制背景
        canvas.drawColor(0xb2000000);

        drawTitle(canvas);
        drawSteps(canvas);
        drawKnowButton(canvas);
    }

    private void drawTitle(Canvas canvas) {
        // 标题
        cursorY = startY;
        paint.setColor(0xffffffff);
        paint.setTextSize(InputCoreManager.density * 18f);
        // Align is not set here. It is CENTER from the constructor on the first frame, and later
        // frames get CENTER from drawKnowButton, so the title stays centered.
        canvas.drawText(hints[0], InputCoreManager.screenWidth >> 1,
                cursorY, paint);
        cursorY += paint.getTextSize() - InputCoreManager.textOffset;
    }

    private void drawSteps(Canvas canvas) {
        // 3个步骤
        cursorY += (int) (40f * InputCoreManager.density);
        paint.setColor(0xff00ff00);
        paint.setTextSize(InputCoreManager.density * 18f);
        int startX = (int) (60f * InputCoreManager.density);
        // Steps use hints[1] to hints[3]. Each call returns the top for the next row.
        for (int i = 1; i <= 3; i++) {
            cursorY = drawStep(canvas, hints[i], i, startX, cursorY);
        }
    }

    private int drawStep(Canvas canvas, String text, Integer index, int left,
            int top) {
        // Pill width is the horizontal padding on both sides plus the circle, the gap and the
        // label. At density 2 (padding 36, gap 20, radius 22), a 200 px label gives 72 + 20 + 200
        // + 44 = 336.
        int width = (int) ((paddingH << 1) + iconGap + (paint
                .measureText(text) + (circleRadius << 1)));
        itemRect.set(left, top, left + width, top + itemHeight);
        itemBackground.draw(canvas, itemRect);
        int cx = left + paddingH + circleRadius;
        // Raised 6 raw pixels above the row center; this offset does not scale with density.
        int cy = itemRect.centerY() - 6;
        int ty = (cy + ((int) paint.getTextSize() >> 1))
                - InputCoreManager.textOffset;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, circleRadius, paint);
        paint.setColor(0xff699700);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is saved and restored, and the style is set back to FILL below, so the
        // digit and label are drawn as solid text.
        float os = paint.getStrokeWidth();
        paint.setStrokeWidth(InputCoreManager.density * 2f);
        canvas.drawCircle(cx, cy, circleRadius, paint);
        paint.setStrokeWidth(os);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(index.toString(), cx, ty, paint);
        cx += circleRadius + iconGap;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xff415e00);
        canvas.drawText(text, cx, ty, paint);
        // 最后一行额外绘图
        if (index == 3) {
            canvas.drawBitmap(handBitmap,
                    itemRect.right - (handBitmap.getWidth() >> 1),
                    itemRect.centerY(), null);
        }
        return top + itemHeight + gap;
    }

    private void drawKnowButton(Canvas canvas) {
        // “知道了”按钮
        cursorY += (int) (40f * InputCoreManager.density);
        int left = InputCoreManager.screenWidth
                - (int) (120f * InputCoreManager.density);
        // If the button would run past the screen bottom, it is pulled up so its bottom sits 5dp
        // above the edge.
        if (cursorY + knowBitmap.getHeight() > InputCoreManager.screenHeight) {
            cursorY = InputCoreManager.screenHeight - knowBitmap.getHeight()
                    - (int) (5f * InputCoreManager.density);
        }
        paint.setTextSize(InputCoreManager.density * 15f);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawBitmap(knowBitmap, left, cursorY, null);
        // The text baseline is placed 70% of the way down the bitmap, plus half the text size,
        // minus textOffset.
        canvas.drawText(hints[4], left + (knowBitmap.getWidth() >> 1), cursorY
                + knowBitmap.getHeight() * 0.7f
                + ((int) paint.getTextSize() >> 1)
                - InputCoreManager.textOffset, paint);
        // The hit area follows the button on every draw.
        if (knowRect == null) {
            knowRect = new Rect();
        }
        knowRect.set(left, cursorY, left + knowBitmap.getWidth(),
                cursorY + knowBitmap.getHeight());
    }

    @Override
    protected void onDownAt(int x, int y) {
        // A press only arms if it starts inside the button as last drawn. Before the first draw,
        // knowRect is null and touches are ignored.
        if (knowRect != null && knowRect.contains(x, y)) {
            pressed = true;
        }
    }

    @Override
    protected void onMoveAt(int x, int y) {
        // Leaving the button disarms the press. Moving back in does not re-arm it.
        if (knowRect != null && !knowRect.contains(x, y)) {
            pressed = false;
        }
    }

    @Override
    protected void onUpAt(int x, int y) {
        if (knowRect != null && knowRect.contains(x, y) && host != null
                && pressed && InputCoreManager.coreSettings != null) {
            // This is the same state write as in onRelease, so tapping and releasing record the
            // same value.
            InputCoreManager.coreSettings.setState(1703, 3);
            host.dismiss();
            pressed = false;
        }

    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onRelease() {
        itemBackground = null;
        hints = null;

        // The bitmaps are recycled, so onCreateViews must decode them again before this view can
        // draw.
        handBitmap.recycle();
        knowBitmap.recycle();
        if (InputCoreManager.coreSettings != null) {
            InputCoreManager.coreSettings.setState(1703, 3);
        }
    }

    @Override
    protected int measureBodyHeight(int needHeight) {
        // Reports no body height.
        return 0;
    }

    @Override
    protected void onLayout() {
        
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
        
    }

    @Override
    protected void onPointerMove(MotionEvent event) {
        
    }
}
