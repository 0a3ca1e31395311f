package com.baidu;

import java.util.List;

/**
 * Maps input types to layouts. SubtypeInputController fetches an instance from ComponentRegistry
 * by the portrait flag.
 */
public interface LayoutRepository {
    void putLayout(InputType inputType, Layout2 layout);

    boolean addEntry(InputType inputType, int i, String layoutName, String displayName);

    boolean addEntryWithName(InputType inputType, String ori, int i, String layoutName, String displayName);

    List<InputType> getAllInputTypes();

    List<InputType> listInputTypes();

    List<InputType> getActiveInputTypes();

    void clearInputTypes();

    /**
     * Turns a language into the input type whose layout getLayout then returns.
     */
    InputType findInputType(Language language);

    boolean containsInputType(InputType inputType);

    boolean removeInputType(InputType inputType);

    InputType getInputTypeAt(int pos);

    boolean isDefault(InputType inputType);

    void setDefault(InputType inputType);

    boolean isEnabled(InputType inputType);

    boolean isLocked(InputType inputType);

    Layout2 getLayout(InputType inputType);

    int indexOfInputType(InputType inputType);

    void save();

    void sort(List<InputType> relations);

    void setNameAt(int pos, String name);
}
