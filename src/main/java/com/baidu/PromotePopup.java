package com.baidu;

import com.baidu.input_heisha.R;

/** Popup type 29: a bubble above the keyboard recommending a feature of the keyboard. */
public class PromotePopup extends HintBubblePopup {

    public PromotePopup(ImePopupContainer container) {
        super(container, R.string.promote_popup_hint);
    }
}
