/*
 * Selection-list entry wrapping one layout: it is selected only when the repository's input type
 * for the current language is this layout's parent and the stored layout for that type equals it.
 */
package com.baidu;

public class LayoutItem implements SelectableItem {
    private final InputLayout layout;
    private final LayoutRepository storage;

    public LayoutItem(InputLayout layout, LayoutRepository storage) {
        this.layout = layout;
        this.storage = storage;
    }

    @Override
    public Object getItem() {
        return layout;
    }

    @Override
    public int getType() {
        return layout == null ? 0 : layout.getType();
    }

    @Override
    public boolean isSelected() {
        Language language = ComponentRegistry.getInstance().getCurrentLanguage();

        InputType inputType = storage.findInputType(language);
        if (inputType == null) {
            return false;
        }
        if (layout == null) {
            return false;
        }
        if (!inputType.equals(layout.getInputType())) {
            return false;
        }
        InputLayout storedLayout = storage.getLayout(inputType);

        return storedLayout != null && storedLayout.equals(layout);
    }

    @Override
    public void apply() {
        // Stops early when ItemUtil.checkLayoutSwitch returns true; otherwise the parent type is
        // added if missing and made default before the layout is stored, the controller for the
        // parent's language is told of the switch, and save runs last.
        if (ItemUtil.checkLayoutSwitch(layout)) {
            return;
        }

        if (layout != null) {
            if (!storage.containsInputType(layout.getInputType())) {
                storage.addInputType(layout.getInputType());
            }
            storage.setDefault(layout.getInputType());
            storage.putLayout(this.layout.getInputType(), layout);
            InputControllers.getControllerFor(layout.getInputType().getLanguage()).onLayoutSwitch(layout);
            storage.save();
        }
    }
}
