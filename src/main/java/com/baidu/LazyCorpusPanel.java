/*
 * Builds and drives a screen that lists the user's own corpus entries, switching between a list
 * state and an edit state. Entries are read from storage on every switch to the list state and
 * held in corpus. CorpusAdapter renders them and shows delete buttons and drag handles only in the
 * edit state. Deletes and drag moves change corpus in place and are written back at once through
 * saveCorpus, which also triggers a backup. Clicks on the add bar, back button, title, rows and
 * delete buttons all arrive at one onClick, which tells them apart by view id.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.io.File;

/**
 * 联想编辑页面类
 */
@SuppressLint("InflateParams")
public final class LazyCorpusPanel implements View.OnClickListener, DragSortBuilder.DragListener, Runnable {
    /** 添加区域 */
    private View addRootView;
    /** 对外的整体容器 */
    private View rootView;
    /** 数据项：显示的字符串 */
    private CateItem corpus;
    /** 列表 */
    private ListView listView;
    /** 适配器 */
    private CorpusAdapter adapter;
    /** 上下文 */
    private Activity mActivity;
    /** 标题中的文字 */
    private TextView titleText;
    /** 联想词间的间隔符 */
    public static String separator = "----";

    /** 当前的展开状态 */
    private int mState = STATE_LIST;

    /**
     * These are the state values read by updateView; any other value, such as the 0 that
     * toggleEditMode can set, makes updateView finish the activity.
     */
    private static final int STATE_LIST = 1;
    private static final int STATE_EDIT = 2;
    /**
     * When true, the collection tip toast is shown on the next switch to the list state, and the
     * flag is then cleared so it shows only once.
     */
    private boolean tipPending;
    /**
     * Adds drag-to-reorder to listView; it is created in initList and reports finished moves back
     * through onItemMoved.
     */
    private DragSortBuilder sortHelper;

    /**
     * 初始化类
     * 
     * @param activity
     * @param tipPending
     */
    public LazyCorpusPanel(Activity activity, boolean tipPending) {
        mActivity = activity;
        CloudStrings.initResources(mActivity, true);
        EmojiInitializer.initStorageDirs(mActivity);

        EmojiInitializer.updateKeyboardConfig(mActivity.getResources());
        EmojiInitializer.initAppInfo(mActivity);
        this.tipPending = tipPending;

        // Inflated with no parent; the caller takes it from getRootView and attaches it.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.lazy_corpus_item_manage, null);
        addRootView = rootView.findViewById(R.id.add_root);
        ImeTextView add_bottom = (ImeTextView) rootView.findViewById(R.id.add_bottom);
        add_bottom.setOnClickListener(this);
        // Both theme branches give the add bar the same selected colour; when neither applies, the
        // layout's own background stays.
        if (ThemeColors.isBlackSkinAvailable()) {
            add_bottom.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isSelectedColorTheme()) {
            add_bottom.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        }
        // Views and the adapter are built here, but corpus stays null and the list stays empty
        // until setState, refresh or run triggers updateView.
        initTitleBar();
        initList();
    }

    /**
     * Sets up the action bar and the title button, which toggles between edit and complete; its
     * text is set later by updateView.
     */
    private void initTitleBar() {
        rootView.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        ActivityTitle actionBar = (ActivityTitle) rootView.findViewById(R.id.action_bar);
        actionBar.setListener(this);
        actionBar.setHeading(mActivity.getString(R.string.add_corpus_title));

        titleText = (ImeTextView) rootView.findViewById(R.id.bt_title);
        titleText.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        if (ThemeColors.isBlackSkinAvailable()) {
            actionBar.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            titleText.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            rootView.findViewById(R.id.banner_back).setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        } else if (DeviceUtil.isSelectedColorTheme()) {
            actionBar.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            titleText.setBackgroundColor(ColorPicker.getDefaultSelectedColor());
            rootView.findViewById(R.id.banner_back).setBackgroundColor(ColorPicker.getDefaultSelectedColor());
        }
    }

