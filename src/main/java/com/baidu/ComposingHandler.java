/*
 * Contract for handlers of the editor's composing text: key filtering and handling, selection
 * tracking, and setting, committing and clearing text, plus a Listener that supplies a view and
 * hears attach and detach.
 */
package com.baidu;

import android.view.View;

public interface ComposingHandler {
	boolean isKeyConsumed(int keyCode);

	boolean handleKeyCode(int keyCode);

	void setListener(Listener listener);

	void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidateStart, int candidateEnd);

	void clearComposing();

	void dismiss();

	void setComposingText2(String text, boolean isComposing);
	void commit();

	interface Listener {
		View getView();

		void onAttach(CandidateHelper candidateHelper);

		void onDetach(CandidateHelper candidateHelper);
	}
}
