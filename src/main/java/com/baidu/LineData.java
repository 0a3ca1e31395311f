package com.baidu;

import android.graphics.PointF;
import android.graphics.Rect;

/** A path an animation follows, as timed segments of points within the screen. */
public final class LineData {
    private LineData() {
    }

    /** One segment: when it starts (ms), the points it runs through, and the area they lie in. */
    public static class LineSegment {
        public long time;
        public PointF[] points;
        public Rect bounds;
    }
}
