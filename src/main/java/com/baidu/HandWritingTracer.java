/*
 * Collects handwriting touch points into two short arrays of coordinate pairs and drives
 * per-stroke recognition through the input core. addPoint writes each point to both arrays.
 * onStrokeUp terminates the stroke, hands recognitionPoints to PlHandWritingRecognizeAppand,
 * clears that array and schedules a timeout through the callback. onTimer then moves phase from 1
 * to 2 while submitting interim candidates, and on the next tick finishRecognition submits the
 * final result and clears the drawing. points keeps all input since the last clear, while
 * recognitionPoints holds only the current stroke; in modes 2 and 4 raw MotionEvents are also
 * copied so replayEvents can rebuild both arrays.
 */
package com.baidu;

import android.view.MotionEvent;

import com.baidu.input.ime.handwriting.HandWritingTraceOpt;
import com.baidu.input_heisha.ImeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HandWritingTracer implements TraceEventHandler {
    public boolean enabled = true;
    private SugTouchListener callback;
    private ImeService ime;
    private InputController host;
    private int brush;
    private int timeoutMs;
    /**
     * Number of coordinate pairs counted in points, at most 256, which fills the 512-short array.
     */
    private int strokeCount;
    /**
     * Pair count for recognitionPoints, set back to 0 after each stroke is handed to the input
     * core.
     */
    private int secondaryCount;
    private short[] points;
    private short[] recognitionPoints;
    /**
     * Only modes 2 and 4 record MotionEvents for replay.
     */
    private byte mode;
    // 0: idle, 1: stroke just ended, 2: waiting for the recognition timeout
    private byte phase;
    private long lastEventTime;
    private List<MotionEvent> events;
    private long lastUpTime;
    /**
     * Strokes ended since the last clear or reset.
     */
    private int recognizeCount;
    private boolean cleared;

    public HandWritingTracer(SugTouchListener callback, ImeService ime, InputController host) {
        this.callback = callback;
        this.ime = ime;
        this.host = host;
        points = new short[512];
        recognitionPoints = new short[512];
    }

    @Override
    public final void reset() {
        reset(mode);
    }

    public final void reset(byte mode) {
        this.mode = mode;
        phase = 0;
        HandWritingState.updateFlags();
        // The delay grows by 128 ms per level from 256 ms: level 2 gives 2*128+256 = 512 ms.
        timeoutMs = (AppPrefValues.recognitionDelayLevel << 7) + 256;
        enabled = AppPrefValues.advancedEnabled;
        recognizeCount = 0;
        cleared = true;
        lastEventTime = 0L;
        lastUpTime = 0L;
        recycleEvents();
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public float getBrushScale() {
        brush = AppPrefValues.brushWidth;
        // Flag bit 4 lowers the width level by one, with a floor of 0.
        if ((HandWritingState.flags & 4) != 0) {
            brush = Math.max(0, brush - 1);
        }
        int ordinal = HandWritingTraceOpt.TRACEWIDTH.values()[brush].ordinal();
        // Since values()[brush].ordinal() equals brush, level 0 gives 3/10/0.6 = 0.5 and level 1
        // gives (1+3+1)/10/0.6 ≈ 0.833.
        return (ordinal + 3.0F + (ordinal > 0 ? 1.0F : 0.0F)) / 10.0F / 0.6F;
    }

    @Override
    public final boolean isTimeout() {
        // True while still inside the wait after the last stroke ended: timeoutMs plus 500 ms, or
        // timeoutMs alone when flag bit 1 is set. With 512 ms and bit 1 clear, a stroke ended 800
        // ms ago still yields true.
        return System.currentTimeMillis() - lastUpTime <= ((HandWritingState.flags & 1) != 0 ? 0 : 500) + timeoutMs;
    }

    /**
     * Releases both point arrays and the recorded events; only the constructor allocates the
     * arrays.
     */
    public final void clean() {
        phase = 0;
        points = null;
        recognitionPoints = null;
        recognizeCount = 0;
        cleared = true;
        lastEventTime = 0L;
        lastUpTime = 0L;
        recycleEvents();
        events = null;
    }

    public final boolean isCleared() {
        return cleared;
    }

    /**
     * With notify set, the callback is also told to erase the drawn trace.
     */
    public final void clearPoints(boolean notify) {
        recognizeCount = 0;
        strokeCount = 0;
        if (points != null) {
            Arrays.fill(points, (short) 0);
        }
        secondaryCount = 0;
        if (recognitionPoints != null) {
            Arrays.fill(recognitionPoints, (short) 0);
        }
        cleared = true;
        if (notify) {
            callback.clearTrace();
        }
    }

    public final void resetPhase() {
        phase = 0;
    }

    @Override
    public void commit(boolean isFinal) {
        host.getCandidateManager().submitHandwriting(isFinal, HandWritingState.flags);
        AppContext.candidateState = 1;
        host.currentKey2.actionCode = 786432;
        host.update();
    }

    public final void commitIfReady(boolean isFinal) {
        // Needs at least three pairs in points; a one-point tap reaches only 2 after its
        // terminator, so it is not submitted.
        if (strokeCount >= 3 && points != null) {
            commit(isFinal);
        }
    }

    public final void onTimer() {
        // Phase 1 comes 100 ms after a stroke; it advances to 2, submits interim candidates and
        // waits the remaining timeoutMs - 100, so the total wait stays timeoutMs. Phase 2 ends
        // recognition. addPoint resets phase to 0, so a tick arriving mid-stroke does nothing.
        switch (phase) {
            case 1:
                phase = 2;
                commitIfReady(false);
                callback.scheduleTimeout(timeoutMs - 100);
                break;
            case 2:
                finishRecognition();
                break;
            default:
                break;
        }
    }

    public void finishRecognition() {
        commitIfReady(true);
        // The cloud suggestion request is sent only with a first candidate and cloud input on.
        if (host.getCandidateManager().getCandidate(0) != null && CloudController.isEnabled()) {
            SugCloudTask sugCloudTask = new SugCloudTask(3, AppContext.imeService.imeController, null, null);
            ime.imeController.cloudController.request(sugCloudTask);
        }
        clearDrawing(true);
        host.finishInput();
    }

    @Override
    public final boolean isEmpty() {
        return strokeCount == 0;
    }

    public final void addPoint(int x, int y) {
        phase = 0;
        // Coordinates are shifted by the cached width and height and narrowed to short.
        short pointX = (short) (x + AppContext.getCachedWidth());
        short pointY = (short) (y + AppContext.getCachedHeight());
        // A point is stored only while at least two pairs stay free, which leaves room for the
        // terminator that endStroke writes (pairs up to 254, then slots 508 to 511).
        if (strokeCount + 2 < 256) {
            int index = strokeCount << 1;
            points[index] = pointX;
            points[index + 1] = pointY;
            strokeCount++;
        }
        if (secondaryCount + 2 < 256) {
            int index = secondaryCount << 1;
            recognitionPoints[index] = pointX;
            recognitionPoints[index + 1] = pointY;
            secondaryCount++;
        }
    }

    // Appends the stroke terminator pairs (-1, 0) and (-1, -1)
    public final void endStroke() {
        int index;
        // In points only one pair is counted, so the next stroke's first point overwrites (-1, -1)
        // and only the last stroke keeps both pairs; recognitionPoints counts both. When full, the
        // terminators go into the last four slots, 508 to 511.
        if (strokeCount + 2 <= 256) {
            index = strokeCount << 1;
            strokeCount++;
        } else {
            strokeCount = 256;
            index = 508;
        }
        points[index] = -1;
        points[index + 1] = 0;
        points[index + 2] = -1;
        points[index + 3] = -1;
        int recognitionIndex = 508;
        if (secondaryCount + 2 <= 256) {
            recognitionIndex = secondaryCount << 1;
            secondaryCount += 2;
        } else {
            secondaryCount = 256;
        }
        recognitionPoints[recognitionIndex] = -1;
        recognitionPoints[recognitionIndex + 1] = 0;
        recognitionPoints[recognitionIndex + 2] = -1;
        recognitionPoints[recognitionIndex + 3] = -1;
    }

    private final void clearDrawing(boolean notify) {
        phase = 0;
        callback.setHasDraw(false);
        clearPoints(notify);
    }

    @Override
    public final void cancel() {
        callback.removeTimeout();
        clearDrawing(true);
    }

    public final void onStrokeUp() {
        // Input core access is synchronized on the shared core object. With flag bit 1 set, one
        // timeoutMs tick goes straight to phase 2; otherwise a 100 ms tick first produces interim
        // candidates through onTimer.
        callback.removeTimeout();
        recognizeCount++;
        endStroke();
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlHandWritingRecognizeAppand(recognitionPoints, HandWritingState.flags);
            }
        }
        secondaryCount = 0;
        Arrays.fill(recognitionPoints, (short) 0);
        if ((HandWritingState.flags & 1) != 0) {
            phase = 2;
            callback.scheduleTimeout(timeoutMs);
        } else {
            phase = 1;
            callback.scheduleTimeout(100L);
        }
        lastUpTime = System.currentTimeMillis();
    }

    public final void recordEvent(MotionEvent event) {
        if (mode == 2 || mode == 4) {
            if (events == null) {
                events = new ArrayList<>();
            }
            if (event != null) {
                long now = System.currentTimeMillis();
                // A DOWN more than a second after the previous recorded event starts a fresh
                // recording and releases the old events. Each event is stored as an obtain copy
                // and later freed with recycle.
                if (now - lastEventTime > 1000L && event.getAction() == MotionEvent.ACTION_DOWN) {
                    recycleEvents();
                }
                lastEventTime = now;
                events.add(MotionEvent.obtain(event));
            }
        }
    }

    public final void recycleEvents() {
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i) != null) {
                    events.get(i).recycle();
                }
            }
            events.clear();
            lastEventTime = 0L;
        }
    }

    public final void replayEvents() {
        // Rebuilds both arrays from the recorded events, echoing each one to the callback. Each
        // ACTION_UP ends a stroke and hands it to the input core as onStrokeUp does, but schedules
        // no timeout. Events are recycled as they are read and the list is emptied, so a recording
        // replays once.
        if (mode == 2 || mode == 4) {
            if (events != null && events.size() > 0) {
                strokeCount = 0;
                Arrays.fill(points, (short) 0);
                secondaryCount = 0;
                Arrays.fill(recognitionPoints, (short) 0);
                recognizeCount = 0;
                for (int i = 0; i < events.size(); i++) {
                    MotionEvent event = events.get(i);
                    callback.replayTouch(event);
                    int action = event.getAction();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    event.recycle();
                    if (action != MotionEvent.ACTION_UP) {
                        addPoint(x, y);
                    } else {
                        addPoint(x, y);
                        endStroke();
                        if (InputCoreManager.inputCore != null) {
                            synchronized (InputCoreManager.inputCore) {
                                InputCoreManager.inputCore.PlHandWritingRecognizeAppand(recognitionPoints, HandWritingState.flags);
                            }
                        }
                        secondaryCount = 0;
                        Arrays.fill(recognitionPoints, (short) 0);
                    }
                }
                events.clear();
            }
        }
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }
}
