/*
 * Contract for the store of input types and their layouts, with names, order, a default, and
 * enabled and locked states, persisted by save. SubtypeInputController gets one per orientation
 * from ComponentRegistry and looks layouts up by language.
 */
package com.baidu;

import java.util.List;

public interface LayoutRepository {
    void putLayout(InputType inputType, InputLayout layout);

    boolean addEntry(InputType inputType, int i, String layoutName, String displayName);

    boolean addEntryWithName(InputType inputType, String ori, int i, String layoutName, String displayName);

    List<InputType> getAllInputTypes();

    List<InputType> listInputTypes();

    List<InputType> getActiveInputTypes();

    void clearInputTypes();

    InputType findInputType(Language language);

    boolean containsInputType(InputType inputType);

    boolean removeInputType(InputType inputType);

    InputType getInputTypeAt(int pos);

    boolean isDefault(InputType inputType);

    void setDefault(InputType inputType);

    boolean isEnabled(InputType inputType);

    boolean isLocked(InputType inputType);

    InputLayout getLayout(InputType inputType);

    int indexOfInputType(InputType inputType);

    void save();

    void sort(List<InputType> relations);

    void setNameAt(int pos, String name);

    /** Adds the input type with its first layout. */
    default void addInputType(InputType inputType) {
        List<InputLayout> layouts = inputType.getLayouts();
        // A null or empty layout list registers the input type with a null layout instead of
        // failing.
        putLayout(inputType, layouts == null || layouts.isEmpty() ? null : layouts.get(0));
    }
}
