package com.baidu;

/**
 * A candidate-bar state that offers search: its kind, whether search and voice may start from it,
 * how it takes a search request, and the text typed into it.
 */
public interface SearchCallback<T> {

    int getType();

    boolean isSearchAllowed();

    boolean isVoiceAllowed();

    void goToSearchService(SearchServiceParams params);

    T getResult();
}
