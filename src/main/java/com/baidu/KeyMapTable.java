/*
 * Parses a key-mapping table through BinaryLoader element callbacks and answers key lookups from
 * it. Element 4672591 supplies the mode (value type 4) and the entry count (type 12). The count
 * allocates keyEntries and resets entryIndex to -1. Each element 4932953 then opens the next
 * CandidateItem and loads its values into it, so the count must come before the entries. After
 * loading, applyKeyMappings() pushes the entries into the input core, and the lookup methods scan
 * keyEntries linearly.
 */
package com.baidu;

public final class KeyMapTable extends BinaryLoader {
    public byte mode;

    private int keyCount;
    public short currentIndex;
    private int entryIndex;
    public CandidateItem[] keyEntries;

    @Override
    protected final void onBeginElement(int name) {
        if (name == 4932953) {
            // Incrementing first turns the -1 set by the count element into index 0; entries past
            // keyCount are ignored.
            entryIndex++;
            if (entryIndex < keyCount) {
                keyEntries[entryIndex] = new CandidateItem();
                keyEntries[entryIndex].keyId = elementId;
            }
        }
    }

    @Override
    protected final void onElementValue(int name, int type, int size) {
        switch (name) {
            case 4932953:
                if (entryIndex < keyCount) {
                    keyEntries[entryIndex].load(type, content, size);
                    return;
                }
                return;
            case 4672591:
                switch (type) {
                    case 4:
                        mode = (byte) parseDigits(content, size);
                        return;
                    case 12:
                        keyCount = parseDigits(content, size);
                        keyEntries = new CandidateItem[keyCount];
                        entryIndex = -1;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void clean() {
        // isEnabled() reads loaded, so cleaning disables lookups even though keyCount is kept.
        loaded = false;
        keyEntries = null;
    }

    public final boolean isEnabled() {
        return loaded && keyCount > 0;
    }

    public final void applyKeyMappings() {
        int i = 0;
        while (i < keyCount) {
            if (keyEntries[i] != null && keyEntries[i].enabled) {
                int keyCode = keyEntries[i].keyCode;
                // Codes outside 1..127 and code 39 are zeroed and not registered. Lowercase
                // 97..122 is shifted to uppercase and stored, so 113 becomes 81. All five
                // characters are then registered for that code.
                if (keyCode <= 0 || keyCode >= 128) {
                    keyEntries[i].keyCode = 0;
                } else if (keyCode == 39) {
                    keyEntries[i].keyCode = 0;
                } else {
                    if (keyCode >= 97 && keyCode <= 122) {
                        keyCode -= 32;
                        keyEntries[i].keyCode = keyCode;
                    }
                    InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) keyEntries[i].baseChar);
                    InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) keyEntries[i].shiftChar);
                    InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) keyEntries[i].ctrlChar);
                    InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) keyEntries[i].altChar);
                    InputCoreManager.inputCore.PlSetKeyMap(keyCode, (char) keyEntries[i].altShiftChar);
                }
            }
            i = i + 1;
        }
    }

    public final void handleAction(byte action) {
        if (action == (byte) 38) {
            KeyMapKeyboard.loadDefaultKeyMap();
        }
    }

    public final int mapKeyCode(int baseChar) {
        int i = 0;
        if (baseChar == 39) {
            return 39;
        }
        while (i < keyCount) {
            // Entries are filled in order, so the first null ends the scan.
            if (keyEntries[i] == null) {
                break;
            } else if (keyEntries[i].baseChar == baseChar) {
                return KeyboardPanel.getKeyAction(keyEntries[i], (byte) 7);
            } else {
                i = i + 1;
            }
        }
        return 0;
    }

    public final int getKeyValue(int keyCode, byte modeState, byte lastKeyType) {
        int keyValue = 0;
        int i = 0;
        // There is no break on a match, so the last entry with this keyId decides. Shift state is
        // checked before alt: a nonzero modeState uses action 5, and at state 2 it falls back to
        // action 2 if any bit in 0xff0000 is set, so 0x10041 falls back. Returns 0 when nothing
        // matches.
        while (i < keyCount) {
            if (keyEntries[i] == null) {
                break;
            }
            if (keyEntries[i].keyId == keyCode) {
                if (modeState != (byte) 0) {
                    keyValue = KeyboardPanel.getKeyAction(keyEntries[i], (byte) 5);
                    if (modeState == (byte) 2 && (keyValue & 0xff0000) != 0) {
                        keyValue = KeyboardPanel.getKeyAction(keyEntries[i], (byte) 2);
                    }
                } else if (lastKeyType != (byte) 0) {
                    keyValue = KeyboardPanel.getKeyAction(keyEntries[i], (byte) 6);
                    if (lastKeyType == (byte) 2 && (keyValue & 0xff0000) != 0) {
                        keyValue = KeyboardPanel.getKeyAction(keyEntries[i], (byte) 2);
                    }
                } else {
                    keyValue = KeyboardPanel.getKeyAction(keyEntries[i], (byte) 2);
                }
            }
            i = i + 1;
        }
        return keyValue;
    }

    public final CandidateItem findKeyEntry(int keyCode) {
        short i = (short) 0;
        while (i < keyCount) {
            if (keyEntries[i] != null && keyEntries[i].keyId == keyCode) {
                currentIndex = i;
                return keyEntries[i];
            }
            i = (short) (i + 1);
        }
        // When nothing is found currentIndex resets to 0; the null result tells this apart from a
        // match at index 0.
        currentIndex = (short) 0;
        return null;
    }

    protected final int parseDigits(byte[] data, int size) {
        int fields = 0;
        int i = 0;
        while (i < size) {
            // The low four bits of each byte are taken as a digit, which fits ASCII '0'..'9': "12"
            // gives 1*10 + 2 = 12.
            fields = (fields * 10) + (data[i] & 15);
            i = (byte) (i + 1);
        }
        return fields;
    }
}
