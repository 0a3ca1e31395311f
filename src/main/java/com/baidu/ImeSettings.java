/*
 * Holds the input method's settings as static fields and fills them from the preference store. On
 * a first init, loadSettings reads the stored preferences and clamps or defaults out-of-range
 * values. It pushes several of them to other components: the theme config, the core option store,
 * voice entry and game corpus state. It then copies them into alias fields through syncAliases.
 * Unless the store is missing, every call then recomputes aimMode from the stored raw value and
 * the lock state in AppContext. load, applyActivitySettings and applyPending all lead into
 * loadSettings, and the singleton instance only exposes the night-mode flag.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.PreferenceKeys;

public final class ImeSettings {
    /**
     * Kept equal to isNightMode and nightModeOn only when it is changed through setNightMode.
     */
    public static boolean nightMode;
    public static boolean toolbarShown;
    public static boolean compositionEnabled;
    public static boolean compositionActive;
    public static boolean showShadow;
    public static boolean showGesturePreview;
    public static boolean showPopupTip;
    public static boolean displayMode;
    public static boolean lockedMode;
    public static boolean predictEnabled;
    public static boolean vibrateEnabled;
    public static boolean soundEnabled;
    public static byte layoutStyle;
    public static byte fontSize;
    public static boolean skinEnabled;
    public static boolean tipsEnabled;
    public static boolean blackSkinDefault;
    public static byte fuzzyLevel;
    public static int colorIndex;
    public static int neonLevel;
    public static int neonStyle;
    public static byte keyPressMode;
    public static boolean tabletLayout;
    public static boolean fullscreenEnabled;
    public static byte inputLanguage;
    public static boolean spaceAutoInsert;
    public static byte soundLevel;
    public static byte aimMode;
    /**
     * Read only on a first init, but every loadSettings call derives aimMode from it; it stays 0
     * until a first init has run.
     */
    private static int aimModeRaw;
    public static boolean smartCorrect;
    public static boolean swipeDeleteEnabled;
    public static byte candidateSize;
    public static boolean rememberCursor;
    public static byte keyboardTheme;
    public static boolean candidateEnabled;
    public static boolean autoCapitalize;
    public static boolean bubbleEnabled;
    public static boolean isPredictWord;
    public static boolean popupEnabled;
    public static boolean gestureFlag;
    public static boolean hitTestEnabled;
    public static byte skinIndex;
    public static boolean shortcutEnabled;
    /**
     * Rebuilt as 32 slots by each first init. loadSettings fills only indices 0 to 19 other than
     * 14 and 15, and sendConfigToPlatform passes the array as it is.
     */
    public static byte[] keyFlags;
    public static String themeName;
    public static String skinName;
    public static boolean toolbarPinned;
    public static byte keyHeight;
    public static boolean wideKeys;
    public static boolean keyLabelEnabled;
    public static boolean confirmEnabled;
    public static byte soundVolume;
    public static int vibrateLevel;
    public static byte keyMaxLevel;
    public static boolean soundSwitch;
    public static boolean vibrateSwitch;
    public static boolean vibrateFollowSystem;
    public static byte cornerStyle;
    public static byte swipeStyle;
    public static byte displayLevel;
    public static boolean keyboardVisible;
    public static boolean blhEnabled;
    public static boolean whitelistEnabled;
    public static boolean voiceEnabled;
    public static boolean editorActive;
    public static boolean tinyFloatOpen;
    public static int trainingLevel;
    /**
     * Indices 0 to 3 come from preference keys 13, 14, 83 and 76. When index 3 is false,
     * loadSettings may also clear the aim-mode lock.
     */
    public static boolean[] sectionFlags = new boolean[4];
    public static boolean isAutoCapMode = true;
    @Deprecated
    public static int engineMode = 0;
    @Deprecated
    public static boolean isAutoPinyin = false;
    public static byte maxWordCount = 0;
    public static boolean keyTextEnabled = true;
    public static boolean clickSoundEnabled = true;
    public static boolean autoCorrectEnabled = true;
    public static boolean handwritingEnabled = false;
    public static boolean revisedEnabled = true;
    public static boolean voiceSwitch = true;
    public static int paddingMode = 0;
    public static int paddingSize = 0;
    public static boolean gestureEnabled = true;
    public static boolean longClickSwipeSwitch = true;
    public static boolean floatingEnabled = true;
    public static boolean floatingCompact = false;
    public static boolean floatingVisible = false;
    public static int floatingAlpha = 255;
    public static boolean hideWhenTyping = false;
    public static boolean voiceAvailable = false;
    public static boolean cloudSyncEnabled = false;
    public static int keyboardModeIdx = 1;

    // Values other parts read under their own names. Those that mirror a stored preference are
    // refreshed by loadSettings (see syncAliases); the rest are run-time state set by their users.
    public static boolean soundOn = true;
    public static int volumeLevel;
    public static boolean vibrateOn = true;
    public static int vibrateStrength;
    public static boolean vibrateAlways;
    public static boolean followSystemVibrate;
    public static int soundScheme;
    public static int effectType;
    public static boolean traditionalChinese;
    public static int portraitHandwritingMode = 1;
    public static int landscapeHandwritingMode;
    public static boolean floatEnabled;
    public static int wbMode;
    public static boolean isNightMode;
    public static boolean nightModeOn;
    public static int penColorIndex;
    public static int penWidth = 3;
    public static int defaultAlpha = 255;
    public static boolean enableHighlight = true;
    public static boolean voiceEntryEnabled = true;
    public static boolean promptsEnabled = true;
    public static int cloudInputMode;
    public static int cloudMode;
    public static byte imeEnabledMode;
    public static byte imeEnabledByte;
    public static boolean fadeEnabled;
    public static int fadeDelayLevel = 2;
    public static boolean touchTrailEnabled;
    public static int swipeType;
    public static byte layoutLevel;
    public static byte keyMode;
    public static boolean enabled;
    public static boolean enableNumericKeys = true;
    public static boolean[] boolFlags = new boolean[4];
    public static boolean[] switches = new boolean[4];
    public static boolean[] hardKeyOptions = new boolean[8];
    public static boolean skipCandOffset;
    public static boolean noCandOffset;
    public static boolean outerEnabled;
    public static boolean noDecor;
    public static int keyboardStyle;
    public static byte keyboardHeightLevel;
    public static int guideShownState;
    public static boolean guideSuppressed;
    public static boolean englishOption;
    public static boolean debugFlag;
    public static boolean cellwords = true;
    public static boolean alternateMode;
    public static byte wordOrderMode;
    public static byte predictLevel;
    public static boolean useKeyboardPanel;
    public static boolean tinyVoice;
    public static int tabletTraceMode;
    public static int phoneTraceMode;
    public static boolean nativeTraceEnabled;
    public static boolean symbolAltKey;
    public static boolean symPanelShown;
    public static int suggestMode;
    public static boolean statusIconEnabled;
    public static boolean square;
    public static boolean skipVelocity;
    public static boolean simplifyOutput = true;
    public static boolean shuangpinOn;
    public static boolean showPressedCell = true;
    public static boolean showHwArrows = true;
    public static boolean showCandidateHeight;
    public static boolean showCandidateBar = true;
    public static boolean shortKey;
    public static boolean retryWithAltString;
    public static boolean reportKeyLayout;
    public static boolean regionCS;
    public static int portraitRecTypeIndex;
    public static int landscapeRecTypeIndex;
    public static int hwRecTypeFirst;
    public static int hwRecTypeSecond;
    public static boolean platformAllowed = true;
    public static boolean picword;
    public static boolean panelEnabled = true;
    public static boolean naviN;
    public static int launchCount;
    public static boolean langFlagPortrait;
    public static boolean langFlagLandscape;
    public static boolean langFlagMode2;
    public static byte keyhandMode;
    public static boolean isFloatCand;
    public static boolean initials;
    public static boolean ignoreExtraHeight;
    public static boolean hwLtEnabled;
    public static boolean hardAssocEnabled;
    public static byte handWritingMode;
    public static boolean getWord = true;
    public static boolean fuzzysound;
    public static boolean fullscreenAllowed = true;
    public static boolean floatMode;
    public static boolean floatLayoutOn;
    public static boolean floatHintEnabled = true;
    public static boolean flashScd;
    public static int expireDays = 30;
    public static boolean englishword = true;
    public static boolean enableFloat = true;
    public static boolean enableCandidateLevel;
    public static boolean effectEnabled = true;
    public static boolean dimOverlay;
    public static boolean defaultIptInEn;
    public static byte defaultCaseMode;
    public static boolean contactsLoaded;
    public static boolean cellUploadEnabled = true;
    public static boolean candidateShown = true;
    public static boolean autoUpgrade = true;
    public static boolean autoClean;
    public static boolean autoCheckUpdate = true;
    public static boolean autoCapEnabled = true;
    public static boolean appendInputCode;
    public static boolean altStringEnabled;

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static ImeSettings instance;

    /**
     * With isFirstInit false, nothing is read from preferences: only the aim-mode block at the end
     * runs, on the values left by the last first init.
     */
    public static final void loadSettings(Context context, boolean isFirstInit) {
        // Only a first init can set this, so the option-1801 write at the end never happens on
        // later calls.
        boolean flagChange = false;
        if (isFirstInit) {
            PreferenceStore prefsStore = PrefsHolder.prefs;
            // Without a preference store the method returns at once, skipping the aim-mode block
            // at the end as well.
            if (prefsStore == null) {
                return;
            }
            candidateEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(142), true);
            paddingMode = prefsStore.getInt(PreferenceKeys.getInstance().getKey(97), 0);
            paddingSize = prefsStore.getInt(PreferenceKeys.getInstance().getKey(297), 0);
            gestureEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(60), true);
            loadPopupSetting(prefsStore);
            loadEffectSetting(prefsStore);
            sectionFlags[0] = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(13), false);
            sectionFlags[1] = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(14), true);
            // Composition is forced on whatever was stored, and compositionActive follows it.
            compositionEnabled = true;
            compositionActive = compositionEnabled;
            showShadow = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(67), true);
            showGesturePreview = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(66), true);
            showPopupTip = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(65), true);
            displayMode = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(56), false);
            lockedMode = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(91), false);
            predictEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(223), true);
            // The stored value is consulted only while the theme is below 1, so a theme already
            // set to 1 or more survives reloads.
            if (keyboardTheme < 1) {
                keyboardTheme = (byte) (prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(182), false) ? 1 : 0);
            }
            spaceAutoInsert = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(55), true);
            isPredictWord = true;
            autoCapitalize = true;
            bubbleEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(39), true);
            popupEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(40), true);
            // isPredictWord was just set true, so this ends up equal to popupEnabled.
            gestureFlag = isPredictWord & popupEnabled;
            hitTestEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(37), false);
            confirmEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(11), true);
            soundVolume = SoundHelper.getSoundVolume();
            vibrateLevel = SoundHelper.getVibrateLevel();
            if (KeyMapSkin.maxLevel != -1) {
                // A skin maxLevel other than -1 both selects key 210 instead of 70 and serves as
                // that key's default.
                keyMaxLevel = (byte) prefsStore.getInt(PreferenceKeys.getInstance().getKey(210), KeyMapSkin.maxLevel);
            } else {
                keyMaxLevel = (byte) prefsStore.getInt(PreferenceKeys.getInstance().getKey(70), 0);
            }
            soundSwitch = prefsStore.getBoolean(PrefKeys.Keys.soundSwitchKey, true);
            vibrateSwitch = prefsStore.getBoolean(PrefKeys.Keys.vibrateSwitchKey, true);
            vibrateFollowSystem = prefsStore.getBoolean("vibrate_case_follow_system", true);
            vibrateEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(42), true);
            soundEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(203), true);
            // Only the first character of the stored string counts, minus '0': "2" gives 2 and
            // "12" gives 1. The same rule reads fontSize, skinIndex, inputLanguage and
            // candidateSize.
            layoutStyle = (byte) (prefsStore.getString(PreferenceKeys.getInstance().getKey(43), String.valueOf(0)).charAt(0) - '0');
            toolbarPinned = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(57), false);
            fontSize = (byte) (prefsStore.getString(PreferenceKeys.getInstance().getKey(44), "1").charAt(0) - '0');
            themeName = prefsStore.getString(PreferenceKeys.getInstance().getKey(138), CloudStrings.defaultLabel);
            // Enabled only for the default or dark skin label. The game-keyboard check must
            // follow, so an active game keyboard always ends with it disabled.
            ConfigHolder.getSettings2().setEnabled(themeName.equals(CloudStrings.defaultLabel) || themeName.equals(CloudStrings.darkSkinName));
            if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                ConfigHolder.getSettings2().setEnabled(false);
            }
            skinName = prefsStore.getString(PreferenceKeys.getInstance().getKey(77), CloudStrings.defaultLabel);
            skinIndex = (byte) (prefsStore.getString(PreferenceKeys.getInstance().getKey(12), "1").charAt(0) - '0');
            shortcutEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(72), false);
            sectionFlags[2] = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(83), false);
            rememberCursor = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(106), true);
            // A fresh array on each first init, so flags from an earlier load do not carry over;
            // it stays all zeros when key 16 is false.
            keyFlags = new byte[32];
            if (prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(16), false)) {
                // Slot i reads key i+17, covering keys 17 to 36 except 31 and 32; slots 0, 1, 2,
                // 6, 7 and 8 default to on.
                for (int i = 0; i < 20; i++) {
                    if (i != 14 && i != 15) {
                        boolean defaultOn = false;
                        if (i == 0 || i == 1 || i == 2 || i == 6 || i == 7 || i == 8) {
                            defaultOn = true;
                        }
                        keyFlags[i] = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(i + 17), defaultOn) ? (byte) 1 : (byte) 0;
                    }
                }
            }
            sectionFlags[3] = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(76), true);
            // A stored step n becomes height 2n+20, so the default 2 gives 24 and 0 gives 20.
            keyHeight = (byte) ((prefsStore.getInt(PreferenceKeys.getInstance().getKey(78), 2) << 1) + 20);
            wideKeys = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(79), false);
            loadKeySetting(prefsStore);
            // Byte.parseByte, used here and in the next two reads, throws NumberFormatException
            // out of loadSettings for a stored value that is not a number or lies outside -128 to
            // 127.
            cornerStyle = Byte.parseByte(prefsStore.getString(PreferenceKeys.getInstance().getKey(58), String.valueOf(0)));
            swipeStyle = Byte.parseByte(prefsStore.getString(PreferenceKeys.getInstance().getKey(296), String.valueOf(2)));
            byte keyboardDisplayMode = Byte.parseByte(prefsStore.getString(PreferenceKeys.getInstance().getKey(329), String.valueOf(0)));
            // Fetched here because the flag below and several later reads go through the core
            // option store.
            if (AppContext.coreSettings == null) {
                AppContext.coreSettings = OptionStore.getInstance();
            }
            if (AppContext.coreSettings != null) {
                // True only when the stored display mode is exactly 1.
                AppContext.coreSettings.setFlag(2481, keyboardDisplayMode == 1);
            }
            // Portrait and landscape keep separate levels, in options 30 and 31.
            if (AppContext.isPortrait) {
                displayLevel = AppContext.coreSettings.getByteOption(30);
            } else {
                displayLevel = AppContext.coreSettings.getByteOption(31);
            }
            // Clamped to 0..8 and then shifted down by 3, so displayLevel ends in -3..5. For
            // example, a stored 8 gives 5 and a stored -2 gives -3.
            if (displayLevel < 0) {
                displayLevel = 0;
            } else if (displayLevel > 8) {
                displayLevel = 8;
            }
            displayLevel = (byte) (displayLevel - 3);
            skinEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(73), false);
            tipsEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(74), true);
            // Defaults to on only when the black skin is not available.
            blackSkinDefault = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(75), !ThemeColors.isBlackSkinAvailable());
            keyboardVisible = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(63), true);
            fuzzyLevel = (byte) prefsStore.getInt(PreferenceKeys.getInstance().getKey(47), 2);
            try {
                colorIndex = Integer.parseInt(prefsStore.getString(PreferenceKeys.getInstance().getKey(48), "0"));
                // The index must address AppContext.colorTable; anything outside it, or text that
                // does not parse, falls back to 0.
                if (colorIndex < 0 || colorIndex >= AppContext.colorTable.length) {
                    colorIndex = 0;
                }
            } catch (NumberFormatException e) {
                colorIndex = 0;
            }
            keyPressMode = (byte) prefsStore.getInt(PreferenceKeys.getInstance().getKey(49), 2);
            fullscreenEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(53), false);
            // Tablets and phones keep this layout choice under different keys, defaulting on for
            // tablets and off for phones.
            if (EmojiInitializer.isTablet()) {
                tabletLayout = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(50), true);
            } else {
                tabletLayout = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(51), false);
            }
            try {
                neonLevel = Integer.parseInt(prefsStore.getString(PreferenceKeys.getInstance().getKey(45), "1"));
                // Valid levels are 0 to 2 with 1 as the fallback; the style below is limited to 0
                // to 2 with 0 as the fallback.
                if (neonLevel < 0 || neonLevel > 2) {
                    neonLevel = 1;
                }
                if (!EmojiInitializer.isNeonSupported()) {
                    neonLevel = 1;
                }
            } catch (NumberFormatException e) {
                neonLevel = 1;
                if (!EmojiInitializer.isNeonSupported()) {
                    neonLevel = 1;
                }
            }
            try {
                neonStyle = Integer.parseInt(prefsStore.getString(PreferenceKeys.getInstance().getKey(46), "0"));
                if (neonStyle < 0 || neonStyle > 2) {
                    neonStyle = 0;
                }
                if (!EmojiInitializer.isNeonSupported()) {
                    neonLevel = 1;
                }
            } catch (NumberFormatException e) {
                neonStyle = 0;
                if (!EmojiInitializer.isNeonSupported()) {
                    neonLevel = 1;
                }
            }
            // Without neon support, this final check sets both values to 1, whatever the branches
            // above chose.
            if (!EmojiInitializer.isNeonSupported()) {
                neonStyle = 1;
                neonLevel = 1;
            }
            inputLanguage = (byte) (prefsStore.getString(PreferenceKeys.getInstance().getKey(54), "2").charAt(0) - '0');
            aimModeRaw = prefsStore.getInt(PreferenceKeys.getInstance().getKey(156), 2);
            // Read only here; it gates the option-1801 write at the end.
            flagChange = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(183), false);
            smartCorrect = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(108), true);
            swipeDeleteEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(109), true);
            // An active game keyboard forces night mode off; otherwise core flag 32 decides.
            if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                setNightMode(false);
            } else {
                setNightMode(AppContext.coreSettings.getFlag(32));
            }
            // Key 121 acts as a master switch: when it is off the level is 0, regardless of key
            // 125.
            if (prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(121), true)) {
                soundLevel = Byte.parseByte(prefsStore.getString(PreferenceKeys.getInstance().getKey(125), "3"));
            } else {
                soundLevel = 0;
            }
            candidateSize = (byte) (prefsStore.getString(PreferenceKeys.getInstance().getKey(64), "1").charAt(0) - '0');
            // A zero or negative stored height leaves both candidate bar values as they were.
            int storedHeight = AppContext.coreSettings.getShortOption(20);
            if (storedHeight > 0) {
                // The unit is a sixth of the stored height, so 180 gives 30.
                AppContext.candBarUnit = (byte) (storedHeight / 6);
                AppContext.candBarHeight = (short) storedHeight;
                // The cast to short turns heights above 32767 negative. Any result below 120
                // scaled units is replaced by 150 scaled units; for example, with baseScale 2.0 a
                // stored 200 is under 240 and becomes 300.
                if (AppContext.candBarHeight < 0 || AppContext.candBarHeight < AppContext.baseScale * 120.0f) {
                    AppContext.candBarHeight = (short) (int) (AppContext.baseScale * 150.0f);
                }
            }
            String maxCandStr = prefsStore.getString(PreferenceKeys.getInstance().getKey(87), String.valueOf(-1));
            try {
                // The default "-1" parses to -1. The byte cast keeps the low 8 bits, so 300
                // becomes 44, and text that does not parse gives 0.
                maxWordCount = (byte) Integer.parseInt(maxCandStr);
            } catch (Exception e) {
                maxWordCount = 0;
            }
            clickSoundEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(163), true);
            autoCorrectEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(164), true);
            handwritingEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(165), false);
            floatingCompact = FloatCandUtil.isCompact();
            // A compact floating candidate bar forces the keyboard visible, even when the
            // preference hides it.
            if (!keyboardVisible && floatingCompact) {
                keyboardVisible = true;
            }
            floatingVisible = FloatCandUtil.isVisible();
            floatingAlpha = FloatCandUtil.getAlphaValue();
            floatingEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(192), false);
            hideWhenTyping = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(216), false);
            voiceAvailable = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(283), false);
            trainingLevel = prefsStore.getInt(PreferenceKeys.getInstance().getKey(229), 0);
            voiceEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(303), true);
            editorActive = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(310), true);
            tinyFloatOpen = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(311), true);
            // The three switches are also handed to GameCorpusState, so it sees the same values.
            GameCorpusState.setVoiceEnabled(voiceEnabled);
            GameCorpusState.setEditorActive(editorActive);
            GameCorpusState.setTinyFloatOpen(tinyFloatOpen);
            // Uses the int overload with key 294 directly rather than going through
            // PreferenceKeys.
            cloudSyncEnabled = prefsStore.getBoolean(294, false);
            // Runs last because it copies fields loaded above; run any earlier, it would copy
            // stale values.
            syncAliases(prefsStore);
        }
        // Unless the key-76 section flag is on or AppContext asks to keep the lock, the aim-mode
        // lock is cleared on every call.
        if (!sectionFlags[3] && !AppContext.keepAimModeLock) {
            AppContext.aimModeLockState = 0;
            AppContext.aimModeLocked = false;
        }
        // A lock pins aimMode to 2; otherwise aimMode is the raw stored value. Option 1801 is
        // written as 2 only when core flag 1801 is set, the change flag was read true on this
        // first init, and the mode is 2.
        if (AppContext.aimModeLocked) {
            aimMode = 2;
        } else {
            aimMode = (byte) aimModeRaw;
            if (AppContext.coreSettings.getFlag(1801) && flagChange && aimMode == 2) {
                AppContext.coreSettings.setByteOption(1801, 2);
            }
        }
    }

    public static void sendConfigToPlatform() {
        if (AppContext.inputCore != null) {
            // Does nothing until the input core exists. The core object serves as the lock, so
            // this call does not overlap other code synchronizing on it.
            synchronized (AppContext.inputCore) {
                AppContext.inputCore.PlConfig(keyFlags, 3);
            }
        }
    }

    /**
     * Reads preference 264 (default true) by number and sets both VoiceEntryManager's voice-entry
     * switch and blhEnabled from it, so the two agree.
     */
    private static void loadPopupSetting(PreferenceStore prefsStore) {
        boolean isBlhEnabled = prefsStore.getBoolean(264, true);
        VoiceEntryManager.getInstance().setVoiceEntryEnabled(isBlhEnabled);
        blhEnabled = isBlhEnabled;
    }

    /**
     * Same pattern for preference 267 and the whitelist switch.
     */
    private static void loadEffectSetting(PreferenceStore prefsStore) {
        boolean isWhitelistEnabled = prefsStore.getBoolean(267, true);
        VoiceEntryManager.getInstance().setWhitelistEnabled(isWhitelistEnabled);
        whitelistEnabled = isWhitelistEnabled;
    }

    /**
     * Public, so the key-label switch can be refreshed on its own; loadSettings calls it right
     * after the key-width read.
     */
    public static void loadKeySetting(PreferenceStore prefsStore) {
        keyLabelEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(68), true);
    }

    /**
     * The values that other parts read under their own names, taken from the same preferences
     * as the fields above.
     */
    private static void syncAliases(PreferenceStore prefsStore) {
        // Each alias copies a field set earlier in the same load, so the aliases are only as fresh
        // as the last first init.
        soundOn = soundEnabled;
        vibrateOn = vibrateEnabled;
        volumeLevel = soundLevel;
        vibrateStrength = prefsStore.getInt(PrefKeys.Keys.vibrateProgressKey, 3);
        // traditionalChinese follows hitTestEnabled (key 37), and simplifyOutput at the end is its
        // inverse.
        traditionalChinese = hitTestEnabled;
        portraitHandwritingMode = neonLevel;
        landscapeHandwritingMode = neonStyle;
        penColorIndex = colorIndex;
        wbMode = paddingMode;
        // 1 when prediction is enabled, else 0.
        predictLevel = (byte) (predictEnabled ? 1 : 0);
        // Key 200 feeds floatEnabled, which floatMode and floatLayoutOn then copy.
        floatEnabled = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(200), false);
        followSystemVibrate = vibrateFollowSystem;
        floatMode = floatEnabled;
        floatLayoutOn = floatEnabled;
        // Preference 43 is the cloud input mode (0 off to 3), 91 double pinyin, 16 fuzzy pinyin,
        // 40 mixed Chinese/English, 66 the drag trail and 156 the handwriting mode.
        cloudInputMode = layoutStyle;
        shuangpinOn = lockedMode;
        // The double-pinyin schemes the engine is set to: the 26-key scheme the settings install
        // (system file 1) and the custom 9-key one (system file 2).
        InputCoreManager.defaultSpScheme = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[1]);
        InputCoreManager.customSpScheme = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[2]);
        // The same key 16 that decides whether loadSettings fills keyFlags.
        fuzzysound = prefsStore.getBoolean(PreferenceKeys.getInstance().getKey(16), false);
        englishword = popupEnabled;
        touchTrailEnabled = showGesturePreview;
        // Both modes take the raw aim-mode value, not the lock-adjusted aimMode that loadSettings
        // computes after this method returns.
        handWritingMode = (byte) aimModeRaw;
        keyhandMode = (byte) aimModeRaw;
        // Must stay after the traditionalChinese assignment above, or it would invert the previous
        // load's value.
        simplifyOutput = !traditionalChinese;
    }

    /** Same as loadSettings. */
    public static void load(Context context, boolean isFirstInit) {
        loadSettings(context, isFirstInit);
    }

    /**
     * Settings screens call this on start, so they show and act on the stored values.
     */
    public static void applyActivitySettings(Context context, boolean isFirstInit) {
        // Passes the application context rather than the screen's own.
        loadSettings(context.getApplicationContext(), isFirstInit);
    }

    /**
     * Reloads the settings when a settings screen changed them since the last load.
     */
    public static void applyPending() {
        // Without an application nothing is reloaded and the flag stays set, so a later call tries
        // again.
        if (InputCoreManager.settingsChanged && InputCoreManager.getApplication() != null) {
            // Cleared before the reload, so a change flagged while loading triggers another reload
            // on the next call.
            InputCoreManager.settingsChanged = false;
            loadSettings(InputCoreManager.getApplication(), true);
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; all state is
     * static, so the instance only gives access to isNightMode.
     */
    public static synchronized ImeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ImeSettings();
        }
        return instance;
    }

    /**
     * Reads the static flag, so every instance returns the same value.
     */
    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * The three night-mode fields stay in step only through this method; assigning one of them
     * directly leaves the other two behind.
     */
    public static void setNightMode(boolean isNightMode) {
        nightMode = isNightMode;
        ImeSettings.isNightMode = isNightMode;
        nightModeOn = isNightMode;
    }
}
