/*
 * Middle node of the language tree: an input type owns an ordered list of layouts and points back
 * to the Language it was added to. Layouts are exposed through a read-only view, the name comes
 * from a supplier on each call, and identity is the pair of type and locale.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputType {
    private final int type;
    private final String mLocale;

    private final ValueSource<String> nameSupplier;
    private List<InputLayout> layouts = new ArrayList<>();
    /**
     * Unmodifiable view backed by layouts, so callers see later addLayout calls but cannot change
     * the list.
     */
    private List<InputLayout> layoutsView = Collections.unmodifiableList(layouts);
    private Language language;

    public InputType(int type, String locale, ValueSource<String> nameSupplier) {
        this.type = type;
        this.nameSupplier = nameSupplier;
        this.mLocale = locale;
    }

    /**
     * Also sets this as the layout's parent; duplicates are not checked, and a layout added to two
     * types keeps only the last parent.
     */
    public void addLayout(InputLayout layout) {
        layouts.add(layout);
        layout.setInputType(this);
    }

    public List<InputLayout> getLayouts() {
        return layoutsView;
    }

    public boolean isEmpty() {
        return (layouts.size() == 0);
    }


    public void setLanguage(Language language) {
        this.language = language;
    }

    public Language getLanguage() {
        return language;
    }


    public int getType() {
        return type;
    }

    public String getName() {
        return nameSupplier.get();
    }

    public String getLocale() {
        return mLocale;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputType inputType = (InputType) o;

        // Layouts, name and language are ignored here, matching hashCode.
        if (type != inputType.type) return false;
        return mLocale != null ? mLocale.equals(inputType.mLocale) : inputType.mLocale == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "InputType{" +
                "name='" + getName() + '\'' +
                ", mLocale='" + mLocale + '\'' +
                ", children=" + layouts +
                '}';
    }


}
