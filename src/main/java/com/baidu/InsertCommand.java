/*
 * Deferred action that, when executed, sets the given layout for the given input type on the
 * layout provider.
 */
package com.baidu;

public class InsertCommand implements Command {
    private LayoutProvider manager;
    private InputType inputType;
    private InputLayout layout;

    public InsertCommand(LayoutProvider manager, InputType inputType, InputLayout layout) {
        this.manager = manager;
        this.inputType = inputType;
        this.layout = layout;
    }

    @Override
    public void execute() {
        manager.setLayout(inputType, layout);
    }
}
