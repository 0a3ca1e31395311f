/*
 * Binds up to three category entries into three fixed slots of a card, finding each slot's
 * container, icon and text views by resource name. setData stores an array together with an offset
 * and a count, and invalidate then draws each slot from getCategoryBean. A slot gets its prefix
 * text and, if it has one, an icon; a slot with no bean is made invisible. A click on any of a
 * slot's three views resolves to that slot's index, and the same bean lookup picks the bean passed
 * to the listener. invalidate must follow setData before new data appears, but onClick already
 * reads whatever setData last stored.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.view.CardLayout;
import com.baidu.input.layout.widget.LinearGradientStrokeView;
import com.baidu.input_heisha.R;

/**
 * 垂类卡片中三个分类入口的持有类.
 * 布局中需要包含 category0~2、icon0~2、text0~2 这些ID的View，保证该类中每一个View都不为空。
 */
public class CategoryCardHolder implements View.OnClickListener {
    private final View rootView;
    private View[] categoryViews = new View[3];
    private ImageView[] iconViews = new ImageView[3];
    private LinearGradientStrokeView[] textViews = new LinearGradientStrokeView[3];
    private final CardLayout.CategoryClickListener listener;

    private VerticalCategoryBean[] verticalCategoryBeen;
    private int offset;
    private int count;
    private ImageOptions loadingOptions;

    public CategoryCardHolder(View rootView, CardLayout.CategoryClickListener listener) {
        this.rootView = rootView;
        this.listener = listener;

        Context context = this.rootView.getContext();
        Resources resources = context.getResources();
        int i;
        // 通过资源名称查找每个分类入口的View
        for (i = 0; i < 3; i++) {
            int categoryId = resources.getIdentifier("category" + i, "id", context.getPackageName());
            int iconId = resources.getIdentifier("icon" + i, "id", context.getPackageName());
            int textId = resources.getIdentifier("text" + i, "id", context.getPackageName());
            categoryViews[i] = this.rootView.findViewById(categoryId);
            iconViews[i] = (ImageView) this.rootView.findViewById(iconId);
            textViews[i] = (LinearGradientStrokeView) this.rootView.findViewById(textId);
            categoryViews[i].setOnClickListener(this);
            iconViews[i].setOnClickListener(this);
            textViews[i].setOnClickListener(this);
        }

        // The same drawable is used for the placeholder and the error image, so an icon that fails
        // to load looks the same as one still loading.
        loadingOptions = new ImageOptions.ImageOptionsBuilder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big).build();
    }

    /**
     * Holds the array by reference and redraws nothing until invalidate runs. offset is the array
     * index shown in slot 0; for example, offset 3 with count 3 maps slots 0 to 2 onto beans 3 to
     * 5.
     */
    public void setData(VerticalCategoryBean[] categoryBeen, int offset, int count) {
        this.verticalCategoryBeen = categoryBeen;
        this.offset = offset;
        this.count = count;

    }

    /**
     * Each slot's visibility, text, icon and text offset are set again on every call, so slots
     * reused across different data keep no stale icon state.
     */
    public void invalidate() {
        VerticalCategoryBean bean;
        for (int i = 0; i < 3; i++) {
            bean = getCategoryBean(i);
            if (bean != null) {
                categoryViews[i].setVisibility(View.VISIBLE);
                textViews[i].setText(bean.getPrefix());
                if (!TextUtils.isEmpty(bean.getIcon())) {
                    ImageLoader.with(rootView.getContext())
                            .load(bean.getIcon())
                            .options(loadingOptions)
                            .into(iconViews[i]);
                    iconViews[i].setVisibility(View.VISIBLE);
                    // With an icon, the text centre moves by 5 units times the base scale to leave
                    // room for it; without one, offset 0 keeps the text centred.
                    textViews[i].setTextCenterOffset(5 * ImeEnv.baseScale);
                } else {
                    iconViews[i].setVisibility(View.GONE);
                    textViews[i].setTextCenterOffset(0);
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining slots
                // stay in place.
                categoryViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns null for an empty array, for a slot at or beyond count, or when offset pushes the
     * index past the array. Example: length 5, offset 3, count 3 gives slot 0 bean 3, slot 1 bean
     * 4, and slot 2 null because 5 >= 5.
     */
    private VerticalCategoryBean getCategoryBean(int pos) {
        if (ArrayUtils.isEmpty(verticalCategoryBeen) || pos >= count) {
            return null;
        }

        if (pos + offset >= verticalCategoryBeen.length) {
            return null;
        }
        return verticalCategoryBeen[pos + offset];
    }

    /**
     * Checks containers, then icons, then texts, and returns the slot index of the first match, or
     * -1 for a view that belongs to no slot.
     */
    private int indexOfView(View view) {
        for (int i = 0; i < categoryViews.length; i++) {
            if (view == categoryViews[i]) {
                return i;
            }
        }

        for (int i = 0; i < iconViews.length; i++) {
            if (view == iconViews[i]) {
                return i;
            }
        }

        for (int i = 0; i < textViews.length; i++) {
            if (view == textViews[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int idx = indexOfView(v);
        if (idx >= 0) {
            // The lookup repeats getCategoryBean, so clicking an empty slot does nothing. The stat
            // event is recorded only after the listener has handled the bean.
            VerticalCategoryBean bean = getCategoryBean(idx);
            if (bean != null) {
                listener.onCategoryClick(bean);
                StatManager.getInstance().recordEvent(50103, bean.getPrefix());
            }
        }
    }
}
