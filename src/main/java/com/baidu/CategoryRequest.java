package com.baidu;

import android.content.Context;

import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryResultBean;

/**
 * Builds the result of a vertical category: the category with the hot words the server
 * recommended for its type (none without hot-word data).
 */
public class CategoryRequest extends Task {
    private final int categoryType;
    private final ResultSink<VerticalCategoryResultBean> callback;
    private final Context context;
    private final CommendatoryHotWordBean hotWord;
    private final VerticalCategoryBean category;

    public CategoryRequest(int categoryType, ResultSink<VerticalCategoryResultBean> callback, Context context,
            CommendatoryHotWordBean hotWord, VerticalCategoryBean category) {
        this.categoryType = categoryType;
        this.callback = callback;
        this.context = context;
        this.hotWord = hotWord;
        this.category = category;
    }

    @Override
    public void execute() {
        String[] words = hotWord == null ? null : hotWord.getSwitch(categoryType);
        if (callback != null) {
            callback.setResult(new VerticalCategoryResultBean(categoryType, category, words));
        }
    }
}
