package com.baidu.input.pub;

import com.baidu.TextSpanInfo;

/**
 * One string the input engine hands out: a candidate, a cell entry, a symbol. value is the text,
 * index its position in the engine's list. flag holds the bits the code sets and tests itself
 * (setFlag, hasFlag, removeFlag); attr holds the kind the engine reports (ATTR_* bits), which the
 * is* methods read.
 */
public class CoreString {
    public static final int ATTR_EMOJI = 1;
    public static final int ATTR_YAN = 1 << 1;
    public static final int ATTR_YAN_LX = 1 << 2;
    public static final int ATTR_LX = 1 << 3;
    public static final int ATTR_CS_EMOJI = 1 << 4;
    public static final int ATTR_CS_EMOJI_LX = 1 << 5;
    public static final int ATTR_CS_FAST_INPUT = 1 << 6;
    public static final int ATTR_CONTACT = 1 << 7;
    public static final int ATTR_CONTACT_ASSOCIATE = 1 << 8;
    public static final int ATTR_EN = 1 << 9;
    public static final int ATTR_CLOUD_CACHE = 1 << 10;
    public static final int ATTR_MARK_CLOUD_CACHE = 1 << 11;
    public static final int ATTR_TOP_KP = 1 << 12;
    public static final int ATTR_TOP_CHCOR = 1 << 13;
    public static final int ATTR_LIST_LOCK = 1 << 14;
    public static final int ATTR_DELETABLE = 1 << 15;
    public static final int ATTR_HIDDEN = 1 << 16;

    public String value;
    public int index;
    public short flag;
    public int attr;
    /** Sort weight among extra candidates (higher first). */
    public int mWeight;
    /** Pinyin of the string (handwriting candidates), or null. */
    public String pinyin;
    /** Correction spans shown over the text, or null. */
    public TextSpanInfo[] chcor;
    /** Extra word information the engine gives, or null. */
    public String wordInfo;

    public CoreString() {
    }

    /** Makes this a copy of src (all fields). */
    public void copy(CoreString src) {
        if (src == null) {
            return;
        }
        value = src.value;
        index = src.index;
        flag = src.flag;
        attr = src.attr;
        mWeight = src.mWeight;
        pinyin = src.pinyin;
        chcor = src.chcor;
        wordInfo = src.wordInfo;
    }

    public void setFlag(short bits) {
        flag |= bits;
    }

    public void removeFlag(short bits) {
        flag &= ~bits;
    }

    public boolean hasFlag(short bits) {
        return (flag & bits) != 0;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getWordInfo() {
        return wordInfo;
    }

    public int length() {
        return value == null ? 0 : value.length();
    }

    /** A slot holding a string. */
    public boolean isOccupted() {
        return value != null;
    }

    /** Holds text that can be shown and committed. */
    public boolean isAvailable() {
        return value != null && value.length() > 0;
    }

    public boolean isVisible() {
        return isAvailable() && (attr & ATTR_HIDDEN) == 0;
    }

    public boolean canDel() {
        return (attr & ATTR_DELETABLE) != 0;
    }

    public boolean isEmoji() {
        return (attr & ATTR_EMOJI) != 0;
    }

    public boolean isYan() {
        return (attr & ATTR_YAN) != 0;
    }

    public boolean isYanLX() {
        return (attr & ATTR_YAN_LX) != 0;
    }

    public boolean isLX() {
        return (attr & ATTR_LX) != 0;
    }

    public boolean isCsEmoji() {
        return (attr & ATTR_CS_EMOJI) != 0;
    }

    public boolean isCsEmojiLX() {
        return (attr & ATTR_CS_EMOJI_LX) != 0;
    }

    public boolean isCsFastInput() {
        return (attr & ATTR_CS_FAST_INPUT) != 0;
    }

    public boolean isContact() {
        return (attr & ATTR_CONTACT) != 0;
    }

    public boolean isContractAssociate() {
        return (attr & ATTR_CONTACT_ASSOCIATE) != 0;
    }

    public boolean isEn() {
        return (attr & ATTR_EN) != 0;
    }

    public boolean isCloudCache() {
        return (attr & ATTR_CLOUD_CACHE) != 0;
    }

    public boolean need2MarkCloudCache() {
        return (attr & ATTR_MARK_CLOUD_CACHE) != 0;
    }

    public boolean isTopKp() {
        return (attr & ATTR_TOP_KP) != 0;
    }

    public boolean isTopChChor() {
        return (attr & ATTR_TOP_CHCOR) != 0;
    }

    public boolean isListItemLock() {
        return (attr & ATTR_LIST_LOCK) != 0;
    }
}
