/*
 * Keeps an editor's composing region as three strings (a prefix, an active part and a suffix) and
 * mirrors their concatenation to the current InputConnection. Edits arrive through
 * setComposingText2, commit, deleteBackward and the key codes in handleKeyCode. Each edit rewrites
 * the strings and calls updateComposingDisplay, which records where the cursor should land.
 * onUpdateSelection learns the region's editor offset from the candidate span, then either applies
 * that pending cursor or re-splits the text around where the user moved it. clearComposing
 * finishes composing in the editor and empties all three parts.
 */
package com.baidu;

import android.view.inputmethod.InputConnection;

public class ComposingTextController implements ComposingHandler {
	private InputController host;
	private String prefixText;
	private String suffixText;
	private String composingText;
	/**
	 * 0 means nothing is held apart. 1 means composingText is live input not yet merged into
	 * prefixText. 2 means composingText is the span between prefix and suffix chosen by
	 * splitComposing.
	 */
	private int composingState;
	/**
	 * Position inside the composed string that the next onUpdateSelection applies, or -1 when none
	 * is pending.
	 */
	private int pendingCursor;

	/**
	 * Editor index where the composed string starts, taken from candidateStart; it stays -1 until
	 * the first non-empty candidate span arrives.
	 */
	private int offset = -1;

	public ComposingTextController(InputController controller) {
		this.host = controller;
		this.pendingCursor = -1;
		this.prefixText = "";
		this.suffixText = "";
		this.composingText = "";
		this.composingState = 0;

		AppContext.flagBoolArray[56] = false;
	}

	@Override public void setListener(Listener listener) {

	}

	@Override public void dismiss() {

	}

	@Override public boolean isKeyConsumed(int keyCode) {
		return false;
	}

	public String getComposingText() {
		return this.prefixText + this.composingText + this.suffixText;
	}

	@Override public void clearComposing() {
		InputConnection ic = AppContext.imeService.getCurrentInputConnection();
		if (ic != null) {
			int currentCursor = getComposingText().length();
			// Puts the cursor after the composed text, in editor coordinates, before finishing.
			// For example, "ab" at offset 10 gives 12. While offset is still -1 the selection
			// is left where setComposingText put it.
			if (offset >= 0) {
				ic.setSelection(currentCursor + offset, currentCursor + offset);
			}
			ic.finishComposingText();
		}
		this.refreshHost();
		AppContext.flagBoolArray[56] = false;
		this.prefixText = "";
		this.suffixText = "";
		this.composingText = "";
		this.pendingCursor = -1;
		AppContext.flagBoolArray[11] = false;
		this.host.imeService.softKeyboardView.postInvalidate();
	}

	/**
	 * Records the cursor position to restore instead of moving the cursor here, because
	 * setComposingText with 1 puts the editor cursor at the end of the string and the next
	 * onUpdateSelection moves it back.
	 */
	private void updateComposingDisplay() {
		if (AppContext.imeService.getCurrentInputConnection() != null) {
			// The cursor goes before the suffix: prefix "ab", active "c" and suffix "de" give 3.
			int currentCursor = prefixText.length() + composingText.length();
			this.pendingCursor = currentCursor;
			AppContext.imeService.getCurrentInputConnection().setComposingText(getComposingText(), 1);
		}
	}

	private void refreshHost() {
		this.host.resetInputState();
		if (this.host.currentKey2.dispatchState == 0) {
			this.host.update();
		}
	}

	/**
	 * A composing update replaces the active part, while a non-composing one is appended to the
	 * prefix and drops the active part. With prefix "a", ("bc", true) shows "abc", and then ("x",
	 * false) shows "ax".
	 */
	@Override public final void setComposingText2(String s, boolean isComposing) {
		if (s == null) {
			return;
		}
		if (isComposing) {
			this.composingText = s;
			this.composingState = 1;
		} else {
			this.composingText = "";
			this.prefixText += s;
			this.composingState = 0;
		}
		updateComposingDisplay();
	}

