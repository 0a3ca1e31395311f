/*
 * Tracks one composition in an input method: the keys typed so far (candidates), the text already
 * converted from them (composing), and the display text and per-key widths that the input core
 * reports for the keys not yet converted. `cursor` splits converted keys from pending ones, and
 * `commitPos` marks where selected ranges end. `caretPos` is counted in composing characters plus
 * pending keys. Spans, with the parallel `spanLengths`/`spanByteLengths` arrays, record each
 * conversion and selection so that `undoLast` and `deleteBackward` can reverse them in the same
 * order. Edits queue operations in `pendingOps`, which `queryCandidates` later replays into the
 * input core. `refreshText` must run after edits that clear the display text before widths or text
 * are read again.
 */
package com.baidu;

import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most list and array fields are created lazily by `ensureBuffers` and set to null by `reset`, so
 * most readers check for null first; `copy()` accepts another instance through `MarkerInterface`.
 */
public class ComposingBuffer implements MarkerInterface {
    /**
     * Keys before `cursor` stay in the list after they are converted, so indexes into this list
     * are absolute, while `charWidths` is indexed relative to `cursor`.
     */
    private List<CandidateInfo> candidates;  // All candidate info objects in order
    /**
     * Type 0 entries are pushed by `appendText` and type 1 entries by `addSpan`; `undoLast` pops
     * from the end, so list order is undo order.
     */
    private List<Span> spans;                // Span regions in order
    /**
     * Set by `resetCharFlags` through `countFlaggedChars`; it sizes the array that `getKeyHints`
     * returns.
     */
    private int hintCount;           // Count of key hint segments
    /**
     * Filled by the input core in `resetCharFlags` with 64 entries, paired index by index with
     * `charFlags`.
     */
    private byte[] charCodes;        // Character codes for key hint segments
    private byte[] charFlags;        // Flags for key hint segments
    /**
     * Guarded by synchronizing on the list itself; entries are only added while
     * `isLoggingEnabled()` holds and are taken oldest first by `queryCandidates`.
     */
    private List<Byte> pendingOps;   // Pending edit operations (1: insert, 2: delete)
    /**
     * Set by `setSegments` and cleared by `addCandidate`; in non-caret mode it makes the next
     * `deleteBackward` call `undoLast` instead of removing a key.
     */
    private boolean undoPending;     // When set, deleteBackward undoes the last span
    /**
     * Bounded by the 64-entry arrays; `appendText` refuses to add once this exceeds 63.
     */
    private int spanCount;           // Number of entries in spanLengths and spanByteLengths
    private byte[] spanLengths;      // Number of keys in each appended span
    private byte[] spanByteLengths;  // Length of the text appended for each span
    /**
     * Keys at indexes below this have been turned into `composing` text; `appendText` advances it
     * and `undoLast`/`deleteBackward` move it back.
     */
    private int cursor;              // Index of the first candidate not yet converted
    /**
     * Kept at or above `cursor` by `appendText`, and advanced by `addSpan` past each selected
     * range.
     */
    private int commitPos;           // Boundary between settled and pending candidates
    /**
     * Measured in composing characters followed by pending keys; `adjustedPos` converts it to an
     * index in `candidates`.
     */
    private int caretPos;            // Logical caret position in the composing text
    private boolean predictOnly;     // True: caret-based editing of the composing text
    private byte maxCandidates;      // Max number of candidates
    /**
     * Compared with `>=` in `isBeyondMaxLength`, so a length equal to the limit already counts as
     * beyond.
     */
    private byte maxLength;          // Length limit checked by isBeyondMaxLength
    /**
     * Null after any edit until `refreshText` asks the input core again.
     */
    private String text;             // Display text from the input core
    private StringBuilder composing; // Converted text
    /**
     * Incremented by `setSegments` up to 63 and decremented as `deleteBackward` and `undoLast`
     * remove converted text.
     */
    private int pendingCount;        // Segment count recorded in segLengths
    /**
     * Indexed by segment number up to 63; `deleteBackward` reads entry `pendingCount - 1` to know
     * how many keys the last segment used.
     */
    private int[] segLengths;        // Segment lengths of converted text
    private boolean dirty;           // True: content changed since last redraw
    private byte mode;               // Current candidate mode
    /**
     * 64 bytes; `buildInputText` writes one code per pending key and a 0 after them.
     */
    private byte[] textBuf;          // Current input character string (1 trailing NUL)
    /**
     * Bit 1 means upper case and bit 4 a fuzzy key; the array is handed to the input core by
     * `buildInputText`.
     */
    private byte[] caseFlags;        // Case flags for each character
    private StringBuilder pendingText;  // Unconverted input as typed
    private byte textLength;         // Length of textBuf
    /**
     * Filled by the input core in `refreshText`; entry i is the width in `text` of key `cursor +
     * i`.
     */
    private byte[] charWidths;       // Encoded length of each input character
    private byte inputType;          // Input type; 2 shows settled segments separately

    /**
     * Non-static inner class, cloned field by field in `copy()`.
     */
    class Span implements Cloneable {
        int length;  // Number of keys in this span
        /**
         * `appendText` stores the key count here; `addSpan` stores its argument minus one.
         */
        int offset;  // Offset value supplied by the caller
        byte type;   // 0: appended text  1: selected range
        /**
         * `length` keys from this index belong to the span.
         */
        int start;   // Starting position in candidates list

        public Span(byte type, int offset, int startPosition, int spanLength) {
            this.type = type;
            this.offset = offset;
            start = startPosition;
            length = spanLength;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public String toString() {
            // Produces the space-separated form that `dumpSpans` joins with "|".
            return type + " " + offset + " " + start + " " + length;
        }
    }

    public byte getInputType() {
        return inputType;
    }

    /**
     * Reset when the last key is removed, and told the composing length before a commit.
     */
    private InputBuffer candidateUI;
    /**
     * Supplies the type, typeGroup, inputLang and subState values that choose behaviour throughout
     * the class.
     */
    private InputState config;

    /**
     * `initState` runs before `config` is set, which is safe because it only allocates buffers;
     * the configuration and the UI table are then taken from the service and a static field.
     */
    public ComposingBuffer(ImeService service) {
        initState();
        this.config = service.imeState;
        this.candidateUI = ImeService.spTableManager;
    }

    /**
     * Clear all composing state: candidates, spans, text buffers, and position markers.
     */
    public void reset() {
        // `textBuf` is kept, not nulled, so `clearTextBuf` and `buildInputText` can still write to
        // it after a reset.
        clearTextBuf();
        composing = null;
        pendingText = null;
        // With `candidates` null, the next `addCandidate` zeroes the span and hint counts and
        // reallocates through `ensureBuffers`.
        candidates = null;
        spans = null;
        setText(null);
        cursor = 0;
        commitPos = 0;
        caretPos = 0;
        pendingCount = 0;
        segLengths = null;
        spanCount = 0;
        spanByteLengths = null;
        spanLengths = null;
        dirty = false;
        charWidths = null;
        undoPending = false;
        hintCount = 0;
        charCodes = null;
        charFlags = null;
        // Cleared in place rather than nulled, so `isSpanStackEmpty` and the synchronized blocks
        // keep the same list object.
        if (pendingOps != null) {
            pendingOps.clear();
        }
        // `spans` is null at this point, so the shared flag is published as false.
        updateHasSpans();
    }

