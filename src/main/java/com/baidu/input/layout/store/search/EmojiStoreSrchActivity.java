package com.baidu.input.layout.store.search;

import com.baidu.CloudApi;
import com.baidu.TaskChain;
import com.baidu.input_heisha.R;

import okhttp3.ResponseBody;

/**
 * Searches the emoji store (extra "view_type" 1); the same screen as the skin search, with the
 * emoji query and the emoji home tab.
 */
public class EmojiStoreSrchActivity extends SkinStoreSrchActivity {
    private static final int PAGE_SIZE = 20;

    @Override
    protected String getSearchTitle() {
        return getString(R.string.store_search_emoji_title);
    }

    @Override
    protected TaskChain<ResponseBody> query(String keyword) {
        return CloudApi.searchEmoji(keyword, 0, PAGE_SIZE);
    }

    @Override
    protected int getStoreTabIndex() {
        return 1;
    }
}
