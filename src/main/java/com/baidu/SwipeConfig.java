package com.baidu;

/**
 * Level-based swipe offset setting. The two shown implementations store the level and its default
 * differently.
 */
public interface SwipeConfig {
	short offsetX(short in);

	short positionFor(int in);

	boolean isDefault();

	byte getValue();

	void setValue(int in);

	byte getDefaultValue();

	/** A font size moved by the stored level (offsetX under the name the smart-reply bar calls). */
	default int toFontSize(int fontSize) {
		return offsetX((short) fontSize);
	}
}