    /**
     * Returns false when the limit from `configureLimits` is reached or a separator would sit next
     * to another; otherwise it stores a copy and marks the buffer dirty.
     */
    public final boolean addCandidate(CandidateInfo candidate) {
        // Runs on the first key after `reset`; the counts are zeroed so stale entries in the
        // reused parallel arrays are ignored.
        if (candidates == null) {
            spanCount = 0;
            hintCount = 0;
            ensureBuffers();
        }
        int size = candidates.size();
        if (size < maxCandidates) {
            // Reject a separator next to another separator
            if (candidate.code == 39 && size > 0) {
                // The neighbour check runs when mode is neither 1 nor 3, or in mode 1 when
                // `config.inputLang` is not 1; mode 3 never checks.
                if (mode != 1 ? mode != 3 : config.inputLang != 1) {
                    // By default the neighbour is the last key; in caret editing it is the key
                    // before the caret, unless mode is 1 and `skipBoundary` is set.
                    int index = size - 1;
                    if (predictOnly && (mode != 1 || !AppPrefValues.skipBoundary)) {
                        index = adjustedPos(caretPos) - 1;
                    }
                    // Both sides of the insertion point are tested. When appending, `next` equals
                    // the size and is out of range, so only the last key counts. Example: keys [a,
                    // 39, b] with the caret mapped to index 2 give index 1, a separator, so the
                    // new separator is rejected.
                    int next = index + 1;
                    if (index >= 0 && index < size && candidates.get(index).code == 39
                            || next >= 0 && next < size && candidates.get(next).code == 39) {
                        return false;
                    }
                }
            }
            // The list holds a fresh `CandidateInfo` filled by `copyFrom`, not the caller's
            // instance.
            CandidateInfo copy = new CandidateInfo();
            copy.copyFrom(candidate);
            updatePredictEnabled();
            if (predictOnly) {
                // Selected ranges at or covering the insertion point are dropped before the key
                // goes in, so their boundaries never include the new key. An index past the end
                // appends instead of inserting.
                int pos = adjustedPos(caretPos);
                removeSpansFrom(pos, false);
                if (pos > candidates.size()) {
                    candidates.add(copy);
                } else {
                    candidates.add(pos, copy);
                }
                caretPos++;
            } else {
                candidates.add(copy);
            }
            // Op 1 tells `queryCandidates` to send the key just inserted to the input core.
            if (isLoggingEnabled()) {
                if (pendingOps != null) {
                    synchronized (pendingOps) {
                        pendingOps.add((byte) 1);
                    }
                }
            }
            // The display text no longer matches the keys; callers must call `refreshText` before
            // reading `text` or `charWidths`.
            setText(null);
            dirty = true;
            // After a new key, backspace removes keys again instead of undoing a span.
            undoPending = false;
            return true;
        }
        return false;
    }

    /**
     * Despite its name, this decides whether edits are queued in `pendingOps` for
     * `queryCandidates`.
     */
    public final boolean isLoggingEnabled() {
        return config.type == 33 && config.inputLang == 2;
    }

    private void updateHasSpans() {
        // Slot 47 of the shared flag array mirrors whether any span exists; every method that
        // changes `spans` calls this afterwards.
        AppContext.flagBoolArray[47] = spans != null && !spans.isEmpty();
    }

    public final int getCandidateSize() {
        return (candidates != null) ? candidates.size() : 0;
    }

    private void initState() {
        textLength = 0;
        spanCount = 0;
        hintCount = 0;
        ensureBuffers();
    }

    /**
     * Allocates only missing buffers, with 64 entries each; existing buffers are neither cleared
     * nor resized.
     */
    private void ensureBuffers() {
        if (caseFlags == null) caseFlags = new byte[64];
        if (textBuf == null) textBuf = new byte[64];
        if (candidates == null) candidates = new ArrayList<CandidateInfo>();
        if (spans == null) spans = new ArrayList<Span>();
        if (pendingOps == null) pendingOps = new ArrayList<Byte>();
        if (spanLengths == null) spanLengths = new byte[64];
        if (spanByteLengths == null) spanByteLengths = new byte[64];
        if (charCodes == null) charCodes = new byte[64];
        if (charFlags == null) charFlags = new byte[64];
    }

    /**
     * Tests only whether `pendingOps` is unallocated. The constructor allocates it and
     * `reset`/`copy` only clear it, so this is false for any constructed instance.
     */
    public boolean isSpanStackEmpty() {
        return pendingOps == null;
    }

    public final boolean isSpecialInput() {
        return (config.subState == 1) && (config.type == 33)
                && AppContext.flagBoolArray[53];
    }

    /**
     * Passes the current key codes and mode to the input core; the result is whatever `findBytes`
     * returns.
     */
    public int getCandidateAt(int index) {
        return AppContext.inputCore.findBytes(textBuf, index, mode);
    }

    /**
     * Only a case flag of exactly 1 uppercases a key, so a fuzzy key flagged 5 (1 | 4) is left as
     * is. Subtracting 32 maps 'a'..'z' onto 'A'..'Z', for example 'b' (98) becomes 'B' (66).
     */
    public void applyCase() {
        for (int i = 0; i < textLength; i++) {
            if ((textBuf[i] >= 'a') && (textBuf[i] <= 'z') && (caseFlags[i] == 1)) {
                textBuf[i] = (byte) (textBuf[i] - 32);
            }
        }
    }

    public String getTextString() {
        // Returns an empty string rather than throwing when the recorded length exceeds the
        // buffer; bytes are decoded with the platform default charset.
        if ((textBuf == null) || (textLength > textBuf.length)) {
            return "";
        } else {
            return new String(textBuf, 0, textLength);
        }
    }

