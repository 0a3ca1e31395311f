/*
 * Builds a frame animation from a description file read through BinaryLoader. FrameParser collects
 * the frame count, a duration scale, a loop mode and per-frame file names and durations.
 * loadFrames then resolves each name against the description file's directory and decodes it into
 * a bitmap. The constructor runs the whole load, so bitmaps, durations and playback flags are
 * ready once it returns.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;

public class FrameFileDrawable extends PathParam {
    public int mDurationScale;
    public boolean mPingPong;
    public boolean mSkipFirstLoop;
    private Bitmap[] mFrameBitmaps;
    private int[] mFrameDurations;
    private String[] mFilePaths;

    public FrameFileDrawable(String pathName) {
        super(pathName);
        mDurationScale = 1;
        mPingPong = false;
        mSkipFirstLoop = false;
        loadFrames();
    }

    private void loadFrames() {
        FrameParser parser = new FrameParser();
        parser.load(path);
        mDurationScale = parser.mDurationScale;
        // Loop mode 1 selects ping-pong playback; any other value plays forward.
        mPingPong = parser.mLoopMode == 1;
        // Becomes true only when the scale entry held the three-byte marker checked in onTag.
        mSkipFirstLoop = parser.mInfinite;
        // Zero when the file could not be read or had no count entry; the loop below then decodes
        // nothing.
        int frameCount = parser.mFrameCount;
        mFilePaths = parser.mFilePaths;
        mFrameDurations = parser.mDurations;

        mFrameBitmaps = new Bitmap[frameCount];
        // Frame file names are relative to the directory of the description file
        String basePath = path.substring(0, path.lastIndexOf('/') + 1);

        for (int n = 0; n < frameCount; n++) {
            // A frame whose name entry was never read keeps a null path.
            if (mFilePaths[n] != null) {
                mFilePaths[n] = basePath + mFilePaths[n].trim();
            }

            // decodeFile returns null for a file it cannot decode, so the array may hold null
            // bitmaps.
            mFrameBitmaps[n] = BitmapFactory.decodeFile(mFilePaths[n]);
        }
    }

    /**
     * Example: durations 100, 100 and 200 with scale 2 give 800. The scale is applied only here;
     * getDurations returns the raw values.
     */
    public int getDuration() {
        if (mFrameDurations != null) {
            int duration = 0;

            for (int frameDuration : mFrameDurations) {
                duration += frameDuration;
            }

            return duration * mDurationScale;
        }

        return 0;
    }

    public Bitmap[] getBitmaps() {
        return mFrameBitmaps;
    }

    public int[] getDurations() {
        return mFrameDurations;
    }

    /**
     * onTag is called once per entry with a block type, an entry id and a value length. Values are
     * read from valueBuffer, either through readInt or as text, and recordIndex selects the frame
     * slot.
     */
    static class FrameParser extends BinaryLoader {
        private int mFrameCount;
        private int mLoopMode;
        private boolean mInfinite;
        private int[] mDurations;
        private String[] mFilePaths;
        private int mDurationScale;

        public FrameParser() {
            mInfinite = false;
        }

        public void load(String path) {
            // A null result means the file could not be read; every field then keeps its default.
            fileData = readFile(loaderContext, path, (byte) 0);
            if (fileData == null) {
                return;
            }

            parse(fileData, true);
        }

        @Override
        protected void onTag(int type, int id, int len) {
            switch (type) {
                // animation header block
                case 0x414E49:
                    switch (id) {
                        case 0x6E:
                            // Must come before the per-frame entries: those write into the arrays
                            // sized here, and frame entries that arrive earlier are dropped.
                            mFrameCount = readInt(len);
                            if (mFrameCount < 0) {
                                mFrameCount = 0;
                            }
                            mFilePaths = new String[mFrameCount];
                            mDurations = new int[mFrameCount];
                            break;

                        case 0x73:
                            mDurationScale = readInt(len);
                            // A zero scale whose three raw bytes equal the marker checked here
                            // also sets the infinite flag.
                            if (mDurationScale == 0 && len == 3 && valueBuffer[0] == 73 && valueBuffer[1] == 78
                                && valueBuffer[2] == 70) {
                                mInfinite = true;
                            }
                            break;

                        case 0x74:
                            mLoopMode = readInt(len);
                            break;

                        default:
                            break;
                    }
                    break;

                // per-frame block
                case 0x465241:
                    switch (id) {
                        case 1:
                            // Records are numbered from 1; numbers outside the array are ignored.
                            if (mFilePaths != null && recordIndex >= 1 && recordIndex <= mFilePaths.length) {
                                try {
                                    // If the exception is thrown, it is swallowed and the slot
                                    // stays null.
                                    mFilePaths[recordIndex - 1] = new String(valueBuffer, 0, len, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                            break;

                        case 0x72:
                            // Durations are stored unscaled; mDurationScale is applied only in
                            // getDuration.
                            if (mDurations != null && recordIndex >= 1 && recordIndex <= mDurations.length) {
                                mDurations[recordIndex - 1] = readInt(len);
                            }
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }

        @Override
        protected void onRecord(int tag) {
        }
    }
}
