package com.baidu;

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
        InputType type = ComponentRegistry.getInstance().getInputType(file.getInputType().getLocale());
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

    /** The layout is the one the keyboard uses for its subtype, which is the keyboard's in use. */
    @Override
    public boolean isSelected() {
        return model.isInUse(file.getInputType())
                && file.equals(model.getDictionaryFile((DictionarySubtype) file.getInputType()));
    }
}
