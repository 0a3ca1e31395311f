/*
 * Deferred action that, when executed, removes the given input type from the layout provider.
 */
package com.baidu;

public class RemoveCommand implements Command {
    private LayoutProvider manager;
    private InputType inputType;

    public RemoveCommand(LayoutProvider manager, InputType inputType) {
        this.manager = manager;
        this.inputType = inputType;
    }

    @Override
    public void execute() {
        manager.removeInputType(inputType);
    }
}
