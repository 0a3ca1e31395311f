package com.baidu;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the keyboard's languages and their input types (pinyin, English, handwriting
 * and so on, each with its layouts): the built-in Chinese language, the language in use, and
 * per orientation the input types the user turned on with the layout chosen for each
 * (LayoutRepository).
 */
public class ComponentRegistry {
    private static ComponentRegistry instance;

    private final LanguageRoot root = new LanguageRoot();
    private Language current;
    private final Repository portrait = new Repository("input_types_portrait");
    private final Repository landscape = new Repository("input_types_landscape");
    private CandidateBucket inputTypeModel;

    private ComponentRegistry() {
        Language zh = SubtypeTreeBuilder.buildDefaultLanguage();
        root.addLanguage(zh);
        current = zh;
        portrait.reset(zh);
        landscape.reset(zh);
        portrait.load();
        landscape.load();
    }

    public static synchronized ComponentRegistry getInstance() {
        if (instance == null) {
            instance = new ComponentRegistry();
        }
        return instance;
    }

    // ---- languages

    public List<Language> getLanguages() {
        return root.getLanguages();
    }

    /**
     * Adds a language (a downloaded one); its input types become known, and installed in the
     * input-type model (the selection list and the language screen read it).
     */
    public synchronized void addLanguage(Language language) {
        if (language != null && !root.getLanguages().contains(language)) {
            root.addLanguage(language);
            CandidateBucket model = getInputTypes(InputCoreManager.isLargeScreen);
            for (InputType type : language.getInputTypes()) {
                model.enable(toSubtype(type));
            }
            model.save();
        }
    }

    /** The installed language after the current one (Chinese, then those in use in the input-type model), round again after the last. */
    public synchronized Language getNextLanguage() {
        List<DictionarySubtype> inUse = getInputTypes(InputCoreManager.isLargeScreen).getSubtypes();
        List<Language> installed = new ArrayList<Language>();
        for (Language language : root.getLanguages()) {
            boolean found = SubtypeTreeBuilder.isChinese(language);
            for (DictionarySubtype subtype : inUse) {
                found |= language.equals(subtype.getLanguage());
            }
            if (found) {
                installed.add(language);
            }
        }
        return installed.isEmpty() ? current : installed.get((installed.indexOf(current) + 1) % installed.size());
    }

    /** How many languages besides Chinese there are to switch to. */
    public int getCount() {
        return Math.max(0, root.getLanguages().size() - 1);
    }

    public synchronized Language getCurrentLanguage() {
        return current;
    }

    public synchronized void setCurrentLanguage(Language language) {
        if (language != null) {
            current = language;
        }
    }

    /** The language in use, as the dictionaries see it. */
    public InputLanguage getCurrentSubtype() {
        return (InputLanguage) (Object) getCurrentLanguage();
    }

    public Language getCurrentTarget() {
        return getCurrentLanguage();
    }

    public boolean isLanguageAvailable(Language language) {
        return language != null && root.getLanguages().contains(language);
    }

    public boolean canSwitchTo(Language language) {
        return isLanguageAvailable(language);
    }

    /** The language of the locale: by its language code, else by the whole locale text. */
    public Language getLanguage(String locale) {
        for (Language language : root.getLanguages()) {
            if (language.getLocale() != null && language.getLocale().equalsIgnoreCase(locale)) {
                return language;
            }
        }
        return null;
    }

    public Language findLanguage(String language, String locale) {
        Language found = getLanguage(locale);
        return found != null ? found : getLanguage(language);
    }

    public String getLanguageName(Language language) {
        return getLanguageDisplayName(language);
    }

    /** The language's name for the user: Chinese, or the locale's own display name. */
    public String getLanguageDisplayName(Language language) {
        if (language == null) {
            return "";
        }
        if (SubtypeTreeBuilder.isChinese(language)) {
            return "中文";
        }
        java.util.Locale locale = forTag(language.getLocale());
        String name = locale.getDisplayName(locale);
        return TextUtils.isEmpty(name) ? language.getLocale() : name;
    }

    public String getTargetName(Language language) {
        return getLanguageDisplayName(language);
    }

    private static java.util.Locale forTag(String tag) {
        if (tag == null) {
            return java.util.Locale.ROOT;
        }
        String[] parts = tag.split("[_-]");
        return parts.length > 1 ? new java.util.Locale(parts[0], parts[1]) : new java.util.Locale(parts[0]);
    }

    // ---- input types

    /** The input type of that type value, or null. */
    public InputType getInputType(int value) {
        for (InputType type : root.getAllInputTypes()) {
            if (type.getType() == value) {
                return type;
            }
        }
        return null;
    }

