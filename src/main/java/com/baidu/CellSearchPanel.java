/*
 * A white panel that overlays a SearchBar on a CellStoreModel content view, which is padded down
 * from the top. SearchBar actions arrive in onSearchAction, which records the action as searchMode
 * and routes it: 1 shows the keyboard and resets the content to the default category, 2 passes the
 * typed keyword as a hint, 3 runs a full search, and 4 steps back. Taps on TextViews inside the
 * content also run a full search with the tapped text. init() loads the default category, and
 * goBack() uses searchMode to decide whether there is anything to undo.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.layout.widget.SearchBar;
import com.baidu.input.layout.widget.SearchBar.OnSearchActionListener;
import com.baidu.input_heisha.R;

import java.util.HashMap;

public class CellSearchPanel extends RelativeLayout implements
        OnSearchActionListener {
    private CellStoreModel contentView;

    /**
     * Last action reported by the search bar; starting at 1 makes goBack() return false before any
     * search has run.
     */
    private int searchMode = 1;

    private SearchBar searchBar;

    private View.OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only TextView clicks count, and their text becomes the search keyword.
            if (!(v instanceof TextView))
                return;
            final String keyword = ((TextView) v).getText().toString();
            showSearch(keyword);
        }
    };


    public CellSearchPanel(Context context, HashMap<String, CellDataSource> actionTabMap) {
        super(context);

        setBackgroundColor(Color.parseColor("#FFFFFF"));

        LinearLayout contentLayout = new LinearLayout(context);
        // Padding of 60 × density at the top leaves room for the search bar, which is added on top
        // of the same RelativeLayout.
        contentLayout.setPadding(0, (int) (ImeEnv.density * 60), 0, 0);
        LayoutParams contentLayoutParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentLayoutParam);

        searchBar = new SearchBar(context);
        searchBar.setSearchActionListener(this);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(R.dimen.searchbar_default_textSize));
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(
                        R.dimen.searchbar_default_height));

        param.setMargins(
                getResources().getDimensionPixelSize(
                        R.dimen.searchbar_default_marginLeft),
                getResources().getDimensionPixelSize(
                        R.dimen.searchbar_default_marginTop),
                getResources().getDimensionPixelSize(
                        R.dimen.searchbar_default_marginRight),
                getResources().getDimensionPixelSize(
                        R.dimen.searchbar_default_marginBottom));

        addView(searchBar, param);

        contentView = new CellStoreModel(context);
        contentView.setSearchListener(searchClickListener);

        contentLayout.addView(contentView, contentLayoutParam);
    }

    /**
     * Loads the default category into the content view; nothing is shown until this or a search
     * action runs.
     */
    public void init() {
        contentView.setCategory(ImeCellManActivity.defaultCellType, false, false);
        contentView.update();
    }

    public void clean() {
        if (contentView != null) {
            contentView.clean();
        }
    }

    private void releaseSearchFocus() {
        searchBar.releaseSearchFocus();
    }

    /**
     * Null or empty keywords are ignored; otherwise the bar shows the keyword, the keyboard is
     * hidden and focus dropped before the content view searches.
     */
    private void showSearch(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;

        searchBar.setKeyword(keyword);

        searchBar.hideSoft();
        releaseSearchFocus();
        contentView.showSearch(keyword);

    }

    /**
     * Hints are passed on only while the content view is on screen.
     */
    private void hintSearch(String keyword) {
        if (contentView == null || !contentView.isShown())
            return;
        contentView.hintSearch(keyword);
    }

    /**
     * Skipped while the content view is hidden; otherwise it clears earlier results and reloads
     * the default category.
     */
    private void showSoftAndInit() {
        if (contentView == null || !contentView.isShown())
            return;

        searchBar.showSoft();
        contentView.clearSearchResults();
        contentView.setCategory(ImeCellManActivity.defaultCellType, false, false);
        contentView.update();
    }

    @Override
    public void onSearchAction(SearchBar bar, int action) {
        // Recorded before dispatch, so the goBack() call in case 4 sees mode 4 and passes its
        // early checks.
        searchMode = action;

        switch (action) {
        case 1:
            showSoftAndInit();
            break;

        case 2:
            hintSearch(bar.getKeyword());
            break;

        case 3:
            showSearch(bar.getKeyword());
            break;

        case 4:
            goBack();
            searchBar.showSoft();
            searchBar.setCursorVisible(true);
            break;

        default:
            break;
        }
    }

    /**
     * Modes 1 and 2 return false without touching the bar; any other mode steps the bar back,
     * hides the keyboard and returns the content view's answer. For example, after action 3,
     * goBack() returns contentView.goBack().
     */
    public boolean goBack() {
        if (searchMode == 1) {
            return false;
        }

        if (searchMode == 2) {
            return false;
        }

        if (searchBar != null) {
            searchBar.goBack();
        }
        searchBar.hideSoft();
        if (contentView != null)
            return contentView.goBack();
        else
            return false;
    }

    public boolean isShowingError() {
        return contentView.isShowingError();
    }

    public AdInfo getLoadingAdInfo() {
        return contentView.getLoadingAdInfo();
    }

    public NetErrorView getLoadingView() {
        return contentView.getNetErrorView();
    }
}
