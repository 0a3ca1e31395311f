/*
 * Holds a pending run of typed input and passes it to the shared input core when it is committed.
 * The run is either a word's characters or, in phrase mode, just a count. A running total of
 * committed characters makes flush clean the core once it reaches 512. setText and setCount each
 * commit what is pending before loading a new run. commitBuffer, clearInput, endSession and reset
 * drive the core through PlQueryCmd under a lock on AppContext.inputCore. The class also turns key
 * codes into '|'-joined code strings, using the core's key maps and a code table loaded from
 * bytes.
 */
package com.baidu;

import com.baidu.input_heisha.ImeService;

public final class InputBuffer {
    /**
     * Characters of a non-phrase run, copied in by setText; a text passed there must fit these 63
     * slots.
     */
    private char[] buffer = new char[63];
    /**
     * Characters committed since the last flush; flush sends PlFlush/PlClean and resets it once it
     * reaches 512, or when forced.
     */
    private short committedCount = (short) 0;
    /**
     * Filled by loadCodeTable with up to 62 packed codes; lookupCode turns a code's position into
     * its output number.
     */
    public int[] codeTable;
    private ImeService imeService;
    /**
     * Size of the pending run (text length or setCount count); 0 means commitBuffer does nothing.
     */
    private int length = 0;
    /**
     * Set by setText and cleared by setCount; outside phrase mode, buffer text goes to
     * PlAdjustEnWord only while this is set.
     */
    private boolean hasComposition;
    private boolean isPhraseMode;

    public InputBuffer(ImeService service) {
        this.imeService = service;
    }