    /** The input type of that name (its Chinese name for the built-in ones, such as 拼音). */
    public InputType getInputType(String name) {
        for (InputType type : root.getAllInputTypes()) {
            if (name != null && (name.equals(type.getName()) || name.equals(type.getLocale()))) {
                return type;
            }
        }
        return null;
    }

    public InputType findInputType(String name) {
        return getInputType(name);
    }

    /** The keymap input type of that name (注音, 仓颉). */
    public InputType findKeymap(String name) {
        return getInputType(name);
    }

    public String getDisplayName(InputType type) {
        return type == null ? null : type.getName();
    }

    /** The model of the input types to choose from, as the selection list shows it. */
    public synchronized CandidateBucket getInputTypes(boolean largeScreen) {
        if (inputTypeModel == null) {
            // Made on first use from the languages' input types, each with its layouts.
            CandidateBucket model = new CandidateBucket();
            List<DictionarySubtype> builtIn = new ArrayList<DictionarySubtype>();
            for (final InputType type : root.getAllInputTypes()) {
                DictionarySubtype subtype = toSubtype(type);
                model.addSubtype(subtype);
                if (root.getLanguages().get(0).getInputTypes().contains(type)) {
                    builtIn.add(subtype);
                }
            }
            // Nothing saved in use yet (first run): the built-in language's input types are.
            if (model.getSubtypes().isEmpty()) {
                for (DictionarySubtype subtype : builtIn) {
                    model.enable(subtype);
                }
            }
            inputTypeModel = model;
        }
        return inputTypeModel;
    }

    /** The model's entry of an input type, with its layouts. */
    private static DictionarySubtype toSubtype(final InputType type) {
        DictionarySubtype subtype = new DictionarySubtype(type.getType(), type.getLocale(),
                new ValueSource<String>() {
                    @Override
                    public String get() {
                        return type.getName();
                    }
                });
        subtype.setLanguage(type.getLanguage());
        for (final InputLayout layout : type.getLayouts()) {
            subtype.addLayout(new DictionaryFile(layout.getType(), layout.getName(),
                    new ValueSource<String>() {
                        @Override
                        public String get() {
                            return layout.getDisplayName();
                        }
                    }));
        }
        return subtype;
    }

    public void setInputTypeModel(CandidateBucket model) {
        this.inputTypeModel = model;
    }

    // ---- per orientation

    public LayoutRepository getLayoutRepository(boolean portraitMode) {
        return portraitMode ? portrait : landscape;
    }

    /** Layout mode 0 or 1 is portrait. */
    public LayoutRepository getRepository(int layoutMode) {
        return getLayoutRepository(layoutMode <= 1);
    }

    public LayoutRepository getRepository(boolean portraitMode) {
        return getLayoutRepository(portraitMode);
    }

    public Repository getKeymaps(boolean portraitMode) {
        return portraitMode ? portrait : landscape;
    }

    /** Back to Chinese with its input types on, in both orientations. */
    public synchronized void reset() {
        Language zh = null;
        for (Language language : root.getLanguages()) {
            if (SubtypeTreeBuilder.isChinese(language)) {
                zh = language;
            }
        }
        current = zh;
        portrait.reset(zh);
        landscape.reset(zh);
    }

    /** Writes the choice made: the input types turned on in both orientations. */
    public void commit() {
        portrait.save();
        landscape.save();
    }

    /** The input types turned on in one orientation, with their chosen layouts. */
    public class Repository implements LayoutRepository {
        private final String prefsName;
        private final List<InputType> active = new ArrayList<InputType>();
        private final Map<InputType, InputLayout> layouts = new HashMap<InputType, InputLayout>();
        private final Map<Language, InputType> currentByLanguage = new HashMap<Language, InputType>();
        private InputType defaultType;
        private final Map<Integer, String> names = new HashMap<Integer, String>();

        Repository(String prefsName) {
            this.prefsName = prefsName;
        }

        private android.content.SharedPreferences prefs() {
            android.content.Context context = AppContext.getApplication();
            return context == null ? null : context.getSharedPreferences(prefsName,
                    android.content.Context.MODE_PRIVATE);
        }

        private InputType byType(int type) {
            for (InputType t : root.getAllInputTypes()) {
                if (t.getType() == type) {
                    return t;
                }
            }
            return null;
        }

