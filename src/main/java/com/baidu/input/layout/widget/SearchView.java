/*
 * Builds a single-line search field with a button beside it and forwards its events to one
 * listener. Every text change goes out as the new query. The keyboard's action key and the button
 * go to onSearchAction with the full text. Nothing is filtered or trimmed, and changes made
 * through setQueryText are reported like typing.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The settings search box: a text field and a button. Every text change goes to the listener's
 * onQueryTextChange; the button (CLICK_BUTTON) and the keyboard's search key (SUBMIT) go to
 * onSearchAction.
 */
public class SearchView extends LinearLayout {

    public enum SearcAction {
        CLICK_BUTTON, SUBMIT
    }

    public interface SearcListener {
        boolean onQueryTextChange(String newQuery);

        boolean onSearchAction(String query, SearcAction action);
    }

    private final EditText inputEdit;
    private SearcListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputEdit = new EditText(context);
        inputEdit.setSingleLine(true);
        inputEdit.setHint("搜索设置");
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 lets the field fill whatever the button leaves.
        addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(context);
        button.setText("取消");
        button.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not scaled by density.
        button.setPadding(24, 0, 24, 0);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Runs for setQueryText as well as for typing, because setText notifies text
                    // watchers. The boolean result is ignored.
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action counts as a submit. The listener's answer is passed back, so
                // returning false, or having no listener, leaves the action to the system's
                // default handling.
                return listener != null && listener.onSearchAction(getQueryText(), SearcAction.SUBMIT);
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener's return value is not used here.
                    listener.onSearchAction(getQueryText(), SearcAction.CLICK_BUTTON);
                }
            }
        });
    }

    public void setOnQueryTextListener(SearcListener listener) {
        this.listener = listener;
    }

    public EditText getmInputEdit() {
        return inputEdit;
    }

    public String getQueryText() {
        // Returns the text untrimmed.
        return inputEdit.getText().toString();
    }

    public void setQueryText(String text) {
        inputEdit.setText(text);
        // Puts the cursor at the end of the set text.
        inputEdit.setSelection(inputEdit.getText().length());
    }
}
