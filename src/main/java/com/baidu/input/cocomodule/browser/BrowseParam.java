/*
 * Holds what the browse screen should open. It is filled in only through the nested Builder, which
 * wraps one instance and sets its fields directly. build hands back that same instance, so setter
 * calls made after build still change it. Alias setters (url, name, setQuery) delegate to setUrl,
 * setTitle and setKeyword, so either name sets the same field. fillIntent copies every field into
 * an Intent, including fields never set.
 */
package com.baidu.input.cocomodule.browser;

import android.content.Intent;

/**
 * What the in-app browse screen opens: a web page (type 1, url) or a search (type 0, keyword or
 * query), with its title, source and display options. fillIntent puts them into the screen's
 * intent under the EXTRA_ keys.
 */
public class BrowseParam {

    /**
     * These values are the intent extra names. A screen reading the intent has to look up the same
     * keys, so changing one affects both sides.
     */
    public static final String EXTRA_TYPE = "browse_type";
    public static final String EXTRA_URL = "browse_url";
    public static final String EXTRA_TITLE = "browse_title";
    public static final String EXTRA_KEYWORD = "browse_keyword";
    public static final String EXTRA_SOURCE = "browse_source";
    public static final String EXTRA_REFERER = "browse_referer";
    public static final String EXTRA_DESCRIPTION = "browse_description";
    public static final String EXTRA_ID = "browse_id";
    public static final String EXTRA_MENU_ID = "browse_menu_id";
    public static final String EXTRA_WEB_MODE = "browse_web_mode";
    public static final String EXTRA_SHOW_TOOLBAR = "browse_show_toolbar";

    /**
     * The only field fixed at construction. The others keep Java defaults (null, 0, false) until a
     * setter runs.
     */
    private final int type;
    private String url;
    private String title;
    private String keyword;
    private String source;
    private String referer;
    private String description;
    private int id;
    private int menuId;
    private int webMode;
    private boolean showToolbar;

    /**
     * Private, so the Builder is the only way to create one.
     */
    private BrowseParam(int type) {
        this.type = type;
    }

    /**
     * Writes all eleven extras whatever the type. For example, a type 0 search still carries
     * EXTRA_URL, holding null when no URL was set, and EXTRA_ID as 0.
     */
    public void fillIntent(Intent intent) {
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_REFERER, referer);
        intent.putExtra(EXTRA_DESCRIPTION, description);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_MENU_ID, menuId);
        intent.putExtra(EXTRA_WEB_MODE, webMode);
        intent.putExtra(EXTRA_SHOW_TOOLBAR, showToolbar);
    }

    public static class Builder {
        /**
         * The single instance that every setter of this builder changes and that build returns.
         */
        private final BrowseParam param;

        /** type 0 searches a keyword, type 1 opens a URL. */
        public Builder(int type) {
            // The type is stored as given, with no check that it is 0 or 1.
            param = new BrowseParam(type);
        }

        public Builder setUrl(String url) {
            param.url = url;
            return this;
        }

        /**
         * Same as setUrl; handy where callers use the shorter name.
         */
        public Builder url(String url) {
            return setUrl(url);
        }

        public Builder setTitle(String title) {
            param.title = title;
            return this;
        }

        /**
         * Sets the title, not a separate name field.
         */
        public Builder name(String title) {
            return setTitle(title);
        }

        public Builder setKeyword(String keyword) {
            param.keyword = keyword;
            return this;
        }

        /**
         * Writes the same keyword field as setKeyword, so whichever of the two is called last
         * wins.
         */
        public Builder setQuery(String query) {
            return setKeyword(query);
        }

        public Builder setSource(String source) {
            param.source = source;
            return this;
        }

        public Builder setReferer(String referer) {
            param.referer = referer;
            return this;
        }

        public Builder setDescription(String description) {
            param.description = description;
            return this;
        }

        public Builder setId(int id) {
            param.id = id;
            return this;
        }

        public Builder setMenuId(int menuId) {
            param.menuId = menuId;
            return this;
        }

        public Builder setWebMode(int webMode) {
            param.webMode = webMode;
            return this;
        }

        public Builder setShowToolbar(boolean showToolbar) {
            param.showToolbar = showToolbar;
            return this;
        }

        /**
         * Returns the wrapped object itself, not a copy, so calling build twice gives the same
         * instance.
         */
        public BrowseParam build() {
            return param;
        }
    }
}
