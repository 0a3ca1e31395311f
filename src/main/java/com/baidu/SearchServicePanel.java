/*
 * Drives the search-service suggestion panel. The constructor looks up the list, the empty view
 * and the tab bar inside the given container, picks a background that depends on the skin, and
 * attaches a SearchTabController and a VideoSearchGuide to the tab bar. Callers feed each response
 * through showResults. It makes the container visible, pushes the arrays into one reused
 * SearchResultAdapter, and then decides whether the empty view replaces the list. The adapter lays
 * out category rows, suggestion rows and an optional clear-history row, and three holder classes
 * bind those rows and route clicks to the listeners passed in. release should be called when the
 * panel is discarded, so the tab controller leaves the event bus.
 */
package com.baidu;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.view.CardLayout;
import com.baidu.input_heisha.R;

public class SearchServicePanel {
    private final ViewGroup container;
    private ListView listView;
    private SearchResultAdapter adapter;
    private View emptyView;
    /**
     * Suggestion clicks and submit clicks are ignored when their listener is null; the category
     * listener is handed unchanged to each CategoryCardHolder.
     */
    private final CardLayout.SuggestClickListener suggestClickListener;
    private final CardLayout.CategoryClickListener categoryListener;
    private final CardLayout.SubmitListener submitListener;
    /**
     * Panel mode, read by showResults and by suggestion clicks: 0 and 1 choose which statistics
     * event is logged, and the constructor starts it at 0.
     */
    private int type;
    private SearchTabController tabController;
    private VideoSearchGuide tabBinder;

    public SearchServicePanel(ViewGroup parent,
                              CardLayout.SuggestClickListener suggestListener,
                              CardLayout.CategoryClickListener categoryClickListener,
                              CardLayout.SubmitListener sumbitListener) {
        this.type = 0;
        this.container = parent;
        this.suggestClickListener = suggestListener;
        this.categoryListener = categoryClickListener;
        this.submitListener = sumbitListener;

        // These ids must exist inside the container; the tab bar found here is shared by the
        // background, the tab controller and the video guide.
        listView = parent.findViewById(R.id.list_view);
        emptyView = parent.findViewById(R.id.list_empty_inc);
        ViewGroup tabBar = parent.findViewById(R.id.type_list);
        CardStyler.setBackground(
                tabBar,
                CardStyler.getNinePatch(parent.getResources(), R.drawable.search_service_list_placeholder_bg)
        );
        // Opaque skins get the solid nine-patch; other skins get the translucent one.
        if (useSolidBackground()) {
            CardStyler.setBackground(
                    container,
                    CardStyler.getNinePatch(container.getResources(), R.drawable.search_service_suggest_bg)
            );
        } else {
            NinePatchDrawable background = CardStyler.getNinePatch(container.getResources(), R.drawable.search_service_suggest_translucent_bg);
            if (ThemeColors.isBlackSkin()) {
                // A LightingColorFilter with a zero multiplier drops each pixel's colour and adds
                // the press colour. The translucent background becomes that flat colour while
                // keeping its own alpha shape.
                background.setColorFilter(new LightingColorFilter(0, ThemeColors.darkThemePressColor));
            }
            CardStyler.setBackground(
                    container,
                    background
            );
        }
        // The controller registers itself on the event bus in its constructor, which is why
        // onRelease must call tabController.release.
        tabController = new SearchTabController(tabBar);
        tabBinder = new VideoSearchGuide(container.getContext());
        tabBinder.show(tabBar, tabController);
    }

