/*
 * Shows the items of an Android Menu as a vertical RecyclerView list. The adapter copies each
 * MenuItem into a MenuItemModel, with its title, condensed title as summary, icon and an arrow
 * flag, and binds these to inflated item views. A single shared click listener reports the clicked
 * item to OnMenuItemSelectedListener. The padding and offset setters feed the spacing decoration,
 * and a selecting flag, held true during the callback, stops rebuilds of the item list.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.meeting.ui.view.navigation.NavigationMenuItemView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

public class NavigationMenuView {
    private int paddingLeft;
    private int paddingRight;
    private int offset;
    private LayoutInflater mLayoutInflater;
    private Menu menu;

    /**
     * Read only when a holder is created, so a change through setLayoutResId affects new holders
     * only, not ones already created.
     */
    private int layoutResId = R.layout.meeting_nav_item_view;
    private OnMenuItemSelectedListener listener;
    /**
     * The clicked view must be a NavigationMenuItemView, since it is cast to read the item data.
     */
    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NavigationMenuItemView itemView = (NavigationMenuItemView) view;
            // While the listener runs, a refresh() from it keeps the old item list because
            // rebuildItems returns early, though notifyDataSetChanged still fires.
            setSelecting(true);
            if (listener != null) {
                listener.onItemSelected(itemView.getItemData());
            }
            setSelecting(false);
        }
    };

    private RecyclerView recyclerView;
    private MenuAdapter adapter;


    public NavigationMenuView(Context context, Menu menu) {
        mLayoutInflater = LayoutInflater.from(context);
        this.menu = menu;
    }

    public void setSelecting(boolean selecting) {
        if (adapter != null) {
            adapter.setSelecting(selecting);
        }
    }

    /**
     * The view and adapter are created once and reused, so the decoration is added only once; the
     * adapter reads the menu when first built here.
     */
    public RecyclerView createRecyclerView(Context context) {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.addItemDecoration(new SpacingDecoration());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (adapter == null) {
            adapter = new MenuAdapter();
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void setLayoutResId(int resId) {
        this.layoutResId = resId;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.update();
        }
    }

    /**
     * Read by the decoration on the next layout pass; no relayout is requested here.
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMenuItemSelectedListener {
        void onItemSelected(MenuItem item);
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        public SpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = paddingLeft;
            outRect.right = paddingRight;
            outRect.bottom = offset;
            if (parent.getChildPosition(view) == 0) {
                outRect.top = offset;
            }
        }
    }

    class MenuAdapter extends RecyclerView.Adapter {

        private final ArrayList<MenuItemModel> items = new ArrayList<>();
        private boolean selecting = false;

        public MenuAdapter() {
            rebuildItems();
        }

        /**
         * One view type means every holder is a ClickableItemHolder, which the casts in bindHolder
         * rely on.
         */
        @Override
        public int getItemViewType(int position) {
            // Get view type for the position.
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Get item id for the position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseItemHolder) holder, position);
        }

        public BaseItemHolder createHolder(ViewGroup parent, int type) {
            return new ClickableItemHolder(mLayoutInflater, parent, layoutResId, itemClickListener);
        }

        public void bindHolder(final BaseItemHolder holder, int index) {
            // The layout root must be a NavigationMenuItemView, or this cast fails.
            NavigationMenuItemView itemView = (NavigationMenuItemView) holder.itemView;
            holder.titleView.setText(items.get(index).getTitle());
            holder.summaryView.setText(items.get(index).getSummary());
            holder.arrowView.setVisibility(items.get(index).isShowArrow() ? View.VISIBLE : View.GONE);
            ((ClickableItemHolder) holder).iconView.setBackgroundDrawable(items.get(index).getIcon());
            itemView.initialize(items.get(index).getMenuItem());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void rebuildItems() {
            // Skips the rebuild while a click callback is in progress, or while a rebuild is
            // already running.
            if (selecting) return;

            selecting = true;
            items.clear();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                MenuItemModel itemModel = new MenuItemModel();
                itemModel.setTitle(item.getTitle());
                itemModel.setSummary(item.getTitleCondensed());
                itemModel.setIcon(item.getIcon());
                itemModel.setMenuItem(item);
                // The arrow appears only on the item whose title equals the "more" string
                // resource.
                itemModel.setShowArrow(item.getTitle().equals(InputCoreManager.getApplication().getString(R.string.meeting_note_main_more_title)));
                items.add(itemModel);
            }
            selecting = false;
        }

        public void setSelecting(boolean selecting) {
            this.selecting = selecting;
        }

        /**
         * Rebuilds the models from the menu's current items, then redraws the whole list.
         */
        public void update() {
            rebuildItems();
            notifyDataSetChanged();
        }
    }

    static class ClickableItemHolder extends BaseItemHolder {

        public ClickableItemHolder(LayoutInflater inflater, ViewGroup parent, int itemResId,
                                   View.OnClickListener listener) {
            // attachToRoot is false because the RecyclerView attaches the view itself; parent
            // still supplies its layout params.
            super(inflater.inflate(itemResId, parent, false));
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Any layout used for items must contain all four ids, since bindHolder writes to each view
     * found here.
     */
    abstract static class BaseItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImeTextView titleView;
        ImeTextView summaryView;
        ImageView arrowView;
        public BaseItemHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView)itemView.findViewById(R.id.icon);
            this.titleView = (ImeTextView)itemView.findViewById(R.id.title);
            this.summaryView = (ImeTextView)itemView.findViewById(R.id.summary);
            this.arrowView = (ImageView)itemView.findViewById(R.id.meeting_preview_arrow);
        }
    }
}
