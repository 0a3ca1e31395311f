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
     * Others become ActionRunner, and are skipped when no file is set.
     */
    public List<DictionaryItem> getDictionaryItems() {
        List<DictionarySubtype> subtypes = this.dictModel.getSubtypes();
        List<DictionaryItem> items = new ArrayList();
        for (DictionarySubtype subtype : subtypes) {
            if (subtype != null && this.dictModel.isAvailable(subtype)) {
                if (subtype.isEmpty()) {
                    items.add(new EntryRunner(subtype, this.dictModel));
                } else {
                    DictionaryFile file = this.dictModel.getDictionaryFile(subtype);
                    if (file != null) {
                        items.add(new ActionRunner(file, this.dictModel));
                    }
                }
            }
        }
        return items;
    }

    public void start() {
    }
}
