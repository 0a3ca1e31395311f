/*
 * Draws handwriting strokes into an off-screen ARGB bitmap and collects their points for the
 * recognition engine. handleEvent renders each touch event, either as a smoothed Path of its own
 * or through HandWritingTraceOpt, and grows the shared dirtyRect; drawTo copies that region onto
 * the candidate view, and scheduleRefresh starts a self-repeating RefreshTask that fades the ink.
 * At the same time addPoint, addStrokeEnd and finishStroke fill two short buffers of x,y pairs,
 * hand each finished stroke to AppContext.inputCore and set drawState, which onTimer uses first to
 * submit candidates and then to recognize and clear. startTrace must run before handleEvent, since
 * it creates dirtyRect, and prepareBitmap must first bind the canvas to a bitmap.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.baidu.input.ime.handwriting.HandWritingTraceOpt;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HandwritingTracer implements TraceEventHandler {

    /**
     * Bit set built by updateDrawFlags: one of 1, 2 or 4 from the trace mode, plus 8 whenever the
     * base is not 1, so after that call the value is 1, 10 or 12. Bit 1 turns off the fade in
     * clearOrFade and the extra 500 ms in isTimeout; bit 4 selects the slower fade, the longer
     * refresh period and a thinner native brush.
     */
    public static int drawFlags = 0; //绘图状态标志

    // 是否使用原生轨迹绘制
    public boolean useNativeTrace = true;

    private InputController imeContext;  // 输入上下文

    private HandWritingTraceOpt traceOpt;
    //   触屏轨迹绘制
    private Bitmap cacheBitmap;
    // CanvasBitmap
    private Canvas canvas;
    /**
     * Union of every clipped area drawn since the last resetTrace; it only grows, and drawTo,
     * clearOrFade and RefreshTask all work on this whole area. It is null until startTrace and
     * again after clean.
     */
    private Rect dirtyRect; // 刷新区域
    // 坐标
    private int lastX;
    /**
     * Together with lastX, the end point of the last Path segment, which is the midpoint from the
     * previous move; used to size the dirty area in Path mode.
     */
    private int lastY;
    // 通用画笔
    private Paint paint;
    private Path strokePath;  // 累加笔画路径

    /**
     * 512 shorts, room for 256 x,y pairs, holding every point and end marker since the last
     * resetTrace.
     */
    private short[] strokeBuf;  // 笔画灌入识别引擎数组
    /**
     * Same layout, but cleared after each stroke is handed to the engine in finishStroke or
     * replayEvents.
     */
    private short[] recognizeBuf; // 单个笔画灌入识别引擎数组
    /**
     * Counts pairs, not shorts; 0 makes isEmpty true, and fewer than 3 blocks submitIfReady.
     */
    private int strokePoints;  // 累计笔画灌入识别引擎点数
    private int recognizePoints;  // 单个笔画灌入识别引擎点数

    private Handler handler; // 延时任务
    private RefreshTask refreshTask; // 延时刷新任务

    private ImeService ime; // 输入服务对象
    private CandidateWindowView view;  // 组件

    /**
     * True while the bitmap counts as blank: drawTo then skips the copy, and the next clearOrFade
     * erases the bitmap instead of fading it and clears this flag.
     */
    private boolean isCanvasEmpty;

    /**
     * Timer step: 0 idle, 1 candidates due, 2 recognition due; addPoint sets 0 so a pending step
     * does nothing while writing continues.
     */
    private byte drawState = 0;
    private int traceCount;
    /**
     * Set in startTrace to fadeDelayLevel * 128 + 256 ms.
     */
    private int timeoutMs;
    /**
     * Wall-clock time of the last finishStroke; 0 after startTrace.
     */
    private long lastStrokeTime;
    /**
     * Stroke width in pixels in Path mode, or a TRACEWIDTH ordinal in native mode.
     */
    private int brush;
    /**
     * Only the values 2 and 4 are tested: they widen the Path brush, select screen type 1 and turn
     * on event recording and replay.
     */
    private byte penMode;

    // 事件归档
    private List<MotionEvent> eventHistory;
    /**
     * Time of the last recorded event; a DOWN more than 1000 ms after it starts a fresh history.
     */
    private long lastEventTime;


    /**
     * Allocates the point buffers and the round-capped stroke paint; the Handler binds to the
     * calling thread's Looper, and the Canvas has no bitmap until prepareBitmap.
     */
    public HandwritingTracer(CandidateWindowView candidateWindowView, ImeService imeservie, InputController ism) {
        view = candidateWindowView;
        ime = imeservie;
        imeContext = ism;
        traceOpt = new HandWritingTraceOpt(ime);
        refreshTask = new RefreshTask(candidateWindowView);
        strokeBuf = new short[512]; // 全局笔画点集
        recognizeBuf = new short[512]; // 单笔画点集
        strokePath = new Path(); // 累积路径
        // 画笔
        paint = new SystemFontTextPaint(); // 画笔
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        handler = new Handler();
        canvas = new Canvas();
    }

    /**
     * Maps the tablet or phone trace mode setting to a base bit: 1 and 2 keep their value, any
     * other value gives 4. For example, phone mode 2 gives 2 | 8 = 10, while mode 1 stays 1 with
     * no extra bit.
     */
    public static final void updateDrawFlags() {
        if (AppContext.isTablet) {
            switch (ImeSettings.tabletTraceMode) {
                case 1:
                    drawFlags = 1;
                    break;
                case 2:
                    drawFlags = 2;
                    break;
                default:
                    drawFlags = 4;
                    break;
            }
        } else {
            switch (ImeSettings.phoneTraceMode) {
                case 1:
                    drawFlags = 1;
                    break;
                case 2:
                    drawFlags = 2;
                    break;
                default:
                    drawFlags = 4;
                    break;
            }
        }
        if (drawFlags != 1) {
            drawFlags |= 8;
        }
    }  // updateDrawFlags

    /**
     * Picks the pen color in two stages. A theme color comes from the skin's default style when
     * its layer level is above 1 and hasFlag(1) holds, converted for night mode; otherwise it is
     * the color entry of the current panel's start animation, then of its loop animation, or
     * black. Then preset index 0 yields black, or the theme color when ConfigHolder's
     * usesDefaultPenColor() returns false, and any other index reads colorTable directly.
     */
    public static final int resolveColor() {
        // 取颜色
        int penColor = Color.BLACK;
        int themeColor;
        if (KeyMapSkin.layerLevel > 1 && KeyMapSkin.defaultStyle.hasFlag(1)) {
            themeColor = KeyMapSkin.defaultStyle.penColor;
            if (ImeSettings.nightMode) {
                themeColor = GraphicsLibrary.changeToNightMode(themeColor);
            }
        } else { // 软键图
            // Without a current panel the method ends here with 0, a fully transparent color, and
            // skips the preset table.
            if (null == AppContext.imeService.softKeyboardView.currentPanel) return 0;
            themeColor = Color.BLACK;
            // Lookup errors are swallowed, which leaves themeColor black.
            try {
                AnimationGroup animationGroup = AppContext.imeService.softKeyboardView.currentPanel.layoutInfo;
                ColorSource colorSource = animationGroup.startAnimation;
                ColorEntry colorEntry = colorSource == null ? null : colorSource.getColorEntry();
                if (null != colorEntry) themeColor = colorEntry.color;
                else if (null != (colorSource = animationGroup.loopAnimation)
                        && null != (colorEntry = colorSource.getColorEntry())) themeColor = colorEntry.color;
            } catch (Exception ex) {
            }
        }
        //  取预设颜色
        if (null != AppContext.colorTable && AppContext.colorTable.length > 0) {
            // An out-of-range index is written back to the settings as 0. With a null or empty
            // colorTable this whole block is skipped and the result stays black.
            if (ImeSettings.penColorIndex < 0
                    || ImeSettings.penColorIndex >= AppContext.colorTable.length) ImeSettings.penColorIndex = 0;
            if (ImeSettings.penColorIndex == 0) {
                if (!ConfigHolder.getInstance().usesDefaultPenColor()) {
                    penColor = themeColor;
                }
            } else penColor = AppContext.colorTable[ImeSettings.penColorIndex];
        }
        return penColor;
    }

    /**
     * True while no more than timeoutMs plus 500 ms (plus 0 when bit 1 is set) has passed since
     * the last stroke. Example: fadeDelayLevel 2 gives timeoutMs 512, so with bit 1 clear the
     * window is 1012 ms. Because startTrace sets lastStrokeTime to 0, it returns false until the
     * first stroke ends.
     */
    @Override
    public final boolean isTimeout() {
        final long currentMilis = System.currentTimeMillis();
        return currentMilis - lastStrokeTime
                <= ((drawFlags & 1) != 0 ? 0 : 500) + timeoutMs;
    }

    /**
     * Reallocates only when the size changes, recycling the old bitmap first, and rebinds the
     * canvas on every call; canvas.getWidth and getHeight in handleEvent then report this size.
     */
    public void prepareBitmap(int width, int height) {
        if (cacheBitmap == null
                ||cacheBitmap.getWidth() != width || cacheBitmap.getHeight() != height) {
            release();
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        canvas.setBitmap(cacheBitmap);
    }

    /**
     * Resets per-session state for a pen mode: recomputes drawFlags, empties dirtyRect, derives
     * timeoutMs and the pen color, configures either the Path paint or the native trace style, and
     * drops the event history. Timeout example: fadeDelayLevel 3 gives (3 << 7) + 256 = 640 ms.
     */
    public final void startTrace(byte pmode) {
        penMode = pmode;  // 当前模式
        drawState = 0;

        updateDrawFlags();
        if (dirtyRect == null) dirtyRect = new Rect();
        dirtyRect.setEmpty();

        timeoutMs = (ImeSettings.fadeDelayLevel << 7) + 256;

        int pcolor = resolveColor();

        useNativeTrace = ImeSettings.nativeTraceEnabled;
        if (!useNativeTrace) {  // 自绘路径
            // Path width example: baseScale 1.5 and penWidth 3 give (int) 9.0 + 2 = 11 px, or 12
            // in pen modes 2 and 4.
            brush = (int) (AppContext.baseScale * ImeSettings.penWidth * 2.0F) + 2;
            if (penMode == 2
                    || penMode == 4) ++brush;
            strokePath.reset();
            paint.setColor(pcolor);
            paint.setStrokeWidth(brush);
        } else { // 原生轨迹
            // In native mode penWidth is used as an ordinal into TRACEWIDTH, lowered by one when
            // bit 4 is set but never below 0; a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException at values()[brush].
            brush = ImeSettings.penWidth;
            if ((drawFlags & 4) != 0) brush = Math.max(0, brush - 1);
            Bitmap bitmap = null; // 笔刷
            int scrtype = penMode == 2
                    || penMode == 4 ? 1 : 0;
            // A failed decode leaves the brush bitmap null, and the style is still applied with
            // it.
            try {
                bitmap = BitmapFactory.decodeResource(
                        AppContext.getApplication().getResources(), R.drawable.brush);
            } catch (Throwable e) {
            }
            traceOpt.setTraceStyle(
                HandWritingTraceOpt.TRACEWIDTH.values()[brush]
                , pcolor
                , bitmap
                , HandWritingTraceOpt.SCREENTYPE.values()[scrtype]);
        }
        // Marks the bitmap blank so the first DOWN erases it rather than fading it, and zeroes
        // both timestamps so isTimeout is false and the next DOWN starts a new history.
        traceCount = 0;
        isCanvasEmpty = true;
        lastEventTime = 0;
        lastStrokeTime = 0;
        recycleEvents(); // 清空事件归档
    } // startTrace

    @Override
    public final void reset() {
        startTrace(penMode);
    }

    /**
     * Final teardown: destroys the native tracer, stops the fade loop and nulls the paint,
     * buffers, canvas, bitmap, path and history. After it, startTrace and handleEvent would
     * dereference these nulls; resetTrace and cancelRefresh check for them.
     */
    public final void clean() {
        dirtyRect = null;
        if (null != traceOpt) traceOpt.destroy();
        traceOpt = null;
        if (null != refreshTask && null != handler) {
            handler.removeCallbacks(refreshTask);
        }
        refreshTask = null;
        handler = null;
        drawState = 0;
        paint = null;

        strokeBuf = null;
        recognizeBuf = null;
        traceCount = 0;
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        canvas = null;
        isCanvasEmpty = true;
        lastEventTime = 0;
        lastStrokeTime = 0;
        strokePath = null;
        recycleEvents();
        eventHistory = null;
    }

    public void release() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    /**
     * 绘轨迹
     */
    public final void drawTo(Canvas candidateCanvas) {
        // Source and destination are the same rectangle, so the bitmap shares the view's
        // coordinates and only the dirty area is copied.
        if (!isCanvasEmpty && null != cacheBitmap) {
            candidateCanvas.drawBitmap(cacheBitmap, dirtyRect, dirtyRect, paint);
        }
    }

    @Override
    public final boolean isEmpty() {
        // Reflects collected points, not the bitmap; isCanvasEmpty reports the bitmap.
        return strokePoints == 0;
    }

    public final boolean isCanvasEmpty() {
        return isCanvasEmpty;
    }

    /**
     * 清空画布或淡出已有轨迹
     */
    private void clearOrFade() {
        // The first call after the bitmap was marked blank erases it to transparent and returns;
        // later calls fade instead.
        if (isCanvasEmpty) {
            isCanvasEmpty = false;
            if (null != cacheBitmap) cacheBitmap.eraseColor(Color.TRANSPARENT);
            return;
        }
        // 淡出
        if ((drawFlags & 1) == 0 && cacheBitmap != null) {
            int alpha_val = (drawFlags & 4) != 0 ? 207 : 187;
            canvas.save();
            canvas.clipRect(dirtyRect);
            canvas.drawColor(alpha_val << 24, PorterDuff.Mode.DST_IN);
            canvas.restore();
            paint.setAlpha(255);
        }
    } // clearOrFade

    /**
     * 画线
     */
    public final void handleEvent(MotionEvent event) {
        // Renders one touch event into the cached bitmap and invalidates the view. view.lastTouchX
        // and lastTouchY hold the previous raw point and are updated only at the end, so the curve
        // code reads the point before this one.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new stroke first erases a blank bitmap or fades the earlier ink once.
            clearOrFade();
        }
        Rect dirty;
        if (!useNativeTrace) {
            dirty = new Rect();
            final int prevX = view.lastTouchX; // 前个坐标x点
            final int prevY = view.lastTouchY; // 前个坐标y点
            // Half-size of each point's dirty square: the padding plus the full brush width, so
            // round caps stay inside.
            final int wscale = AppContext.tracePadding + brush;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    strokePath.reset();
                    strokePath.moveTo(x, y);
                    // A zero-length curve gives the Path a segment starting at the first point.
                    strokePath.quadTo(x, y, x, y);
                    lastX = x;
                    lastY = y;
                    // 修改脏区
                    dirty.set(x - wscale, y - wscale, x + wscale, y + wscale);
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap with no movement draws a one-pixel diagonal line so that a dot
                    // appears.
                    if (x != prevX || y != prevY) { // 有移动
                        strokePath.lineTo(x, y);
                    } else strokePath.lineTo(x + 1, y + 1);
                    // 修改脏区
                    dirty.set(x - wscale, y - wscale, x + wscale, y + wscale);
                    dirty.union(lastX - wscale, lastY - wscale, lastX + wscale, lastY + wscale);
                     break;
                // Smoothing: the curve runs from the previous midpoint, with the previous raw
                // point as control, to the midpoint of the previous and current points. Example:
                // previous (10,20) and current (30,40) end the segment at (20,30), which becomes
                // lastX and lastY.
                default:// 滑动时取中点画二次曲线
                    // 修改脏区
                    dirty.set(lastX - wscale, lastY - wscale, lastX + wscale, lastY + wscale);
                    final int ex = (x + prevX) >> 1;
                    final int ey = (y + prevY) >> 1;
                    strokePath.quadTo(prevX, prevY, ex, ey);
                    // 修改脏区
                    dirty.union(prevX - wscale, prevY - wscale, prevX + wscale, prevY + wscale);
                    dirty.union(ex - wscale, ey - wscale, ex + wscale, ey + wscale);
                    lastX = ex;
                    lastY = ey;
                    break;
            }
            // 绘制路径
            canvas.save();
            canvas.clipRect(dirty);
            canvas.drawPath(strokePath, paint);
            canvas.restore();
        } else { // 原生轨迹
            // drawTrace may return null; then nothing is merged, and only a DOWN still
            // invalidates.
            dirty = traceOpt.drawTrace(canvas, event);
        }
        // 查交集
        if (null != dirty) {
            // 修改脏区
            if (dirty.intersect(0, 0, canvas.getWidth(), canvas.getHeight())) {
                // Only the part inside the bitmap joins dirtyRect; an area wholly outside becomes
                // null and is not invalidated.
                dirtyRect.union(dirty);
            } else dirty = null;
        }
        view.lastTouchX = x;
        view.lastTouchY = y;
        // A DOWN repaints the full accumulated area because clearOrFade just changed all of it;
        // other events repaint only their own area, and only while the view has a parent.
        if (action == MotionEvent.ACTION_DOWN) {
            view.invalidate(dirtyRect);
        } else if (view.getParent() != null && dirty != null) {
            view.invalidate(dirty);
        }
    }

    /**
     * Drops all collected points and ink: zeroes both buffers and counts, stops the fade loop,
     * empties dirtyRect, erases the bitmap and sets the view's pendingDrawMode to 1. The null
     * checks let it run after clean; with cla true the view's onClear is also called.
     */
    public final void resetTrace(boolean cla) {
        traceCount = 0;
        strokePoints = 0;
        if (null != strokeBuf)
            Arrays.fill(strokeBuf, (short) 0);
        recognizePoints = 0;
        if (null != recognizeBuf)
            Arrays.fill(recognizeBuf, (short) 0);
        view.pendingDrawMode = 1;
        if (null != refreshTask && null != handler) {
            handler.removeCallbacks(refreshTask);
        }
        if (dirtyRect != null) dirtyRect.setEmpty();
        isCanvasEmpty = true;
        if (cacheBitmap != null) {
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (cla) {
            view.onClear();
        }
    } // resetTrace

    public final void resetDrawState() {
        drawState = 0;
    }

    /**
     * 提交候选词
     */
    @Override
    public void commit(boolean to) {
        // drawFlags is passed on to the candidate manager, and the fixed action code is then
        // processed through imeContext.update.
        imeContext.getCandidateManager().submitHandwriting(to, drawFlags);
        AppContext.candidateRefreshFlag = 1;
        imeContext.keyOutput.actionCode = 786432;
        imeContext.update();
    }

    public final void submitIfReady(boolean to) {
        // Needs at least 3 collected pairs, end markers included, and a buffer that still exists.
        if (!(strokePoints < 3 || strokeBuf == null)) {
            commit(to);
        }
    }

    /**
     * 超时
     */
    public final void onTimer() {
        // Steps through the states that finishStroke sets. State 1 submits candidates without the
        // final flag and posts the view again after timeoutMs - 100 ms, so together with
        // finishStroke's 100 ms delay the two posts add up to timeoutMs; state 2 recognizes. State
        // 0, set by addPoint, does nothing.
        switch (drawState) {
            case 1: // 提候选
                drawState = 2;
                submitIfReady(false);
                view.postDelayed(view, timeoutMs - 100);
                break;
            case 2: // 消笔迹
                recognize();
                break;
            default:
                break;
        }
    }

    /**
     * 识别
     */
    public void recognize() {
        // Submits final candidates, requests cloud suggestions when a first candidate exists and
        // cloud input is enabled, then clears all ink and points and lays out the candidate popup
        // again.
        submitIfReady(true);
        if (imeContext.getCandidateManager().getCandidate(0) != null
                && CloudController.isEnabled()) {
            SugCloudTask sgt = new SugCloudTask(3
                    , AppContext.imeService.imeController, null, null);
            ime.imeController.cloudController.request(sgt);
        }
        cancelPending(true);
        imeContext.layoutCandidatePopup();
    }

    /**
     * 描轨迹
     */
    public final void addPoint(int nx, int ny) {
        // Setting the timer step idle keeps a pending onTimer from acting while writing continues.
        // Points are shifted by the cached width and height and truncated to short.
        drawState = 0;
        nx += AppContext.getCachedWidth();
        ny += AppContext.getCachedHeight();
        // A point is stored only while the count is below 254, so at most 254 pairs are taken and
        // later points are dropped, leaving room for end markers.
        if (strokePoints + 2 < 256) {
            int offset = (strokePoints++) << 1;
            strokeBuf[offset + 0] = (short)nx;
            strokeBuf[offset + 1] = (short)ny;
        }
        if (recognizePoints + 2 < 256) {
            int offset = (recognizePoints++) << 1;
            recognizeBuf[offset + 0] = (short)nx;
            recognizeBuf[offset + 1] = (short)ny;
        }
    }

    /**
     * 写入笔画结束标记
     */
    public final void addStrokeEnd() {
        // Appends the end marker, the pair (-1,0) followed by (-1,-1), to both buffers. When a
        // buffer is nearly full the marker goes to shorts 508 to 511, its last two pairs, and the
        // count is pinned at 256; for example, a count of 254 passes the 256 test and also lands
        // at 508.
        int offset;
        if (strokePoints + 2 <= 256) {
            offset = (strokePoints++) << 1;
        } else {
            offset = 508;
            strokePoints = 256;
        }
        strokeBuf[offset + 0] = -1;
        strokeBuf[offset + 1] = 0;
        strokeBuf[offset + 2] = -1;
        strokeBuf[offset + 3] = -1;

        // The per-stroke count moves past both marker pairs.
        if (recognizePoints + 2 <= 256) {
            offset = recognizePoints << 1;
            recognizePoints += 2;
        } else {
            offset = 508;
            recognizePoints = 256;
        }
        recognizeBuf[offset + 0] = -1;
        recognizeBuf[offset + 1] = 0;
        recognizeBuf[offset + 2] = -1;
        recognizeBuf[offset + 3] = -1;
    } // addStrokeEnd

    /**
     * Stops the fade loop, returns the timer step to idle, clears the view's hasDraw and drops all
     * ink and points.
     */
    private final void cancelPending(boolean cla) {
        if (null != refreshTask && null != handler) {
            handler.removeCallbacks(refreshTask);
        }
        drawState = 0;
        view.hasDraw = false;
        resetTrace(cla);
    } // cancelPending

    @Override
    public final void cancel() {
        // Also removes the view's own pending posts, the timer steps queued by finishStroke and
        // onTimer.
        view.removeCallbacks(view);
        cancelPending(true);
    }

    /**
     * 落笔结束。
     */
    public final void finishStroke() {
        // Ends a stroke: removes queued timer posts, appends the end marker, hands the per-stroke
        // buffer to inputCore while holding its lock, then clears that buffer while strokeBuf
        // keeps every stroke. With bit 1 set, recognition is queued after timeoutMs; otherwise a
        // candidate submission is queued after 100 ms. lastStrokeTime then feeds isTimeout.
        view.removeCallbacks(view);
        ++traceCount;
        addStrokeEnd();
        if (null != AppContext.inputCore) {
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlHandWritingRecognizeAppand(recognizeBuf, drawFlags);
            }
        }
        // 处理后续
        recognizePoints = 0;
        Arrays.fill(recognizeBuf, (short) 0);
        if ((drawFlags & 1) != 0) {
            drawState = 2;
            view.postDelayed(view, timeoutMs);
        } else {
            drawState = 1;
            view.postDelayed(view, 100);
        }
        lastStrokeTime = System.currentTimeMillis();
    } // finishStroke

    public final void cancelRefresh() {
        if (null != refreshTask && null != handler) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Starts the fade loop unless drawFlags is exactly 1; the first run comes after 450 ms only
     * when drawFlags equals 4, otherwise after 300 ms.
     */
    public final void scheduleRefresh() {
        // 延时刷新，淡出轨迹
        if (null != refreshTask && null != handler
                && drawFlags != 1) {
            final int delayMils = drawFlags == 4 ? 450 : 300;
            handler.postDelayed(refreshTask, delayMils);
        }
    }

    /**
     * Fade loop body: fades the dirty area, posts an invalidate of it and reposts itself every 80
     * ms, or 160 ms with bit 4, until removeCallbacks in cancelRefresh, resetTrace, cancelPending
     * or clean stops it. Because clean nulls handler and refreshTask, a run already under way
     * stops reposting.
     */
    class RefreshTask implements Runnable {
        private CandidateWindowView hostView;

        public RefreshTask(CandidateWindowView wv) {
            hostView = wv;
        }

        @Override
        public void run() {
            clearOrFade();
            if (hostView != null) {
                if (dirtyRect != null) {
                    hostView.postInvalidate(dirtyRect.left, dirtyRect.top,
                            dirtyRect.right, dirtyRect.bottom);
                } else {
                    hostView.postInvalidate();
                }
            }
            if (handler != null && refreshTask != null) { // 自身延时执行
                int delayTime = (drawFlags & 4) != 0 ? 160 : 80;
                handler.postDelayed(refreshTask, delayTime);
            }
        }
    }

    /**
     * Only in pen modes 2 and 4, keeps copies of events for replayEvents; MotionEvent.obtain makes
     * a copy that stays valid after the framework reuses the original. A DOWN arriving more than
     * 1000 ms after the previous recorded event clears the list first.
     */
    public final void recordEvent(MotionEvent event) {
        if (penMode == 2
                || penMode == 4) {
            if (eventHistory == null) eventHistory = new ArrayList<MotionEvent>();
            if (event != null) {
               long currentTime = System.currentTimeMillis();
                if (currentTime - lastEventTime > 1000
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    eventHistory.clear();
                }
                lastEventTime = currentTime;
                eventHistory.add(MotionEvent.obtain(event));
            }
        }
    } // recordEvent

    /**
     * Recycles every stored copy and resets lastEventTime so the next DOWN starts a fresh history.
     */
    public final void recycleEvents() {
        if (eventHistory == null) return;
        for (int i = 0; i < eventHistory.size(); i++) {
            if (eventHistory.get(i) != null) eventHistory.get(i).recycle();
        }
        eventHistory.clear();
        lastEventTime = 0;
    }

    /**
     * Rebuilds ink and points from the recorded history. It clears both buffers, then for each
     * event redraws it with handleEvent and adds its point; on UP it closes the stroke and feeds
     * the engine as finishStroke does, but with no timer posts or traceCount increments. Each copy
     * is recycled as it is read and the list is emptied, so a history replays only once.
     */
    public final void replayEvents() {
        if (penMode == 2
                || penMode == 4) {
            if (eventHistory == null) return;
            if (eventHistory.size() > 0) {
                strokePoints = 0;
                Arrays.fill(strokeBuf, (short) 0);
                recognizePoints = 0;
                Arrays.fill(recognizeBuf, (short) 0);
                traceCount = 0;
                for (int i = 0; i < eventHistory.size(); i++) {
                    MotionEvent event = eventHistory.get(i);
                    handleEvent(event);
                    final int action = event.getAction();
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // Action and coordinates are read before recycle because a recycled event must
                    // not be used.
                    event.recycle();
                    if (action != MotionEvent.ACTION_UP) {
                        addPoint(x, y);
                    } else {    // UP
                        addPoint(x, y);
                        addStrokeEnd();
                        if (null != AppContext.inputCore) {
                            synchronized (AppContext.inputCore) {
                                AppContext.inputCore.PlHandWritingRecognizeAppand(recognizeBuf, drawFlags);
                            }
                        }
                        recognizePoints = 0;
                        Arrays.fill(recognizeBuf, (short) 0);
                    }
                }
                eventHistory.clear();
            }
        }
    } // replayEvents

}