    /**
     * Shrinks the pending run by one, never below zero. In phrase mode, with no candidates left
     * and flag 9 off, it also sends a core query.
     */
    public final void tickDown() {
        if (this.length > 0) {
            this.length--;
        } else {
            this.length = 0;
        }
        if (this.imeService.imeController.getComposingBuffer().getCandidateSize() == 0 && !AppContext.flagBoolArray[9] && this.isPhraseMode) {
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlQueryCmd(1, 5);
            }
        }
    }

    /**
     * Adds the run to committedCount, then reports it: as an English word outside phrase mode, or
     * as a core query in phrase mode when the core still holds pending entries. getPendingCount
     * takes the same lock, which Java allows again on the owning thread.
     */
    public final void commitBuffer() {
        if (this.length > 0) {
            synchronized (AppContext.inputCore) {
                this.committedCount = (short) (this.committedCount + this.length);
                if (!this.isPhraseMode) {
                    if (this.hasComposition) {
                        AppContext.inputCore.PlAdjustEnWord(new String(this.buffer, 0, this.length), 0);
                    }
                } else if (getPendingCount() > 0) {
                    AppContext.inputCore.PlQueryCmd(0, 3);
                    if (AppContext.flagBoolArray[9]) {
                        AppContext.imeService.imeController.getCandidateManager().resetCountWithCloud();
                    }
                }
            }
            // Leaves length at 0 and tells the core to clear, so a second commit adds nothing.
            clearInput();
        }
    }

    /**
     * commitBuffer clears only when something was pending; the explicit clearInput sends the
     * core's clear command even for an empty run, before the session ends.
     */
    public final void finish() {
        commitBuffer();
        clearInput();
        endSession();
    }

    public final void clearInput() {
        // Zeroed before the core check, so the buffer ends empty even when there is no core yet.
        this.length = 0;
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlQueryCmd(0, 2);
            }
        }
    }

    /**
     * After the commit, length is 0. Only a text of two or more characters starts a new run, so
     * null or one character leaves nothing pending. In phrase mode only the length is kept, not
     * the characters.
     */
    public final void setText(String text, boolean phraseMode) {
        commitBuffer();
        if (text != null && text.length() > 1) {
            this.hasComposition = true;
            this.length = text.length();
            this.isPhraseMode = phraseMode;
            if (!this.isPhraseMode) {
                System.arraycopy(text.toCharArray(), 0, this.buffer, 0, this.length);
            }
        }
    }

    public final void setCount(int count) {
        commitBuffer();
        this.length = count;
        // Counts outside 1..32 leave nothing pending and keep the old flags; e.g. setCount(40)
        // ends with length 0.
        if (this.length <= 0 || this.length > 32) {
            this.length = 0;
            return;
        }
        this.hasComposition = false;
        this.isPhraseMode = true;
    }

    /**
     * Asks the core how many entries it holds, then sums each entry's value, skipping values of
     * zero or below; e.g. 3, -1 and 2 give 5. A count of zero or below returns 0.
     */
    public final int getPendingCount() {
        synchronized (AppContext.inputCore) {
            int count = AppContext.inputCore.PlQueryCmd(0, 8);
            int total = 0;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int n = AppContext.inputCore.PlQueryCmd(i, 9);
                    if (n > 0) {
                        total += n;
                    }
                }
            }
            return total;
        }
    }

    public final void endSession() {
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlQueryCmd(0, 6);
            }
            AppContext.queryHandWritingCmd();
        }
    }

    /**
     * The order matters: handleCompose picks the index, the candidate is fetched, the count is
     * reset before prepareCandidates refills it, and the text is read before the character flags
     * are reset. All of it runs under the core lock.
     */
    public final String getWordText(ComposingBuffer composingBuffer, CandidateManager candidateManager, CandidateProvider candidateProvider) {
        synchronized (AppContext.inputCore) {
            int index = candidateProvider.handleCompose(composingBuffer);
            if (composingBuffer.isLoggingEnabled() || composingBuffer.isSpecialInput()) {
                composingBuffer.queryCandidates(index);
            } else {
                composingBuffer.getCandidateAt(index);
            }
            candidateManager.resetCount();
            candidateProvider.prepareCandidates(composingBuffer, candidateManager);
            String refreshText = composingBuffer.refreshText();
            composingBuffer.resetCharFlags();
            return refreshText;
        }
    }

    public void reset() {
        // The core command is sent only when no run is pending. The composing buffer, candidates
        // and input handler are reset either way.
        if (AppContext.inputCore != null && this.length <= 0) {
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlQueryCmd(0, 10);
            }
        }
        this.imeService.imeController.getComposingBuffer().reset();
        this.imeService.imeController.getCandidateManager().reset();
        this.imeService.imeController.getInputHandler().reset();
        this.imeService.imeController.refreshViews();
    }

    public String buildKeyText(boolean useCandidate, CandidateItem candidateItem, int code) {
        StringBuilder sb = new StringBuilder();
        // With a candidate item, reads its five key actions (indices 0 to 4). In digit-only mode,
        // '0'..'9' codes are joined with no separator; otherwise 'a'..'z' and the apostrophe (39)
        // are joined with '|'.
        if (useCandidate && candidateItem != null) {
            for (byte b = (byte) 0; b < 5; b = (byte) (b + 1)) {
                int keyCode = KeyboardPanel.getKeyAction(candidateItem, b);
                if (AppContext.digitKeysOnly) {
                    if (keyCode >= 48 && keyCode <= 57) {
                        sb.append(encodeKey(keyCode));
                    }
                } else if ((keyCode >= 97 && keyCode <= 122) || keyCode == 39) {
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(encodeKey(keyCode));
                }
            }
        } else {
            sb.append(encodeKey(code));
        }
        return sb.toString();
    }

    // Joins the codes of the initial (sheng) and final (yun) mappings of a key with '|'.
    private String encodeKey(int keyCode) {
        StringBuilder sb = new StringBuilder();
        byte[] bs = new byte[128];
        // Each comma-separated byte group is packed big-endian into one int; e.g. bytes 0x61,0x62
        // make 0x6162. Each group is then appended as its looked-up number, and -1 when the table
        // lacks it.
        int byteCount = AppContext.inputCore.PlGetSPMapSheng((byte) keyCode, bs);
        int i = 0;
        int code = 0;
        while (i < byteCount) {
            if (',' == bs[i]) {
                sb.append(lookupCode(code));
                sb.append('|');
                code = 0;
            } else {
                code = (code << 8) | (bs[i] & 255);
            }
            i++;
        }
        // The last group has no trailing comma, so it is emitted here; a group that packs to 0 is
        // dropped. The trailing '|' separates these entries from the following yun entries.
        if (code != 0) {
            sb.append(lookupCode(code));
            sb.append('|');
            code = 0;
        }
        // bs is reused, and code is already 0 from the previous step, so yun groups start fresh.
        byteCount = AppContext.inputCore.PlGetSPMapYun((byte) keyCode, bs);
        for (i = 0; i < byteCount; i++) {
            if (',' == bs[i]) {
                sb.append(lookupCode(code));
                sb.append('|');
                code = 0;
            } else {
                code = (code << 8) | (bs[i] & 255);
            }
        }
        if (code != 0) {
            sb.append(lookupCode(code));
        }
        return sb.toString();
    }

    /**
     * Position i maps to i+129 for i below 24 and to i+153 from 24 on (23 gives 152, 24 gives
     * 177). The first match wins; a null table or a missing code gives -1.
     */
    private int lookupCode(int code) {
        if (this.codeTable != null) {
            for (int i = 0; i < this.codeTable.length; i++) {
                if (this.codeTable[i] == code) {
                    return i < 24 ? i + 129 : i + 153;
                }
            }
        }
        return -1;
    }

    public final void tryFlush(boolean b1, boolean b2) {
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                // b2 forces the flush. Otherwise it runs only when no input view is shown, and
                // with b1 also when the candidate manager is not suggesting.
                if (b2 || (b1 ? AppContext.imeService == null || !AppContext.imeService.isInputViewShown() || !AppContext.imeService.imeController.getCandidateManager().isSuggesting() : AppContext.imeService == null || !AppContext.imeService.isInputViewShown())) {
                    flush(b1, b2);
                }
            }
        }
    }

    public final void flush(boolean b1, boolean b2) {
        // The core is flushed and cleaned only when characters were committed or b2 forces it; the
        // counter is reset even when there is no core.
        if (b1 || this.committedCount >= 512) {
            if (AppContext.inputCore != null) {
                synchronized (AppContext.inputCore) {
                    if (!(this.committedCount <= (short) 0 && !b2)) {
                        AppContext.inputCore.PlFlush();
                        AppContext.inputCore.PlClean();
                    }
                }
            }
            this.committedCount = (short) 0;
        }
    }

    /**
     * A 13 (CR) byte stores the value built so far in the next slot, and a 10 (LF) byte starts a
     * new value. "ab\r\n" stores 0x6162. Data must have at most 62 CR-terminated entries.
     */
    public void loadCodeTable(byte[] data) {
        this.codeTable = new int[62];
        int j = 0;
        int value = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 13) {
                this.codeTable[j] = value;
                j++;
            } else if (data[i] == 10) {
                value = 0;
            } else {
                value = (value << 8) | (data[i] & 255);
            }
        }
    }

    public final boolean isHeartCandidate(int index) {
        String text = this.imeService.imeController.getCandidateManager().getCandidateText(index);
        if (text != null) {
            // Only skin layer levels 2 and 3 count; the candidate must be exactly one '♥'.
            switch (KeyMapSkin.layerLevel) {
                case 2:
                case 3:
                    if (text.length() == 1 && text.charAt(0) == '\u2665') {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }
}
