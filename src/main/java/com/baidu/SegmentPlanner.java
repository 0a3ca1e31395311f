/*
 * Packs a stream of item lengths into segments that each hold maxSegments units and up to eight
 * entries, read back through getSegmentCount and getSegmentLengths. obtain() resets and configures
 * one shared instance. Each plan(length) call turns the length into a unit demand and appends it
 * to the open segment, opening a new one when the cursor marks the current one closed. A scratch
 * Segment named cursor mirrors the open segment, holding raw item lengths, the closed flag and, in
 * modes 1 and 2, the shared entry width. Segments live in lazily created blocks of 128.
 */
package com.baidu;

import java.util.Arrays;

public class SegmentPlanner {
    private static SegmentPlanner instance;
    private int maxSegments;
    private int unitSize;
    private byte mode;
    private Segment cursor;
    private int segmentCount;
    private Block[] blocks;
    private int stepIndex;

    /**
     * In a real segment, lengths holds unit widths and level is the step index at which it was
     * opened. The cursor instead stores raw item lengths, its closed flag means the open segment
     * is full, and its level is the current shared width.
     */
    class Segment {
        private byte[] lengths = new byte[8];
        private byte count;
        private byte closed;
        private int level;

        void reset() {
            Arrays.fill(lengths, (byte) 0);
            count = 0;
            closed = 0;
            level = 0;
        }

        void copyFrom(Segment source) {
            count = source.count;
            closed = source.closed;
            level = source.level;
            System.arraycopy(source.lengths, 0, lengths, 0, 8);
        }
    }

    class Block {
        Segment[] segments = new Segment[128];

        Block() {
            for (int i = 0; i < segments.length; i++) {
                segments[i] = new Segment();
            }
        }

        void reset() {
            for (int i = 0; i < segments.length; i++) {
                segments[i].reset();
            }
        }
    }

    SegmentPlanner() {
        cursor = new Segment();
        cursor.reset();
        // 32 blocks of 128 give room for 4096 segments; allocSegment creates each block on first
        // use.
        blocks = new Block[32];
    }

