package com.baidu.input.common.storage.sp;

/**
 * How a registered preference store keeps its data: an XML SharedPreferences file, an MMKV
 * (memory-mapped key-value) file, or a plain byte file of fixed length.
 */
public enum PreferenceType {
    XML,
    MMKV,
    BYTE
}
