package com.baidu;

import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.TextView;

import com.baidu.input.fakeview.FakeEditorView;

/**
 * Input connection to a keyboard input field (a FakeEditorView): what the keyboard commits goes
 * into the field's text, through an optional filter. A second view shows the category (or hint)
 * of the field.
 */
public abstract class BaseInputConnection extends android.view.inputmethod.BaseInputConnection
        implements FakeInputConnection {
    protected final FakeEditorView searchEditor;
    protected final TextView hintView;
    private TextFilter textFilter;
    private boolean editing;

    public BaseInputConnection(View headerView, View mainView, boolean fullEditor) {
        super(headerView, fullEditor);
        this.searchEditor = (FakeEditorView) headerView;
        this.hintView = (TextView) mainView;
    }

    @Override
    public Editable getEditable() {
        return searchEditor != null ? searchEditor.getText() : super.getEditable();
    }

    public void setTextFilter(TextFilter filter) {
        this.textFilter = filter;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (text != null && textFilter != null) {
            String suffix = hintView != null && hintView.getText() != null ? hintView.getText().toString() : null;
            text = textFilter.filter(text.toString(), suffix);
        }
        if (text == null) {
            return false;
        }
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        Editable editable = getEditable();
        ExtractedText et = new ExtractedText();
        et.text = editable != null ? editable.toString() : "";
        et.startOffset = 0;
        et.selectionStart = Selection.getSelectionStart(editable);
        et.selectionEnd = Selection.getSelectionEnd(editable);
        return et;
    }

    @Override
    public int getInputType() {
        return searchEditor != null ? searchEditor.getInputType() : 0;
    }

    @Override
    public int getImeOptions() {
        return searchEditor != null ? searchEditor.getImeOptions() : 0;
    }

    @Override
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    /** Moves the cursor of the field from one offset to another. */
    protected void moveCursor(int from, int to) {
        Editable editable = getEditable();
        if (editable == null) {
            return;
        }
        int pos = Math.max(0, Math.min(to, editable.length()));
        Selection.setSelection(editable, pos);
    }

    /** Places the cursor after the text changed; commit also ends any composing text. */
    protected void notifyTextChanged(int selection, boolean commit) {
        Editable editable = getEditable();
        if (editable != null) {
            Selection.setSelection(editable, Math.max(0, Math.min(selection, editable.length())));
        }
        if (commit) {
            finishComposingText();
        }
    }

    /** Shows the category the field searches in, or clears it for null. */
    protected void setCategory(String category) {
        if (hintView != null) {
            hintView.setText(category == null ? "" : category);
        }
    }

    protected TextView getCategoryView() {
        return hintView;
    }

    protected TextView getInputView() {
        return searchEditor;
    }

    /** Empties the field; commit ends the composing text as well. */
    public void clearText(boolean commit) {
        Editable editable = getEditable();
        if (editable != null) {
            editable.clear();
        }
        notifyTextChanged(0, commit);
    }
}
