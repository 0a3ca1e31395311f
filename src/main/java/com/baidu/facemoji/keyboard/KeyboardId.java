package com.baidu.facemoji.keyboard;

/**
 * Which keyboard of a layout set this is: mElementId 0 to 4 are the alphabet shift states, 5 and
 * 6 the symbol keyboards, 7 a more-keys panel.
 */
public class KeyboardId {
    public static final int ELEMENT_MORE_KEYS = 7;

    public final int mElementId;
    public final String mLayoutName;

    public KeyboardId(int elementId, String layoutName) {
        mElementId = elementId;
        mLayoutName = layoutName;
    }

    @Override
    public String toString() {
        return mLayoutName + "#" + mElementId;
    }
}
