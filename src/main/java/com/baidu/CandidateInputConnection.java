/*
 * Connects a search or translate editor to the input method by reacting to paste, private commands
 * and key-up events. Pasted clipboard text is cut to a length limit before it is committed.
 * Private commands clear the field, commit text, or set the category label and hint; unknown
 * commands are passed to the system connection. Resetting the field also resets the input
 * controller, the Latin composing state and the system state, in that order, after the text is
 * cleared. Key-up events become digit commits, search, deletion or cursor moves, and other keys
 * show a "not supported" hint.
 */
package com.baidu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.input_heisha.R;
import com.baidu.util.MiVibrateUtil;

public class CandidateInputConnection extends BaseInputConnection {
    public CandidateInputConnection(View headerView, View mainView, boolean fullEditor) {
        super(headerView, mainView, fullEditor);
    }

    /**
     * Handles every menu id and always returns true. Only paste does anything; any other id shows
     * the not-supported hint.
     */
    @Override
    public boolean performContextMenuAction(int id) {
        switch (id) {
            case  android.R.id.paste: {
                CharSequence str = ClipboardUtils.getClipboardText(InputCoreManager.getAppContext());
                if (!TextUtils.isEmpty(str)) {
                    // Paste limit is 38 characters, or 200 when the search type is 5, the same
                    // value that picks the translate message in showNotSupported.
                    int len = 38;
                    if (SearchState.getSearchType() == 5) {
                        len = 200;
                    }
                    if (str.length() > len) {
                        //截断到最大长度
                        int index = TextUtils.getOffsetBefore(str, len + 1);
                        str = str.toString().substring(0, index);
                        commitText(str, 0);
                        vibrateOnPaste();
                    } else {
                        commitText(str, 0);
                    }
                } else {
                    // An empty or missing clipboard commits nothing and only shows a hint.
                    HintPopup.showHintRes(R.string.paste_empty_hint, false);
                }
            }
            break;
            default: {
                showNotSupported();
            }
            break;
        }

        return true;
    }

    private void vibrateOnPaste() {
        MiVibrateUtil.vibrate(searchEditor, 100L);
    }

    /**
     * The hint text depends on the current search type: type 5 gets the translate message and any
     * other type gets the search-editor message.
     */
    private void showNotSupported() {
        HintPopup.showHintRes(SearchState.getSearchType() == 5
                ? R.string.translate_notsupport : R.string.search_editor_notsupport, false);
    }

    /**
     * The text is cleared first. The controller, Latin composing and system resets run only when
     * both the service and its controller exist. The Latin manager is checked on its own.
     */
    protected void resetInput(boolean resetText) {
        clearText(resetText);
        if (InputCoreManager.imeService != null
                && InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.reset();
            if (InputCoreManager.latinManager != null) {
                InputCoreManager.latinManager.onComposingTextClear();
            }
            InputCoreManager.imeService.resetSysState();
        }
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        // Null or empty actions are rejected before the switch, which would otherwise fail on a
        // null string.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "clear_text": {
                resetInput(false);
                return true;
            }
            case "clear_commit": {
                if (data != null) {
                    String commit = data.getString("commit");
                    boolean isCallback = data.getBoolean("isCallback");
                    // A missing "isCallback" flag reads as false, so the clear reports a commit. A
                    // callback-driven clear does not report one. The new text is committed after
                    // the field is emptied.
                    resetInput(!isCallback);
                    commitText(commit, -1);
                }
                return true;
            }
            case "set_category": {
                // The field is reset even when no bundle is given. The category and the change
                // notice need the bundle.
                resetInput(true);
                if (data != null) {
                    String commit = data.getString("commit");
                    if (!TextUtils.isEmpty(commit)) {
                        setCategory(commit);
                    }
                    notifyTextChanged(0, false);
                }
                return true;
            }
            case "clear_category": {
                setCategory(null);
                return true;
            }
            case "get_category": {
                if (data != null) {
                    // The result is written back into the caller's bundle under the same key as
                    // the command name.
                    data.putCharSequence("get_category", getCategoryView().getText());
                    return true;
                }
                return false;
            }
            case "set_hint": {
                if (data != null ) {
                    String text = data.getString("hint_text");
                    // A null or empty hint becomes "", so the view never gets a null hint.
                    if (TextUtils.isEmpty(text)) {
                        text = "";
                    }
                    getInputView().setHint(text);
                    return true;
                }
                return false;
            }
            // Any other action goes to the system connection of the service, with the same bundle.
            default:
                return InputCoreManager.imeService.getSysConnection().performPrivateCommand(action, data);
        }

    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only key-up events are acted on. Key-down events return false without any effect.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            int start;
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9: {
                    // The digit comes from its distance to KEYCODE_0. For example, KEYCODE_7
                    // commits "7".
                    commitText(event.getKeyCode() - KeyEvent.KEYCODE_0 + "", 1);
                    break;
                }
                case KeyEvent.KEYCODE_ENTER: {
                    searchEditor.performSearch();
                    break;
                }
                case KeyEvent.KEYCODE_DEL: {
                    // deleteCount is the width of the character before the cursor: 1 for a plain
                    // character, 2 for a surrogate pair, 0 at the start of the text. For example,
                    // with the cursor at 5 in plain text, deletePos is 4 and one character is
                    // deleted.
                    int deletePos = TextUtils.getOffsetBefore(getEditable(), searchEditor.getSelectionStart());
                    int deleteCount = searchEditor.getSelectionStart() - deletePos;
                    if (deleteCount > 0) {
                        deleteSurroundingText(deleteCount, 0);
                    } else if (deleteCount == 0 && !TextUtils.isEmpty(hintView.getText())) {
                        hintView.setText("");
                        notifyTextChanged(0, false);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Left and right move by one whole character, using the same surrogate-aware
                    // offsets as deletion.
                    start = TextUtils.getOffsetBefore(getEditable(), searchEditor.getSelectionStart());
                    moveCursor(searchEditor.getSelectionStart(), start);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    start = TextUtils.getOffsetAfter(getEditable(), searchEditor.getSelectionStart());
                    moveCursor(searchEditor.getSelectionStart(), start);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Up jumps to the start of the text and down jumps to its end.
                    start = 0;
                    moveCursor(searchEditor.getSelectionStart(), start);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    start = searchEditor.length();
                    moveCursor(searchEditor.getSelectionStart(), start);
                    break;
                }
                default: {
                    // Unhandled key codes show the hint and return false. Every handled key
                    // returns true.
                    showNotSupported();
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The editable is cleared even when searchEditor is null, but the change is reported only when
     * it exists.
     */
    @Override
    public void clearText(boolean commit) {
        getEditable().clear();
        if (searchEditor != null) {
            notifyTextChanged(0, commit);
        }
    }

    /** Keeps the composing text of the field as typed text: the cursor moves to its end. */
    public void commitPending() {
        android.text.Editable editable = getEditable();
        if (editable != null) {
            // A negative end means no composing span was found, and the text is then left as it
            // is. The selection is moved before the spans are removed.
            int end = getComposingSpanEnd(editable);
            if (end >= 0) {
                android.text.Selection.setSelection(editable, end);
                android.view.inputmethod.BaseInputConnection.removeComposingSpans(editable);
            }
        }
    }
}
