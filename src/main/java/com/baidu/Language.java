/*
 * Top node under LanguageRoot: a language with a numeric type and locale owns its input types in
 * insertion order and exposes them read-only. Adding a type sets the type's back-reference, and
 * equality and hashing use only type and locale.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Language implements InputLanguage {
    private final int type;

    private final String mLocale;
    private List<InputType> inputTypes = new ArrayList<>();
    /**
     * Read-only view backed by inputTypes, so it reflects later addInputType calls.
     */
    private List<InputType> inputTypesView = Collections.unmodifiableList(inputTypes);
    private LanguageRoot root;

    /**
     * Package-private, so only code in com.baidu can construct a Language.
     */
    Language(int type, String locale) {
        this.type = type;
        this.mLocale = locale;
    }

    /**
     * No duplicate check; the same type added twice appears twice.
     */
    public void addInputType(InputType inputType) {
        inputTypes.add(inputType);
        inputType.setLanguage(this);
    }


    public List<InputType> getInputTypes() {
        return inputTypesView;
    }

    public void setRoot(LanguageRoot root) {
        this.root = root;
    }

    public String getLocale() {
        return mLocale;
    }


    public int getType() {
        return type;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        if (type != language.type) return false;
        return mLocale != null ? mLocale.equals(language.mLocale) : language.mLocale == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "Language{" +
                "type=" + type +
                ", mLocale='" + mLocale + '\'' +
                ", children=" + inputTypes +
                '}';
    }


}
