package com.baidu.input.ime.searchservice.editor;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.fakeview.FakeEditorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box of the search service panel, typed into by the keyboard through a fake input
 * connection. Every change of its text goes to the registered update listeners.
 */
public class SearchEditorBar extends FakeEditorView {

    /** Hears of each new search text. */
    public interface SearchUpdateListener {
        void onSearchUpdate(String text);
    }

    private final List<SearchUpdateListener> listeners = new ArrayList<>();

    public SearchEditorBar(Context context) {
        super(context);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (SearchUpdateListener listener : new ArrayList<>(listeners)) {
                    listener.onSearchUpdate(s.toString());
                }
            }
        });
    }

    public void addSearchUpdateLisner(SearchUpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void hideCursor() {
        setCursorVisible(false);
    }

    /** The x of the text cursor inside the bar, in pixels; 0 before the text is laid out. */
    public int getCursorOffset() {
        Layout layout = getLayout();
        if (layout == null) {
            return 0;
        }
        return (int) layout.getPrimaryHorizontal(getSelectionStart()) + getCompoundPaddingLeft() - getScrollX();
    }

    public void release() {
        listeners.clear();
    }
}
