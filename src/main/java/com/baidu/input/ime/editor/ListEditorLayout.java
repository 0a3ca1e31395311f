/*
 * Lays out an editor screen for a list of labels. When attached, it reads the labels and a
 * language type from the hosting Activity's intent, shows the labels one per line in a multi-line
 * EditText, and wires the ok, cancel and enter buttons. Ok passes the lines to
 * CandidateList.isValidTagList; when they are accepted, it stores the whole text with
 * ListStore.writeEntry under the language type and closes the Activity. The view must live in an
 * Activity, since it casts its context to one. It also warns once when the text becomes empty and
 * requests the soft keyboard shortly after attach.
 */
package com.baidu.input.ime.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.CandidateList;
import com.baidu.DeviceUtil;
import com.baidu.FontConfig;
import com.baidu.InputCoreManager;
import com.baidu.ListStore;
import com.baidu.ThemeColors;
import com.baidu.ToastUtil;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

/**
 * Acts as its own TextWatcher for the empty warning, as the click listener for all three buttons,
 * and as the Runnable posted to raise the soft keyboard.
 */
public final class ListEditorLayout extends LinearLayout implements TextWatcher,
        View.OnClickListener, Runnable {
    /**
     * 待编辑了label
     */
    private String[] labels;
    /**
     * 编辑框
     */
    private EditText editor;

    /**
     * 待打开语言的类型
     */
    private int langType;
    /**
     * 空字符串提醒，只提醒一次
     */
    private boolean emptyWarningPending = true;

    private Button okButton;
    private Button cancelButton;
    private Button enterButton;

    public ListEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void run() {
        // Asks the system to show the soft keyboard for editor. onAttachedToWindow posts this with
        // a 200 ms delay.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editor, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Intent data = ((Activity) getContext()).getIntent();
        labels = data.getStringArrayExtra("label");
        // Without the label extra the view stays unconfigured: no editor, no button listeners and
        // no keyboard request.
        if (labels == null) {
            return;
        }
        // Defaults to -1 when the extra is absent; ok later casts this value to byte as the list's
        // language key.
        langType = data.getIntExtra("langtype", -1);

        editor = (EditText) findViewById(R.id.editor);
        editor.setInputType(1904);
        editor.setImeOptions(editor.getImeOptions()
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editor.setGravity(Gravity.TOP);
        editor.setSingleLine(false);
        editor.addTextChangedListener(this);

        //设置内容
        int size = labels.length;
        // Joins the lines with newlines and skips null entries, so {"a", null, "b"} becomes
        // "a\nb". A null last entry leaves a trailing newline: {"a", "b", null} gives "a\nb\n".
        for (int i = 0; i < size; i++) {
            if (labels[i] != null) {
                if (i == size - 1) {
                    editor.append(labels[i]);
                } else {
                    editor.append(labels[i] + "\n");
                }
            }
        }

        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        enterButton = (Button) findViewById(R.id.enter);
        if (InputCoreManager.isPortrait) {
            ViewGroup.LayoutParams params = cancelButton.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                // Converts 12 dp to pixels for the cancel button's top and bottom margins, for
                // example 24 pixels at density 2.
                int value = (int) (12 * getResources().getDisplayMetrics().density);
                ((LinearLayout.LayoutParams) params).setMargins(0, value, 0,
                        value);
                cancelButton.setLayoutParams(params);
            }
        }

        if (FontConfig.getInstance().useSmallText()) {
            // setTextSize(int) takes scaled pixels, so the buttons use 8 sp.
            okButton.setTextSize(8);
            cancelButton.setTextSize(8);
            enterButton.setTextSize(8);
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        // The black-skin case and a high-resolution device both use the default selected color;
        // otherwise the layout's own text colors stay.
        if (ThemeColors.isBlackSkinAvailable()) {
            okButton.setTextColor(ColorPicker.getDefaultSelectedColor());
            cancelButton.setTextColor(ColorPicker.getDefaultSelectedColor());
            enterButton.setTextColor(ColorPicker.getDefaultSelectedColor());
        } else {
            boolean isHighResDevice = DeviceUtil.isHighResDevice() ;
            if (isHighResDevice) {
                okButton.setTextColor(ColorPicker.getDefaultSelectedColor());
                cancelButton.setTextColor(ColorPicker.getDefaultSelectedColor());
                enterButton.setTextColor(ColorPicker.getDefaultSelectedColor());
            }
        }
        postDelayed(this, 200);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ok: {
                String content = editor.getText().toString();
                int state = 0;
                // Empty text skips the check and leaves state at 0, so an empty list is saved and
                // the screen closes.
                if (content != null && content.length() > 0) {
                    // split drops trailing empty strings, so blank lines at the end are not passed
                    // to the check.
                    String[] lines = content.split("\n");
                    if (lines != null && lines.length > 0) {
                        //处理每一行是否为正确的标签格式
                        boolean valid = !CandidateList.isValidTagList(lines);
                        // A false result from isValidTagList sets state to -1, which shows the
                        // invalid toast and keeps the Activity open.
                        if (valid) {
                            state = -1;
                        } else {
                            state = 1;
                        }
                    }
                }
                if (state < 0) {
                    ToastUtil.show(getContext(),
                            R.string.listedit_invalid, Toast.LENGTH_SHORT);
                } else {
                    // Narrows the language type to a byte as the entry's key and stores the
                    // current editor text as it is, including any blank lines.
                    ListStore.writeEntry((byte) langType,editor.getText().toString());
                    ((Activity) getContext()).finish();
                }
                break;
            }
            case R.id.cancel: {
                ((Activity) getContext()).finish();
                // falls through: a line break is inserted as for the enter button
            }
            case R.id.enter: {
                // Inserts a line break at the selection start; any selected text is kept, not
                // replaced.
                int offset = editor.getSelectionStart();
                editor.getText().insert(offset, "\n");
                break;
            }
            default:
                break;
        }
    }

    public void afterTextChanged(Editable s) {
        if (editor.getText() != null) {
            String content = editor.getText().toString();
            // Warns only the first time the text becomes empty, because emptyWarningPending stays
            // false after that.
            if ((content == null || content.length() == 0)
                    && emptyWarningPending) {
                emptyWarningPending = false;
                ToastUtil.show(getContext(), R.string.listedit_rest, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged does any work.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
