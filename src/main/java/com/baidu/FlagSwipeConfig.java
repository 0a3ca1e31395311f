/*
 * Swipe level kept in core settings: flag 26 marks the default level 3 and byte 27 holds the
 * level, and setValue writes both so isDefault stays in step with the level.
 */
package com.baidu;

public class FlagSwipeConfig implements SwipeConfig {
	@Override
	public short offsetX(short offsetX) {
		// Shifts by (level - 3) * 2 * font size only when off the default; level 5 with font size
		// 10 adds 40.
		if (AppContext.coreSettings.getByteValue(26) == 0) {
			final int defaultValue = getDefaultValue();
			offsetX = (short) (offsetX + (AppContext.coreSettings.getByteValue(27) - defaultValue) * 2 * AppContext
					.getFontSize());
		}
		return offsetX;
	}

	@Override
	public short positionFor(int n) {
		return (short) (AppContext.coreSettings.getIntValue(28) / AppContext.density + (n - getDefaultValue()) * 2);
	}

	@Override
	public boolean isDefault() {
		return AppContext.coreSettings.getByteValue(26) == 1;
	}

	@Override
	public byte getValue() {
		return AppContext.coreSettings.getByteValue(27);
	}

	@Override
	public void setValue(int v) {
		AppContext.coreSettings.setFlag(26, getDefaultValue() == v);
		AppContext.coreSettings.setByteValue(27, v);
	}

	@Override
	public byte getDefaultValue() {
		return 3;
	}
}
