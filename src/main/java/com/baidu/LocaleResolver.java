/*
 * Maps between the saved language configuration, the per-orientation layout-name registries and
 * the byte options kept in OptionStore. configProvider loads and saves a serialized LanguageConfig
 * file. refreshLayoutItems and saveLayoutState translate between registries and per-type option
 * bytes (bit 16 checked, bit 1 key layout). The remaining static methods are lookups over
 * languages, input types and layouts, plus fixed tables converting between slot indexes 0–7, type
 * codes, labels and byte codes.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.international.bean.LanguageConfig;

import java.io.File;
import java.util.List;

public class LocaleResolver {

    /**
     * Shared selection source: reads come from the config file, writes update core settings first
     * and then persist the file.
     */
    public static final SelectionSource configProvider = new SelectionSource() {
        @Override
        public LanguageConfigHolder getCurrentSelection() {
            LanguageConfig languageConfig = loadLanguageConfig();
            LanguageConfigHolder holder;
            // A missing or unreadable file yields a new empty LanguageConfig whose portrait and
            // landscape registries are then filled from the core settings.
            if (languageConfig == null) {
                holder = LanguageConfigHolder.of(new LanguageConfig());
                refreshLayoutItems(holder.getPortraitRegistry());
                refreshLayoutItems(holder.getLandscapeRegistry());
            } else {
                holder = LanguageConfigHolder.of(languageConfig);
            }
            return holder;
        }

        @Override
        public void setCurrentSelection(final LanguageConfigHolder holder) {
            // Both registries are written to core settings synchronously; only the file write is
            // queued on the single-thread executor, so successive saves reach disk in submission
            // order.
            saveLayoutState(holder.getPortraitRegistry());
            saveLayoutState(holder.getLandscapeRegistry());
            ThreadPools.getSingleExecutorF().execute(new Runnable() {
                @Override
                public void run() {
                    LocaleResolver.saveLanguageConfig(holder.getPersistedConfig());
                }
            });
        }

        // Registering a listener fills it from the current core settings right away.
        @Override
        public void addListener(LayoutNameRegistry listener) {
            refreshLayoutItems(listener);
        }
    };

    /**
     * Any read or cast failure is swallowed and reported as null, which getCurrentSelection treats
     * as no saved config.
     */
    private static LanguageConfig loadLanguageConfig() {
        LanguageConfig languageConfig = null;
        try {
            languageConfig = (LanguageConfig) BaseFileUtils.readObject(new File(
                    DictionaryUtils.getLanguageConfigPath()));
        } catch (Exception e) {
        }
        return languageConfig;
    }

    private static void saveLanguageConfig(LanguageConfig languageConfig) {
        try {
            BaseFileUtils.writeObject(languageConfig, new File(DictionaryUtils
                    .getLanguageConfigPath()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills the registry from the input type options stored in the core settings.
     */
    public static void refreshLayoutItems(LayoutNameRegistry registry) {
        // Each option address is a base (128 for portrait, 134 otherwise) plus
        // OptionStore.remapChannelCode of the type index.
        if (InputCoreManager.coreSettings == null) {
            InputCoreManager.coreSettings = OptionStore.getInstance();
        }
        int keyValue = 134;
        if (registry.isPortrait()) {
            keyValue = 128;
        }

        // At most two checked types are collected, in index order; later checked types still get
        // labels but are not placed into name slots.
        byte count = 0;
        String[] enabledItems = new String[2];
        for (byte index = 0; index < 8; index = (byte) (index + 1)) {
            if (InputCoreManager.coreSettings.isTypeEnabled(index)) {
                String typeName = indexToLabel(index);
                if (typeName != null) {
                    boolean enabled = InputCoreManager.coreSettings.isTypeEnabled(index);
                    int code = OptionStore.remapChannelCode(index);
                    // bit 0x10 marks a checked entry, bit 0x01 the alternate key layout
                    boolean isDefaultState = ((InputCoreManager.coreSettings
                            .getByteOption(keyValue + code)
                            & 16) == 16);
                    String keyLabel;
                    // A clear bit 1 picks getKeyLabel(index, true), for example 9键 for index 0.
                    // saveLayoutState clears bit 1 for that same label, so the value round-trips.
                    // Indexes 4 to 7 have no key label and get null.
                    if ((InputCoreManager.coreSettings.getByteOption(keyValue + code) & 1) == 0) {
                        keyLabel = getKeyLabel(index, true);
                    } else {
                        keyLabel = getKeyLabel(index, false);
                    }
                    if (!TextUtils.isEmpty(typeName)) {
                        if (enabled) {
                            registry.addLayoutItem(typeName, keyLabel, true);
                            registry.markSelected(typeName);
                        }
                        if (isDefaultState && count < 2) {
                            enabledItems[count] = typeName;
                            count++;
                        }
                        registry.setItemLabel(typeName, keyLabel);
                    }
                }
            }
        }
        // Remapped index 8 holds the order flag; a value of exactly 1 reverses placement. With 拼音
        // and 五笔 collected, reversed order gives slot 1 = 拼音 and slot 0 = 五笔. With only one name
        // collected, reversed order puts it in slot 1.
        int code = OptionStore.remapChannelCode((byte) 8);
        if ((InputCoreManager.coreSettings.getByteOption(keyValue + code) == 1)) {
            for (int loop = 0; loop < count; loop++) {
                registry.putName(2 - loop - 1, enabledItems[loop]);
            }
        } else {
            for (int loop = 0; loop < count; loop++) {
                registry.putName(loop, enabledItems[loop]);
            }
        }
    }

    /**
     * Returns without changing any option when the registry has no names. Otherwise it rewrites
     * all eight types: enabled exactly when the label is among the names, plus a state byte.
     */
    public static void saveLayoutState(LayoutNameRegistry registry) {
        int keyValue = 134;
        if (registry.isPortrait()) {
            keyValue = 128;
        }
        List<String> names = registry.getNames();
        if (ArrayUtils.isEmpty(names)) {
            return;
        }
        for (byte typeIndex = 0; typeIndex < 8; typeIndex = (byte) (typeIndex + 1)) {
            String typeName = indexToLabel(typeIndex);
            // Each type is disabled first and re-enabled on a name match, so duplicate names have
            // no further effect.
            InputCoreManager.coreSettings.disableType(typeIndex);
            for (String name : names) {
                if (typeName.equals(name)) {
                    InputCoreManager.coreSettings.enableType(typeIndex);
                }
            }
            int code = OptionStore.remapChannelCode(typeIndex);
            // Starts from 16 for a checked key, then sets bit 1 when a non-empty key label is not
            // 9键 or 半屏. For example, a checked 手写 with label 全屏 stores 17; with no label the value
            // stays 16 or 0.
            int stateBits = registry.isKeyChecked(typeName) ? 16 : 0;
            String syncKeyLabel = registry.getItemValue(typeName);
            if (!TextUtils.isEmpty(syncKeyLabel)) {
                stateBits &= ~1;
                if (!isFullScreenKey(syncKeyLabel, true)) {
                    stateBits |= 1;
                }
            }
            InputCoreManager.coreSettings.setByteOption(code + keyValue, stateBits);
        }
    }

    /**
     * Returns the first language whose locale equals the argument, or null for a null locale or an
     * empty language list.
     */
    public static Language findInputTypeByLocale(String locale) {
        List<Language> languages = ComponentRegistry.getInstance().getLanguages();
        if (ArrayUtils.isEmpty(languages) || locale == null) {
            return null;
        }
        for (Language language : languages) {
            if (language != null && locale.equals(language.getLocale())) {
                return language;
            }
        }
        return null;
    }

    /**
     * The index is converted with indexToType. Any index outside 0 to 7 becomes type 0 and matches
     * only an input type whose code is 0.
     */
    public static InputType findInputTypeByCode(Language language, byte index) {
        if (language == null) {
            return null;
        }
        List<InputType> inputTypes = language.getInputTypes();
        if (ArrayUtils.isEmpty(inputTypes)) {
            return null;
        }
        for (InputType inputType : inputTypes) {
            if (inputType == null) {
                continue;
            }
            if (indexToType(index) == inputType.getType())
                return inputType;
        }
        return null;
    }

    /**
     * Linear search by input-type locale; null entries in the list are skipped.
     */
    public static InputType findSubTypeByLocale(Language language,
                                                String locale) {
        if (language == null || locale == null) {
            return null;
        }
        List<InputType> inputTypes = language.getInputTypes();
        if (ArrayUtils.isEmpty(inputTypes)) {
            return null;
        }
        for (InputType inputType : inputTypes) {
            if (inputType == null) {
                continue;
            }
            if (locale.equals(inputType.getLocale())) {
                return inputType;
            }
        }
        return null;
    }

    /**
     * Compares against typeToSubIndex of each layout type: 1 and 2 select the two groups of four
     * layout codes. A requested index of -1 would match any layout whose type is not in either
     * group.
     */
    public static InputLayout findSubTypeByCode(InputType inputType, byte subtypeIndex) {
        if (inputType == null) {
            return null;
        }
        List<InputLayout> layouts = inputType.getLayouts();
        if (ArrayUtils.isEmpty(layouts)) {
            return null;
        }
        for (InputLayout subType : layouts) {
            if (subType == null) {
                continue;
            }
            if (subtypeIndex == typeToSubIndex(subType.getType())) {
                return subType;
            }
        }
        return null;
    }

    /**
     * Returns the first layout whose name equals layoutName exactly; null list entries are
     * skipped.
     */
    public static InputLayout findLayoutByName(InputType inputType, String layoutName) {
        if (inputType == null || layoutName == null) {
            return null;
        }
        List<InputLayout> layouts = inputType.getLayouts();
        if (ArrayUtils.isEmpty(layouts)) {
            return null;
        }
        for (InputLayout subType : layouts) {
            if (subType == null) {
                continue;
            }
            if (layoutName.equals(subType.getName())) {
                return subType;
            }
        }
        return null;
    }

    /**
     * Accepts the two labels getKeyLabel returns for the chosen flag: 9键/半屏 when true, 26键/全屏 when
     * false.
     */
    private static boolean isFullScreenKey(String keyLable, boolean isSl) {
        if (isSl) {
            return keyLable.equals("9键") || keyLable.equals("半屏");
        } else {
            return keyLable.equals("26键") || keyLable.equals("全屏");
        }
    }

    /**
     * Does nothing unless slots 0 and 1 both hold an input type. The value written under ipKey is
     * 32, or 16 when slot 0 holds type 33685504, in which case slot 1's type drives the alternate
     * setting.
     */
    public static void saveLanguageSettings(LayoutRepository repository, boolean currentIsSl) {
        InputType primaryType = repository.getInputTypeAt(0);
        InputType alternateType = repository.getInputTypeAt(1);
        if (primaryType == null || alternateType == null) {
            return;
        }
        int primarySetting = 32;
        // the second entry is used only when the first one is English
        InputType mainType = primaryType;
        if (primaryType.getType() == 33685504) {
            primarySetting = 16;
            mainType = alternateType;
        }
        int ipKey = 48;
        int alternateKey = 50;
        // When currentIsSl is true, the key pair 49/51 is used, the same pair switchInputLanguage
        // writes for portrait.
        if (currentIsSl) {
            ipKey = 49;
            alternateKey = 51;
        }
        byte alternateIndex = LocaleResolver.typeToIndex(mainType
                .getType());
        InputLayout sharedLayout = repository.getLayout(mainType);
        // A layout stored for the main type sets the full flag from its layout code (the sub-index
        // 2 group). Without one, false is used, and only when the type maps to a known index.
        if (sharedLayout != null) {
            boolean isFull = LocaleResolver.isSpecialTypeCode(
                    sharedLayout.getType(), false);
            int fullConfig = InputState.typeFromIndex(alternateIndex, isFull);
            PrefsHolder.layoutPrefs.putIntAt(alternateKey, fullConfig).apply();
        } else if (alternateIndex != -1) {
            int fallbackConfig = InputState.typeFromIndex(alternateIndex, false);
            PrefsHolder.layoutPrefs.putIntAt(alternateKey, fallbackConfig).apply();
        }
        // ipKey is written and applied last, then the keyboard config is refreshed so both keys
        // are already in place.
        PrefsHolder.layoutPrefs.putIntAt(ipKey, primarySetting).apply();
        KeyboardSwitchState.refreshKeyboardConfig();
    }

    /**
     * Gives the same label as indexToLabel(typeToIndex(type)) for the eight known types, and null
     * for anything else.
     */
    public static String getTypeLabel(InputType type) {
        if (type == null) {
            return null;
        }
        switch (type.getType()) {
            case 33619968:
                return "拼音";
            case 33685504:
                return "英文";
            case 33751040:
                return "手写";
            case 33816576:
                return "五笔";
            case 33882112:
                return "笔画";
            case 33947648:
                return "语音";
            case 34013184:
                return "注音";
            case 34078720:
                return "仓颉";
            default:
        }
        return null;
    }

    /**
     * With isSl true this is the set typeToSubIndex maps to 1; with false, the set it maps to 2.
     */
    private static boolean isSpecialTypeCode(int code, boolean isSl) {
        if (isSl) {
            if (code == 33620224 || code == 33685760
                    || code == 33751296 || code == 33816832) {
                return true;
            }
        } else {
            if (code == 33620480 || code == 33686016
                    || code == 33751552 || code == 33817088) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes 0, 1 and 3 share the 9键/26键 pair, index 2 uses 半屏/全屏, and any other index returns
     * null.
     */
    private static String getKeyLabel(int index, boolean isFull) {
        switch (index) {
            case 0:
            case 1:
            case 3:
                if (isFull) {
                    return "9键";
                } else {
                    return "26键";
                }
            case 2:
                if (isFull) {
                    return "半屏";
                } else {
                    return "全屏";
                }
        }
        return null;
    }

    /**
     * Accepts several byte codes for some types, such as 40 and 53 for 33947648, and 36 and 37 for
     * 33751040. matchesTypeCode(typeToCode(t), t) therefore holds for all eight types.
     */
    public static boolean matchesTypeCode(byte index, int code) {
        switch (index) {
            case 17:
                if (code == 33685504) {
                    return true;
                }
                break;
            case 33:
                if (code == 33619968) {
                    return true;
                }
                break;
            case 38:
                if (code == 34013184) {
                    return true;
                }
                break;
            case 39:
                if (code == 34078720) {
                    return true;
                }
                break;
            case 34:
                if (code == 33882112) {
                    return true;
                }
                break;
            case 35:
                if (code == 33816576) {
                    return true;
                }
                break;
            case 40:
            case 53:
                if (code == 33947648) {
                    return true;
                }
                break;
            case 36:
            case 37:
                if (code == 33751040) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Unknown type codes give 0, which matchesTypeCode never accepts.
     */
    public static byte typeToCode(int type) {
        switch (type) {
            case 33619968:
                return 33;
            case 33685504:
                return 17;
            case 34013184:
                return 38;
            case 34078720:
                return 39;
            case 33751040:
                return 37;
            case 33816576:
                return 35;
            case 33882112:
                return 34;
            case 33947648:
                return 40;
        }
        return 0;
    }

    /**
     * Slot labels in index order 0 to 7; any other index returns null.
     */
    public static String indexToLabel(int index) {
        switch (index) {
            case 0:
                return "拼音";
            case 1:
                return "英文";
            case 2:
                return "手写";
            case 3:
                return "五笔";
            case 4:
                return "笔画";
            case 5:
                return "语音";
            case 6:
                return "注音";
            case 7:
                return "仓颉";
        }
        return null;
    }

    /**
     * The inverse of typeToIndex over indexes 0 to 7; other indexes return 0.
     */
    public static int indexToType(int index) {
        switch (index) {
            case 0:
                return 33619968;
            case 1:
                return 33685504;
            case 2:
                return 33751040;
            case 3:
                return 33816576;
            case 4:
                return 33882112;
            case 5:
                return 33947648;
            case 6:
                return 34013184;
            case 7:
                return 34078720;
            default:
                return 0;
        }
    }

    /**
     * Unknown types give -1, which saveLanguageSettings checks before using the index in its
     * fallback branch.
     */
    public static byte typeToIndex(int type) {
        switch (type) {
            case 33619968:
                return 0;
            case 33685504:
                return 1;
            case 34013184:
                return 6;
            case 34078720:
                return 7;
            case 33751040:
                return 2;
            case 33816576:
                return 3;
            case 33882112:
                return 4;
            case 33947648:
                return 5;
        }
        return -1;
    }

    /**
     * Returns -1 for any code outside the two groups of four layout codes.
     */
    public static byte typeToSubIndex(int layoutType) {
        switch (layoutType) {
            case 33620224:
            case 33685760:
            case 33751296:
            case 33816832:
                return 1;
            case 33620480:
            case 33686016:
            case 33751552:
            case 33817088:
                return 2;
        }
        return -1;
    }

}
