/*
 * Shows matching emojis in a bubble view as the search keyword changes. searchEmoji asks the
 * shared EmojiManager for entries matching the keyword, then shows them in the EmojiBubbleView or
 * dismisses it when none come back. refresh repositions the bubble, and reset forgets the last
 * keyword and hides the bubble.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiSearcher {
    private final Context context;
    private EmojiBubbleView emojiStore;
    private volatile String keyword;

    public EmojiSearcher(Context context) {
        this.context = context;

        emojiStore = new EmojiBubbleView(context);
    }

    public void searchEmoji(String keyword) {
        // A repeat of the same non-empty keyword is skipped; reset clears the keyword so the same
        // text can be searched again.
        if (TextUtils.equals(this.keyword, keyword) && !TextUtils.isEmpty(this.keyword)) return;

        this.keyword = keyword;
        // An empty keyword is still remembered, but queryByType returns without calling back, so
        // the bubble keeps its current state.
        EmojiManager.getInstance(AppContext.get()).queryByType(Integer.MAX_VALUE,
                keyword, new ListResultCallback<ArResourceInfo>() {
                    @Override
                    public void onResult(List<ArResourceInfo> list) {
                        List<ArResourceInfo> result = new ArrayList<ArResourceInfo>();

                        try {
                            if (!ArrayUtils.isEmpty(list)) {
                                result.addAll(list);
                            }
                        } catch (Exception e) {
                        }

                        if (ArrayUtils.isEmpty(result)) {
                            emojiStore.requestDismiss();

                        } else {

                            emojiStore.showEmojis(result.toArray(new ArResourceInfo[0]));
                        }
                    }
                });

    }

    public void refresh() {
        emojiStore.updatePosition();
    }

    public void reset() {
        this.keyword = null;
        emojiStore.requestDismiss();
    }
}
