package com.baidu;

/**
 * Hardware 12-key (phone keypad) keyboards: the digits 1 to 9 are letters there, so candidates are
 * picked with the navigation keys one at a time.
 */
public class Key12CandidateHandler extends HardCandidateHandler {
    @Override
    protected boolean isPickKey(int keyCode) {
        return keyCode == 23 || keyCode == 66;
    }

    @Override
    protected int getDefaultCount() {
        return 5;
    }
}
