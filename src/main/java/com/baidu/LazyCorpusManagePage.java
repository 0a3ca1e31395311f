/*
 * Shows the lazy-corpus categories from LazyCorpusManger in a drag-sortable list with a normal
 * state (1) and an edit state (2). The first two entries of cateList are never listed: getCount,
 * bindView, toggleHidden, onItemMoved and getView all offset by 2 between row positions and list
 * indices. setState stores the state and applyState redraws; state 1 reloads the list and shows
 * the "my corpus" bar, while state 2 hides the bar and shows the sort handles. In edit state the
 * delete button toggles an entry's hidden flag, and each toggle or drag move is saved immediately
 * through LazyCorpusManger.saveCateList.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.util.ArrayList;

/**
 * 懒人词管理页面
 */
@SuppressLint({"InflateParams"})
public final class LazyCorpusManagePage extends BasePage
        implements View.OnClickListener, DragSortBuilder.DragListener, Runnable {
    private ArrayList<CateItem> cateList;
    // 1 is the normal view and 2 is edit mode; applyState finishes the activity for any other
    // value.
    private int mState = 1;
    private View rootView;
    // Set by any drag move and read in onHide to decide whether event 284 is recorded.
    public boolean sortChanged = false;
    private Activity mActivity;
    private CateAdapter adapter;
    private ListView itemList;
    private DragSortBuilder sortController;
    private View myCorpusRoot;
    private LazyCorpusManger manager;
    private TextView titleText;

    public LazyCorpusManagePage(ImeLayoutActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        ResourceStrings.initResources(mActivity, true);
        EmojiInitializer.initStorageDirs(mActivity);
        EmojiInitializer.updateKeyboardConfig(mActivity.getResources());
        EmojiInitializer.initAppInfo(mActivity);
        // Inflated without a parent, which is why the class suppresses the InflateParams lint
        // warning.
        rootView = LayoutInflater.from(this.mActivity).inflate(R.layout.lazy_corpus_cate_manage, null);
        myCorpusRoot = rootView.findViewById(R.id.my_lazy_corpus_root);
        View mineBar = rootView.findViewById(R.id.my_lazy_corpus);
        mineBar.setOnClickListener(this);

        manager = LazyCorpusManger.getInstance();
        initTitleBar();
        // initList must run here, since applyState and updateSortButton use the adapter and
        // sortController. cateList stays null until state 1 loads it, so the page has to enter
        // state 1 before state 2.
        initList();
        // Either condition gives the bar the default selected color; otherwise the layout's own
        // background is kept.
        if (ThemeColors.isBlackSkinAvailable()) {
            mineBar.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isThemeColorEnabled()) {
            mineBar.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        }
    }

    private void initTitleBar() {
        rootView.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        ActivityTitle actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.setListener(this);
        actionBar.setHeading(mActivity.getString(R.string.lazy_corpus_manger_title));
        titleText = (ImeTextView) rootView.findViewById(R.id.bt_title);
        titleText.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        // The title bar follows the same theme rule as the "my corpus" bar: action bar, title
        // button and back banner all get the default selected color.
        if (ThemeColors.isBlackSkinAvailable()) {
            actionBar.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            titleText.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            rootView.findViewById(R.id.banner_back).setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isThemeColorEnabled()) {
            actionBar.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            titleText.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            rootView.findViewById(R.id.banner_back).setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        }
    }

    public void loadCateList() {
        cateList = manager.getCateList();
    }

    @Override
    public View getContentView() {
        // The soft keyboard is hidden whenever the page content is requested while the input view
        // is showing.
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.isInputViewShown()) {
            InputCoreManager.imeService.hideSoft(true);
        }
        return rootView;
    }

    @Override
    public void setState(int stateIn) {
        mState = stateIn;
        applyState();
    }

    private void applyState() {
        switch (mState) {
            case 1:
                // The list is reloaded before updateSortButton, because that method reads the list
                // size.
                loadCateList();
                updateSortButton();
                myCorpusRoot.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                titleText.setText(R.string.edit);
                break;
            case 2:
                myCorpusRoot.setVisibility(View.GONE);
                updateSortButton();
                adapter.notifyDataSetChanged();
                titleText.setText(R.string.mini_map_complete);
                break;
            default:
                mActivity.finish();
                break;
        }
    }

    public void updateSortButton() {
        // Dragging is disabled only when cateList holds exactly one entry; any other size enables
        // it.
        if (cateList.size() == 1) {
            sortController.enableDrag(false);
        } else {
            sortController.enableDrag(true);
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void toggleState(boolean flag) {
        // From state 1, flag true gives 2 and flag false gives 0, which finishes the activity;
        // from 2 or any other state the result is 1.
        setState(mState == 1 ? (flag ? 2 : 0) : 1);
    }

    private void saveCateList() {
        LazyCorpusManger.saveCateList(cateList);
    }

    private void initList() {
        adapter = new CateAdapter(this, mActivity.getLayoutInflater());
        itemList = rootView.findViewById(R.id.item_list);
        itemList.setFocusable(false);
        itemList.setVerticalScrollBarEnabled(false);
        itemList.setAnimationCacheEnabled(false);
        // The background and cache color hint are both opaque white, so scrolling draws over a
        // matching color.
        itemList.setBackgroundColor(0xffffffff);
        itemList.setCacheColorHint(0xffffffff);
        itemList.setDividerHeight(0);
        sortController = new DragSortBuilder(itemList);
        // Rows are dragged only by the view with id sort_button in each row, which getView shows
        // only in edit state.
        sortController.setAdapter(adapter)
                .setDragHandleId(R.id.sort_button)
                        .build();
        sortController.setListener(this);
    }

    @Override
    public void refreshState() {
        setState(getState());
    }

    @Override
    public void onHide() {
        // The sort statistic is recorded only if at least one move happened while this page object
        // existed.
        if (sortChanged) {
            StatisticsManager.getInstance().recordEvent(284);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_lazy_corpus:
                StatisticsManager.getInstance().recordEvent(286);
                ActivityLauncher.launchByCode(InputCoreManager.getAppContext(), (byte) 80, null);
                return;
            case R.id.banner_back:
                mActivity.finish();
                return;
            case R.id.bt_title:
                toggleState(true);
                return;

            case R.id.delete_button:
                // The button's tag holds the adapter position that bindView set, not the list
                // index; taps outside edit state are ignored.
                if (mState == 2) {
                    toggleHidden((Integer) view.getTag());
                }
                break;

            default:
                break;
        }
    }

    private void toggleHidden(int position) {
        // Converts the row position to the list index; for example row 0 toggles cateList entry 2.
        // The change is saved before the list is redrawn.
        CateItem item = cateList.get(position + 2);
        item.hidden = ( !item.hidden);
        saveCateList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Both positions are shifted past the two unlisted entries; moving row 0 to row 3 removes
        // index 2 and inserts it at index 5, which is then its final index.
        cateList.add(toPosition + 2, cateList.remove(fromPosition + 2));
        adapter.notifyDataSetChanged();
        sortChanged = true;
        saveCateList();
    }

    @Override
    public void run() {
        // When run as a Runnable, the page returns to normal state and reloads the list.
        setState(1);
    }

    public class CateAdapter extends BaseAdapter {
        public class ViewHolder {
            public TextView nameText;
            public ImageView deleteButton;
            public ImageView sortButton;
        }

        private View.OnClickListener clickListener;

        private LayoutInflater inflater;

        public CateAdapter(View.OnClickListener clickListener, LayoutInflater inflater) {
            this.clickListener = clickListener;
            this.inflater = inflater;
        }

        /**
         * Takes a raw list index; bindView adds the offset of 2 before calling it.
         */
        public final CateItem getCate(int position) {
            return cateList.get(position);
        }

        @Override
        public int getCount() {
            if (cateList != null) {
                // The two leading entries are left out of the row count.
                return cateList.size() - 2;
            } else {
                return 0;
            }
        }

        public View createItemView(ViewGroup viewGroup) {
            View item = inflater.inflate(R.layout.lazy_list_item_delete,
                    viewGroup, false);
            return item;
        }

        public void bindView(int position, ViewHolder holder) {
            CateItem cate = getCate(position + 2);
            holder.nameText.setText(cate.mName);
            holder.nameText.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);
            // Both tags hold the row position; toggleHidden adds the offset back.
            holder.deleteButton.setTag(position);
            holder.nameText.setTag(position);
            if (cate.hidden) {
                holder.deleteButton.setImageResource(R.drawable.lazy_cate_hide);
            } else {
                holder.deleteButton.setImageResource(R.drawable.lazy_cate_normal);
            }
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder;
            View convertView;
            // Rows are reused through the ViewHolder stored in the view tag, so the findViewById
            // lookups only run for newly inflated rows.
            if (row == null) {
                convertView = createItemView(parent);
                holder = new ViewHolder();
                holder.nameText = (ImeTextView) convertView.findViewById(R.id.lazy_item);
                holder.deleteButton = convertView.findViewById(R.id.delete_button);
                holder.sortButton = convertView.findViewById(R.id.sort_button);
                convertView.setTag(holder);
            } else {
                convertView = row;
                holder = (ViewHolder) convertView.getTag();
            }
            // The row id is set to the list index rather than the row position.
            convertView.setId(position + 2);
            bindView(position, holder);
            // Outside edit state only the sort handle is hidden; the delete button's visibility is
            // left as it was.
            if (2 == mState) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.sortButton.setVisibility(View.VISIBLE);
            } else {
                holder.sortButton.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter; callers read cateList through getCate,
            // and row ids are simply positions.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    // Starting a drag needs no action; only the completed move is handled, in onItemMoved.
    @Override
    public void onDragStarted(int position) {
    }
}
