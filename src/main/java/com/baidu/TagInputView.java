/*
 * Shows a tag editor above the keyboard and routes the keyboard's input into it instead of the
 * host app. The constructor stacks the supplied keymap view and the inflated tag panel in one
 * frame, and initInputConnection installs a CandidateInputConnection around the FakeEditorView as
 * the service's fake connection, with a filter that caps the tag at seven characters.
 * releaseInputConnection undoes that and runs on hide and detach. A keymap interceptor moves a
 * newly created keymap view into this layout the first time it fires after each connect. Text
 * changes enable the confirm button and show the clear button only while the tag is non-empty.
 */
package com.baidu;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input_heisha.R;

/**
 * 输入头部标签
 *
 */

public class TagInputView extends LinearLayout implements TextWatcher {
    private FakeEditorView editor;
    private View clearButton;
    private View confirmButton;
    private OnClickListener confirmClickListener;
    private CandidateInputConnection inputConnection;
    private IKeyboardInputController keyboardController;
    private IKeyboardInputController.OnKeymapChangeInterceptor keymapInterceptor;
    /**
     * Set once the keymap view has been moved into this layout and reset by
     * releaseInputConnection, so later toggles only refresh the keymap.
     */
    private boolean voiceActive;

    public TagInputView(Context context, View keyMapView, int width, int height) {
        super(context);
        setOrientation(VERTICAL);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(keyMapView, width, height);
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_tag_panel, frameLayout, true);
        keyboardController = ServiceLocator.get(IInputCore.class).getKeyboardController();
        addView(frameLayout, -1, -2);
        if (ImeSettings.nightMode) {
            ShadowView shadowView = new ShadowView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            // The night-mode shadow starts below the keymap height, so it covers only what sits
            // under that offset.
            layoutParams.topMargin = InputCoreManager.keymapHeight;
            frameLayout.addView(shadowView, layoutParams);
        }
        editor = (FakeEditorView) findViewById(R.id.edit_text);
        editor.addTextChangedListener(this);
        editor.setInputType(1952);
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editor.setSearchEditorCursorListener(new FakeEditorView.SearchEditorCursorListener() {
            @Override
            public void onSearch(CharSequence charSequence) {
                // The editor's search or done action behaves exactly like tapping the confirm
                // button, including the length check.
                confirmButton.performClick();
            }

            @Override
            public void onTextUpdate(int length, CharSequence text) {
            }

            @Override
            public void onCursorReset() {
            }

            @Override
            public void onSelectionUpdate(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
            }
        });
        clearButton =  findViewById(R.id.clear);
        clearButton.setOnClickListener(v -> onClearClick(v));
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        keymapInterceptor = () -> onKeymapToggle();
    }

    private void onClearClick(View v) {
        // Clears the controller's pending input first, then the editor text through the fake
        // connection.
        if (keyboardController != null) {
            keyboardController.clearInput();
        }
        clearText();
    }

    private void onConfirmClick(View v) {
        String tag = getTag();
        // A tag longer than 7 characters shows the limit hint instead of confirming; an empty tag
        // passes to the listener.
        if (!TextUtils.isEmpty(tag) && tag.length() > 7) {
            HintPopup.showHintRes(R.string.aremotion_voice_input_max, false);
        } else if (confirmClickListener != null) {
            confirmClickListener.onClick(v);
        }
    }

    /**
     * Always returns true; on the first call after each connect it detaches a new keymap view from
     * any parent and appends it at keymap height, and later calls only refresh the keymap.
     */
    private boolean onKeymapToggle() {
        if (voiceActive) {
            keyboardController.refreshKeymap();
            return true;
        }
        KeymapViewManager keymapViewManager = ServiceLocator.get(IPanel.class).getKeymapViewManager();
        View keymapView = keyboardController.createKeymapView();
        keymapViewManager.attach(this, keymapView);
        detachFromParent(keymapView);
        addView(keymapView, -1, InputCoreManager.keymapHeight);
        keymapViewManager.refresh();
        keyboardController.refreshKeymap();
        voiceActive = true;
        return true;
    }

    private void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public void setOnConfirmClick(OnClickListener onClickListener) {
        confirmClickListener = onClickListener;
    }

    /**
     * The interceptor is set on every call, while the connection and its filter are built once and
     * reused on later connects.
     */
    public void initInputConnection() {
        keyboardController.setKeymapInterceptor(keymapInterceptor);
        if (inputConnection == null) {
            inputConnection = new CandidateInputConnection(editor, new TextView(getContext()), true) {
                @Override
                protected void resetInput(boolean resetText) {
                    // Resetting the input only changes the editing flag; the text itself stays in
                    // place.
                    setEditing(resetText);
                }
            };
            inputConnection.setTextFilter(new TextFilter() {
                // Trims incoming text so the tag stays within seven characters
                @Override
                public String filter(String text, String suffix) {
                    if (TextUtils.isEmpty(text)) {
                        return text;
                    }
                    // The suffix is stripped from the end of the current editor text before its
                    // length is counted.
                    ExtractedText extractedText = inputConnection != null ? inputConnection.getExtractedText(new ExtractedTextRequest(), 0) : null;
                    String currentText = null;
                    int length = 0;
                    if (extractedText != null) {
                        String editorText = String.valueOf(extractedText.text);
                        length = !TextUtils.isEmpty(editorText) ? editorText.length() : 0;
                        if (!(TextUtils.isEmpty(suffix) || !editorText.endsWith(suffix))) {
                            editorText = editorText.substring(0, editorText.length() - suffix.length());
                            length = editorText.length();
                        }
                        currentText = editorText;
                    }
                    // With 5 characters present and 4 arriving, 9 > 7, so i = 3, getOffsetBefore
                    // gives 2 for plain text and 2 characters are kept, making 7.
                    if (length + text.length() > 7) {
                        int i = (7 - length) + 1;
                        if (i >= 0) {
                            i = TextUtils.getOffsetBefore(text, i);
                            HintPopup.showHintRes(R.string.aremotion_voice_input_max, false);
                            return text.substring(0, i);
                        }
                        // Reached when more than 8 characters are already present: the editor is
                        // cleared and the current text, cut at the offset before 7, is returned in
                        // place of the incoming text.
                        i = TextUtils.getOffsetBefore(currentText, 7);
                        clearText();
                        return currentText.substring(0, i);
                    }
                    return text;
                }
            });
        }
        InputCoreManager.imeService.setFakeInputConnection(inputConnection);
        // The event is posted only when the service does not report a fake connection as current
        // after the call above.
        if (!(InputCoreManager.imeService.getCurrentInputConnection() instanceof FakeInputConnection)) {
            EventBus.getInstance().post(new TypedEvent(1));
        }
        // Prepares the keymap and turns composing, suggesting and correcting off for tag entry.
        keyboardController.prepareKeymap();
        keyboardController.setComposing(false);
        keyboardController.setSuggesting(false);
        keyboardController.setCorrecting(false);
    }

    private void clearText() {
        // Only acts while the current connection is the fake one, so the host app's text is never
        // cleared.
        if (InputCoreManager.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) InputCoreManager.imeService.getCurrentInputConnection())
                    .performPrivateCommand("clear_text", null);
        }
    }

    public void releaseInputConnection() {
        // Cleared first so the next keymap toggle moves a fresh keymap view in even if no fake
        // connection was active.
        voiceActive = false;
        if (InputCoreManager.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) InputCoreManager.imeService.getCurrentInputConnection()).setEditing(false);
            EventBus.getInstance().post(new TypedEvent(0));
            InputCoreManager.imeService.setFakeInputConnection(null);
            keyboardController.setInputLocked(false);
        }
    }

    @Override
    public String getTag() {
        return editor.getText().toString();
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        if (visibility != View.VISIBLE) {
            releaseInputConnection();
        }
        super.onVisibilityChanged(view, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseInputConnection();
        super.onDetachedFromWindow();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean isEmpty = TextUtils.isEmpty(editable);
        confirmButton.setEnabled(!isEmpty);
        View view = clearButton;
        // 8 is GONE and 0 is VISIBLE, so the clear button only shows while there is text.
        int i = 8;
        if (!isEmpty) {
            i = 0;
        }
        view.setVisibility(i);
    }
}
