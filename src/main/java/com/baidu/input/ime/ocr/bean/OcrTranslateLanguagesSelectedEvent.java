package com.baidu.input.ime.ocr.bean;

import com.baidu.BusEvent;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;

/** Posted when a language pair is picked for translating recognised text. */
public class OcrTranslateLanguagesSelectedEvent implements BusEvent {

    private final WheelLangSelectedBean selectedResult;

    public OcrTranslateLanguagesSelectedEvent(WheelLangSelectedBean selectedResult) {
        this.selectedResult = selectedResult;
    }

    public WheelLangSelectedBean getSelectedResult() {
        return selectedResult;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
