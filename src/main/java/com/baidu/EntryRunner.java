package com.baidu;

/** A dictionary entry without layouts: applying it makes its subtype the first one in use. */
public class EntryRunner implements DictionaryItem {
    private final DictionarySubtype subtype;
    private final CandidateBucket model;

    public EntryRunner(DictionarySubtype subtype, CandidateBucket model) {
        this.subtype = subtype;
        this.model = model;
    }

    @Override
    public void apply() {
        model.moveToFront(subtype);
        model.save();
    }
}
