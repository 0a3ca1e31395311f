/*
 * Keeps one lock flag per selection index, stored in core settings two to a byte from option 181
 * on, with option 180 recording the count. onInit loads the flags and selects the stored index.
 * onSelectionChanged stores the index, takes that index's flag as selectionLocked and rebuilds
 * data. toggleCurrent flips the lock, writes it into the flags and saves them. If stateFlags[64]
 * is set, loading forces every flag true and blocks saving until the next load.
 */
package com.baidu;

import com.baidu.input.pub.CoreString;

public final class CandidateFlags extends CellListView {

	/**
	 * state flags, one per selection index
	 */
	protected boolean[] flags;
	/**
	 * False while the flags are forced true; saveFlags writes nothing in that state.
	 */
	private boolean flagsValid;

	@Override
	protected final void onInit() {
		loadFlags();
		pageNavigator.select(InputSettings.getCurrentIndex());
		onSelectionChanged(InputSettings.getCurrentIndex());
	}

	@Override
	public final void onSelectionChanged(int index) {
		InputSettings.setCurrentIndex(index);
		if (index == 3) {
			AppContext.coreSettings.incrementCounter((short) 316);
		}
		if (InputSettings.isEnabled()) {
			Particle.configure(InputSettings.getCurrentIndex(), FakeParam.getDefault());
		}
		// Without flagArray the flags are never loaded, so selectionLocked keeps its previous
		// value.
		if (null != AppContext.flagArray)
			selectionLocked = flags[index];
		AppContext.stateFlags[6] = selectionLocked;
		initData();
	}

	private final void loadFlags() {
		flagsValid = true;
		if (null == AppContext.flagArray)
			return;
		// flags is the same array as AppContext.flagArray, so changes made here show up there.
		flags = AppContext.flagArray;
		int n = AppContext.flagArray.length;
		if (AppContext.stateFlags[64]) {
			// set every flag to true and do not save them
			flagsValid = false;
			for (int i = 0; i < n; i++) {
				flags[i] = true;
			}
		} else {
			// load the state of flags from settings memory
			if (AppContext.coreSettings.getByteOption(180) == 0) {
				AppContext.coreSettings.setByteOption(180, n);
				saveFlags();
				return;
			}
			// two flags per byte: even index in bits 0-1, odd index in bits 4-5
			for (int i = 0; i < n; i++) {
				byte b = AppContext.coreSettings.getByteOption((i >> 1) + 181);
				// For example, byte 0x21 gives status 1 (true) for the even index and status 2
				// (false) for the odd one; only the value 1 counts as set.
				byte status = (i & 1) == 1 ? (byte) ((byte) (b & 0x30) >> 4) : (byte) (b & 0x03);
				flags[i] = status == 1;
			}
		}
		AppContext.stateFlags[64] = false;
	}

	private final void saveFlags() {
		boolean[] flags = this.flags;
		if (null != flags && flagsValid) {
			// At most 32 flags are saved, which uses options 181 to 196.
			int is_ = Math.min(flags.length, 32);
			for (int i = 0; i < is_; i++) {
				int pos = (i >> 1) + 181;
				byte b = AppContext.coreSettings.getByteOption(pos);
				int value = this.flags[i] ? 1 : 0;
				// keep the other flag's bits of the shared byte
				byte kept;
				if ((i & 1) == 1) {
					kept = (byte) (b & 0x03);
					value <<= 4;
				} else {
					kept = (byte) (b & 0x30);
				}
				// For example, saving odd flag 3 as true into byte 0x01 keeps 0x01 and adds 0x10,
				// giving 0x11.
				AppContext.coreSettings.setByteOption(pos, kept | value);
			}
		}
	}

	/**
	 * Does nothing when set is false.
	 */
	public final void toggleCurrent(boolean set) {
		if (set) {
			selectionLocked = !selectionLocked;
			boolean[] flags = this.flags;
			if (null != flags) {
				flags[InputSettings.getCurrentIndex()] = selectionLocked;
			}
			saveFlags();
			AppContext.stateFlags[6] = selectionLocked;
		}
	}

	@Override
	protected void onCellEvent(AccessibilityHelper.CandidateCallback callback, CoreString item, int index) {
		callback.onCandidate(InputSettings.getCurrentIndex(), item, index);
	}
}
