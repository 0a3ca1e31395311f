/*
 * A vertical RecyclerView that lists place search results (PoiInfo rows), each showing an optional
 * name, an address and a selection icon. The view creates its own SearchResultAdapter in init and
 * exposes it through getSearchResultAdapter. Callers push rows into that adapter with setData.
 * Click listeners given to the view are forwarded to the adapter, which calls them from each row's
 * click handler with the row's current adapter position. When a row has no name, binding hides the
 * name line and restyles the address so it becomes the main text.
 */
package com.baidu.input.ime.smartreply.lbs;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ListDividerDecoration;
import com.baidu.PoiInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

    public class SearchResultList extends RecyclerView {

        public SearchResultList(Context context) {
            super(context);
            init();
        }

        public SearchResultList(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Both constructors run this. getSearchResultAdapter and setOnItemClickListener cast
         * getAdapter() to SearchResultAdapter, so they depend on the adapter set here staying in
         * place.
         */
        private void init() {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            ListDividerDecoration decoration = new ListDividerDecoration(getContext(), 1);
            // The divider drawable is set on the decoration before the decoration is attached to
            // the list.
            decoration.setDrawable(getContext().getResources().getDrawable(R.drawable.recycleview_divider));
            addItemDecoration(decoration);

            setAdapter(new SearchResultAdapter());
        }


        public SearchResultAdapter getSearchResultAdapter() {
            return (SearchResultAdapter) super.getAdapter();
        }


        public void setOnItemClickListener(OnItemClickListener listener) {

            // Forwards the listener to the adapter, which keeps it and calls it from every row's
            // click handler.
            SearchResultAdapter mAdapter = (SearchResultAdapter) getAdapter();
            mAdapter.setOnItemClickListener(listener);
        }


    public static class SearchResultAdapter extends Adapter {

        /**
         * Starts as an empty list, so getItemCount returns 0 before the first setData.
         */
        private List<PoiInfo> items = new ArrayList<>();
        private OnItemClickListener listener;

        SearchResultAdapter() {}


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem((ResultViewHolder) holder, position);
        }


        public ResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

            Context cxt = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(cxt);
            return new ResultViewHolder(
                    inflater.inflate(R.layout.smart_reply_lbs_search_item, parent, false));
        }


            /**
             * Rows are recycled, so every branch sets both the shown and hidden states and both
             * text styles; otherwise a reused row would keep the previous item's look.
             */
            public void bindItem(final ResultViewHolder holder,  final int position) {
                PoiInfo poiInfo = items.get(position);

                if (poiInfo.isSelected()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }

                // With a name, the address is the secondary line (13sp, #999999). Without one, the
                // name view is hidden and the address becomes the headline (17sp, #333333). For
                // example, name "" and address "Main St" shows only "Main St" in the larger,
                // darker style.
                String name = poiInfo.getName();
                if (!TextUtils.isEmpty(name)) {
                    holder.setPoiText(name);
                    holder.poiText.setVisibility(VISIBLE);
                    holder.addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    holder.addressText.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.poiText.setVisibility(GONE);
                    holder.addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    holder.addressText.setTextColor(Color.parseColor("#333333"));
                }

                String address = poiInfo.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    holder.setAddressText(address);
                } else {
                    // Clears any address text left from the row's previous item.
                    holder.setAddressText("");
                }

                // Each bind installs a new listener on itemLayout, replacing the one from the
                // row's earlier binding.
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the icon view changes here; the PoiInfo selected flag is untouched,
                        // so the next bind shows or hides the icon from isSelected() again.
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                        // Reads the position at click time rather than the bind-time position, so
                        // it follows moves made since binding. RecyclerView returns NO_POSITION
                        // (-1) while the row has no adapter position.
                        listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });

            }



        @Override
        public int getItemCount() {
            return items.size();
        }


        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }


        /**
         * Returns null for any index outside 0..size-1, e.g. -1, or 3 on a three-item list.
         */
        public PoiInfo getItemAt(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }


        /**
         * Null gives the adapter a new empty list. Any other list is kept by reference, not copied, so
         * changes the caller makes to it show after the next notify.
         */
        public void setData(List<PoiInfo> items) {
            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }


        /**
         * Looks up the row's four child views once per inflated row. Clicks are attached to
         * search_item_layout rather than to itemView.
         */
        static class ResultViewHolder extends ViewHolder {

            TextView poiText;
            TextView addressText;
            RelativeLayout itemLayout;
            ImageView selectedIcon;

            ResultViewHolder(View itemView) {
                super(itemView);

                poiText = (TextView) itemView.findViewById(R.id.poi_text);
                addressText = (TextView) itemView.findViewById(R.id.address_text);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.search_item_layout);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_icon);
            }

            void setPoiText(String text) {
                poiText.setText(text);
            }

            void setAddressText(String text) {
                addressText.setText(text);
            }

            void setItemClickListener(OnClickListener listener) {
                itemLayout.setOnClickListener(listener);
            }
        }
    }


    /**
     * Receives the row's item view and its adapter position at the moment of the click.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

}