    void reset() {
        maxSegments = 0;
        unitSize = 0;
        mode = 0;
        segmentCount = 0;
        stepIndex = 0;
        cursor.reset();
        if (blocks != null) {
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i] != null) {
                    blocks[i].reset();
                }
            }
        }
    }

    /**
     * numSegments outside 2..8 returns null. An odd count gives mode 2 when preferredMode is 1 and
     * 0 otherwise. An even count gives 0 when preferredMode is 2 and 1 otherwise, so 6 with
     * preference 0 yields 1. cursor.closed starts at 1 so the first plan call opens a segment, and
     * each call reconfigures the same instance, discarding earlier plans.
     */
    public static SegmentPlanner obtain(byte numSegments, int segmentSize, byte preferredMode) {
        if (numSegments < 2 || numSegments > 8) {
            return null;
        }
        if (instance == null) {
            instance = new SegmentPlanner();
        } else {
            instance.reset();
        }
        if (instance != null) {
            instance.maxSegments = numSegments;
            instance.unitSize = segmentSize;
            instance.mode = 0;
            instance.cursor.closed = 1;
            if ((numSegments & 1) != 0) {
                if (preferredMode == 1) {
                    instance.mode = 2;
                }
            } else if (preferredMode == 2) {
                instance.mode = 0;
            } else {
                instance.mode = 1;
            }
            return instance;
        }
        return null;
    }

    /**
     * Index 300 maps to block 2, offset 44; indexes at or past segmentCount give null.
     */
    public Segment getSegment(int index) {
        if (index < segmentCount) {
            int offset = index & 0x7F;
            int blockIdx = index >> 7;
            Block block = blocks[blockIdx];
            if (block != null) {
                return block.segments[offset];
            }
        }
        return null;
    }

    /**
     * Opens the next segment with the given level. It clears the cursor so its entries line up
     * with the new, empty segment and resets the shared width to 1.
     */
    Segment allocSegment(int level) {
        int blockIdx = segmentCount >> 7;
        if (blocks[blockIdx] == null) {
            blocks[blockIdx] = new Block();
        }
        segmentCount++;
        cursor.reset();
        Segment seg = getSegment(segmentCount - 1);
        seg.level = level;
        cursor.level = 1;
        return seg;
    }

    int sumLengths(Segment seg) {
        int total = 0;
        for (int i = 0; i < seg.count; i++) {
            total += seg.lengths[i];
        }
        return total;
    }

    // Records an item of the given length: its unit demand goes into the current
    // segment, or into a newly opened one once the current segment is closed or full.
    public void plan(int length) {
        // Ceiling division: unitSize 10 and length 25 give 3 units. unitSize must be non-zero.
        int demand = (length + unitSize - 1) / unitSize;
        boolean done = false;
        Segment seg = null;
        while (!done) {
            // A new segment is opened when the previous one was closed; otherwise the last one is
            // reused. stepIndex grows on every pass of this loop.
            if (cursor.closed > 0) {
                seg = allocSegment(stepIndex);
            } else {
                int idx = segmentCount - 1;
                seg = getSegment(idx);
            }
            stepIndex++;
            if (demand > maxSegments) {
                demand = maxSegments;
            }
            if (mode == 0) {
                int consumed = sumLengths(seg);
                int avail = maxSegments - consumed;
                // Mode 0 packs demands in arrival order and closes the segment when it is exactly
                // filled.
                if (avail >= demand) {
                    seg.lengths[seg.count] = (byte) demand;
                    seg.count++;
                    cursor.lengths[cursor.count] = (byte) length;
                    cursor.count++;
                    if (avail == demand) {
                        cursor.closed = 1;
                    }
                    done = true;
                } else if (avail < demand) {
                    for (int i = 0; i < avail; i++) {
                        int bestIdx = 0;
                        int bestVal = 0;
                        for (int j = 0; j < seg.count; j++) {
                            int ratio = cursor.lengths[j] / seg.lengths[j];
                            if (ratio > bestVal) {
                                bestVal = ratio;
                                bestIdx = j;
                            }
                        }
                        seg.lengths[bestIdx] = (byte) (seg.lengths[bestIdx] + 1);
                    }
                    cursor.closed = 1;
                    done = false;
                }
            } else {
                done = true;
            }
        }
        // Modes 1 and 2 take the same path, where all entries of a segment share one width,
        // cursor.level. A larger demand is raised to the next divisor of maxSegments, so 3 with 8
        // units becomes 4. Existing entries are widened to it when one more entry of that width
        // still fits.
        if (mode == 1 || mode == 2) {
            if (demand > cursor.level) {
                while (maxSegments % demand != 0) {
                    demand++;
                }
                done = false;
                while (!done) {
                    if (maxSegments / demand > seg.count) {
                        for (int i = 0; i < seg.count; i++) {
                            seg.lengths[i] = (byte) demand;
                        }
                        cursor.level = demand;
                        done = true;
                    } else {
                        // Otherwise the segment is cut. hi is the smallest width at or above the
                        // current one that divides maxSegments into no more parts than there are
                        // entries. That many entries stay in the closed segment at width hi, and
                        // the rest move with their raw lengths to a new segment. Example: 8 units,
                        // two entries of width 2 and a demand of 4 give hi 4; both entries stay,
                        // nothing moves, and the item starts the new segment.
                        int hi = cursor.level;
                        while (maxSegments % hi != 0 || maxSegments / hi > seg.count) {
                            hi++;
                        }
                        int newParts = maxSegments / hi;
                        Segment oldSeg = new Segment();
                        oldSeg.copyFrom(seg);
                        Segment oldCursor = new Segment();
                        oldCursor.copyFrom(cursor);
                        // The new segment's level is the old level plus the entries kept.
                        // allocSegment clears the cursor, which is why its contents were copied
                        // first.
                        Segment newSeg = allocSegment(oldSeg.level + newParts);
                        seg.count = (byte) newParts;
                        seg.closed = 1;
                        for (int i = 0; i < seg.count; i++) {
                            seg.lengths[i] = (byte) hi;
                        }
                        int remaining = oldSeg.count - seg.count;
                        newSeg.count = (byte) remaining;
                        cursor.count = (byte) remaining;
                        cursor.level = oldCursor.level;
                        for (int i = 0; i < remaining; i++) {
                            int offset = i + newParts;
                            newSeg.lengths[i] = oldSeg.lengths[offset];
                            cursor.lengths[i] = oldCursor.lengths[offset];
                        }
                        seg = newSeg;
                        done = false;
                    }
                }
            }
            int consumed = sumLengths(seg);
            int avail = maxSegments - consumed;
            // The item is never narrower than the shared width, and the segment closes once it is
            // exactly filled.
            if (demand < cursor.level) {
                demand = cursor.level;
            }
            seg.lengths[seg.count] = (byte) demand;
            seg.count++;
            cursor.lengths[cursor.count] = (byte) length;
            cursor.count++;
            if (avail == demand) {
                cursor.closed = 1;
            }
        }
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    /**
     * outBuf must hold at least 8 bytes, since they are zeroed first. Returns the entry count, or
     * 0 for a missing segment.
     */
    public int getSegmentLengths(int index, byte[] outBuf) {
        Arrays.fill(outBuf, 0, 8, (byte) 0);
        Segment seg = getSegment(index);
        if (seg == null) {
            return 0;
        }
        for (int i = 0; i < seg.count && i <= 8; i++) {
            outBuf[i] = seg.lengths[i];
        }
        return seg.count;
    }
}
