/*
 * Drives the search suggestion panel. It shows a scroll view holding a list of matching history
 * entries followed by suggestions, and shows a hot-words view in its place when that list is
 * empty. The views come from the SuggestViewProvider on the first refreshSuggestions call. The
 * adapter keeps the two list objects the provider returned at that time and reads them on every
 * count, so later changes to those same lists appear once refreshSuggestions runs again. Taps on
 * hot words, history rows, suggestions, the footer and each row's arrow button go to the
 * SuggestActionListener. A long press on a history row offers to delete it through
 * SearchHistoryManager.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.input.search.ui.SearchExtListView;
import com.baidu.input.search.ui.SearchExtScrollView;
import com.baidu.input.search.ui.SearchHotWordsView;
import com.baidu.input_heisha.R;

import java.util.List;

public class SearchSuggestController {
    private SearchHotWordsView hotWordsView = null;
    private SearchExtListView suggestListView = null;
    private SearchExtScrollView suggestScrollView = null;
    private SuggestAdapter suggestAdapter = null;
    private Context mContext;

    private SuggestViewProvider provider;

    /**
     * The tracker exists only during a touch gesture: it is obtained on the first MOVE and
     * recycled and cleared on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;

    private SuggestActionListener listener;


    public SearchSuggestController(Context context, SuggestViewProvider provider, SuggestActionListener listener) {
        this.mContext = context;
        this.provider = provider;
        this.listener = listener;
    }

    /**
     * Hot words are loaded once, the first time they must be shown; their clicks are forwarded as
     * plain strings.
     */
    private void initHotWords() {
        hotWordsView = (SearchHotWordsView) provider.getHotWordsView();
        String[] hotwords = HotwordLoader.loadHotwords(InputCoreManager.getApplication());
        hotWordsView.setData(hotwords);
        hotWordsView.setSearchHotWordsListener(new SearchHotWordsView.SearchHotWordsListener() {
            @Override
            public void onHotWordClick(View view, String s) {
                listener.onHotWordClick(s);
            }
        });
    }

    private void showHotWords() {
        if(null == hotWordsView){
            initHotWords();
        }
        hotWordsView.setVisibility(View.VISIBLE);
    }

    private void hideHotWords() {
        if (null != hotWordsView) {
            hotWordsView.setVisibility(View.GONE);
        }
    }

    /**
     * The first call builds the views and the adapter. Every call then picks the list or the hot
     * words by item count. A count of 0 means there is no history and no suggestion, because the
     * footer appears only when history exists.
     */
    public void refreshSuggestions() {
        if (suggestAdapter == null) {
            initSuggestViews();
        }
        if (suggestAdapter != null) {
            if(suggestAdapter.getCount() == 0){
                suggestListView.setVisibility(View.GONE);
                showHotWords();
            }else {
                suggestListView.setVisibility(View.VISIBLE);
                hideHotWords();
            }
            suggestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until refreshSuggestions has created the views; the same holds for
     * showSuggestView.
     */
    public void hideSuggestView() {
        if (suggestScrollView != null) {
            suggestScrollView.setVisibility(View.GONE);
        }
    }

    public void showSuggestView() {
        if (suggestScrollView != null) {
            suggestScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void initSuggestViews(){
        suggestScrollView = (SearchExtScrollView) provider.getSuggestView();
        suggestScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        velocityTracker.addMovement(event);
                        // A units value of 1000 gives velocity in pixels per second, so a
                        // horizontal speed above 750 px/s in the positive X direction closes the
                        // keyboard.
                        velocityTracker.computeCurrentVelocity(1000);
                        if (velocityTracker.getXVelocity() > 750) {
                            provider.hideSoftKeyboard();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the scroll view, so scrolling still works.
                return false;
            }
        });
        suggestListView = (SearchExtListView) provider.getSuggestListView();
        suggestAdapter = new SuggestAdapter(provider.getMatchedHistories(), provider.getSuggestions());
        suggestListView.setAdapter(suggestAdapter);
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view type picks the listener method, and the item is passed as a
                // string.
                int type = suggestAdapter.getItemViewType(position);
                if (type == 2) {
                    // 点击Footer项
                    listener.onFooterClick();
                } else if (type == 0) {
                    // 点击历史记录项，取得该条目绑定的文字
                    listener.onHistoryClick(String.valueOf(suggestAdapter.getItem(position)));
                } else {
                    // 点击提示词条目，取得该条目绑定的文字
                    listener.onSuggestClick(String.valueOf(suggestAdapter.getItem(position)));
                }
            }

        });
        //历史列表长按事件
        suggestListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Only history rows (type 0) open the delete dialog. Returning true for every row
                // consumes the long press, so no item click follows it.
                int type = suggestAdapter.getItemViewType(position);
                if (type == 0) {
                    final String name = String.valueOf(suggestAdapter.getItem(position));
                    UpdateNotiHelper.showSimpleDialog(
                            InputCoreManager.wrapContext(mContext),
                            R.drawable.noti,
                            mContext.getString(R.string.delete_history),
                            name,
                            R.string.delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Deletes with tab type 1, which also matches type 0 rows of
                                    // that name. SearchHistoryManager then notifies its observers
                                    // if a row was removed.
                                    SearchHistoryManager.getInstance(InputCoreManager.getApplication()).deleteByName(name, 1);
                                }
                            },
                            R.string.bt_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                return true;
            }
        });
    }


    /**
     * Positions hold all history items first, then the suggestions, plus one footer at the end
     * only when there are no suggestions but at least one history item. Two histories and no
     * suggestions give count 3 with types 0, 0, 2. Two histories and three suggestions give count
     * 5 with types 0, 0, 1, 1, 1.
     */
    class SuggestAdapter extends BaseAdapter {
        private List<String> historyItems;
        private List<String> suggestItems;

        /**
         * The holder stores the row's current text and type. The arrow-button listener is created
         * once per inflated view, so it reads these fields to report the item shown now, not the
         * one it was built for.
         */
        class ViewHolder {
            TextView textView;
            View upButton;
            String text;
            int type;
        }

        private final LayoutInflater inflater;

        public SuggestAdapter(final List<String> historyItems, final List<String> suggestItems) {
            this.historyItems = historyItems;
            this.suggestItems = suggestItems;
            inflater = (LayoutInflater) LayoutInflater.from(InputCoreManager.getApplication());
        }

        private boolean hasHistoryOnly() {
            return suggestItems.size() == 0 && historyItems.size() > 0;
        }

        @Override
        public int getCount() {
            if (hasHistoryOnly()) {
                return historyItems.size() + suggestItems.size() + 1;
            } else {
                return historyItems.size() + suggestItems.size();
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int TYPE = getItemViewType(position);
            // History and suggestion rows share the holder logic and differ only in layout. Any
            // other type gets the footer layout, which has no holder and no bound data.
            if (TYPE == 0 || 1 == TYPE) {
                final String text = String.valueOf(getItem(position));// 列表中现实的文字
                final ViewHolder holder;// 绑定的数据
                // getViewTypeCount returns 3, so a recycled convertView already has the layout
                // matching this position's type.
                if (convertView == null) {
                    if (TYPE == 0) {
                        convertView = inflater.inflate(R.layout.search_history_list_item, null);
                    } else if (1 == TYPE) {
                        convertView = inflater.inflate(R.layout.search_suggest_list_item, null);
                    }

                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.text);// 显示文字的View
                    holder.upButton = convertView.findViewById(R.id.upBtn);
                    holder.upButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holder.type == 0) {
                                listener.onHistoryUpClick(holder.text);
                            } else if (1 == holder.type) {
                                listener.onSuggestUpClick(holder.text);
                            }
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Text and type are refreshed on every bind, including reused views, so the button
                // listener stays current.
                holder.textView.setText(text);
                holder.type = TYPE;
                holder.text = text;
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.search_footer_list_item, null);
                }
            }
            return convertView;
        }

        // 0: 历史记录项，1: 提示词项，2: Footer项
        @Override
        public int getItemViewType(int position) {
            if (position < historyItems.size()) {

                return 0;
            } else if (position == getCount() - 1 && hasHistoryOnly()) {
                return 2; // 追加一个Footer项
            } else {
                return 1;
            }

        }

        @Override
        public Object getItem(int position) {
            if (getItemViewType(position) == 0) {
                return historyItems.get(position);
            } else if (1 == getItemViewType(position)) {
                // Suggestions are indexed after the history block: with two histories, position 3
                // maps to suggestion 1.
                return suggestItems.get(position - historyItems.size());
            } else {
                // The footer has no item, so this returns null; the click handler checks the type
                // before reading items.
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }
    }

    /**
     * getSuggestView, getSuggestListView and getHotWordsView must return SearchExtScrollView,
     * SearchExtListView and SearchHotWordsView, since the controller casts them to those types.
     */
    public interface SuggestViewProvider {
        List<String> getMatchedHistories();
        List<String> getSuggestions();
        View getSuggestView();
        View getSuggestListView();
        View getHotWordsView();
        void hideSoftKeyboard();
    }

    public interface SuggestActionListener {
        void onHotWordClick(String hotWord);
        void onFooterClick();
        void onHistoryClick(String text);
        void onSuggestClick(String text);
        void onSuggestUpClick(String text);
        void onHistoryUpClick(String text);
    }
}
