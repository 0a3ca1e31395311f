package com.baidu;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;

/**
 * What a recognised voice result turns into: a command (edit, delete, a card to show...) that the
 * voice controller executes, dismisses or removes. Factories make commands from the result.
 */
public interface VoiceCommand {
    void execute();

    void dismiss();

    void remove();

    int getCommandType();

    /** How the composing text is left after the command ran (0 unchanged). */
    default int getComposingTextOperationResult() {
        return 0;
    }

    default String getKeyword() {
        return null;
    }

    default String getAction() {
        return null;
    }

    /** Who runs the commands and hosts the cards (the voice input controller). */
    interface Host {
        /** Finishes the composing text as it is. */
        void finishComposingDirectly();

        /** A command's result (by command type); true when the text changed. */
        boolean onCommandResult(Object payload);
    }

    /** Makes a command from a recognised result, or null when the result is not its kind. */
    interface Factory {
        VoiceCommand create(Params params);

        /** Emoji commands and cards need the emoji data loaded. */
        static boolean isEmojiEnabled() {
            return EmojiIndexManager.getInstance().computeSize() > 0;
        }

        /** A recognised result and where its card goes. */
        class Params {
            public final Rect anchor;
            public final Object element;
            public final ViewGroup container;
            public final Host listener;
            public final ExtractedText snapshot;

            public Params(Rect anchor, Object element, ViewGroup container, Host listener) {
                this(anchor, element, container, listener, null);
            }

            public Params(Rect anchor, Object element, ViewGroup container, Host listener, ExtractedText snapshot) {
                this.anchor = anchor;
                this.element = element;
                this.container = container;
                this.listener = listener;
                this.snapshot = snapshot;
            }
        }
    }
}
