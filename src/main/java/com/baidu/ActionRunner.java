package com.baidu;

import java.util.List;

/** A dictionary entry with a chosen layout: applying it makes that layout the one in use. */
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
