package com.baidu;

/**
 * Full hardware keyboards: the digit keys 1 to 9 pick the candidate with that number.
 */
public class Key26CandidateHandler extends HardCandidateHandler {
    @Override
    protected boolean isPickKey(int keyCode) {
        return keyCode >= '1' && keyCode <= '9';
    }

    @Override
    protected int getDefaultCount() {
        return 9;
    }
}
