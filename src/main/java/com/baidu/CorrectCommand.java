package com.baidu;

import android.view.inputmethod.ExtractedText;

import java.util.ArrayList;
import java.util.List;

/**
 * A correction said after the trigger word ("修改X为Y"): it changes the text already in the editor
 * and tells the correction card what happened (command type 7).
 */
public class CorrectCommand implements VoiceCommand {
    public static class Result {
        /** The change was made and should be kept. */
        public final boolean shouldCommit;
        /** What the correction card shows (null: nothing). */
        public final CharSequence hintText;

        public Result(boolean shouldCommit, CharSequence hintText) {
            this.shouldCommit = shouldCommit;
            this.hintText = hintText;
        }
    }

    /** The corrections made in this voice session, with the editor text before and after. */
    public static class Recorder {
        private static final Recorder INSTANCE = new Recorder();
        private final List<Object[]> records = new ArrayList<>();

        public static Recorder getInstance() {
            return INSTANCE;
        }

        public synchronized void record(CorrectCommand command, ExtractedText before, ExtractedText after) {
            records.add(new Object[]{command.oldText, command.newText,
                    before == null ? null : before.text, after == null ? null : after.text});
        }

        public synchronized int size() {
            return records.size();
        }

        public synchronized void clear() {
            records.clear();
        }
    }

    private final VoiceCommand.Host host;
    private final String oldText;
    private final String newText;

    public CorrectCommand(VoiceCommand.Host host, String oldText, String newText) {
        this.host = host;
        this.oldText = oldText;
        this.newText = newText;
    }

    @Override
    public void execute() {
        if (host == null) {
            return;
        }
        boolean changed = false;
        android.view.inputmethod.InputConnection ic = AppContext.imeService == null ? null
                : AppContext.imeService.getCurrentInputConnection();
        if (ic != null && oldText != null && newText != null) {
            // The command's own words (composing, unless said after the trigger word) don't stay.
            ic.setComposingText("", 1);
            CharSequence before = ic.getTextBeforeCursor(1000, 0);
            if (before != null) {
                String text = before.toString();
                int index = text.lastIndexOf(oldText);
                if (index >= 0) {
                    ic.deleteSurroundingText(text.length() - index, 0);
                    ic.commitText(newText + text.substring(index + oldText.length()), 1);
                    changed = true;
                }
            }
        }
        host.onCommandResult(new Result(changed, changed ? oldText + " → " + newText : null));
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void remove() {
    }

    @Override
    public int getCommandType() {
        return 7;
    }

    /** 2: the recognised words were the command, they are cleared, not committed. */
    @Override
    public int getComposingTextOperationResult() {
        return 2;
    }
}
