/*
 * create turns a spoken phrase into a one-shot VoiceCommand or returns null; executing it reads
 * the editor's text through the current input connection and places a collapsed cursor at 0 or at
 * the text's length.
 */
package com.baidu;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * "光标移到最前/最后": moves the editor's cursor to the start or the end (command type 4).
 */
public class MoveCommandFactory implements VoiceCommand.Factory {

    @Override
    public VoiceCommand create(Params params) {
        String text = TextElement.textOf(params.element);
        // Null text or a phrase without 光标移到 is not this command; for example, 光标移到末尾 goes to the
        // end, 光标移到开头 goes to the start, and any other ending returns null.
        if (text == null || !text.startsWith("光标移到")) {
            return null;
        }
        final boolean toEnd;
        if (text.endsWith("最后") || text.endsWith("末尾")) {
            toEnd = true;
        } else if (text.endsWith("最前") || text.endsWith("开头")) {
            toEnd = false;
        } else {
            return null;
        }
        return new VoiceCommand() {
            @Override
            public void execute() {
                InputConnection ic = AppContext.imeService == null ? null
                        : AppContext.imeService.getCurrentInputConnection();
                if (ic == null) {
                    return;
                }
                ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                // The extracted text's length serves as the end offset; without extracted text the
                // cursor goes to 0 even when moving to the end.
                int end = et == null || et.text == null ? 0 : et.text.length();
                int pos = toEnd ? end : 0;
                ic.setSelection(pos, pos);
            }

            @Override
            public void dismiss() {
            }

            @Override
            public void remove() {
            }

            @Override
            public int getCommandType() {
                return 4;
            }

            /** 2: the spoken command is not text, its composing text is cleared. */
            @Override
            public int getComposingTextOperationResult() {
                return 2;
            }
        };
    }
}
