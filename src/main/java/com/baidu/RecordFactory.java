package com.baidu;

import com.baidu.input.ime.front.clipboard.Record;

/**
 * Makes clipboard records.
 */
public final class RecordFactory {
    private RecordFactory() {
    }

    /** A record of the text, stamped with the current time. */
    public static Record fromText(String text) {
        return new Record(text, System.currentTimeMillis());
    }
}
