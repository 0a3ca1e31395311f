package com.baidu.input.fakeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field inside the keyboard's own panels (tag input, search box). The keyboard types into
 * it through a fake input connection; its listener hears of searches, text and cursor changes.
 */
public class FakeEditorView extends EditText {
    public interface SearchEditorCursorListener {
        void onSearch(CharSequence text);

        void onTextUpdate(int length, CharSequence text);

        void onCursorReset();

        void onSelectionUpdate(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                int candidatesStart, int candidatesEnd);
    }

    private SearchEditorCursorListener listener;
    private int lastSelStart;
    private int lastSelEnd;

    public FakeEditorView(Context context) {
        super(context);
    }

    public FakeEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchEditorCursorListener(SearchEditorCursorListener listener) {
        this.listener = listener;
    }

    /** The search (enter) action of the field. */
    public void performSearch() {
        if (listener != null) {
            listener.onSearch(getText());
        }
    }

    /** Puts the cursor back at the end of the text. */
    public void resetCursor() {
        setSelection(length());
        if (listener != null) {
            listener.onCursorReset();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null) {
            listener.onTextUpdate(text.length(), text);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (listener != null) {
            listener.onSelectionUpdate(lastSelStart, lastSelEnd, selStart, selEnd, -1, -1);
        }
        lastSelStart = selStart;
        lastSelEnd = selEnd;
    }
}
