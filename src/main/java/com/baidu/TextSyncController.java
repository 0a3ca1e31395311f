/*
 * Pushes the text before the cursor into the input core after cursor moves, but only when AI reply
 * is on for the current editor package, and then asks the controller to refresh candidates.
 * onKeyEvent filters updates and calls scheduleSync, which either syncs at once or merges bursts
 * through a main-thread handler. syncCursorText hands up to 15 characters to the core under its
 * lock and then calls refreshPending. pendingCount lets callers suppress upcoming updates, each of
 * which only decrements it. pendingCommit lets a later refresh with no queried candidates clear
 * the input.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

public class TextSyncController {
    private boolean enabled = true;
    private long lastEventTime = 0;
    private int pendingCount = 0;
    private boolean pendingCommit = false;
    /**
     * The delayed sync is posted here, so it always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            syncCursorText();
        }
    };

    /**
     * Counter methods lock on this object. onKeyEvent calls isBusy and decrement as two separate
     * locked calls.
     */
    public synchronized void increment() {
        pendingCount++;
    }

    public synchronized void decrement() {
        pendingCount--;
    }

    public synchronized boolean isBusy() {
        return pendingCount != 0;
    }

    public synchronized void resetCount() {
        pendingCount = 0;
    }

    /**
     * Proceeds only when the raw range is a caret and both annot values are negative. The disabled
     * and flag-4 checks run before the busy counter, so events dropped there do not use up a
     * suppressed count.
     */
    public void onKeyEvent(int cursorStart, int cursorEnd, int rawStart, int rawEnd, int annotStart, int annotEnd) {
        // Only trigger when no selection and no composing region
        if (rawStart != rawEnd || annotStart >= 0 || annotEnd >= 0) {
            return;
        }

        // Skip when candidate manager has input disabled
        if (InputCoreManager.imeService.imeController.getCandidateManager().isInputDisabled() ||
            InputCoreManager.flagBoolArray[4]) {
            return;
        }

        if (isBusy()) {
            decrement();
            return;
        }

        if (!SmartReplyManager.getInstance().isAiReplyOn() ||
            !SmartReplyGate.getInstance().isPackageSupported(
                InputCoreManager.getEditorPackage())) {
            return;
        }

        // Skips the sync while composing if the pending touch key has keyCode 983076.
        if (InputCoreManager.imeService.imeController.isComposing() &&
            KeyboardTouchView.pendingKey != null &&
            KeyboardTouchView.pendingKey.keyCode == 983076) {
            return;
        }

        // Syncs when the cursor is a range or the caret moved away from rawStart. For example,
        // cursor 5..5 with rawStart 5 does nothing, while 6..6 with rawStart 5 schedules a sync.
        if (cursorEnd != cursorStart || cursorEnd != rawStart) {
            scheduleSync(false);
        }
    }

    /**
     * An event more than 300 ms after the previous one syncs at once on the calling thread.
     * Otherwise the posted task is replaced: events at t=0, 100 and 250 sync at 0 and then once at
     * 550. lastEventTime is updated on every call, including forced ones.
     */
    public void scheduleSync(boolean forceDelay) {
        long now = System.currentTimeMillis();
        // Events closer than 300 ms apart are coalesced into one delayed sync
        if (forceDelay || now - lastEventTime <= 300L) {
            handler.removeCallbacks(syncTask);
            handler.postDelayed(syncTask, 300L);
        } else {
            syncCursorText();
        }
        lastEventTime = now;
    }

    private void syncCursorText() {
        if (InputCoreManager.imeService.imeState != null
                && InputCoreManager.romMode == 17) {
            return;
        }

        int beforeChars = 15;
        int afterChars = 0;
        CharSequence text = AsyncTextReader.getInstance()
                .getTextBeforeCursor(beforeChars, afterChars);

        if (text != null && InputCoreManager.inputCore != null) {
            // Holds the core's lock so the two query commands and the string update are not
            // interleaved with other users of the core.
            synchronized (InputCoreManager.inputCore) {
                InputCoreManager.inputCore.PlQueryCmd(0, 3);
                InputCoreManager.inputCore.PlQueryCmd(0, 6);
                InputCoreManager.inputCore.PlSetStrBeforeCursor(
                        text.toString().toCharArray(), text.length());
            }
        }

        // Runs even when no text was read.
        refreshPending();
    }

    public void refreshPending() {
        if (InputCoreManager.imeService.imeController == null || !shouldSync()) {
            return;
        }

        CandidateManager cm = InputCoreManager.imeService.imeController.getCandidateManager();
        // The composing buffer mode is set before the candidate check, so it changes on both
        // branches.
        InputCoreManager.imeService.imeController.getComposingBuffer().setMode((byte) 1);

        if (cm.hasQueriedCandidates()) {
            pendingCommit = true;
            AppPrefValues.candidateFlag = true;
            // Setting flag 9 makes shouldSync accept later calls while suggestions are shown.
            InputCoreManager.flagBoolArray[9] = true;
            InputCoreManager.imeService.imeController.refreshCandidates();
        } else if (pendingCommit) {
            flushPending();
        }
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Checks run in order, and the first failing check decides. While suggesting, a visible reply
     * is reset as a side effect and the sync is still allowed.
     */
    private boolean shouldSync() {
        if (!SmartReplyManager.getInstance().isAiReplyOn() ||
            !SmartReplyGate.getInstance().isPackageSupported(
                InputCoreManager.getEditorPackage())) {
            return false;
        }

        if (!enabled) {
            return false;
        }

        CandidateManager cm = InputCoreManager.imeService.imeController.getCandidateManager();
        if (InputCoreManager.flagBoolArray[4]) {
            return false;
        }

        if (cm.isSuggesting()) {
            if (InputCoreManager.flagBoolArray[9]) {
                return true;
            }
            if (SmartReplyManager.getInstance().isReplyShowing()) {
                SmartReplyManager.getInstance().reset();
                return true;
            }
            return false;
        }

        if (InputCoreManager.popupContainer != null &&
            InputCoreManager.popupContainer.getPopupHandler() instanceof ArrowPopupBase) {
            return false;
        }

        if (InputCoreManager.imeService.softKeyboardView.currentPanel instanceof TinyVoiceButton) {
            return false;
        }

        if (InputCoreManager.imeService.softKeyboardView.currentPanel instanceof KeymapPanel &&
            ((KeymapPanel) InputCoreManager.imeService.softKeyboardView.currentPanel).isPresenterActive()) {
            return false;
        }

        return true;
    }

    /**
     * Only this method clears pendingCommit.
     */
    public void reset() {
        pendingCommit = false;
    }

    public boolean isPendingCommit() {
        return pendingCommit;
    }

    public void flushPending() {
        if (InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.clearInput();
        }
    }
}