    private boolean useSolidBackground() {
        return SkinManager.getInstance().isOpaqueSkin();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void updateAdapter(VerticalCategoryBean[] verticalCategoryBeen, SuggestBean[]
            suggestBeen) {
        // The first call creates and attaches the adapter. Later calls replace its data and
        // notify, so the ListView keeps one adapter for the panel's life.
        if (adapter == null) {
            adapter = new SearchResultAdapter(verticalCategoryBeen, suggestBeen);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(verticalCategoryBeen, suggestBeen);
            adapter.notifyDataSetChanged();
        }
        // Every new result set scrolls the list back to its first row.
        listView.setSelection(0);
    }

    private void onRelease() {
        tabController.release();
        tabBinder.release();
    }

    /**
     * Public teardown entry: it releases the tab controller, which unregisters its bus events, and
     * then the video guide.
     */
    public final void release() {
        this.onRelease();
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Order matters: showPanel refreshes the adapter before updateEmptyState chooses between the
     * list and the empty view. In mode 0, one statistics event is logged per suggestion, using its
     * type as an index into the source-name table, so each type must be a valid index there.
     */
    public void showResults(VerticalCategoryBean[] verticalCategoryBeen,
                            SuggestBean[] suggestBeen, int responseType) {
        showPanel(verticalCategoryBeen, suggestBeen);
        updateEmptyState(responseType, verticalCategoryBeen, suggestBeen);
        if (getType() == 0) {
            for (SuggestBean suggestBean : suggestBeen) {
                StatManager.getInstance().logEvent(50111,
                        SuggestBean.WATERFLOW_SUG_SRC_STRING[suggestBean.getType()]);
            }
        }
    }

    private void showPanel(VerticalCategoryBean[] verticalCategoryBeen, SuggestBean[] suggestBeen) {
        show();
        updateAdapter(verticalCategoryBeen, suggestBeen);
    }

    private void updateEmptyState(int responseType, VerticalCategoryBean[] verticalCategoryBeen,
                                  SuggestBean[] suggestBeen) {
        // The empty view appears only for response type 5 when ArrayUtils.isEmpty holds for both
        // arrays. Any other response type shows the list even when it has no rows.
        if (responseType == 5
                && ArrayUtils.isEmpty(verticalCategoryBeen)
                && ArrayUtils.isEmpty(suggestBeen)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows run in this order: ceil(categories / 3) category rows, then one row per kept
     * suggestion, then one clear-history row when any suggestion is history. Example: 7 categories
     * and 4 suggestions, 1 of them history, give 3 + 4 + 1 = 8 rows. Positions 0–2 are categories,
     * 3–6 are suggestions and 7 is the clear row.
     */
    class SearchResultAdapter extends BaseAdapter {
        private VerticalCategoryBean[] verticalCategoryBeen;
        private SuggestBean[] suggestBeen;
        /**
         * Counts history entries in the incoming array before any trimming; only whether it is
         * above zero is used, to add the clear-history row.
         */
        private int suggestHistoryCount;

        public SearchResultAdapter(VerticalCategoryBean[] verticalCategoryBeen,
                                   SuggestBean[] suggestBeen) {
            setData(verticalCategoryBeen, suggestBeen);
        }

        @Override
        public int getViewTypeCount() {
            // Three kinds match getItemViewType: 0 is a category, 1 a suggestion and 2 the
            // clear-history row. This lets recycled views carry the holder type that getView casts
            // to.
            return 3;
        }

        @Override
        public int getCount() {
            return getCategoryRowCount() + getSuggestCount() + (suggestHistoryCount > 0 ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Suggestion rows map back to the array by subtracting the category rows. For example,
            // position 4 with 3 category rows returns suggestBeen[1]. Category rows and the clear
            // row return null.
            if (isSuggestPosition(position)) {
                return suggestBeen[position - getCategoryRowCount()];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getCategoryRowCount()) {
                return 0;
            }
            // The last position is the clear row only when history exists; without history it is
            // an ordinary suggestion.
            boolean showClearHistory = suggestHistoryCount > 0 && getCount() - 1 == position;
            return (showClearHistory ? 2 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isSuggestPosition = isSuggestPosition(position);
            boolean showClearHistory = suggestHistoryCount > 0 && getCount() - 1 == position;
            // New views are inflated for their row kind and keep their holder as the tag. A
            // recycled view is reused as it is, which relies on the view-type mapping handing back
            // the same kind.
            if (convertView == null) {
                if (isSuggestPosition) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_service_suggest_item, parent, false);
                    convertView.setTag(new SuggestItemHolder(convertView));
                } else if (showClearHistory) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_service_clear_item, parent, false);
                    convertView.setTag(new ClearHistoryHolder(convertView));
                } else {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_service_category_item, parent, false);
                    convertView.setTag(new CategoryItemHolder(convertView));
                }
            }

            if (isSuggestPosition) {
                SuggestItemHolder holder = (SuggestItemHolder) convertView.getTag();
                holder.setSuggest((SuggestBean) getItem(position));
                holder.invalidate();
            } else if (showClearHistory) {
                ClearHistoryHolder holder = (ClearHistoryHolder) convertView.getTag();
                // The label names the current tab, translate when the shared search type is 5 and
                // search otherwise, and is substituted into the clean-history string.
                String historyLabel = SearchState.getSearchType() == 5 ?
                        container.getContext().getResources().getString(R.string.translate)
                        : container.getContext().getResources().getString(R.string.search);
                holder.clearButton.setText(
                        container.getContext().getResources().getString(R.string.clean_variable_history,
                                historyLabel));
            } else {
                CategoryItemHolder holder = (CategoryItemHolder) convertView.getTag();
                // Each category row starts at position * 3. The count passed is every category
                // left from there, with no cap of three applied here. For example, row 1 of 7
                // categories gets from 3 and count 4.
                holder.bindCategories(verticalCategoryBeen, position * 3,
                        getCategoryCount() - position * 3);
                holder.invalidate();
            }
            return convertView;
        }

        private boolean isSuggestPosition(int position) {
            // Only view type 1 counts as a suggestion, so the clear row is excluded even though it
            // lies after the category rows.
            return 1 == getItemViewType(position);
        }

        /**
         * Resets the history count and the kept array before recomputing them. A null suggestion
         * array leaves zero suggestions and no clear row, while the category array is stored as
         * given.
         */
        public void setData(VerticalCategoryBean[] verticalCategoryBeen, SuggestBean[] suggestBeen) {
            this.verticalCategoryBeen = verticalCategoryBeen;
            this.suggestHistoryCount = 0;
            this.suggestBeen = null;
            if (suggestBeen != null) {
                for (SuggestBean bean : suggestBeen) {
                    if (bean.isHistory()) {
                        this.suggestHistoryCount += 1;
                    }
                }
                // Keep the first three suggestions plus all history entries.
                if (suggestBeen.length - this.suggestHistoryCount > 3 && this.suggestHistoryCount > 0) {
                    this.suggestBeen = new SuggestBean[3 + this.suggestHistoryCount];
                    int skippedCount = 0;
                    for (int i = 0; i < suggestBeen.length; i += 1) {
                        if (i < 3 || suggestBeen[i].isHistory()) {
                            this.suggestBeen[i - skippedCount] = suggestBeen[i];
                        } else {
                            skippedCount += 1;
                        }
                    }
                    // The buffer of 3 + h slots can be larger than what was kept when a history
                    // entry is among the first three; copying to length minus skipped trims it.
                    // For example, 7 entries with history at 0 and 5 keep 4 of the 5 slots.
                    this.suggestBeen = Arrays.copyOf(this.suggestBeen, suggestBeen.length - skippedCount);
                } else {
                    // Otherwise the caller's array is kept by reference and shown whole.
                    this.suggestBeen = suggestBeen;
                }
            }
        }

        private int getSuggestCount() {
            return ArrayUtils.isEmpty(suggestBeen) ? 0 : suggestBeen.length;
        }

        private int getCategoryCount() {
            return ArrayUtils.isEmpty(verticalCategoryBeen) ? 0 : verticalCategoryBeen.length;
        }

        private int getCategoryRowCount() {
            final int COLUMN_COUNT = 3;
            // Ceiling division: 7 categories give (7 + 2) / 3 = 3 rows, 6 give 2, and none give 0.
            return (getCategoryCount() + COLUMN_COUNT - 1) / COLUMN_COUNT;
        }
    }


    /**
     * Wraps a CategoryCardHolder built with the panel's category listener; getView binds a slice
     * of categories and then calls invalidate.
     */
    class CategoryItemHolder {
        CategoryCardHolder categoryView;

        private CategoryItemHolder(View container) {
            categoryView = new CategoryCardHolder(container, categoryListener);
        }

        private void bindCategories(VerticalCategoryBean[] categories, int from, int count) {
            categoryView.setData(categories, from, count);
        }

        private void invalidate() {
            categoryView.invalidate();
        }
    }

    class SuggestItemHolder {
        final TextView contentText;
        final ImageView typeIcon;
        final ImageView submitIcon;
        private SuggestBean suggest;

        private SuggestItemHolder(View container) {
            typeIcon = container.findViewById(R.id.image_type);
            contentText = container.findViewById(R.id.text_content);
            submitIcon = container.findViewById(R.id.image_submit);
            // A click on the whole row logs a statistics event that depends on the panel mode,
            // then passes the suggestion text on. Mode 0 keys the event by the current tab name
            // plus the suggestion source, mode 1 by the source alone, and other modes log nothing.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suggestClickListener != null && suggest != null) {
                        if (type == 0) {
                            StatManager.getInstance().logEvent(50152,
                                    TypeEvent.TYPE_NAMES[SearchState.getSearchType()] + "_" +
                                            SuggestBean.WATERFLOW_SUG_SRC_STRING[suggest.getType()]);
                        } else if (type == 1) {
                            StatManager.getInstance().logEvent(50101,
                                    SuggestBean.WATERFLOW_SUG_SRC_STRING[suggest.getType()]);
                        }
                        suggestClickListener.onSuggestClick(suggest.getContent());
                    }
                }
            });
            // The submit icon sends the same text to the submit listener, then adds to counter
            // 426.
            submitIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (submitListener != null && suggest != null) {
                        submitListener.onSubmit(suggest.getContent());
                        StatisticsManager.getInstance().addCount(426);
                    }
                }
            });
        }

        /**
         * getView rebinds the holder every time, so both click handlers act on the row's current
         * suggestion.
         */
        private void setSuggest(SuggestBean suggest) {
            this.suggest = suggest;
        }

        /**
         * Skips binding when no suggestion is set. Types 0, 1 and 4 use the text icon, 2, 5 and 6
         * the search icon, and 3 and 7 the history icon. Any other type leaves whatever icon the
         * view showed before.
         */
        private void invalidate() {
            if (suggest == null) {
                return;
            }
            contentText.setText(suggest.getContent());
            if (ThemeColors.isBlackSkinAvailable()) {
                // container here is the panel's ViewGroup field, not the row view given to the
                // constructor, so its resources supply the themed text colours.
                ColorStateList colorStateList = container.getResources().getColorStateList(ThemeColors.getLayoutResource(31));
                contentText.setTextColor(colorStateList);
            }

            if (suggest.getType() == 0) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_text);
            } else if (1 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_text);
            } else if (2 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_search);
            } else if (3 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_history);
            } else if (4 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_text);
            } else if (5 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_search);
            } else if (6 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_search);
            } else if (7 == suggest.getType()) {
                typeIcon.setImageResource(R.drawable.search_service_suggest_history);
            }
        }
    }

    class ClearHistoryHolder {
        ImeTextView clearButton;

        private ClearHistoryHolder(View rootView) {
            clearButton = rootView.findViewById(R.id.clear_history);

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes stored history for the shared current search type, then counts the
                    // click; this handler does not change the rows shown.
                    SearchHistoryManager.getInstance(rootView.getContext()).deleteByTabType
                            (SearchState.getSearchType());

                    StatisticsManager.getInstance().addCount(596);
                }
            });
        }
    }
}
