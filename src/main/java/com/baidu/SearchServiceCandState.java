/*
 * Controls the candidate area while the search service is active: a vertical root holding a frame
 * with the card column (cards, a suggestion panel over them and the search editor bar), an
 * optional shadow, and the keymap's candidate row below. The views are built lazily by updateView
 * or onShow and torn down in onRelease unless the last onHide asked to keep them. While shown, the
 * keyboard types into the search editor bar through a fake input connection, and each text change
 * feeds both the card layout and the suggestion panel. The click and search callbacks switch the
 * IME to other candidate states.
 */
package com.baidu;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.editor.SearchEditorBar;
import com.baidu.input.ime.searchservice.view.CardLayout;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchServiceCandState extends CandidateViewController implements SearchCallback<String> {
    private LinearLayout rootLayout;
    private FrameLayout contentFrame;
    private CardLayout cardLayout;
    private SearchEditorBar searchEditorBar;
    private ShadowView shadowView;
    /**
     * Set from onHide's toNext; while true, onRelease keeps every view so the next show reuses
     * them.
     */
    private boolean keepViews = false;
    private CandidateInputConnection inputConnection;
    private SearchServicePanel servicePanel;
    private SearchSuggestController suggestController;
    /**
     * One shared list: showSuggestions refills it in place and SuggestViews returns this same
     * instance, so the suggest controller sees each refill.
     */
    private final List<String> histories = new ArrayList<String>();

    public SearchServiceCandState(ImeService service) {
        super(service);
    }

    private synchronized void initViews() {
        rootLayout = new LinearLayout(imeService);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout card_layout = new LinearLayout(imeService);
        card_layout.setOrientation(LinearLayout.VERTICAL);
        // Background priority: a custom theme gets a fixed light colour, a black skin gets the
        // dark theme colour, and only otherwise is the float colour layered with the area image.
        if (isCustomThemeEnabled()) {
            CardStyler.setBackground(card_layout, new ColorDrawable(0xffeeeff1));
        } else if (ThemeColors.isBlackSkin()) {
            CardStyler.setBackground(card_layout, new ColorDrawable(ThemeColors.darkThemeBgColor));
        } else {
            applyBackground(card_layout);
        }
        RelativeLayout picture_layout = new RelativeLayout(imeService);
        card_layout.addView(picture_layout, LayoutParams.MATCH_PARENT, CardUtils.getCardHeight(imeService.getApplicationContext()));
        cardLayout = new CardLayout(imeService, this);
        // -1 is MATCH_PARENT; the panel is added after the cards, so it is drawn over them.
        picture_layout.addView(cardLayout, -1, -1);
        // The suggestion panel over the cards: while the box is empty it shows the recent
        // searches and the hot words; a tap on one searches it.
        ViewGroup panel = (ViewGroup) LayoutInflater.from(imeService)
                .inflate(R.layout.search_service_panel, picture_layout, false);
        picture_layout.addView(panel, -1, -1);
        servicePanel = new SearchServicePanel(panel, this::searchSuggestion, null, this::searchSuggestion);
        suggestController = new SearchSuggestController(imeService, new SuggestViews(panel), new SuggestActions());

        searchEditorBar = new SearchEditorBar(imeService);
        searchEditorBar.addSearchUpdateLisner(cardLayout);
        // Every text change goes to the cards and to showSuggestions; the call below fills the
        // panel once before any text is typed.
        searchEditorBar.addSearchUpdateLisner(this::showSuggestions);
        showSuggestions("");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        card_layout.addView(searchEditorBar, layoutParams);

        contentFrame = new FrameLayout(imeService);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        contentFrame.addView(card_layout, -1, -2);
        rootLayout.addView(contentFrame, -1, -2);
        // The shadow starts out by night mode; onDisplayChanged later sets it by orientation.
        setShadowVisible(ImeSettings.nightMode);
    }

    /**
     * An empty box shows the suggestion panel (the old suggestion rows cleared, the recent searches
     * and hot words back); typed text shows the cards.
     */
    private void showSuggestions(String text) {
        // Null and "" both count as an empty box.
        if (TextUtils.isEmpty(text)) {
            histories.clear();
            histories.addAll(SearchHistoryManager.getInstance(imeService)
                    .getRecentNames(10, SearchState.getSearchType()));
            // An empty array clears the previous suggestion rows before the history and hot words
            // come back.
            servicePanel.showResults(null, new com.baidu.input.ime.searchservice.bean.SuggestBean[0], 0);
            suggestController.showSuggestView();
            suggestController.refreshSuggestions();
        } else {
            servicePanel.hide();
        }
    }

    /**
     * The server's suggestions (and matching recent searches) for the text in the box; the recent
     * searches and hot words over the same place hide while they show.
     */
    public void showServerSuggestions(com.baidu.input.ime.searchservice.bean.SuggestBean[] suggestions) {
        // A non-empty box is required, so suggestions that arrive after the box was cleared do not
        // cover the history and hot words.
        if (servicePanel != null && !ArrayUtils.isEmpty(suggestions) && !TextUtils.isEmpty(getResult())) {
            servicePanel.showResults(null, suggestions, 0);
            suggestController.hideSuggestView();
        }
    }

    /** A tapped suggestion goes into the search box, which searches it. */
    private void searchSuggestion(String text) {
        InputCommands.commitTextWithCallback(text, false);
    }

    /** The views of the suggestion panel and its lists. */
    private class SuggestViews implements SearchSuggestController.SuggestViewProvider {
        private final View panel;

        SuggestViews(View panel) {
            this.panel = panel;
        }

        @Override
        public List<String> getMatchedHistories() {
            return histories;
        }

        /** The server's suggestions go to the service panel's list (showServerSuggestions). */
        @Override
        public List<String> getSuggestions() {
            return Collections.<String>emptyList();
        }

        @Override
        public View getSuggestView() {
            // Looked up from the panel on each call, so nothing is cached here.
            return panel.findViewById(R.id.suggest_scroll);
        }

        @Override
        public View getSuggestListView() {
            return panel.findViewById(R.id.suggest_list);
        }

        @Override
        public View getHotWordsView() {
            return panel.findViewById(R.id.hot_words);
        }

        @Override
        public void hideSoftKeyboard() {
            imeService.hideSoft(true);
        }
    }

    /** Every tapped word is searched; the footer clears the tab's history. */
    private class SuggestActions implements SearchSuggestController.SuggestActionListener {
        @Override
        public void onHotWordClick(String hotWord) {
            searchSuggestion(hotWord);
        }

        @Override
        public void onFooterClick() {
            // After deleting the tab's history, showSuggestions("") reloads the now empty list and
            // refreshes the panel.
            SearchHistoryManager.getInstance(imeService).deleteByTabType(SearchState.getSearchType());
            showSuggestions("");
        }

        @Override
        public void onHistoryClick(String text) {
            searchSuggestion(text);
        }

        @Override
        public void onSuggestClick(String text) {
            searchSuggestion(text);
        }

        @Override
        public void onSuggestUpClick(String text) {
            searchSuggestion(text);
        }

        @Override
        public void onHistoryUpClick(String text) {
            searchSuggestion(text);
        }
    }

    private void setShadowVisible(boolean visible) {
        if (visible) {
            // The shadow is created once, on the first time it is made visible; hiding only sets
            // GONE, so later shows reuse it.
            if (shadowView == null) {
                shadowView = new ShadowView(imeService);
                // Its height covers the card height plus the card margin.
                contentFrame.addView(shadowView, LayoutParams.MATCH_PARENT,
                        CardUtils.getCardHeight(imeService.getApplicationContext())
                                + CardUtils.getCardMargin(imeService.getApplicationContext()));
            }
            shadowView.setVisibility(View.VISIBLE);
        } else {
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isCustomThemeEnabled() {
        return SkinManager.getConfig().isCustomThemeEnabled();
    }

    private void applyBackground(View target) {
        int color = ColorPicker.getFloatColor();
        if (ImeSettings.nightMode) {
            // In night mode the float colour is passed through changeToDayMode before use.
            color = GraphicsLibrary.changeToDayMode(color);
        }
        Drawable colorDrawable = new ColorDrawable(color);
        Drawable image = ResourceDrawables.getDrawable(target.getContext(), R.drawable.search_area_background);
        // The colour is the bottom layer and the image is drawn over it.
        Drawable layers[] = { colorDrawable, image };
        Drawable drawableBg = new LayerDrawable(layers);
        CardStyler.setBackground(target, drawableBg);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isSearchAllowed() {
        return false;
    }

    @Override
    public boolean isVoiceAllowed() {
        return true;
    }

    @Override
    public void clickSearch() {
        // The search button leaves search mode for the standard state.
        imeService.changeCandState(imeService.getStandardCandState());
    }

    @Override
    public void goToSearchService(SearchServiceParams params) {
        // standardMode leaves for the standard state; otherwise the params select a category and
        // query in place.
        if (params.standardMode) {
            imeService.changeCandState(imeService.getStandardCandState());
        } else {
            applySearchParams(params);
        }
    }

    @Override
    public void clickFloatMode() {
        imeService.changeCandState(imeService.getFloatCandState());
    }

    /**
     * 切换到游戏键盘
     */
    @Override
    public void clickGameFloatMode() {
        imeService.changeCandState(imeService.getGameFloatCandState());
    }

    @Override
    public void clickVoice(boolean fromNewVoiceEntrance) {
        imeService.changeCandState(imeService.getTinyVoiceFloatCandState());
        Global.imeService.imeState.changeType((byte) 53);
        if (fromNewVoiceEntrance) {
            Global.imeService.requestVoiceTinyView();
        }
    }

    @Override
    public void onSearchStart() {
        // Starting a search hands the candidate area to the mock state.
        imeService.changeCandState(imeService.getMockCandState());
    }

    @Override
    public View getCandidateView() {
        return rootLayout;
    }

    @Override
    public synchronized void updateView() {
        // The views are built on the first update only; after onRelease clears rootLayout they are
        // built again.
        if (rootLayout == null) {
            initViews();
        }
        if (hasKeymapView()) {
            refreshKeymapView();
        }
        super.updateView();
    }

    private void refreshKeymapView() {
        // A view may have only one parent; Android's addView throws on a view that still has one,
        // so it is detached first.
        removeViewFromParent(imeService.getKeymapViewManager().getCandidateView());
        rootLayout.addView(imeService.getKeymapViewManager().getCandidateView(), -1, -2);
    }

    private boolean hasKeymapView() {
        // A zero keymap candidate height means there is no candidate row to move here.
        return Global.keymapCandHeight != 0;
    }

    @Override
    public View getInputView() {
        return imeService.getKeymapViewManager().getInputView();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The views are built before updateView here: the keyboard types into the search box
        // through a fake input connection over it from the first show on.
        if (rootLayout == null) {
            initViews();
        }
        // Focus goes to the bar first, then the fake connection wrapping it takes the keyboard's
        // input.
        searchEditorBar.requestFocus();
        inputConnection = new CandidateInputConnection(searchEditorBar, new TextView(imeService), true);
        inputConnection.setEditing(true);
        imeService.setFakeInputConnection(inputConnection);
        // Paired with TypedEvent(0) in onHide.
        ImeEventBus.getInstance().post(new TypedEvent(1));
        InputCommands.restartInputView(true);
        ensureInputStateReady();
        // Smart reply listening is paused while search is shown; onHide starts it again.
        SmartReplyManager.getInstance().stopListening();
    }

    private void ensureInputStateReady() {
        // Loading happens only once; refresh runs right after a load.
        if (!ClipStore.getInstance(imeService).isLoaded()) {
            ClipStore.getInstance(imeService).load();
            ClipStore.getInstance(imeService).refresh();
        }
    }

    @Override
    public void onHide(boolean toNext) {
        // Recorded before anything else, for onRelease to read later.
        keepViews = toNext;
        super.onHide(toNext);
        // The keys go to the app's editor again; what was composed stays in the search box.
        if (inputConnection != null && imeService.getFakeInputConnection() == inputConnection) {
            imeService.imeController.finishInput();
            inputConnection.setEditing(false);
            imeService.setFakeInputConnection(null);
        }
        // Dropped in every case, so the next onShow builds a new connection.
        inputConnection = null;
        ImeEventBus.getInstance().post(new TypedEvent(0));
        SmartReplyManager.getInstance().startListening();
        InputCommands.restartInputView(false);
    }

    public SearchEditorBar getSearchEditorBar() {
        return searchEditorBar;
    }

    public SearchEditorBar getSearchEditor() {
        return searchEditorBar;
    }

    /** Shows the translation's language pair in the empty search box. */
    public void updateTranslateType(String fromName, String toName) {
        if (searchEditorBar != null) {
            searchEditorBar.setHint(fromName + " → " + toName);
        }
    }

    @Override
    public void onDisplayChanged(boolean isPortrait) {
        super.onDisplayChanged(isPortrait);
        // The shadow shows in portrait and hides in landscape.
        setShadowVisible(isPortrait);
    }

    @Override
    public synchronized void onRelease() {
        super.onRelease();
        // Views kept by the last onHide survive the release untouched.
        if (keepViews) {
            return;
        }
        if (rootLayout != null) {
            // After this, rootLayout is null, so updateView or onShow rebuilds the whole tree.
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if(contentFrame != null) {
            contentFrame.removeAllViews();
            contentFrame = null;
        }
        if (searchEditorBar != null) {
            searchEditorBar.release();
            searchEditorBar = null;
        }

        if (cardLayout != null) {
            cardLayout.release();
            cardLayout = null;
        }
        if (servicePanel != null) {
            servicePanel.release();
            servicePanel = null;
        }
        // The controller and shadow are only dropped; the bar, cards and panel get release calls
        // first.
        suggestController = null;
        shadowView = null;
        SearchState.reset();
    }

    public void submitSearch(String search) {
        SearchState.submitSearch(search);
        // The search is recorded in SearchState before the event is posted.
        ImeEventBus.getInstance().post(new PlainEvent());
    }

    @Override
    public String getResult() {
        if (searchEditorBar != null) {
            // A null editor text gives "", as does a missing editor bar.
            return searchEditorBar.getText() == null ? "" : searchEditorBar.getText().toString();
        }
        return "";
    }

    public VerticalCategoryBean findCategoryByEditorContent(){
        if(cardLayout == null){
            return null;
        }
        return cardLayout.findCategoryByEditorContent();
    }

    @Override
    public boolean isSearchServiceOn() {
        return true;
    }

    public void applySearchParams(SearchServiceParams params) {
        // A type of 0 applies nothing; the query is set only when content is non-null, after its
        // category is selected.
        if (cardLayout != null && params != null && params.type != 0) {
            cardLayout.selectCategory(params.type);
            if(params.content != null) {
                cardLayout.setQuery(params.content, params.type);
            }
        }
    }

    public boolean closeLargeImageWindow() {
        // False when there is no card layout.
        return cardLayout != null && cardLayout.closeLargeImage();
    }
}
