/*
 * Root of the language tree, holding languages in order plus a flattened list of the input types
 * each had when added; both lists are exposed read-only.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguageRoot {
    private List<Language> languages = new ArrayList<>();
    private List<InputType> allInputTypes = new ArrayList<>();
    private List<Language> languagesView = Collections.unmodifiableList(languages);
    private List<InputType> allInputTypesView = Collections.unmodifiableList(allInputTypes);

    public void addLanguage(Language language) {
        languages.add(language);
        language.setRoot(this);
        // Copies the language's input types at this moment; types added to the language afterwards
        // do not appear in allInputTypes.
        allInputTypes.addAll(language.getInputTypes());
    }

    public List<Language> getLanguages() {
        return languagesView;
    }

    public List<InputType> getAllInputTypes() {
        return allInputTypesView;
    }


    @Override
    public String toString() {
        return "LanguageRoot{" +
                "children=" + languages +
                '}';
    }


}
