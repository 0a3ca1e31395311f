package com.baidu;

import java.util.List;
import java.util.Set;

/**
 * Lookup and edit operations on layout names, addressed either by name string or by position.
 */
public interface LayoutNameRegistry {
    void copyName(String src, String dest);

    List<String> getNames();

    Set<String> getNameSet();

    boolean checkName(String ori, String name, boolean format);

    boolean hasName(String name);

    boolean isReserved(String name);

    boolean isUserLayout(String name);

    boolean isBuiltin(String name);

    int indexOfName(String name);

    String getDisplayName(String name);

    boolean isRemovable(String name);

    String getResourceName(String name);

    String getLocalizedName(String name);

    boolean isSameName(String name, String another);

    boolean matchesName(String name, String pattern);

    boolean isPortrait();

    void putName(int pos, String name);

    void putIndex(String name, int pos);

    void renameName(String ori, String name);

    String nameAt(int pos);

    void sort(List<String> relations);

    /** Adds an input type by name with the label of its key; enabled tells whether it is on. */
    void addLayoutItem(String typeName, String keyLabel, boolean enabled);

    /** Makes the input type of that name the selected one. */
    void markSelected(String typeName);

    void setItemLabel(String typeName, String keyLabel);

    /** Whether the input type of that name is on. */
    boolean isKeyChecked(String typeName);

    /** The key label stored for the input type of that name. */
    String getItemValue(String typeName);
}
