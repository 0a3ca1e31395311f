package com.baidu;

import com.baidu.input_heisha.R;

/** Popup type 50: a bubble above the keyboard for a reserved function that is not open yet. */
public class ReservePopup extends HintBubblePopup {

    public ReservePopup(ImePopupContainer container) {
        super(container, R.string.reserve_popup_hint);
    }
}