    /**
     * 读取"我的"联想语料
     */
    public void loadCorpus() {
        corpus = null;
        // The manager is initialised before its read path is looked up; the path used is the one
        // for the user's own category id.
        LazyCorpusManger.init();
        corpus = LazyCorpusStorage.readCategory(LazyCorpusManger.getReadPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 设置状态
     * 
     */
    public void setState(int state) {
        // Every call, even one that keeps the current state, goes through updateView, which
        // reloads from storage in the list state.
        mState = state;
        updateView();
    }

    /**
     * 弹出删除条目的对话框
     * 
     * @param index
     */
    private final void showDeleteDialog(final int index) {
        // The index is captured when the dialog opens and used by the confirm button; cancel, back
        // and the negative button only dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.wrapContext(mActivity));
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.lazy_del_title);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Confirm removes the entry and saves the file through delete, then redraws the rows so
        // their position tags match the shortened list.
        builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(index);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DialogHelper.showDialog(builder.create());
    }

    /**
     * 设置根据状态显示的界面
     */
    private void updateView() {
        switch (mState) {
            case STATE_LIST:
                // The list state reloads corpus from storage each time, then decides whether
                // dragging is enabled based on the fresh list.
                loadCorpus();
                updateSortButtonState();
                addRootView.setVisibility(View.VISIBLE);
                // A missing corpus, a null item list or an empty one shows the error hint in place
                // of the list.
                if (corpus == null || corpus.items == null || corpus.items.size() == 0) {
                    rootView.findViewById(R.id.err_hint).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.err_hint).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                titleText.setText(R.string.edit);
                // The pending tip is shown only on the first list-state update after the panel was
                // built with tipPending true.
                if (tipPending) {
                    tipPending = false;
                    showCollectionTip();
                }
                break;
            case STATE_EDIT:
                // The edit state keeps the loaded list as it is and hides the add area, and the
                // rows redraw to show their delete buttons and handles.
                addRootView.setVisibility(View.GONE);
                updateSortButtonState();
                adapter.notifyDataSetChanged();
                titleText.setText(R.string.mini_map_complete);
                break;
            // Any other state, including 0, closes the activity.
            default:
                mActivity.finish();
                break;
        }
    }

    /** 条目少于两个时关闭拖拽排序 */
    public void updateSortButtonState() {
        // isEmpty is checked first, so corpus.items is read only when it exists; dragging needs at
        // least two entries.
        if (isEmpty() || corpus.items.size() == 1) {
            sortHelper.enableDrag(false);
        } else {
            sortHelper.enableDrag(true);
        }
    }

    public int getState() {
        return mState;
    }

    public void toggleEditMode(boolean onClick) {
        // From the list state, true goes to edit and false sets 0, which finishes the activity;
        // from any other state it returns to the list state. For example, a title click in the
        // edit state reloads the list from storage.
        setState(mState == STATE_LIST ? onClick ? STATE_EDIT : 0 : STATE_LIST);
    }

    /** 数据适配器 */
    public class CorpusAdapter extends BaseAdapter {
        private View.OnClickListener clickListener;
        private LayoutInflater inflater;

        public CorpusAdapter(View.OnClickListener listener, LayoutInflater inflater) {
            this.clickListener = listener;
            this.inflater = inflater;
        }

        public class ViewHolder {
            /* 文本 */
            public TextView itemText;
            /* 删除按钮 */
            public ImageView deleteButton;
            /* 拖拽按钮 */
            public ImageView sortButton;
        }

        /** 根据position返回相关的item */
        public final CateItem.CorpusEntry getCorpusItem(int position) {
            // Assumes corpus and its items are loaded; callers pass positions below getCount.
            return corpus.items.get(position);
        }

        /** 总共有多少个item */
        @Override
        public int getCount() {
            // Returns zero when nothing is loaded, so the list shows no rows before the first
            // load.
            return corpus != null && corpus.items != null ? corpus.items.size() : 0;
        }

        /** 创建条目视图 */
        public View createItemView(ViewGroup parent) {
            // Inflated against the parent without attaching it, because the ListView adds the row
            // itself.
            return inflater.inflate(R.layout.lazy_list_item_delete, parent, false);
        }

        /** 给view赋初值 */
        public void bindView(int position, ViewHolder holder) {
            CateItem.CorpusEntry item = getCorpusItem(position);
            holder.itemText.setText(item.text);
            holder.itemText.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);
            // The delete button and the text both carry the row position as an Integer tag, which
            // onClick reads back to find the entry.
            holder.deleteButton.setTag(position);
            holder.itemText.setTag(position);
        }

        @Override
        public Object getItem(int position) {
            // Always null; rows are read through getCorpusItem instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // 为View赋值
            View view;
            // New rows look up their child views once and keep them in a ViewHolder stored as the
            // view's tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = createItemView(parent);
                holder.itemText = (ImeTextView) view.findViewById(R.id.lazy_item);
                holder.deleteButton = (ImageView) view.findViewById(R.id.delete_button);
                holder.sortButton = (ImageView) view.findViewById(R.id.sort_button);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            view.setId(position);

            bindView(position, holder);
            // Visibility is set on every bind because a recycled row may still carry the other
            // state's visibility.
            if (STATE_EDIT == mState) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.sortButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.sortButton.setVisibility(View.GONE);
            }
            return view;
        }
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Removes the item, then reinserts it. For items [A, B, C], moving from 0 to 2 removes A
        // to give [B, C], then inserts at 2 to give [B, C, A]. The new order is saved at once.
        corpus.items.add(to, corpus.items.remove(from));
        adapter.notifyDataSetChanged();
        saveCorpus();
    }

    private void saveCorpus() {
        File file = new File(LazyCorpusManger.getWritePath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()));
        // If a regular file sits where the parent directory should be, it is deleted so that
        // mkdirs can create the directory.
        if (file.getParentFile().exists() && file.getParentFile().isFile()) {
            file.getParentFile().delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // The whole list is written to the file, and then the backup manager is asked to save its
        // data.
        LazyCorpusStorage.saveCategory(file.getPath(), corpus);
        LazyCorpusBackupManager.getInstance().saveData();
    }

    private void initList() {
        // The panel itself is the adapter's click listener, so clicks on row text and delete
        // buttons come back to onClick.
        adapter = new CorpusAdapter(this, mActivity.getLayoutInflater());
        listView = (ListView) rootView.findViewById(R.id.item_list);
        listView.setFocusable(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAnimationCacheEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);
        listView.setDividerHeight(0);
        // The drag builder wraps the list and uses the adapter, with each row's sort_button view
        // as the drag handle; the panel is its listener.
        sortHelper = new DragSortBuilder(listView);
        sortHelper.setAdapter(adapter).setDragHandleId(R.id.sort_button).build();
        sortHelper.setListener(this);

    }

    public boolean isEmpty() {
        return corpus == null || corpus.items == null || corpus.items.size() == 0;
    }

    public void refresh() {
        // Re-applies the current state; in the list state this reloads the entries from storage.
        setState(getState());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bottom:
                // At 100 or more entries the add action is refused and only the tip is shown.
                if (corpus != null && corpus.items != null && corpus.items.size() >= 100) {
                    showCollectionTip();
                    break;
                }
                StatisticsManager.getInstance().recordClick(274);
                ActivityLauncher.launchByCode(mActivity, (byte) 82, "2");
                break;
            case R.id.banner_back:
                StatisticsManager.getInstance().recordClick(276);
                mActivity.finish();
                break;
            case R.id.bt_title:
                toggleEditMode(true);
                break;
            case R.id.delete_button:
                // The tag is the row position set in bindView.
                showDeleteDialog((Integer) v.getTag());
                break;
            case R.id.lazy_item:
                // Rows open the editor only in the list state, so a text click in the edit state
                // does nothing. The extra is the entry text, then the separator, then the
                // position: text hello at position 3 gives hello----3.
                if (mState == STATE_LIST) {
                    int position = (Integer) v.getTag();
                    ActivityLauncher.launchByCode(mActivity, (byte) 82, corpus.items.get(position).text + separator + position);
                }
                break;
        }
    }

    private void showCollectionTip() {
        ToastUtil.show(mActivity, R.string.sym_collection_tip, 0);
    }

    @Override
    public void run() {
        // When run as a Runnable, it returns the panel to the list state and so reloads the
        // entries.
        setState(STATE_LIST);
    }

    public void onHide() {
    }

    @Override
    public void onDragStarted(int position) {
    }

    public void delete(int i) {
        // Removes the entry by position and saves the list; the caller refreshes the adapter.
        corpus.items.remove(i);
        saveCorpus();
    }

}
