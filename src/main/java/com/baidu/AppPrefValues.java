package com.baidu;

/**
 * Process-wide input and handwriting options read directly by the engine-side code. They keep
 * their defaults until a settings screen changes them.
 */
public final class AppPrefValues {
    /** Composing: skip the syllable boundary check when predicting. */
    public static boolean skipBoundary;
    /** Composing: allow the wider input length limit. */
    public static boolean wideLimit;
    /** Composing: extra handling for rom mode 1 and rom mode 2. */
    public static boolean romOneEnabled;
    public static boolean romTwoEnabled;
    /** Composing: use the key hints of the touched keys. */
    public static boolean keyHintEnabled = true;
    /** Composing: split pinyin into syllables. */
    public static boolean splitEnabled = true;
    /** Shows candidates of the composing text in rom modes other than 2. */
    public static boolean candidateFlag;
    /** Highlights the selected suggestion. */
    public static boolean enableHighlight = true;

    /** Handwriting: recognition type index (into R.array.hwRecType) per orientation. */
    public static int portraitIndex;
    public static int landscapeIndex;
    /** Handwriting: input mode per orientation; 1 and 2 are the two modes, others full screen. */
    public static int portraitInputMode;
    public static int landscapeInputMode;
    /** Handwriting: the candidate bar offset is left out of the touch position. */
    public static boolean useCandOffset;
    /** Handwriting: recognition delay level; the wait is (level << 7) + 256 ms. */
    public static int recognitionDelayLevel = 2;
    /** Handwriting: advanced (continuous) recognition. */
    public static boolean advancedEnabled;
    /** Handwriting: brush width level. */
    public static int brushWidth = 3;
    /** Handwriting: adaptive recognition state; 1 after turning it on, 3 after turning it off. */
    public static int recAdaptMode;

    /** Notifications: download over Wi-Fi only. */
    public static boolean notiWifiDown;
    /** Vibration strength follows the system setting. */
    public static boolean vibrateCaseFollowSystem;
    /** Voice: how recognised text is processed. */
    public static byte voiceProcessMode;

    private AppPrefValues() {
    }
}
