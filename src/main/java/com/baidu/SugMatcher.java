/*
 * Picks which suggestion cell type fits the current key, input mode and composing text. pickMatch
 * splits the key code into a key field and a low type nibble and returns -1 at once for excluded
 * combinations; otherwise pickMatchAmong tries the candidate ids in order. matchType tests one id,
 * and a key field of 160 decides between the paired ids 1/2, 3/4, 5/6 and 7/8.
 */
package com.baidu;

import android.text.SpannableString;

import com.baidu.input_heisha.R;

public class SugMatcher {
    /**
     * True means excluded, which happens for any of three type values or six key values. Example:
     * code 0x0D4 has key field 208 and type 4, matching on both.
     */
    protected static boolean isExcludedKey(int feKey, int type) {
        boolean isValidKey = (type == 4)
                || (type == 2)
                || (type == 3)
                || (feKey == 208)
                || (feKey == 224)
                || (feKey == 32)
                || (feKey == 128)
                || (feKey == 112)
                || (feKey == 144);
        return isValidKey;
    }

    /**
     * 获取当前匹配的cell类型
     * 
     * @param mapkcode 当前的keycode
     * @param imemode 当前的imemode
     * @param composingText 当前的composintText
     * 
     */
    public static int pickMatch(int[] ids, int mapkcode, int imemode,
            CharSequence composingText) {

        // Four localized strings, loaded from the service's resources on each call; composing text
        // containing any of them qualifies for ids 3 and 4.
        String[] keywords = new String[] {
                InputCoreManager.imeService.getString(R.string.bt_search),
                InputCoreManager.imeService.getString(R.string.keypoint),
                InputCoreManager.imeService.getString(R.string.input),
                InputCoreManager.imeService.getString(R.string.front_type_weburl) };

        int type = -1;
        // The key field is bits 4 to 11 of the code, and the mode keeps its low byte; e.g. code
        // 0x0A1 gives key 160 and type 1, which is not excluded.
        int feKey = mapkcode & 0xFF0;
        int itype = imemode & 0xFF;
        if (isExcludedKey(feKey, mapkcode & 0x0F)) {
            return type;
        }

        type = pickMatchAmong(ids, itype, feKey, composingText, keywords);

        return type;
    }

    /**
     * Earlier ids win; returns -1 when none matches, including for an empty array.
     */
    public static int pickMatchAmong(int[] ids, int inputType, int feKey,
            CharSequence text, String[] keywords) {

        int cellType = -1;
        for (int i = 0; i < ids.length; i++) {
            cellType = matchType(ids[i], inputType, feKey, text, keywords);
            if (cellType == ids[i]) {
                return cellType;
            }
        }
        return -1;
    }

    public static int matchType(int idx, int inputType, int feKey, CharSequence text,
            String[] keywords) {

        switch (idx) {
            // Id 1 matches when the mode is 3 or the key is 16, unless the key is 160.
            case 1:
                if ((inputType != 3 && feKey != 16)
                        || feKey == 160) {
                } else {
                    return idx;
                }
                break;
            // Id 2 needs mode 3 together with key 160.
            case 2:
                if (inputType == 3
                        && feKey == 160) {
                    return idx;
                }
                break;
            case 3:
            case 4:
                // Only String and SpannableString text is examined; null or any other CharSequence
                // type gives no match.
                if (text == null) {
                    break;
                }
                String input = null;
                if (text instanceof String) {
                    input = (String) text;
                } else if (text instanceof SpannableString) {
                    input = ((SpannableString) text).toString();
                }
                if (input == null) {
                    break;
                }
                if (keywords == null) {
                    break;
                }

                boolean contains = false;
                for (String keyword : keywords) {
                    if (input.contains(keyword)) {
                        contains = true;
                        break;
                    }
                }

                // With a keyword present, key 160 selects id 4, and any other key selects id 3.
                if (contains) {
                    if (feKey == 160) {
                        if (idx == 4) {
                            return 4;
                        }
                    } else {
                        if (idx == 3) {
                            return 3;
                        }
                    }
                }
                break;
            case 5:
            case 6:
                // Ids 5 and 6 need mode 6 or 2; key 160 selects 6, otherwise 5.
                if ((inputType == 6 || inputType == 2)) {
                    if (feKey == 160) {
                        if (idx == 6)
                            return 6;
                    } else {
                        if (idx == 5)
                            return 5;
                    }
                }
                break;
            case 7:
            case 8:
                // Ids 7 and 8 ignore mode and text: key 160 selects 8, and anything else selects
                // 7.
                if (feKey == 160) {
                    if (idx == 8) {
                        return 8;
                    }
                } else {
                    if (idx == 7) {
                        return 7;
                    }
                }
                break;
        }
        return -1;
    }

}
