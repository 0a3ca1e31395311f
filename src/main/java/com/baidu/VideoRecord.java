/*
 * Holds one page's video list, already serialised as JSON, together with the page type that picks
 * its category code.
 */
package com.baidu;

import com.baidu.browser.sailor.platform.statistics.StatisticsManager.PageType;

class VideoRecord implements StatRecord {
    final String content;
    final VideoInfoTracker owner;
    final PageType pageType;
    final String url;

    VideoRecord(VideoInfoTracker owner, PageType pageType, String url, String content) {
        this.owner = owner;
        this.pageType = pageType;
        this.url = url;
        this.content = content;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public int getCategory() {
        // Only a landing page uses the first code. Every other type, null included, gets the
        // second, so unlike the scroll and view-time records this never returns -1.
        if (this.pageType == PageType.LANDING_PAGE) {
            return MessageCodes.CODE_8200;
        } else {
            return MessageCodes.CODE_8198;
        }
    }
}
