/*
 * Wraps one LanguageConfig and exposes it as two name registries, portrait and landscape. Neither
 * registry copies anything: each call reads the config's lists, maps and arrays again and changes
 * them in place, so edits through either registry, or made directly on the config, are seen at
 * once by both and by getPersistedConfig. The orientation flag only decides which layout map and
 * which candidate slot array a call uses.
 */
package com.baidu;

import com.baidu.input.ime.international.bean.LanguageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stored LanguageConfig with one name registry per orientation over it. Both registries share
 * the installed and enabled input types; each has its own type-to-key-layout map and its own two
 * candidate-bar slots.
 */
public final class LanguageConfigHolder {
    private final LanguageConfig config;
    private final Registry portrait;
    private final Registry landscape;

    private LanguageConfigHolder(LanguageConfig config) {
        this.config = config;
        portrait = new Registry(true);
        landscape = new Registry(false);
    }

    public static LanguageConfigHolder of(LanguageConfig config) {
        return new LanguageConfigHolder(config);
    }

    public LayoutNameRegistry getPortraitRegistry() {
        return portrait;
    }

    public LayoutNameRegistry getLandscapeRegistry() {
        return landscape;
    }

    public LanguageConfig getPersistedConfig() {
        return config;
    }

    /** Input type names (e.g. "拼音") of one orientation. */
    private final class Registry implements LayoutNameRegistry {
        private final boolean portraitMode;

        Registry(boolean portraitMode) {
            this.portraitMode = portraitMode;
        }

        /**
         * Chosen per call, so the registry always works on the config's current map for its
         * orientation.
         */
        private Map<String, String> layouts() {
            return portraitMode ? config.getPortInputTypeLayout() : config.getLandInputTypeLayout();
        }

        private String[] slots() {
            return portraitMode ? config.getPortInputTypeInCand() : config.getLandInputTypeInCand();
        }

        private List<String> installed() {
            return config.getInstalledInputTypes();
        }

        @Override
        public boolean isPortrait() {
            return portraitMode;
        }

        @Override
        public void addLayoutItem(String typeName, String keyLabel, boolean enabled) {
            // A type name is added to the installed list only if absent; a null keyLabel then
            // removes any key layout stored for it.
            if (!installed().contains(typeName)) {
                installed().add(typeName);
            }
            if (enabled) {
                config.getInputTypeEnabled().add(typeName);
            }
            setItemLabel(typeName, keyLabel);
        }

        @Override
        public void markSelected(String typeName) {
            config.getInputTypeEnabled().add(typeName);
        }

        @Override
        public void setItemLabel(String typeName, String keyLabel) {
            if (keyLabel == null) {
                layouts().remove(typeName);
            } else {
                layouts().put(typeName, keyLabel);
            }
        }

        /** A type is checked when it holds one of the two candidate-bar slots. */
        @Override
        public boolean isKeyChecked(String typeName) {
            // A null name is never checked, even if a slot holds null.
            for (String slot : slots()) {
                if (typeName != null && typeName.equals(slot)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getItemValue(String typeName) {
            return layouts().get(typeName);
        }

        @Override
        public List<String> getNames() {
            return installed();
        }

        @Override
        public void putName(int pos, String name) {
            // Positions outside the slot array are ignored, just as nameAt returns null for them.
            if (pos >= 0 && pos < slots().length) {
                slots()[pos] = name;
            }
        }

        @Override
        public String nameAt(int pos) {
            return pos >= 0 && pos < slots().length ? slots()[pos] : null;
        }

        public Set<String> getNameSet() {
            // A copy, so changing the returned set leaves the installed list alone.
            return new HashSet<String>(installed());
        }

        public boolean hasName(String name) {
            return installed().contains(name);
        }

        public int indexOfName(String name) {
            return installed().indexOf(name);
        }

        /** The eight built-in input types are reserved; others were added by the user. */
        public boolean isReserved(String name) {
            // Compares with the labels of indices 0 to 7 from LocaleResolver; a null name is never
            // reserved.
            for (byte i = 0; i < 8; i++) {
                if (name != null && name.equals(LocaleResolver.indexToLabel(i))) {
                    return true;
                }
            }
            return false;
        }

        public boolean isBuiltin(String name) {
            return isReserved(name);
        }

        public boolean isUserLayout(String name) {
            return !isReserved(name);
        }

        public boolean isRemovable(String name) {
            return !isReserved(name);
        }

        public String getDisplayName(String name) {
            // A name without an alias is shown as it is.
            String alias = config.getInstalledAlias().get(name);
            return alias != null ? alias : name;
        }

        public String getLocalizedName(String name) {
            return getDisplayName(name);
        }

        public String getResourceName(String name) {
            return config.getInstalledPath().get(name);
        }

        public void renameName(String ori, String name) {
            // Only the alias changes; the installed list and the layout maps keep the original
            // name as key.
            config.getInstalledAlias().put(ori, name);
        }

        public void copyName(String src, String dest) {
            config.getInstalledAlias().put(dest, getDisplayName(src));
        }

        /** A new name must be non-empty and not used by another type. */
        public boolean checkName(String ori, String name, boolean format) {
            // Trimming happens only when format is set. Keeping the old name passes; otherwise the
            // name must not be installed, so renaming "A" to "B" fails while B is installed, and "
            // " with format fails as empty.
            String checked = format && name != null ? name.trim() : name;
            return checked != null && checked.length() > 0
                    && (checked.equals(ori) || !hasName(checked));
        }

        public boolean isSameName(String name, String another) {
            return name != null && name.equalsIgnoreCase(another);
        }

        public boolean matchesName(String name, String pattern) {
            return name != null && pattern != null && name.contains(pattern);
        }

        public void putIndex(String name, int pos) {
            // Only moves a name already installed. The position is clamped after removal: with [a,
            // b, c], putIndex("a", 5) clamps 5 to 2 and gives [b, c, a]; a negative position puts
            // the name first.
            if (installed().remove(name)) {
                installed().add(Math.max(0, Math.min(pos, installed().size())), name);
            }
        }

        /** Orders the installed types as in relations; types not listed keep their place after. */
        public void sort(final List<String> relations) {
            List<String> sorted = new ArrayList<String>(installed());
            Collections.sort(sorted, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Unlisted names rank as Integer.MAX_VALUE; since indices are never negative
                    // the subtraction cannot overflow, two unlisted names compare equal, and the
                    // stable Collections.sort keeps their order. With relations [c, a], installed
                    // [a, b, c, d] becomes [c, a, b, d].
                    int ia = relations.indexOf(a);
                    int ib = relations.indexOf(b);
                    return (ia < 0 ? Integer.MAX_VALUE : ia) - (ib < 0 ? Integer.MAX_VALUE : ib);
                }
            });
            // The installed list is refilled in place rather than replaced, so the config keeps
            // holding the same list object.
            installed().clear();
            installed().addAll(sorted);
        }
    }
}
