package com.baidu;

import java.util.List;

/**
 * A dictionary entry with a chosen layout: applying it makes that layout the one in use, also on
 * the keyboard (as LayoutItem applies it).
 */
public class ActionRunner implements DictionaryItem {
    private final DictionaryFile file;
    private final CandidateBucket model;

    public ActionRunner(DictionaryFile file, CandidateBucket model) {
        this.file = file;
        this.model = model;
    }

    @Override
    public void apply() {
        if (file.getInputType() instanceof DictionarySubtype) {
            model.setDictionaryFile((DictionarySubtype) file.getInputType(), file);
            model.moveToFront((DictionarySubtype) file.getInputType());
            model.save();
        }
        InputType type = ComponentRegistry.getInstance().getInputType(file.getInputType().getType());
        for (InputLayout layout : type != null ? type.getLayouts() : new java.util.ArrayList<InputLayout>()) {
            if (layout.getType() == file.getType()) {
                new LayoutItem(layout, ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait)).apply();
            }
        }
    }

    @Override
    public Object getItem() {
        return file;
    }

    @Override
    public int getType() {
        return file.getInputType().getType();
    }

    /** The layout's subtype is in use when it is the first of the enabled ones. */
    @Override
    public boolean isSelected() {
        List<DictionarySubtype> used = model.getSubtypes();
        return !used.isEmpty() && used.get(0).equals(file.getInputType());
    }
}