    /**
     * Gives the composing length of all appended spans. When a selection is pending (`cursor <
     * commitPos`), it also adds the display width of the keys from `cursor` to the end of the last
     * selected span. Example: byte lengths {2,1}, cursor 5, last selected span start 5 length 2,
     * widths {3,2} gives 3 + 3 + 2 = 8.
     */
    public final int getPreviousLength() {
        int length = 0;
        if (cursor < commitPos) {
            for (int i = 0; i < spanCount; i++) {
                length += spanByteLengths[i];
            }

            for (int i = spans.size() - 1; i >= 0; i--) {
                Span span = spans.get(i);

                if (span.type == 1) {
                    for (int j = cursor; j < span.start + span.length; j++) {
                        length += charWidths[j - cursor];
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < spanCount; i++) {
                length += spanByteLengths[i];
            }
        }
        return length;
    }

    /**
     * Gives the text length before the last span. For a selected span this is all appended text
     * plus the widths of the keys from `cursor` up to its start; for an appended span it is every
     * appended span but the last. Example: byte lengths {2,3} with a type 0 last span gives 2.
     */
    public final int getLastSegmentLength() {
        int length = 0;
        if ((spans != null) && (0 < spans.size())) {
            Span span = spans.get(spans.size() - 1);

            if (span.type == 1) {
                for (int i = 0; i < spanCount; i++) {
                    length += spanByteLengths[i];
                }
                for (int i = cursor; i < span.start; i++) {
                    length += charWidths[i - cursor];
                }
            } else {
                for (int i = 0; i < (spanCount - 1); i++) {
                    length += spanByteLengths[i];
                }
            }
        }
        return length;
    }

    /**
     * A selected span's length is the sum of its keys' widths, with `charWidths` indexed relative
     * to `cursor`; an appended span's length is its recorded text length.
     */
    public final int getLastSpanLength() {
        int length = 0;
        if ((spans != null) && (0 < spans.size())) {
            Span span = spans.get(spans.size() - 1);

            if (span.type == 1) {
                for (int i = span.start; i < span.start + span.length; i++) {
                    length += charWidths[i - cursor];
                }

            } else {
                length = spanByteLengths[spanCount - 1];
            }
        }

        return length;
    }

    public final boolean isSpanStackEmptyCheck() {
        return (spans == null) || (spans.size() == 0);
    }

    /**
     * Makes the same input core call as `getCandidateAt`.
     */
    public int getCandidateAtPos(int index) {
        return AppContext.inputCore.findBytes(textBuf, index, mode);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUndoPending(boolean undoPending) {
        this.undoPending = undoPending;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Mode 5 takes its limit from the input core's match length; mode 4 allows four keys of
     * length, and 4 or 63 candidates depending on `wideLimit`; every other mode allows 63 of each.
     */
    public void configureLimits(byte mode) {
        switch (mode) {
        case 5:
            maxLength = 0;
            maxLength = (byte) AppContext.inputCore.PlGetMatchLen();

            // Clamped to 63 to fit the 64-byte buffers, and 0 is treated as no limit. Example: a
            // core value of 10 sets both limits to 10, and 0 sets both to 63.
            if (maxLength > 63) {
                maxLength = 63;
            } else if (maxLength == 0) {
                maxLength = 63;
            }
            maxCandidates = maxLength;

            break;
        case 4:

            if (AppPrefValues.wideLimit) {
                maxCandidates = 63;
            } else {
                maxCandidates = 4;
            }

            maxLength = 4;

            break;
        case 2:
            maxCandidates = 63;
            maxLength = 63;

            break;
        default:
            maxCandidates = 63;
            maxLength = 63;
        }
    }

    public void resetMaxCandidates() {
        maxCandidates = 63;
    }

    /**
     * True when the key count has reached the current limit, which is the same test `addCandidate`
     * applies before refusing a key.
     */
    public boolean isCandidateFull() {
        return getCandidateSize() >= maxCandidates;
    }

    /**
     * Example: with `maxLength` 4, a length of 4 already returns true.
     */
    public boolean isBeyondMaxLength(int len) {
        return len >= maxLength;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Caret editing is on only when both conditions hold: the input type is 33, 34, 35, 38 or 39,
     * or the service flags are active; and the current rom mode (1 or 2) has its preference
     * enabled. Without a configuration it is off.
     */
    public final void updatePredictEnabled() {
        if (config != null) {
            predictOnly = ((config.type == 33)
                    || (config.type == 34)
                    || (config.type == 35)
                    || (config.type == 38)
                    || (config.type == 39)
                    || ((AppContext.imeService.imeFlags != null)
                    && AppContext.imeService.imeFlags.isActive()))
                    && (((AppContext.romMode == 1) && AppPrefValues.romOneEnabled)
                    || ((AppContext.romMode == 2) && AppPrefValues.romTwoEnabled));
        } else {
            predictOnly = false;
        }
    }

    public boolean isPredictEnabled() {
        return predictOnly;
    }

    public void setPredictEnabled(boolean value) {
        predictOnly = value;
    }

    /**
     * Converts a caret position into an index in `candidates` by swapping the converted text
     * length for the number of keys that produced it. Example: two keys converted into one
     * character (span lengths {2}, byte lengths {1}) and a caret of 2 give 2 + 2 - 1 = 3.
     */
    private final int adjustedPos(int pos) {
        return pos + getMatchLength()
                - getSpanByteLengthSum();
    }

    /**
     * Sums the key counts of all appended spans, which equals the number of keys before `cursor`
     * that conversions consumed.
     */
    private final int getMatchLength() {
        int length;
        if (spanCount <= 0) {
            length = 0;
        } else {
            length = 0;

            for (int i = 0; i < spanCount; i++) {
                length += spanLengths[i];
            }
        }
        return length;
    }

    /**
     * Sums the text lengths of all appended spans, which matches the composing length built by
     * `appendText`.
     */
    private final int getSpanByteLengthSum() {
        int length;
        if (spanCount <= 0) {
            length = 0;
        } else {
            length = 0;

            for (int i = 0; i < spanCount; i++) {
                length += spanByteLengths[i];
            }
        }

        return length;
    }

    public final int toPosition(int txtLen) {
        // Maps a length in the composing text to a position counted in
        // converted characters plus candidates.
        if ((candidates == null) || candidates.isEmpty()) {
            return 0;
        }
        // Lengths inside the composing text are returned unchanged; beyond it, each pending key
        // adds its display width until the length is reached or the keys run out. Example:
        // composing length 1, widths {2,3}, `txtLen` 4: 1→3 after one key (position 2), 3→6 after
        // the second (position 3), so 3 is returned.
        if (composing == null || txtLen > composing.length()) {
            int strLen = (composing == null) ? 0 : composing.length();
            int pos = strLen;
            for (int index = 0; (cursor + index < candidates.size()) && (strLen < txtLen); ++index) {
                strLen += getCharWidth(index);
                pos += 1;
            }
            txtLen = pos;
        }
        return txtLen;
    }

    public void setCaretFromChar(int charCount) {
        caretPos = toPosition(charCount);
    }

    /**
     * Counts only non-space characters before `charCount`, so the spaces `getComposingText`
     * inserts do not shift the caret.
     */
    public void setCaretFromString(String str, int charCount) {
        caretPos = toPosition(countNonSpace(str, charCount));
    }

    /**
     * Positions past the end of the string are ignored. Example: ("ab c", 4) returns 3.
     */
    public final int countNonSpace(String str, int pos) {
        int nonSpaceCount = 0;

        for (int i = 0; i < pos; i++) {
            if ((i < str.length()) && (str.charAt(i) != ' ')) {
                nonSpaceCount++;
            }
        }

        return nonSpaceCount;
    }

    /**
     * Returns 0 for out-of-range indexes, so callers may probe neighbours such as `i - 1` or `i +
     * 1` freely; `charWidths` itself must already exist.
     */
    private final int getCharWidth(int index) {
        return ((index >= 0) && (index < charWidths.length)) ? charWidths[index] : 0;
    }

    /**
     * Returns null unless hints are enabled and at least one flagged character exists; each hint's
     * start is the composing length plus the widths of the keys before it.
     */
    public final KeyHint[] getKeyHints() {
        if (AppPrefValues.keyHintEnabled && charCodes != null && charFlags != null && hintCount > 0) {
            KeyHint[] hints = new KeyHint[hintCount];
            int count = 0;
            for (int i = 0; i < charCodes.length && count < hintCount; i++) {
                if (charFlags[i] != 0) {
                    int start = composing != null ? composing.length() : 0;
                    // Flags 2 and 18 mark a hint that also covers the previous key, so its start
                    // stops one key earlier. Example: no composing text, widths {1,2,1} and flag 2
                    // at index 2 give start 1 and width 2 + 1 = 3.
                    int last = charFlags[i] != 2 && charFlags[i] != 18 ? i - 1 : i - 2;
                    for (int j = 0; j <= last; j++) {
                        start += getCharWidth(j);
                    }
                    int width;
                    switch (charFlags[i]) {
                    case 1:
                    case 4:
                        width = getCharWidth(i);
                        break;
                    case 2:
                    case 18:
                        width = getCharWidth(i - 1) + getCharWidth(i);
                        break;
                    case 8:
                        width = getCharWidth(i) + getCharWidth(i + 1);
                        break;
                    default:
                        width = 0;
                        break;
                    }
                    hints[count] = new KeyHint(start, width, (char) charCodes[i], charFlags[i]);
                    count++;
                    // A pair of 8 flags forms one hint
                    if (charFlags[i] == 8 && i + 1 < charFlags.length && charFlags[i + 1] == 8) {
                        i++;
                    }
                }
            }
            return hints;
        }
        return null;
    }

    /**
     * True only once keys exist and every one of them has been converted.
     */
    public boolean isAllConsumed() {
        return candidates != null && candidates.size() > 0 && candidates.size() <= cursor;
    }

    public boolean isCaretAfter(int pos) {
        return caretPos > pos;
    }

    public boolean isCaretAtOrAfter(int pos) {
        return caretPos >= pos;
    }

    public boolean isCaretBefore(int pos) {
        return caretPos < pos;
    }

    public boolean isCaretAtOrBefore(int pos) {
        return caretPos <= pos;
    }

    /**
     * Stops at zero; `moveCaret` and `moveCaretRight` apply no bound at either end.
     */
    public void moveCaretLeft() {
        if (caretPos > 0) {
            caretPos -= 1;
        }
    }

    public void moveCaret(int delta) {
        caretPos += delta;
    }

    public void moveCaretRight() {
        caretPos += 1;
    }

    public int getCaretPos() {
        return caretPos;
    }

    public void setCaretPos(int caretPos) {
        this.caretPos = caretPos;
    }

    /**
     * True when no key exists at `cursor + offset`, and also when there is no key list at all.
     */
    public final boolean isAtEndOffset(int offset) {
        if (candidates == null) {
            return true;
        }

        return !(cursor + offset < candidates.size());
    }

    /** The key hint tip over the composing text is shown (there are key hint segments). */
    public boolean isTipShowing() {
        return hintCount > 0;
    }

    /** The input as typed and not yet converted, null when none. */
    public String getRawInput() {
        return pendingText == null ? null : pendingText.toString();
    }

    /** There is composed text ready to commit. */
    public boolean isReady() {
        return hasComposing();
    }

    /** Replaces the composed text by text and puts the caret after its first charCount chars. */
    public void replaceText(String text, int charCount) {
        if (composing == null) {
            composing = new StringBuilder();
        }
        // The caret is recomputed through `toPosition`, so a `charCount` beyond the new text
        // counts into the pending keys.
        composing.setLength(0);
        composing.append(text);
        setCaretFromChar(charCount);
        dirty = true;
    }

    /** The selected ranges of the text (span index and length, in the text's chars). */
    public InputData[] getSpans() {
        if (spans == null) {
            return null;
        }
        List<InputData> selected = new ArrayList<InputData>();
        for (Span span : spans) {
            if (span != null && span.type == 1) {
                // The start and length passed on are the span's candidate index and key count as
                // stored, with a char of 0.
                selected.add(new InputData(span.start, span.length, (char) 0, span.type));
            }
        }
        return selected.toArray(new InputData[0]);
    }

    public boolean hasComposing() {
        return (composing != null) && (composing.length() > 0);
    }

    public final int getComposingLength() {
        return (composing != null) ? composing.length() : 0;
    }

    public final String getComposing() {
        if (composing == null) {
            return null;
        }
        return composing.toString();
    }

    /**
     * Moves `charCount` pending keys into the converted text `str`, records the conversion as a
     * type 0 span for undo, and advances `cursor` and, if needed, `commitPos`.
     */
    public final void appendText(String str, int charCount) {
        ensureBuffers();

        // Protects the 64-entry span arrays: index 63 is the last one written.
        if (spanCount > 63) {
            return;
        }

        int eraseLen = 0;
        // The end position of the whole display is measured before `str` is appended, so it can be
        // reused below as the point where the new text replaces the keys.
        if (predictOnly && (null != candidates)) {
            String displayText = getComposingText(true);
            int nonSpace = countNonSpace(displayText, displayText.length());
            eraseLen = toPosition(nonSpace);
        }
        if (str != null) {
            if (composing == null) {
                composing = new StringBuilder();
            }

            composing.append(str);
        }
        if (candidates != null) {
            if (predictOnly) {
                // For each separator among the keys being converted, stores the run of keys ending
                // at it into `segLengths`, starting at index `pendingCount`. Example: keys a, b,
                // 39, c give 3; the trailing c is not recorded.
                if ((config.typeGroup == 32) && (config.type == 34)) {
                    if (segLengths == null) {
                        segLengths = new int[63];
                    }

                    int oldCount = pendingCount;
                    int segLen = 0;

                    for (int i = 0; i < charCount; i++) {
                        segLen++;

                        if (candidates.get(cursor + i).code == 39) {
                            segLengths[oldCount] = segLen;
                            oldCount++;
                            segLen = 0;
                        }
                    }
                }
                if (inputType == 0) {
                    AppContext.imeService.imeController.keyHandler.sendKey((byte) 1);
                }
                // The caret moves to where the converted keys were replaced by `str`; `str` must
                // not be null on this path. Example: an end position of 5, with two keys replaced
                // by one character, gives 5 + 1 - 2 = 4.
                caretPos = eraseLen + str.length() - charCount;
            }
            spans.add(new Span((byte) 0, charCount, cursor, charCount));
            cursor += charCount;

            if (commitPos < cursor) {
                commitPos = cursor;
            }

            // Stored as bytes, so counts above 127 would wrap; `undoLast` reads these back to
            // reverse the step.
            spanLengths[spanCount] = (byte) charCount;
            spanByteLengths[spanCount] = (byte) str.length();
            spanCount++;
        }

        // The old display text covered the keys just consumed, so it is dropped until the next
        // `refreshText`.
        setText(null);
        dirty = true;

        updateHasSpans();
    }

    public final String getComposingOrEmpty() {
        return hasComposing() ? composing.toString() : "";
    }

    /**
     * Walks the display text in caret units: each composing character is one unit, each pending
     * key is one unit spanning its width, and spaces consume no unit.
     */
    public final String getTextBeforeCaret() {
        int remaining = caretPos;
        if (remaining <= 0) {
            return "";
        }

        String composingText = getComposingText(true);

        // A caret mapped to just past the last key covers the whole display text. `candidates`
        // must exist whenever the caret is positive.
        if (adjustedPos(remaining) == candidates.size()) {
            return composingText;
        }

        int charIndex = 0;
        int targetOffset = 0;

        while ((remaining > 0) && (charIndex < composingText.length())) {
            char currentChar = composingText.charAt(charIndex);

            // Past the composing part, the key's width is looked up by its index among the pending
            // keys.
            if ((currentChar != ' ')
                    && ((composing == null) || (composing.length() <= targetOffset))) {
                charIndex += getCharWidth(targetOffset - (composing == null ? 0 : composing.length()));
            } else {
                charIndex++;

                if (currentChar == ' ') {
                    continue;
                }

                // After a composing character, the separator space that `getComposingText` may
                // insert is skipped. Example: composing "AB", display "AB xy", widths {1,1} and
                // caret 3 give "AB x".
                if ((charIndex < composingText.length())
                        && (composingText.charAt(charIndex) == ' ')) {
                    charIndex++;
                }
            }

            remaining--;
            targetOffset++;
        }

        return composingText.substring(0, charIndex);
    }

    /**
     * Maps the end of the converted text to a caret position; this is 0 when nothing has been
     * converted.
     */
    public final int getCaretCandidateIndex() {
        int len = getComposingLength();

        return (len > 0)
            ? toPosition(countNonSpace(getComposingText(true), len))
            : len;
    }

    /**
     * Checks only the input type 33 and the service flags, without the rom mode preferences that
     * `updatePredictEnabled` also requires.
     */
    public final boolean isPredictable() {
        return (config.type == 33)
                || ((AppContext.imeService.imeFlags != null)
                && AppContext.imeService.imeFlags.isActive());
    }

    public void setInputType(byte inputmethod) {
        inputType = inputmethod;

        // Only input type 2 logs a statistics click, with one of two ids chosen by the trial
        // state.
        if (2 == inputmethod) {
            if (AppContext.isTrialEnabled()) {
                StatisticsManager.getInstance().logClick(394);
            } else {
                StatisticsManager.getInstance().logClick(396);
            }
        }
    }

    /**
     * Removes one unit of input. The result is true when keys remain or the deletion was handled
     * here. Without caret editing it undoes a span or removes the last key. With caret editing it
     * either shrinks the converted text, when the caret lies in it, or removes the key before the
     * caret.
     */
    public final boolean deleteBackward() {
        boolean result = false;

        if ((candidates != null) && (candidates.size() != 0)) {
            if (!predictOnly) {
                // After `setSegments`, the first backspace reverses the last span instead of
                // removing a key.
                if (undoPending) {
                    result = undoLast();
                } else {
                    int size = candidates.size();
                    if (size > 1) {
                        // When every key is converted, one key and its character are backed off.
                        // The character is deleted at the new `cursor` index.
                        if (cursor >= size) {
                            cursor--;
                            commitPos--;
                            composing.deleteCharAt(cursor);
                        } else {
                            int last = size - 1;
                            candidates.remove(last);
                            // If the removed key was inside the settled or selected part, the
                            // method re-enters itself with `undoPending` set so that `undoLast`
                            // also reverses the last span.
                            if (last <= commitPos) {
                                undoPending = true;
                                deleteBackward();
                                undoPending = false;
                            }
                            if (isLoggingEnabled()) {
                                if (pendingOps != null) {
                                    synchronized (pendingOps) {
                                        pendingOps.add((byte) 2);
                                    }
                                }
                            }
                        }
                        dirty = true;
                        result = true;
                    } else {
                        // A single key is not removed here; the candidate UI is reset and false is
                        // returned.
                        candidateUI.reset();
                    }
                }
            } else if (spanCount > 0 && adjustedPos(caretPos) <= cursor) {
                // With the caret at the very start there is nothing before it to delete; the call
                // only reports that keys remain.
                if ((caretPos == 0) && (candidates != null) && !candidates.isEmpty()) {
                    result = true;
                } else {
                    Span span = null;
                    for (int i = spans.size() - 1; i >= 0; i--) {
                        if (spans.get(i).type == 0) {
                            span = spans.get(i);
                            break;
                        }
                    }

                    // The keys of the last recorded segment are removed from the tail of the last
                    // appended span. Any exception inside ends the block with no rethrow, and
                    // steps already done stay done.
                    if (span != null && segLengths != null) {
                        try {
                            int last = spanCount - 1;
                            int removeCount = segLengths[pendingCount - 1];
                            int offset = 0;
                            for (int i = 0; i < last; i++) {
                                offset += spanLengths[i];
                            }
                            // Example: span lengths {2,3} and a segment of 2 keys give offset 2
                            // and remove indexes 4 and then 3, from high to low so lower indexes
                            // stay valid.
                            for (int i = spanLengths[last] - 1; i >= spanLengths[last] - removeCount; i--) {
                                candidates.remove(offset + i);
                            }
                            int end;
                            // A span whose text is longer than one character loses one character
                            // and the segment's keys; otherwise the whole span is dropped and the
                            // span count shrinks.
                            if (spanByteLengths[last] > 1) {
                                spanByteLengths[last]--;
                                spanLengths[last] -= removeCount;
                                span.length -= removeCount;
                                end = span.start + span.length;
                            } else {
                                end = span.start;
                                spans.remove(span);
                                spanCount--;
                            }

                            // Selected ranges after the removed keys are shifted left by
                            // `removeCount`; ranges lying wholly inside the removed stretch are
                            // dropped.
                            for (int i = spans.size() - 1; i >= 0; i--) {
                                Span other = spans.get(i);
                                if (other.type == 1 && other.start >= end && other.length > 0) {
                                    int otherEnd = other.start + other.length;
                                    int removedEnd = end + removeCount;
                                    if (otherEnd <= removedEnd) {
                                        spans.remove(i);
                                    } else if (other.start >= removedEnd) {
                                        other.start -= removeCount;
                                    }
                                }
                            }

                            // The character before the caret goes, and an empty builder becomes
                            // null so `hasComposing` and `getComposing` see no text.
                            composing.deleteCharAt(--caretPos);

                            if (composing.length() == 0) {
                                composing = null;
                            }
                            cursor -= removeCount;
                            commitPos -= removeCount;
                            pendingCount--;
                            // Calls into the input core are serialized on the shared core object,
                            // as elsewhere in this class.
                            synchronized (AppContext.inputCore) {
                                AppContext.inputCore.PlQueryCmd(1, 5);
                            }
                            dirty = true;
                        } catch (Exception e) {}

                        if ((candidates != null) && !candidates.isEmpty()) {
                            result = true;
                        }
                    } else {
                        result = undoLast();
                    }
                }
            } else {
                if (caretPos >= 1) {
                    // Converts the caret to the index of the key before it. A key inside a
                    // selected range drops the ranges that cover it before the key is removed.
                    int pos = adjustedPos(caretPos) - 1;

                    if (pos < commitPos) {
                        removeSpansFrom(pos, true);
                    }

                    candidates.remove(pos);
                    caretPos -= 1;

                    if (isLoggingEnabled()) {
                        if (pendingOps != null) {
                            synchronized (pendingOps) {
                                pendingOps.add((byte) 2);
                            }
                        }
                    }

                    dirty = true;

                    if ((candidates != null) && !candidates.isEmpty()) {
                        result = true;
                    } else {
                        candidateUI.reset();
                    }
                } else if ((caretPos == 0) && !candidates.isEmpty()) {
                    result = true;
                } else {
                    candidateUI.reset();
                }
            }
        }
        // Runs on every path, including when nothing was removed.
        updateHasSpans();
        return result;
    }

    /**
     * Builds the displayed composition: converted text, then the input core's text for the pending
     * keys. With `adjustSpans`, a space separates parts.
     */
    public final String getComposingText(boolean adjustSpans) {
        StringBuilder composingBuilder = new StringBuilder();
        boolean separate = true;
        boolean hasComposing;

        if ((composing != null) && (composing.length() != 0)) {
            composingBuilder.append(composing);
            hasComposing = true;
        } else {
            hasComposing = false;
        }

        // With caret editing and input type 2, keys from `cursor` to `commitPos` are shown settled
        // before the rest. Example: composing "AB", text "xyz", one settled key of width 1 gives
        // "ABx yz".
        if (predictOnly && (inputType == 2)) {
            String pendingSegment = text;

            // Add the settled portion first
            if (commitPos > cursor) {
                int skipLength = 0;

                for (int i = cursor; i < commitPos; i++) {
                    skipLength += charWidths[i - cursor];
                }

                // `text` must be non-null on this path; a settled width longer than the text
                // leaves the whole text pending.
                if ((skipLength > 0) && (skipLength <= text.length())) {
                    composingBuilder.append(text.substring(0, skipLength));
                    pendingSegment = text.substring(skipLength);
                }
            } else {
                // Without settled keys, the space is added only when converted text precedes the
                // pending text.
                separate = hasComposing;
            }

            // Add remaining pending segment
            if ((pendingSegment != null) && (pendingSegment.length() > 0)) {
                if (adjustSpans && separate) {
                    composingBuilder.append(' ');
                }

                composingBuilder.append(pendingSegment);
            }
        } else if ((text != null) && (text.length() > 0)) {
            composingBuilder.append(text);
        }

        return composingBuilder.toString();
    }

    /**
     * Scans from `commitPos`, not `cursor`. The result is false only when keys exist after
     * `commitPos` and none of them is fixed or a separator; no keys there, or no list at all, give
     * true.
     */
    public final boolean hasBoundaryAfterCursor() {
        boolean result = true;

        if (candidates != null) {
            if (candidates.size() > commitPos) {
                for (int i = commitPos; (i >= 0) && (i < candidates.size()); i++) {
                    if ((candidates.get(i).fixed) || (candidates.get(i).code == 39)) {
                        return result;
                    }
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Drops selected ranges at or after `cursor` that start after `startPos` or contain it. With
     * `removeUpToEnd` false, a range ending exactly at `startPos` goes too. Each removal moves
     * `commitPos` to that range's start and notifies the input core.
     */
    public final void removeSpansFrom(int startPos, boolean removeUpToEnd) {
        if (startPos < commitPos) {
            // Walking backwards, the earliest removed range sets `commitPos` last. Example: ranges
            // [4,2] and [6,3] with `startPos` 5 remove both, leaving `commitPos` at 4.
            for (int i = spans.size() - 1; i >= 0; i--) {
                Span span = spans.get(i);

                if (span.type == 1 && span.start >= cursor && span.length > 0
                        && ((span.start > startPos)
                        || (span.start <= startPos && span.start + span.length > startPos)
                        || (!removeUpToEnd && span.start <= startPos && span.start + span.length >= startPos))) {
                    commitPos = span.start;
                    spans.remove(i);
                    synchronized (AppContext.inputCore) {
                        AppContext.inputCore.PlQueryCmd(1, 32);
                    }
                }
            }
        }

        updateHasSpans();
    }

    /**
     * Pops the last span and reverses it. It returns false when there is no span, or when an
     * appended span is popped while no span counts remain.
     */
    public final boolean undoLast() {
        boolean modified = true;

        if ((spans != null) && (spans.size() > 0)) {
            Span span = spans.remove(spans.size() - 1);

            if (spans.isEmpty()) {
                undoPending = false;
            }

            // Undoing a selection only moves the settled boundary back to where the range began.
            if (span.type != 0) {
                commitPos = span.start;

                synchronized (AppContext.inputCore) {
                    AppContext.inputCore.PlQueryCmd(1, 32);
                }

                dirty = true;
            } else if (spanCount > 0) {
                // Undoing a conversion returns its keys to pending and removes its characters from
                // the end of the composing text.
                int lastIndex = spanCount - 1;
                byte spanLength = spanLengths[lastIndex];
                cursor -= spanLength;
                byte byteLength = spanByteLengths[lastIndex];
                spanCount = lastIndex;

                // The caret swaps the span's characters back for its keys. Example: caret 4, one
                // character from two keys, gives 4 - 1 + 2 = 5.
                if (predictOnly) {
                    caretPos = caretPos - byteLength + spanLength;
                }

                // With no converted keys left, the composing text and segment count are cleared
                // outright instead of trimmed.
                if (cursor <= 0) {
                    composing = null;
                    pendingCount = 0;
                } else {
                    int index = composing.length() - 1;

                    for (int j = 0; j < byteLength; j++) {
                        // One segment count is dropped per removed character.
                        pendingCount--;
                        composing.deleteCharAt(index);
                        index--;
                    }
                }

                synchronized (AppContext.inputCore) {
                    AppContext.inputCore.PlQueryCmd(1, 2);
                }

                // `commitPos` falls back to `cursor`, unless the nearest remaining selected range
                // starts at or after `cursor`, in which case it moves to that range's end.
                commitPos = cursor;
                int lastSelectedIndex = spans.size() - 1;

                while (lastSelectedIndex >= 0) {
                    Span lastSelect = spans.get(lastSelectedIndex);

                    if (lastSelect.type != 1) {
                        lastSelectedIndex--;
                    } else {
                        if (lastSelect.start >= cursor) {
                            commitPos = lastSelect.start + lastSelect.length;
                        }

                        break;
                    }
                }

                dirty = true;
            } else {
                modified = false;
            }
        } else {
            modified = false;
        }

        updateHasSpans();
        return modified;
    }

    /**
     * Only in mode 2, true when the input core's count matches the number of keys.
     */
    public boolean isFullCandidates() {
        if (mode == 2) {
            if ((candidates != null) && (candidates.size() > 0)
                    && (getCandidateCount() == candidates.size())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends a selected range of `len` keys starting at the current `commitPos`, then moves
     * `commitPos` past it. Example: `commitPos` 3 and `addSpan(1, 2)` record offset 0, start 3,
     * length 2, and leave `commitPos` at 5.
     */
    public void addSpan(int s, int len) {
        if (spans == null) {
            spans = new ArrayList<Span>();
        }

        spans.add(new Span((byte) 1, s - 1, commitPos, len));
        updateHasSpans();
        commitPos += len;
    }

    public int getTextLength() {
        return textLength;
    }

    public boolean hasText() {
        return textLength > 0;
    }

    /**
     * Always clears the old hints. New hints are only requested from the input core in mode 1,
     * with flag 53 set and `skipBoundary` off, and only when the core's current string reports
     * `isTopKp`.
     */
    public final void resetCharFlags() {
        hintCount = 0;

        if ((charCodes != null) && (charFlags != null)) {
            Arrays.fill(charCodes, (byte) 0);
            Arrays.fill(charFlags, (byte) 0);

            if (AppContext.flagBoolArray[53]
                    && !AppPrefValues.skipBoundary
                    && (mode == 1)) {

                CoreString cs = new CoreString();
                AppContext.inputCore.getStr(cs, 0);
                cs.index = 0;

                if (cs.isTopKp()) {
                    AppContext.inputCore.PlKpQueryIecTip(0, charCodes, charFlags);
                    // Counting also prunes unpaired entries, so the arrays hold exactly the hints
                    // that `getKeyHints` will read.
                    hintCount = countFlaggedChars();
                }
            }
        }
    }

    /**
     * In mode 1 this returns the number of selected ranges when splitting is on, the current rom
     * mode's preference is off and a selection is pending; otherwise -1. Mode 2 asks the input
     * core, and gives 0 without a core.
     */
    public final int getCandidateCount() {
        int count = 0;

        switch (mode) {
        case 1:
            if (AppPrefValues.splitEnabled
                && (((AppContext.romMode == 1) && !AppPrefValues.romOneEnabled)
                || ((AppContext.romMode == 2) && !AppPrefValues.romTwoEnabled))
                && (cursor < commitPos)
                && (spans != null)) {
                for (Span span : spans) {
                    if (span != null && span.type == 1) {
                        count += 1;
                    }
                }
                break;
            }
            count = -1;
            break;
        case 2:
            if (AppContext.inputCore != null) {
                synchronized (AppContext.inputCore) {
                    count = AppContext.inputCore.PlQueryCmd(0, 63);
                }
            }

            break;
        default:
            count = -1;
        }

        return count;
    }

    /**
     * Flag 8 is kept only as a pair, counted once, with the second entry cleared. A lone 8 is
     * cleared, and every other non-zero flag counts once. Example: {1,8,8,0,8,0} gives 2, leaving
     * {1,8,0,0,0,0}.
     */
    private final int countFlaggedChars() {
        int nonNullCount = 0;

        if (charFlags != null) {
            for (int i = 0; i < charFlags.length; i++) {
                if (charFlags[i] == 8) {
                    // Only a pair of 8 flags is kept
                    if ((i + 1 < charFlags.length) && (charFlags[i + 1] == 8)) {
                        charFlags[i + 1] = 0;
                        charCodes[i + 1] = 0;
                        nonNullCount++;
                        i++;
                    } else {
                        charFlags[i] = 0;
                        charCodes[i] = 0;
                    }
                } else if (charFlags[i] != 0) {
                    nonNullCount++;
                }
            }
        }
        return nonNullCount;
    }

    /**
     * Reads key codes from the first key, not from `cursor`, and stops at the first code 0.
     */
    public final String getCodeString() {
        if (candidates != null && candidates.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < candidates.size(); i++) {
                int code = candidates.get(i).code;
                if (code == 0) {
                    break;
                }
                buffer.append((char) code);
            }
            return buffer.toString();
        }
        return "";
    }

    /**
     * Returns the first key not yet converted, or null when every key is converted.
     */
    public final CandidateInfo getCurrentCandidate() {
        if (candidates == null) {
            return null;
        }
        if (candidates.size() > cursor) {
            return candidates.get(cursor);
        }
        return null;
    }

    /**
     * Fills `textBuf`, `caseFlags` and `pendingText` from the keys after `cursor`, then hands the
     * case flags to the input core. Fixed keys use their main code, other keys in type 34 their
     * alternative code.
     */
    public final void buildInputText(byte type) {
        clearTextBuf();
        if (candidates == null) {
            return;
        }
        int count = candidates.size() - cursor;
        if (count > 0) {
            // Scans the alternative codes; the result is not used
            if (type == 34 && AppContext.romMode == 2) {
                int index = 0;
                int previous = 0;
                while (index < count) {
                    int code = candidates.get(cursor + index).altCode;
                    if (code == 0 || code == 39 && (index == 0 || previous == 39)) {
                        break;
                    }
                    index++;
                    previous = code;
                }
            }
            // `pendingText` uppercases only keys whose case flag is exactly 1, while `textBuf`
            // keeps the raw codes for `applyCase` to change later.
            pendingText = new StringBuilder();
            int i;
            for (i = 0; i < count; i++) {
                CandidateInfo candidate = candidates.get(cursor + i);
                int code;
                if (candidate.fixed) {
                    code = candidate.code;
                } else if (type == 34) {
                    code = candidate.altCode;
                } else {
                    code = candidate.code;
                }
                if ((candidate.flags & 1) != 0) {
                    caseFlags[i] = 1;
                } else {
                    caseFlags[i] = 0;
                }
                if ((type == 33 || type == 17) && candidate.isFuzzy()) {
                    caseFlags[i] |= 4;
                }
                pendingText.append((char) (caseFlags[i] == 1 ? code - 32 : code));
                textBuf[i] = (byte) code;
                textLength++;
            }
            // The limits never exceed 63 keys, so the terminating 0 fits in the 64-byte buffer.
            textBuf[i] = 0;
            if (i >= 0 && i < caseFlags.length) {
                // Flags after the keys: flag 1 marks the next slot upper case, and flag 2 decides
                // the fill of every remaining slot.
                if (AppContext.flagBoolArray[1]) {
                    if (i < caseFlags.length) {
                        caseFlags[i] = 1;
                        i++;
                    }
                }
                for (; i < caseFlags.length; i++) {
                    if (AppContext.flagBoolArray[2]) {
                        caseFlags[i] = 1;
                    } else {
                        caseFlags[i] = 0;
                    }
                }
            }
            if (AppContext.inputCore != null) {
                synchronized (AppContext.inputCore) {
                    AppContext.inputCore.PlSetEncase(caseFlags);
                }
            }
        }
    }

    /**
     * Only the first byte and the length are reset; later bytes stay but are bounded by
     * `textLength`.
     */
    public final void clearTextBuf() {
        textBuf[0] = 0;
        textLength = 0;
    }

    /**
     * Cuts the display text into one piece per pending key by its width, and strips a leading '\''
     * from pieces longer than one character. Example: "'ab'c" with widths {3,2} gives "abc". Any
     * exception, such as widths running past the text, returns null.
     */
    public final String getPendingSegments() {
        if (charWidths != null && candidates != null && !candidates.isEmpty()) {
            String displayText = text;
            if (displayText == null) {
                return null;
            }
            int size = candidates.size();
            StringBuffer buffer = new StringBuffer();
            try {
                int begin = 0;
                for (int i = cursor; i < size; i++) {
                    int end = charWidths[i - cursor] + begin;
                    String segment = displayText.substring(begin, end);
                    if (segment.length() > 1 && segment.charAt(0) == '\'') {
                        segment = segment.substring(1);
                    }
                    buffer.append(segment);
                    begin = end;
                }
                return buffer.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * For `inputLang` 2, takes the oldest queued edit and replays it to the input core: op 1 adds
     * the inserted key as a keypoint, op 2 deletes one at the caret, and no op issues a delete
     * with count 0. Other languages look up `textBuf` instead.
     */
    public final int queryCandidates(int keyCode) {
        int result;
        if (config.inputLang == 2) {
            if (pendingOps != null) {
                synchronized (pendingOps) {
                    byte op = pendingOps.size() > 0 ? pendingOps.remove(0).byteValue() : (byte) 0;
                    byte savedMode = mode;
                    // Input type 2 uses mode 12 for the core call only; the saved mode is restored
                    // before returning.
                    if (inputType == 2) {
                        mode = 12;
                    }
                    switch (op) {
                    case 1: {
                        int index;
                        int pos;
                        // Positions sent to the core count only pending keys. Example without
                        // caret editing: 5 keys and `cursor` 2 give key index 4 at position 2.
                        if (predictOnly) {
                            int before = caretPos - 1;
                            pos = composing != null ? before - composing.length() : before;
                            index = adjustedPos(caretPos) - 1;
                        } else {
                            pos = candidates.size() - cursor - 1;
                            index = candidates.size() - 1;
                        }
                        CandidateInfo candidate = candidates.get(index);
                        // Bit 1 carries the key's case, and bit 4 is added for keys that are
                        // neither fixed nor from input source 2.
                        int flags = (candidate.flags & 1) == 0 ? 0 : 1;
                        if (candidate.inputSource != 2 && !candidate.fixed) {
                            flags |= 4;
                        }
                        result = AppContext.inputCore.appendKeypoint(mode, pos, (short) candidate.x,
                                (short) candidate.y, flags, (byte) candidates.get(index).code);
                        break;
                    }
                    case 2: {
                        int pos;
                        if (predictOnly) {
                            pos = caretPos;
                            if (composing != null) {
                                pos -= composing.length();
                            }
                        } else {
                            pos = candidates.size() - cursor;
                        }
                        result = AppContext.inputCore.deleteKeypoint(mode, pos, 1);
                        break;
                    }
                    default:
                        result = AppContext.inputCore.deleteKeypoint(mode, keyCode != 127 ? 0 : 127, 0);
                        break;
                    }
                    mode = savedMode;
                    return result;
                }
            }
        }
        result = AppContext.inputCore.findBytes(textBuf, keyCode, inputType != 2 ? 1 : 12);
        return result;
    }

    /**
     * Returns whether the composition may be committed, and with `output` writes the text to
     * `target`. Fewer keys than `cursor` gives false. With every key converted, the full display
     * text is written.
     */
    public final boolean commitComposing(boolean output, CommitTarget target) {
        if (candidates != null && !candidates.isEmpty()) {
            int size = candidates.size();
            if (size < cursor) {
                return false;
            }
            if (size == cursor) {
                if (output) {
                    if (composing != null && config.typeGroup == 32 && candidateUI.getPendingCount() > 0) {
                        candidateUI.setCount(composing.length());
                    }
                    target.getOutput().value = getComposingText(false);
                }
                return true;
            }
            // Input type 34 skips this branch even when output is requested, falling through to
            // the fixed-key check without writing output.
            if (output && config.type != 34) {
                StringBuilder builder = new StringBuilder();
                if (composing != null) {
                    builder.append(composing);
                    if (config.typeGroup == 32) {
                        if (candidateUI.getPendingCount() > 0) {
                            candidateUI.setCount(composing.length());
                        }
                        candidateUI.commitBuffer();
                    }
                }
                // Flag 11 prefers the raw typed text unless a settled key is fixed; otherwise the
                // sliced display segments are used, falling back to the raw text when slicing
                // fails. Whichever text is chosen is reported to the input core.
                boolean useInput = AppContext.flagBoolArray[11];
                if (useInput && commitPos > cursor) {
                    for (int i = cursor; i < commitPos; i++) {
                        if (candidates.get(i).fixed) {
                            useInput = false;
                            break;
                        }
                    }
                }
                if (useInput) {
                    if (pendingText != null) {
                        builder.append(pendingText);
                        if (AppContext.inputCore != null) {
                            synchronized (AppContext.inputCore) {
                                AppContext.inputCore.PlAdjustEnWord(pendingText.toString(), 0);
                            }
                        }
                    }
                } else {
                    String segments = getPendingSegments();
                    if (segments != null) {
                        builder.append(segments);
                        if (AppContext.inputCore != null) {
                            synchronized (AppContext.inputCore) {
                                AppContext.inputCore.PlAdjustEnWord(segments, 0);
                            }
                        }
                    } else if (pendingText != null) {
                        builder.append(pendingText);
                        if (AppContext.inputCore != null) {
                            synchronized (AppContext.inputCore) {
                                AppContext.inputCore.PlAdjustEnWord(pendingText.toString(), 0);
                            }
                        }
                    }
                }
                target.getOutput().value = builder.toString();
                return true;
            }
            // Without output, committing is refused if any key from `commitPos` on is fixed.
            for (int i = commitPos; i < size; i++) {
                if (candidates.get(i).fixed) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Widths are zeroed first so that entries the input core does not write read as 0.
     */
    public String refreshText() {
        if (charWidths == null) {
            charWidths = new byte[64];
        } else {
            Arrays.fill(charWidths, (byte) 0);
        }
        setText(AppContext.inputCore.PlGetShow(0, charWidths));
        return text;
    }

    /**
     * `values[0]` is the segment count, and segment lengths sit after `count + 2` leading entries.
     * Example: count 2 with six values stores `values[4]` and `values[5]`. The length array is
     * created only for type 33 in group 32 with that exact length.
     */
    public final void setSegments(int[] values) {
        int count = values[0];
        if (config.typeGroup == 32 && config.type == 33 && values.length == count * 2 + 2 && segLengths == null) {
            segLengths = new int[63];
        }
        for (int i = 0; i < count; i++) {
            // The count stops growing at 63, the size of `segLengths`.
            if (pendingCount < 63) {
                if (config.typeGroup == 32 && config.type == 33) {
                    if (segLengths != null) {
                        segLengths[pendingCount] = values[i + 2 + count];
                    }
                }
                pendingCount++;
            }
        }
        // The next backspace will undo the last span instead of removing a key.
        setUndoPending(true);
    }

    public final int getPendingCount() {
        return pendingCount;
    }

    /**
     * Lists the key codes separated by spaces, or returns null when there are none.
     */
    public String dumpCandidates() {
        StringBuilder builder = null;
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                CandidateInfo candidate = candidates.get(i);
                if (candidate != null) {
                    if (builder == null) {
                        builder = new StringBuilder();
                    }
                    builder.append(candidate.code);
                    builder.append(" ");
                }
            }
        }
        if (builder != null) {
            return builder.toString();
        }
        return null;
    }

    /**
     * Joins each span's `toString` form with "|", or returns null when there are none.
     */
    public String dumpSpans() {
        StringBuilder builder = null;
        if (spans != null) {
            for (int i = 0; i < spans.size(); i++) {
                Span span = spans.get(i);
                if (i > 0) {
                    builder.append("|");
                }
                if (span != null) {
                    if (builder == null) {
                        builder = new StringBuilder();
                    }
                    builder.append(span.toString());
                }
            }
        }
        if (builder != null) {
            return builder.toString();
        }
        return null;
    }

    /**
     * Copies another `ComposingBuffer`'s state into this one; any other argument is ignored.
     * `config` and `candidateUI` are not copied.
     */
    public void copy(MarkerInterface srcInterface) {
        if ((srcInterface != null) && (srcInterface instanceof ComposingBuffer)) {
            ComposingBuffer src = (ComposingBuffer) srcInterface;

            if ((src.candidates != null) && (src.candidates.size() > 0)) {
                if (candidates != null) {
                    candidates.clear();
                } else {
                    candidates = new ArrayList<CandidateInfo>();
                }

                try {
                    // Each element comes from `clone()`; a `CloneNotSupportedException` leaves the
                    // list empty.
                    for (CandidateInfo candidateInfo : src.candidates) {
                        if (candidateInfo == null) {
                            continue;
                        }

                        Object o = candidateInfo.clone();

                        if (o != null) {
                            candidates.add((CandidateInfo) o);
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    candidates.clear();
                }
            } else if (candidates != null) {
                candidates.clear();
            }

            if ((src.spans != null) && (src.spans.size() > 0)) {
                if (spans != null) {
                    spans.clear();
                } else {
                    spans = new ArrayList<Span>();
                }

                try {
                    // `Span.clone` is `Object.clone`, a field-by-field copy of its four values.
                    for (Span span : src.spans) {
                        if (span == null) {
                            continue;
                        }

                        Object o = span.clone();

                        if (o != null) {
                            spans.add((Span) o);
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    spans.clear();
                }
            } else if (spans != null) {
                spans.clear();
            }

            hintCount = src.hintCount;

            if ((src.charCodes != null) && (src.charCodes.length > 0)) {
                // Arrays are cloned so later writes in either instance stay separate. An empty
                // source array leaves the local one in place, zeroed.
                charCodes = src.charCodes.clone();
            } else if (charCodes != null) {
                Arrays.fill(charCodes, (byte) 0);
            }

            if ((src.charFlags != null) && (src.charFlags.length > 0)) {
                charFlags = src.charFlags.clone();
            } else if (charFlags != null) {
                Arrays.fill(charFlags, (byte) 0);
            }

            if ((src.pendingOps != null) && (src.pendingOps.size() > 0)) {
                if (pendingOps == null) {
                    pendingOps = new ArrayList<Byte>();
                } else {
                    pendingOps.clear();
                }

                pendingOps.addAll(src.pendingOps);
            } else if (pendingOps != null) {
                pendingOps.clear();
            }

            undoPending = src.undoPending;
            spanCount = src.spanCount;

            if ((src.spanLengths != null) && (src.spanLengths.length > 0)) {
                spanLengths = src.spanLengths.clone();
            } else {
                spanLengths = null;
            }

            if ((src.spanByteLengths != null) && (src.spanByteLengths.length > 0)) {
                spanByteLengths = src.spanByteLengths.clone();
            } else {
                spanByteLengths = null;
            }

            cursor = src.cursor;
            commitPos = src.commitPos;
            caretPos = src.caretPos;
            predictOnly = src.predictOnly;
            maxCandidates = src.maxCandidates;
            maxLength = src.maxLength;

            if (src.text != null) {
                setText(new String(src.text));
            } else {
                setText(null);
            }

            if ((src.composing != null) && (src.composing.length() > 0)) {
                if (composing == null) {
                    composing = new StringBuilder();
                } else {
                    composing.delete(0, composing.length());
                }

                composing.append(src.composing);
            } else if (composing != null) {
                composing.delete(0, composing.length());
            }

            pendingCount = src.pendingCount;
            // `segLengths` is assigned, not cloned, so both instances share one array afterwards.
            segLengths = src.segLengths;
            dirty = src.dirty;
            mode = src.mode;

            if ((src.textBuf != null) && (src.textBuf.length > 0)) {
                textBuf = src.textBuf.clone();
            } else {
                textBuf = null;
            }

            if ((src.caseFlags != null) && (src.caseFlags.length > 0)) {
                caseFlags = src.caseFlags.clone();
            } else {
                caseFlags = null;
            }

            if ((src.pendingText != null) && (src.pendingText.length() > 0)) {
                if (pendingText == null) {
                    pendingText = new StringBuilder();
                } else {
                    pendingText.delete(0, pendingText.length());
                }

                pendingText.append(src.pendingText);
            } else if (pendingText != null) {
                pendingText.delete(0, pendingText.length());
            }

            textLength = src.textLength;

            if ((src.charWidths != null) && (src.charWidths.length > 0)) {
                charWidths = src.charWidths.clone();
            } else {
                charWidths = null;
            }

            inputType = src.inputType;
        }
    }
}
