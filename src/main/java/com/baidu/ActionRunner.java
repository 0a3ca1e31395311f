package com.baidu;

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
}
