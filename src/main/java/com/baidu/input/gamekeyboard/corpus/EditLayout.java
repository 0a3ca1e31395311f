/*
 * Lets the user write or change one phrase inside the keyboard and report the result. setMessage
 * loads the phrase and resets the list index, so setIndex has to follow it. initInputConnection
 * wraps the edit box's own input connection and registers this layout in GameCorpusState;
 * releaseInputConnection or release undo that. Button clicks and the keyboard's enter key go
 * through onClick and onConfirm to the EditListener, which gets the current text together with the
 * phrase first loaded.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.GameCorpusState;
import com.baidu.ImeInputConnection;
import com.baidu.input_heisha.R;

/**
 * Edits one game phrase inside the keyboard: its own edit box (typed into through an
 * ImeInputConnection while it is active), and confirm / delete / cancel buttons that tell the
 * EditListener.
 */
public class EditLayout extends LinearLayout implements View.OnClickListener {
    /**
     * onDelete and onConfirm receive the phrase as loaded by setMessage; onConfirm also gets the
     * text now in the box.
     */
    public interface EditListener {
        void onDelete(String confirm, int index);

        void onCancel();

        void onConfirm(String confirm, String source);
    }

    private final EditText editText;
    private final TextView confirmBtn;
    private final TextView deleteBtn;
    private final TextView cancelBtn;
    private EditListener listener;
    private String source;
    /**
     * -1 until setIndex is called, and every setMessage puts it back to -1.
     */
    private int index = -1;
    private ImeInputConnection inputConnection;

    /**
     * Children go left to right: the edit box, which takes all spare width through its weight of
     * 1, then the delete, cancel and confirm buttons in the order they are created.
     */
    public EditLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(false);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        deleteBtn = button(context, "删除");
        cancelBtn = button(context, context.getString(R.string.bt_no));
        confirmBtn = button(context, context.getString(R.string.bt_yes));
    }

    private TextView button(Context context, String text) {
        TextView b = new TextView(context);
        b.setText(text);
        // 8 dp turned into pixels, e.g. 16 px at density 2.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setOnClickListener(this);
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    /** The phrase to edit (null: a new one). */
    public void setMessage(String text) {
        source = text;
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.getText().length());
        // Loading a phrase clears the old position, so callers must call setIndex after
        // setMessage, not before.
        index = -1;
        // A new phrase (null or empty) has nothing to delete, so the delete button is hidden.
        deleteBtn.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** The phrase's place in its list, for delete. */
    public void setIndex(int index) {
        this.index = index;
    }

    /** Typing goes into this edit box while the layout is shown. */
    public void initInputConnection() {
        EditorInfo info = new EditorInfo();
        // The box's own connection is created with an empty EditorInfo and wrapped, so input sent
        // through getInputConnection lands in this EditText.
        inputConnection = new ImeInputConnection(editText.onCreateInputConnection(info));
        GameCorpusState.setEditLayout(this);
    }

    public ImeInputConnection getInputConnection() {
        return inputConnection;
    }

    public void releaseInputConnection() {
        inputConnection = null;
        // Clears the shared slot only while it still points here, so releasing an old layout does
        // not unregister a newer one.
        if (GameCorpusState.getEditLayout() == this) {
            GameCorpusState.setEditLayout(null);
        }
    }

    public void hideCursor() {
        editText.setCursorVisible(false);
    }

    /** Confirms the edit (the keyboard's enter key). */
    public void onConfirm() {
        if (listener != null) {
            listener.onConfirm(editText.getText().toString(), source);
        }
    }

    public void release() {
        releaseInputConnection();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Without a listener clicks are ignored, as after release.
        if (listener == null) {
            return;
        }
        if (v == confirmBtn) {
            onConfirm();
        } else if (v == deleteBtn) {
            listener.onDelete(source, index);
        } else if (v == cancelBtn) {
            listener.onCancel();
        }
    }
}
