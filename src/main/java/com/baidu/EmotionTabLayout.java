/*
 * Hosts a category bar: a horizontal RecyclerView of tabs plus a back button, driven by an
 * EmotionTabPresenterImpl. The presenter's start() calls back into setupTabs, which builds the
 * adapter and records the initial tab. Only after that can initViews attach the adapter, so start
 * must run before initViews, as both the constructor and refresh ensure. A tab tap scrolls the
 * bar, records currentTab and forwards the index to the presenter's selectTab. restoreTab re-sends
 * the last tapped tab, or the initial one before any tap.
 */
package com.baidu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

import java.util.List;

public class EmotionTabLayout extends RelativeLayout implements EmotionTabView {
    private EmotionCateAdapter adapter;
    private List<?> items;
    private EmotionTabPresenter presenter;
    private int initialTab;
    /**
     * Index of the last tapped tab within the bar. It stays -1 until a tab is tapped or restored,
     * which makes restoreTab fall back to initialTab.
     */
    private int currentTab = -1;
    private View rootView;
    private RecyclerView tabRecycler;
    private RelativeLayout backgroundLayout;
    private ImageView backButton;
    private Context context;

    public EmotionTabLayout(Context context, ARMaterialManager arManager) {
        super(context);
        this.context = context;

        setPresenter(new EmotionTabPresenterImpl(this, arManager));
        startPresenter();
        initViews();
    }

    private void startPresenter() {
        presenter.start();
    }

    private void initViews() {
        // Clears the previously inflated layout so that refresh does not stack a second copy.
        removeAllViews();
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_cate_emotion,this,true);
        tabRecycler = findViewById(R.id.emotion_tab);
        tabRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        backgroundLayout = findViewById(R.id.background_view);
        backButton = findViewById(R.id.emotion_back);
        if (ThemeColors.isBlackSkinAvailable()) {
            backgroundLayout.setBackgroundColor(ThemeColors.getThemedResource(107));
            backButton.setBackgroundColor(ThemeColors.getThemedResource(107));
        }
        backButton.setOnClickListener(v -> {
            // Switches the input helper mode and asks the controller to update.
            InputCoreManager.imeService.imeController.inputHelper.setMode((byte) 4);
            InputCoreManager.imeService.imeController.update();
        });
        // adapter is created by setupTabs during presenter start; calling initViews before that
        // would dereference null.
        adapter.setOnCateSelectListener(new EmotionCateAdapter.OnCateSelectListener() {
            @Override
            public void onCateSelected(int index) {
                scrollToTab(tabRecycler, index);
                currentTab = index;
                presenter.selectTab(index);
            }
        });
        tabRecycler.setAdapter(adapter);
        scrollToTab(tabRecycler, initialTab);
    }

    /**
     * Re-sends the current tab right away, so the new listener gets a selection without waiting
     * for a tap.
     */
    public void setOnTabSwitchListener(OnTabSwitchListener l) {
        presenter.setOnTabSwitchListener(l);
        restoreTab();
    }

    public void restoreTab() {
        if (currentTab < 0) {
            presenter.selectTab(initialTab);
            currentTab = initialTab;
        } else {
            presenter.selectTab(currentTab);
        }
    }

    /**
     * Moves the tapped tab into view. Tabs outside the fully visible range are reached with
     * smoothScrollToPosition. When no item is fully visible, both positions are -1, so every index
     * takes that branch.
     */
    private void scrollToTab(RecyclerView recyclerView, int index) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstCompletelyVisibleItemPosition();
        int last = manager.findLastCompletelyVisibleItemPosition();
        int visCount = last - first;
        if (index < first) {
            recyclerView.smoothScrollToPosition(index);
        } else if (index <= last) {
            // center is half the span between the first and last fully visible positions; first 2
            // and last 8 give 3. Indexes among the first center positions of the list scroll back,
            // those among the last center positions scroll forward, and the rest move to the slot
            // of child center.
            int center = visCount / 2;
            if (index < center) {
                int diff = recyclerView.getRight() - recyclerView.getChildAt(index - first).getRight();
                recyclerView.smoothScrollBy(-diff, 0);
            } else if (index >= recyclerView.getAdapter().getItemCount() - center) {
                int diff = recyclerView.getChildAt(index - first).getLeft();
                recyclerView.smoothScrollBy(diff, 0);
            } else {
                // Example: first 2, last 8 and index 7 in a list of 20. childIndex is 5, which is
                // at least center 3, so diff is child 5's left minus child 3's left. That positive
                // scroll brings the tab to the fourth visible slot.
                int childIndex = index - first;
                if (childIndex < 0 || childIndex >= recyclerView.getChildCount()) {
                    return;
                }
                int diff = 0;
                if (childIndex >= center) {
                    diff = recyclerView.getChildAt(childIndex).getLeft() - recyclerView.getChildAt(center).getLeft();
                } else {
                    diff = recyclerView.getChildAt(childIndex).getRight() - recyclerView.getChildAt(center).getRight();
                }
                recyclerView.smoothScrollBy(diff, 0);
            }
        } else {
            recyclerView.smoothScrollToPosition(index);
        }
    }

    /**
     * rowCount and itemCount are not used here. A new adapter is built from the presenter's
     * current items with initial marked selected, and initial becomes the fallback for restoreTab.
     */
    @Override
    public void setupTabs(int rowCount, int itemCount, int initial) {
        items = presenter.getItems();
        adapter = new EmotionCateAdapter(getContext());
        adapter.setItems(items);
        adapter.selectItem(initial);
        initialTab = initial;
    }

    @Override
    public void setPresenter(EmotionTabPresenter p) {
        presenter = p;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the layout is not clickable, every touch is consumed here and no child receives
        // it.
        if (!isClickable()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Re-reads the stored tab settings, rebuilds the views and re-sends the selection, in the same
     * order the constructor needs.
     */
    public void refresh() {
        startPresenter();
        initViews();
        restoreTab();
    }
}
