package com.baidu;

import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;

/**
 * State of the keyboard search panel: the selected search type (tab), the query last submitted and
 * whether it still waits to be run, whether the intro animation is due, and the cloud editor id
 * searches use.
 */
public final class SearchState {

    /** The editor id of the general search, used when no category matches. */
    public static final int DEFAULT_EDITOR_ID = 1;

    /** Set by {@link #submitSearch}; whoever runs the search clears it. */
    public static volatile boolean searchPending;

    private static volatile int searchType;
    private static volatile boolean showIntro = true;
    private static volatile String pendingQuery;

    private SearchState() {
    }

    public static int getSearchType() {
        return searchType;
    }

    public static void setSearchType(int type) {
        searchType = type;
    }

    public static boolean isShowIntro() {
        return showIntro;
    }

    public static void setShowIntro(boolean show) {
        showIntro = show;
    }

    public static void submitSearch(String query) {
        pendingQuery = query;
        searchPending = query != null && !query.isEmpty();
    }

    public static String getPendingQuery() {
        return pendingQuery;
    }

    public static int getDefaultEditorId() {
        return DEFAULT_EDITOR_ID;
    }

    /** The editor id of the category the current editor content belongs to; 0 when none. */
    public static int getEditorId() {
        if (AppContext.imeService == null) {
            return 0;
        }
        VerticalCategoryBean bean = AppContext.imeService.findCategoryByEditorContent();
        return bean == null ? 0 : bean.getEditorId();
    }

    /** The panel closed: no type, no pending query. */
    public static void reset() {
        searchType = 0;
        searchPending = false;
        pendingQuery = null;
    }
}
