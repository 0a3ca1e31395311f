package com.baidu;

/**
 * Keeps the hint of the current editor (its options, input type and hint text) for the keyboard's
 * hint displays; the service reports every editor change to its listener.
 */
public class HintController {
    public interface EditorListener {
        void onEditorChanged(int editorOptions, int inputType, CharSequence hintText);
    }

    private int editorOptions;
    private int inputType;
    private CharSequence hintText;

    private final EditorListener editorListener = new EditorListener() {
        @Override
        public void onEditorChanged(int options, int type, CharSequence hint) {
            editorOptions = options;
            inputType = type;
            hintText = hint;
        }
    };

    public EditorListener getEditorListener() {
        return editorListener;
    }

    public CharSequence getHintText() {
        return hintText;
    }

    /** The current editor has a hint text to show as a tip. */
    public boolean hasPendingTip() {
        return hintText != null && hintText.length() > 0;
    }

    public int getEditorOptions() {
        return editorOptions;
    }

    public int getInputType() {
        return inputType;
    }
}
