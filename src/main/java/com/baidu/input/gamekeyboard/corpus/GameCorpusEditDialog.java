/*
 * Shows a dialog for adding or editing one text entry, which fills its title and text box from the
 * stored message and tells a listener when the user confirms or cancels. The message can be set
 * with setMessage before the dialog is created: the value is kept in a field, and initView later
 * calls refresh to apply it once the views exist. On confirm, the listener gets both the typed
 * text and the message the dialog was opened with. A text watcher shows a countdown near the
 * 30-character limit, and the soft keyboard is toggled on open and again on confirm or cancel.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ToastUtil;
import com.baidu.UiUtils;
import com.baidu.input_heisha.R;

public class GameCorpusEditDialog extends Dialog {

    /**
     * Threshold for the countdown tip; the tip appears once the length passes TIP_MAX_LIMIT - 4,
     * that is 26.
     */
    private static final int TIP_MAX_LIMIT = 30;
    private String titleStr;
    private String messageStr;
    /**
     * Copy of the message the dialog was opened with, passed to onConfirm as the source so the
     * listener can tell which entry was edited.
     */
    private String editStr;

    public void setOnClickListener(OnDialogClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private OnDialogClickListener mOnClickListener;

    private View confirmBtn;
    private View cancelBtn;
    private TextView titleTv;
    private EditText messageEt;
    private TextView limitNumTv;

    public GameCorpusEditDialog(Context context) {
        this(context, R.style.gameCorpusDialog);
    }

    public GameCorpusEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initView looks them up, so setContentView has to come first.
        setContentView(R.layout.layout_corpus_add_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = messageEt.getText().toString();
                // Blank and whitespace-only text both show the toast and return, so the dialog
                // stays open and the listener is not called.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    ToastUtil.show(getContext(), getContext().getResources()
                            .getString(R.string.sym_collection_noll_tip), Toast.LENGTH_SHORT);
                    return;
                }
                if (null != mOnClickListener) {
                    mOnClickListener.onConfirm(content, editStr);
                }
                // The keyboard is toggled only while the input view is shown, so the toggle here
                // closes it rather than opening it.
                if (UiUtils.isInputViewShown()) {
                    showOrHideSoft();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnClickListener) {
                    mOnClickListener.onCancel();
                }
                if (UiUtils.isInputViewShown()) {
                    showOrHideSoft();
                }
            }
        });
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so the same method both opens it from
     * refresh and closes it from the buttons.
     */
    public final void showOrHideSoft() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void initData() {
        // Title and message are applied only when non-null, which leaves the layout's own text
        // otherwise.
        if (null != titleStr) {
            titleTv.setText(titleStr);
        }
        if (null != messageStr) {
            messageEt.setText(messageStr);
        }
    }

    private void initView() {
        confirmBtn = findViewById(R.id.tv_confirm);
        cancelBtn = findViewById(R.id.tv_cancel);
        titleTv = findViewById(R.id.tv_title);
        messageEt = findViewById(R.id.et_content);
        limitNumTv = findViewById(R.id.tv_limit_tip);
        setTextChangedListener();
        refresh();
    }

    private void setTextChangedListener() {
        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Example: length 27 shows tip 3, and length 32 gives -2, which is clamped to 0.
                // Length 26 or less hides the tip and clears its text.
                if (length > TIP_MAX_LIMIT - 4) {
                    limitNumTv.setVisibility(View.VISIBLE);
                    int tip = TIP_MAX_LIMIT - length;
                    if (tip < 0) {
                        tip = 0;
                    }
                    limitNumTv.setText(String.valueOf(tip));
                } else {
                    limitNumTv.setText(null);
                    limitNumTv.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setTitle(String string) {
        if (null == titleTv) {
            return;
        }
        String title;
        // An empty or null message means a new entry, so the add title is used; otherwise the edit
        // string is formatted into the corpus title.
        if (TextUtils.isEmpty(string)) {
            titleTv.setText(getContext().getString(R.string.add_game_corpus));
        } else {
            title = getContext().getString(R.string.edit);
            titleTv.setText(getContext().getString(R.string.game_corpus_title, title));
        }
    }

    public void setMessage(String message) {
        messageStr = message;
        // The same value becomes the source returned on confirm, so calling setMessage again
        // replaces that source.
        editStr = messageStr;
        refresh();
    }

    private void refresh() {
        // Before onCreate the text box is null, so this does nothing until initView runs it again.
        if (null != messageEt) {
            messageEt.setText(messageStr);
            setTitle(messageStr);
            // Posted so that the focus, selection and keyboard toggle run after the text box is
            // laid out.
            messageEt.post(new Runnable() {
                @Override
                public void run() {
                    showOrHideSoft();
                    if (null == messageEt) {
                        return;
                    }
                    messageEt.requestFocus();
                    if (TextUtils.isEmpty(messageStr)) {
                        return;
                    }
                    // Places the cursor at the end of the existing text, for example at index 5
                    // for a five-character message.
                    messageEt.setSelection(messageStr.length());
                }
            });
        }
    }

    public interface OnDialogClickListener {
        void onConfirm(String confirm, String source);

        void onCancel();
    }
}
