/*
 * Selection-list entry wrapping one input type: it reports itself selected when the repository's
 * type for the current language equals it, and applying it makes it the repository default.
 */
package com.baidu;

public class InputTypeItem implements SelectableItem {
    private final InputType inputType;
    private final LayoutRepository storage;

    public InputTypeItem(InputType inputType, LayoutRepository storage) {
        this.inputType = inputType;
        this.storage = storage;
    }

    @Override
    public Object getItem() {
        return inputType;
    }

    @Override
    public int getType() {
        return inputType == null ? 0 : inputType.getType();
    }

    @Override
    public boolean isSelected() {
        InputType inputType = storage.findInputType(ComponentRegistry.getInstance().getCurrentLanguage());

        return inputType != null && inputType.equals(this.inputType);
    }

    @Override
    public void apply() {
        // Stops early whenever ItemUtil.checkSubTypeSwitch returns true; otherwise the type is
        // added if absent, made default, passed to its language's controller, and only then saved.
        if (ItemUtil.checkSubTypeSwitch(inputType)) {
            return;
        }

        if (inputType != null) {
            if (!storage.containsInputType(inputType)) {
                storage.addInputType(inputType);
            }
            storage.setDefault(inputType);
            InputControllers.getControllerFor(inputType.getLanguage()).onInputTypeChange(inputType);
            storage.save();
        }
    }
}
