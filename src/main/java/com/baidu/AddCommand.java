/*
 * Deferred action that, when executed, adds the input type given at construction to the layout
 * provider given with it; nothing happens until execute runs.
 */
package com.baidu;

public class AddCommand implements Command {
    private LayoutProvider manager;
    private InputType inputType;

    public AddCommand(LayoutProvider manager, InputType inputType) {
        this.manager = manager;
        this.inputType = inputType;
    }

    @Override
    public void execute() {
        manager.addInputType(inputType);
    }
}
