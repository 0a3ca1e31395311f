/*
 * Preference key names for stored emoji state; the fields are public and not final, so any code
 * can reassign them.
 */
package com.baidu;

/**
 * Emoji related preference keys.
 *
 */
public class EmojiPrefKeys {

    public static String localEmojiVersionKey = "pref_key_local_emoji_ver";
    public static String hasShownEmojiDialogKey = "pref_key_has_shown_emoji_dialog";
    public static String notiEmojiUpdateTimeKey = "pref_key_noti_emoji_update_time";
    public static String has8400DownloadEmojiKey = "pref_key_8400_has_download_emoji";

}
