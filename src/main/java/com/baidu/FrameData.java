package com.baidu;

/** One recorded camera frame (RGBA pixels) and how long it is shown, in ms. */
public class FrameData {
    public byte[] data;
    public long duration;

    public FrameData(byte[] data) {
        this.data = data;
    }

    public FrameData(byte[] data, long duration) {
        this.data = data;
        this.duration = duration;
    }
}
