/*
 * Builds a search field and a clear button in code and turns the user's actions on them into
 * numbered codes for one listener. The settingKeyword flag is set around programmatic text
 * changes. So setKeyword, and through it clearing and goBack, do not report a text change as if
 * typed. The focus, cursor and soft-keyboard helpers act on the one input field.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line search box with a clear button. It tells its listener: 1 when the box is tapped to
 * type, 2 when the text changes, 3 when a search is submitted, 4 when the text is cleared.
 */
public class SearchBar extends LinearLayout {

    public interface OnSearchActionListener {
        void onSearchAction(SearchBar bar, int action);
    }

    /**
     * Takes all the width left over by the clear button.
     */
    private final EditText input;
    private final TextView clear;
    private OnSearchActionListener listener;
    /**
     * True only while setKeyword is writing the text; the text watcher reads it.
     */
    private boolean settingKeyword;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(input, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        clear = new TextView(context);
        clear.setText("×");
        clear.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not scaled by density.
        clear.setPadding(16, 0, 16, 0);
        addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(1);
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText calls the watcher synchronously, so the flag set in setKeyword is still
                // true here. Code 2 is skipped for programmatic text.
                if (!settingKeyword) {
                    notifyAction(2);
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is reported as a submit and consumed, whatever its action
                // id.
                notifyAction(3);
                return true;
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setKeyword, so the listener gets only code 4 and no code 2
                // before it.
                setKeyword("");
                notifyAction(4);
            }
        });
    }

    private void notifyAction(int action) {
        if (listener != null) {
            listener.onSearchAction(this, action);
        }
    }

    public void setSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setTextSize(int unit, float size) {
        input.setTextSize(unit, size);
    }

    public String getKeyword() {
        // Leading and trailing spaces are trimmed, so a box holding only spaces gives an empty
        // keyword.
        return input.getText().toString().trim();
    }

    /** Puts the keyword into the box without reporting a text change. */
    public void setKeyword(String keyword) {
        settingKeyword = true;
        input.setText(keyword);
        // Moves the cursor to the end of the new text.
        input.setSelection(input.getText().length());
        // The flag is cleared again so later typing is reported.
        settingKeyword = false;
    }

    public void setCursorVisible(boolean visible) {
        input.setCursorVisible(visible);
    }

    public void releaseSearchFocus() {
        // Drops focus and hides the cursor together. It does not hide the keyboard; hideSoft does
        // that.
        input.clearFocus();
        input.setCursorVisible(false);
    }

    /** Leaves the search: the box is emptied. */
    public void goBack() {
        setKeyword("");
    }

    public void showSoft() {
        // Focus is taken first because the input method manager shows the keyboard for the focused
        // view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, 0);
        }
    }

    public void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
