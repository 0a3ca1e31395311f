/*
 * Deferred action that hands the stored list of input types to the provider's sort when executed;
 * the list is kept by reference.
 */
package com.baidu;

import java.util.List;

public class SortCommand implements Command {
    private List<InputType> inputTypes;
    private LayoutProvider manager;

    public SortCommand(List<InputType> inputTypes, LayoutProvider manager) {
        this.inputTypes = inputTypes;
        this.manager = manager;
    }

    @Override
    public void execute() {
        manager.sort(inputTypes);
    }
}
