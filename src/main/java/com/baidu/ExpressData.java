/*
 * Carries a recognised symbol's span, content, type and extra value through SymbolData, and adds
 * the courier text given at construction, which getExpressInfo returns unchanged.
 */
package com.baidu;

import com.baidu.input.ime.front.recognition.SymbolData;

/** A recognised courier tracking number, with the courier's name. */
public class ExpressData extends SymbolData {
    private final String expressInfo;

    public ExpressData(int start, int end, String content, SymbolType symbolType, int extra, String expressInfo) {
        super(start, end, content, symbolType, extra);
        this.expressInfo = expressInfo;
    }

    public String getExpressInfo() {
        return expressInfo;
    }
}
