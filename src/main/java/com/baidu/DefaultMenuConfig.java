/*
 * Supplies the default menu order as an array of short function codes, built when an instance is
 * constructed and returned by getMenuOrder.
 */
package com.baidu;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

public class DefaultMenuConfig extends AbstractMenuConfig {
    /**
     * Static, so each construction replaces the array seen by every instance, and getMenuOrder
     * hands out this shared array itself rather than a copy.
     */
    private static short[] menuOrder;

    public DefaultMenuConfig() {
        // Function codes are the function's ordinal offset by 3865
        menuOrder = new short[] {
                3846,
                (short) (MenuFunction.CLICK_INDEX_LANGUAGE.ordinal() + 3865),
                3845,
                3849,
                (short) (MenuFunction.CLICK_INDEX_FEEDBACK.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_FLOAT_MODE.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_SINGLE.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_ADJUSTHEIGHT.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_FONTSIZE.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_SOUND.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_NIGHTMODE.ordinal() + 3865),
                (short) (MenuFunction.CLICK_INDEX_SETTING.ordinal() + 3865)
        };
    }

    @Override
    public short[] getMenuOrder() {
        return menuOrder;
    }

}
