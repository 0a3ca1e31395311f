/*
 * Turns the subtypes held by a CandidateBucket into a flat list of DictionaryItem entries, with
 * one wrapper per empty subtype or per dictionary-file layout, each wrapper given the same model
 * so it can act on it.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

public class DictionaryListProvider implements MvpPresenter {
    private final CandidateBucket dictModel;

    public DictionaryListProvider(CandidateBucket dictModel) {
        this.dictModel = dictModel;
    }

    /**
     * Builds a new list from non-null, available subtypes. Empty subtypes become EntryRunner.
     * Others become one ActionRunner for each of their layouts (files).
     */
    public List<DictionaryItem> getDictionaryItems() {
        List<DictionarySubtype> subtypes = this.dictModel.getSubtypes();
        List<DictionaryItem> items = new ArrayList();
        for (DictionarySubtype subtype : subtypes) {
            // A null subtype is skipped before the model is asked, so isAvailable never receives
            // null from this loop.
            if (subtype != null && this.dictModel.isAvailable(subtype)) {
                if (subtype.isEmpty()) {
                    items.add(new EntryRunner(subtype, this.dictModel));
                } else {
                    for (InputLayout file : subtype.getLayouts()) {
                        // Layouts of any other InputLayout type are dropped, so a non-empty
                        // subtype without DictionaryFile layouts adds nothing.
                        if (file instanceof DictionaryFile) {
                            items.add(new ActionRunner((DictionaryFile) file, this.dictModel));
                        }
                    }
                }
            }
        }
        return items;
    }

    public void start() {
    }
}