        /** Reads the turned-on input types (by their type numbers) and the default one. */
        synchronized void load() {
            android.content.SharedPreferences p = prefs();
            String list = p == null ? null : p.getString("active", null);
            if (TextUtils.isEmpty(list)) {
                return;
            }
            active.clear();
            for (String part : list.split(",")) {
                try {
                    InputType t = byType(Integer.parseInt(part));
                    if (t != null && !active.contains(t)) {
                        active.add(t);
                    }
                } catch (NumberFormatException e) {
                    // an entry of an older list
                }
            }
            InputType def = byType(p.getInt("default", 0));
            if (def != null) {
                setDefault(def);
            }
        }

        synchronized void reset(Language language) {
            active.clear();
            layouts.clear();
            currentByLanguage.clear();
            defaultType = null;
            if (language != null) {
                active.addAll(language.getInputTypes());
                if (!active.isEmpty()) {
                    defaultType = active.get(0);
                    currentByLanguage.put(language, defaultType);
                }
            }
        }

        /** The input type in use for the language. */
        public synchronized InputType getKeymap(Language language) {
            InputType type = currentByLanguage.get(language);
            if (type == null && language != null && !language.getInputTypes().isEmpty()) {
                type = language.getInputTypes().get(0);
            }
            return type;
        }

        @Override
        public synchronized void putLayout(InputType inputType, InputLayout layout) {
            if (inputType != null) {
                layouts.put(inputType, layout);
            }
        }

        @Override
        public synchronized boolean addEntry(InputType inputType, int position, String layoutName, String displayName) {
            if (inputType == null || active.contains(inputType)) {
                return false;
            }
            active.add(Math.max(0, Math.min(position, active.size())), inputType);
            return true;
        }

        @Override
        public boolean addEntryWithName(InputType inputType, String ori, int position, String layoutName, String displayName) {
            return addEntry(inputType, position, layoutName, displayName);
        }

        @Override
        public List<InputType> getAllInputTypes() {
            return root.getAllInputTypes();
        }

        @Override
        public synchronized List<InputType> listInputTypes() {
            return new ArrayList<InputType>(active);
        }

        @Override
        public List<InputType> getActiveInputTypes() {
            return listInputTypes();
        }

        @Override
        public synchronized void clearInputTypes() {
            active.clear();
        }

        @Override
        public InputType findInputType(Language language) {
            return getKeymap(language);
        }

        @Override
        public synchronized boolean containsInputType(InputType inputType) {
            return active.contains(inputType);
        }

        @Override
        public synchronized boolean removeInputType(InputType inputType) {
            layouts.remove(inputType);
            return active.remove(inputType);
        }

        @Override
        public synchronized InputType getInputTypeAt(int pos) {
            return pos >= 0 && pos < active.size() ? active.get(pos) : null;
        }

        @Override
        public synchronized boolean isDefault(InputType inputType) {
            return inputType != null && inputType.equals(defaultType);
        }

        @Override
        public synchronized void setDefault(InputType inputType) {
            defaultType = inputType;
            if (inputType != null && inputType.getLanguage() != null) {
                currentByLanguage.put(inputType.getLanguage(), inputType);
            }
        }

        @Override
        public synchronized boolean isEnabled(InputType inputType) {
            return active.contains(inputType);
        }

        /** The default input type may not be turned off. */
        @Override
        public boolean isLocked(InputType inputType) {
            return isDefault(inputType);
        }

        @Override
        public synchronized InputLayout getLayout(InputType inputType) {
            return inputType == null ? null : layouts.get(inputType);
        }

        @Override
        public synchronized int indexOfInputType(InputType inputType) {
            return active.indexOf(inputType);
        }

        /** Writes the turned-on input types and the default one. */
        @Override
        public synchronized void save() {
            android.content.SharedPreferences p = prefs();
            if (p == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (InputType t : active) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(t.getType());
            }
            p.edit().putString("active", sb.toString())
                    .putInt("default", defaultType == null ? 0 : defaultType.getType()).apply();
        }

        /** Puts the turned-on input types in the order given. */
        @Override
        public synchronized void sort(List<InputType> relations) {
            List<InputType> sorted = new ArrayList<InputType>();
            for (InputType t : relations) {
                if (active.contains(t)) {
                    sorted.add(t);
                }
            }
            for (InputType t : active) {
                if (!sorted.contains(t)) {
                    sorted.add(t);
                }
            }
            active.clear();
            active.addAll(sorted);
        }

        /** Names the input type at the position for the user. */
        @Override
        public synchronized void setNameAt(int pos, String name) {
            names.put(pos, name);
        }

        public synchronized String getNameAt(int pos) {
            return names.get(pos);
        }
    }
}
