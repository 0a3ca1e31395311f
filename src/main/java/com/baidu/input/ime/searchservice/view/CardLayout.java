package com.baidu.input.ime.searchservice.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.Callback;
import com.baidu.BusEvent;
import com.baidu.EventBus;
import com.baidu.EventSubscriber;
import com.baidu.ResultSink;
import com.baidu.SearchCardController;
import com.baidu.SearchServiceCandState;
import com.baidu.SearchState;
import com.baidu.SuggestEvent;
import com.baidu.TaskRunner;
import com.baidu.TranslateCardProvider;
import com.baidu.VerticalCategoryManager;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.editor.SearchEditorBar;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

/**
 * The card area of the search service: the text typed in the search box is searched on the
 * current category (SearchState's search type; 5 translates) and the answer cards are shown in a
 * row. A search runs when the text changes; an answer for older text is dropped. The text is also
 * sent for cloud suggestions, whose answer (SuggestEvent) goes to the state's suggestion panel.
 */
public class CardLayout extends FrameLayout implements SearchEditorBar.SearchUpdateListener, EventSubscriber {

    public interface SuggestClickListener {
        void onSuggestClick(String text);
    }

    public interface CategoryClickListener {
        void onCategoryClick(VerticalCategoryBean bean);
    }

    public interface SubmitListener {
        void onSubmit(String text);
    }

    private final SearchServiceCandState state;
    private final TranslateCardProvider provider = new TranslateCardProvider();
    private final SearchCardController cards;
    private final VerticalCategoryManager categories;
    private String query = "";
    private int jobNo;

    public CardLayout(ImeService imeService, SearchServiceCandState state) {
        super(imeService);
        this.state = state;
        RecyclerView recyclerView = new RecyclerView(imeService);
        recyclerView.setId(R.id.recycler_view);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView returnButton = new ImageView(imeService);
        returnButton.setId(R.id.image_return);
        returnButton.setVisibility(View.GONE);
        addView(returnButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int width = imeService.getResources().getDisplayMetrics().widthPixels;
        cards = new SearchCardController(this, width * 2 / 3);
        categories = new VerticalCategoryManager(imeService, new TaskRunner());
        categories.fetchHotWord();
        EventBus.getInstance().register(this, SuggestEvent.class, false, 0, ThreadMode.MainThread);
    }

    @Override
    public void onSearchUpdate(String text) {
        search(text, SearchState.getSearchType());
        categories.refreshInputState();
    }

    /** Cloud suggestions for the text in the box, with the matching recent searches. */
    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof SuggestEvent && !TextUtils.isEmpty(query)) {
            categories.getSuggestions(((SuggestEvent) event).getCloudOutputServices(), query, SearchState.getSearchType(),
                    new ResultSink<SuggestBean[]>() {
                        @Override
                        public void setResult(SuggestBean[] result) {
                            state.showServerSuggestions(result);
                        }
                    });
        }
    }

    /** Makes the category current; the text is searched again on it. */
    public void selectCategory(int type) {
        SearchState.setSearchType(type);
        search(query, type);
    }

    public void setQuery(String text, int type) {
        SearchState.setSearchType(type);
        search(text, type);
    }

    private void search(String text, int type) {
        query = text == null ? "" : text.trim();
        final int job = ++jobNo;
        if (TextUtils.isEmpty(query)) {
            cards.updateCards(type, new CardBean[0], "");
            return;
        }
        final String searched = query;
        Callback<CardBean[]> callback = new Callback<CardBean[]>() {
            @Override
            public void onSuccess(final CardBean[] result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (job == jobNo) {
                            cards.updateCards(SearchState.getSearchType(), result == null ? new CardBean[0] : result, searched);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        };
        if (type == 5) {
            provider.fetchTranslation(query, "auto", "zh", callback);
        } else {
            provider.fetchCards(type, 0, query, false, false, callback);
        }
    }

    /** The hot-word category whose full prefix the text in the box starts with (the longest). */
    public VerticalCategoryBean findCategoryByEditorContent() {
        String text = state.getResult();
        for (int end = text.length(); end > 0; end--) {
            VerticalCategoryBean bean = categories.getCategoryByPrefix(text.substring(0, end));
            if (bean != null) {
                return bean;
            }
        }
        return null;
    }

    public boolean closeLargeImage() {
        return cards.closeLargeImageWindow();
    }

    public void release() {
        EventBus.getInstance().unregister(this, SuggestEvent.class);
        jobNo++;
        cards.release();
        removeAllViews();
    }
}