	@Override
	public void commit() {
		// Only state 1 merges; a state 2 span stays separate so deleteBackward can drop it whole.
		if (this.composingState == 1) {
			this.prefixText += this.composingText;
			this.composingText = "";
			this.composingState = 0;
		}
	}

	/**
	 * In state 2 the selected span is removed at once. Otherwise any live part is merged first and
	 * the last prefix character is cut, so deletion only reaches text left of the cursor. Once all
	 * three parts are empty, composing is finished.
	 */
	public final void deleteBackward() {
		if (this.composingState == 2) {
			this.composingText = "";
			this.composingState = 0;
			this.updateComposingDisplay();
		} else {
			this.commit();
			if (this.prefixText.length() != 0) {
				this.prefixText = this.prefixText.substring(0, this.prefixText.length() - 1);
				this.updateComposingDisplay();
			}
		}

		if (this.getComposingText().length() == 0) {
			this.clearComposing();
		}
	}

	public final void clearAll() {
		this.prefixText = "";
		this.suffixText = "";
		this.composingText = "";
		this.composingState = 0;
		// Empties the editor's composing region first, so clearComposing finishes an empty
		// composition.
		this.updateComposingDisplay();
		this.clearComposing();
	}

	/**
	 * Returns true when the key was handled here. Key 38 is passed on while candidates exist under
	 * the romMode or candidateFlag condition, and otherwise it finishes composing.
	 */
	@Override public boolean handleKeyCode(int keyCode) {
		switch (keyCode) {
			case 38:
				if (this.host.getCandidateManager().hasCandidates()
						&& (AppContext.romMode == 0x2 || AppPrefValues.candidateFlag)) {
					return false;
				}
				this.clearComposing();
				return true;
			case 39:
				this.clearComposing();
				return true;
			case 36:
				this.refreshHost();
				this.deleteBackward();
				return true;
			case 40:
				this.clearAll();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidateStart, int candidateEnd) {
		// An empty candidate span means the editor reports no composing region, so the offset is
		// left unchanged.
		if (candidateStart == candidateEnd) {
			return;
		}

		this.offset = candidateStart;

		// Cursor relative to the composed string: offset 10 and selection 13 give 3.
		int cursor = newSelStart - this.offset;
		if (AppContext.flagBoolArray[56]) {
			InputConnection ic = AppContext.imeService.getCurrentInputConnection();
			// A pending cursor is applied once and then consumed, so the selection change it
			// causes falls through to the checks below.
			if (this.pendingCursor >= 0) {
				ic.setSelection(this.pendingCursor + this.offset, this.pendingCursor + this.offset);
				this.pendingCursor = -1;
			} else if ((cursor < 0) || (cursor > this.getComposingText().length())) {
				this.clearComposing();
				if (ic != null) {
					ic.setSelection(cursor + this.offset, cursor + this.offset);
				}
			} else {
				this.splitComposing(cursor, cursor);
			}
		} else if (AppContext.nullStringS != null && cursor != AppContext.nullStringS.length()) {
			this.refreshHost();
		}
	}

	/**
	 * The current span is the active part in state 2, and otherwise an empty span at the end of
	 * prefix plus active part. If the requested span differs, the whole string is re-cut there:
	 * "abcde" split at 2,2 gives prefix "ab", active "", suffix "cde" and state 0.
	 */
	private void splitComposing(int start, int end) {
		String text = this.getComposingText();
		int currentStart;
		int currentEnd;
		if (this.composingState == 2) {
			currentStart = this.prefixText.length();
			currentEnd = this.composingText.length() + currentStart;
		} else {
			currentStart = this.prefixText.length() + this.composingText.length();
			currentEnd = currentStart;
		}
		if (currentStart != start || currentEnd != end) {
			this.refreshHost();
			this.prefixText = text.substring(0, start);
			this.composingText = text.substring(start, end);
			this.suffixText = text.substring(end);
			if (this.composingText.length() == 0) {
				this.composingState = 0;
			} else {
				this.composingState = 2;
			}
		}
	}
}
