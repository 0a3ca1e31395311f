package com.baidu;

import java.util.List;

/**
 * Keeps the user's input types (languages with their keyboard layouts): which are installed, in
 * which order, and the layout chosen for each.
 */
public interface LayoutProvider {

    void addInputType(InputType inputType);

    void removeInputType(InputType inputType);

    /** Whether the input type is installed and ready. */
    boolean isAvailable(InputType inputType);

    /** The layout chosen for the input type. */
    InputLayout getLayout(InputType inputType);

    void setLayout(InputType inputType, InputLayout layout);

    /** Puts the installed input types in the given order. */
    void sort(List<InputType> inputTypes);
}
