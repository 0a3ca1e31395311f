/*
 * Chooses between two sets of handwriting components from one test, isAdvancedMode. Advanced mode
 * gets a SugViewSwitcher panel, a ComposingTextController and no touch handler; otherwise it gets
 * a CandidateWindowView, a PopupAnchorView and a CandidateHelper.
 */
package com.baidu;

import android.content.Context;
import android.os.Build;
import android.view.View;

public class HandWritingFactory {
	/**
	 * Advanced mode needs a recognition type other than 3 and 4, SDK 21 or later, the preference
	 * turned on and the global disable flag off.
	 */
	public static boolean isAdvancedMode() {
		return (3 != HandWritingState.recognitionType)
			&& (4 != HandWritingState.recognitionType)
			&& (ImeEnv.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
			&& (true == AppPrefValues.advancedEnabled)
			&& (!AppContext.advancedModeDisabled);
	}

	public static HandWritingPanel createPanel(Context context) {
		if (isAdvancedMode()) {
			return new SugViewSwitcher(context);
		} else {
			return new CandidateWindowView(context);
		}
	}

	/**
	 * In advanced mode no anchor view is made and null is returned.
	 */
	public static PopupAnchorView createTouchHandler(View anchor) {
		if (!isAdvancedMode()) {
			return new PopupAnchorView(anchor);
		}
		return null;
	}

	public static ComposingHandler createComposingHandler(InputController controller) {
		if (!isAdvancedMode()) {
			return new CandidateHelper(controller);
		} else {
			return new ComposingTextController(controller);
		}
	}

	/**
	 * Returns false for null, or for a panel whose class belongs to the other mode.
	 */
	public static boolean isPanelOfType(HandWritingPanel panel) {
			if (panel == null) {
				return false;
			}
			boolean advanced = isAdvancedMode();
			return (advanced && panel instanceof SugViewSwitcher) || (!advanced && panel instanceof CandidateWindowView);
	}
}
