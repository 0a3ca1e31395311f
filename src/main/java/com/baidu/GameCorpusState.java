/*
 * Static holder for the game corpus feature's shared values: editor, voice and float flags, the
 * user key, the last selection, the record, mode and panel types, and the popup and edit layout
 * references. The controller and its collaborators read and write these plain static fields, which
 * have no locking.
 */
package com.baidu;

import com.baidu.input.gamekeyboard.corpus.EditLayout;

public class GameCorpusState {
	private static boolean editorActive;
	private static boolean voiceEnabled;
	private static boolean tinyFloatOpen;
	private static String userKey;
	private static int lastSelection;
	/**
	 * Record type and mode state both start at 3, the same value the controller uses as the
	 * preference default for corpus loading; 4 selects history.
	 */
	private static int recordType = 3;
	private static int modeState = 3;
	/**
	 * Holds a strong reference to the popup until it is replaced or set to null.
	 */
	private static GameCorpusPopup corpusPopup;
	private static int modeType;
	private static EditLayout editLayout;
	private static int panelState;
	/**
	 * -1 means nothing is pending; the controller resets it to this value when index 2 is
	 * selected.
	 */
	private static int pendingIndex = -1;

	public static void setEditorActive(boolean active) {
		editorActive = active;
	}

	public static boolean isEditorActive() {
		return editorActive;
	}

	public static void setVoiceEnabled(boolean enabled) {
		voiceEnabled = enabled;
	}

	public static boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public static void setTinyFloatOpen(boolean open) {
		tinyFloatOpen = open;
	}

	public static boolean isTinyFloatOpen() {
		return tinyFloatOpen;
	}

	public static void setUserKey(String key) {
		userKey = key;
	}

	public static String getUserKey() {
		return userKey;
	}

	public static void setLastSelection(int selection) {
		lastSelection = selection;
	}

	public static int getLastSelection() {
		return lastSelection;
	}

	public static void setRecordType(int type) {
		recordType = type;
	}

	public static int getRecordType() {
		return recordType;
	}

	public static void setModeState(int state) {
		modeState = state;
	}

	public static int getModeState() {
		return modeState;
	}

	public static void setCorpusPopup(GameCorpusPopup popup) {
		corpusPopup = popup;
	}

	public static GameCorpusPopup getCorpusPopup() {
		return corpusPopup;
	}

	public static void setModeType(int type) {
		modeType = type;
	}

	public static int getModeType() {
		return modeType;
	}

	public static void setEditLayout(EditLayout layout) {
		editLayout = layout;
	}

	public static EditLayout getEditLayout() {
		return editLayout;
	}

	public static void setPanelState(int state) {
		panelState = state;
	}

	public static int getPanelState() {
		return panelState;
	}

	public static void setPendingIndex(int index) {
		pendingIndex = index;
	}

	public static int getPendingIndex() {
		return pendingIndex;
	}
}
