/*
 * Swipe level stored in preferences under key 226 with default 6; it counts as default only when
 * the stored value equals 6.
 */
package com.baidu;

public class PrefSwipeConfig implements SwipeConfig {

	@Override
	public short offsetX(short offsetX) {
		final int defaultValue = getDefaultValue();
		// No flag guard here; at the default the shift is zero, and a stored 4 with font size 10
		// gives -40.
		return (short) (offsetX + (getStoredValue() - defaultValue) * 2 * AppContext.getFontSize());
	}

	@Override
	public short positionFor(int n) {
		return (short) (AppContext.coreSettings.getIntValue(28) / AppContext.density + (n - getDefaultValue()) * 2);
	}

	@Override
	public boolean isDefault() {
		return getStoredValue() == getDefaultValue();
	}

	@Override
	public byte getValue() {
		return getStoredValue();
	}

	@Override
	public void setValue(int v) {
		PrefsHolder.prefs.putInt(226, v).apply();
	}

	private byte getStoredValue() {
		return (byte) PrefsHolder.prefs.getInt(226, getDefaultValue());
	}

	@Override
	public byte getDefaultValue() {
		return 6;
	}
}
