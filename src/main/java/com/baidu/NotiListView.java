/*
 * Shows the store's visible notifications in a list, with an empty message when there are none and
 * a bottom bar of delete and cancel buttons in selection mode. load builds a fresh adapter from
 * the store. setMode switches the adapter between browsing and selection, and this view takes the
 * checked counts to enable delete and set the activity's check-all state. Row clicks either toggle
 * a check or ask the activity to show the item's detail. The context must be an
 * ImeNotiCenterActivity, because the click and count handlers cast it.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.ImeNotiCenterActivity;
import com.baidu.input_heisha.R;

import java.util.List;

/**
 * <p>
 * Cumulative list view of notifications.
 * <p>
 * 累积的通知列表页的视图。
 */
public final class NotiListView extends FrameLayout
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        NotiListAdapter.SelectionListener {

    private ListView listView;
    private TextView emptyView;
    private LinearLayout bottomBar;
    private Button deleteButton;
    private Button cancelButton;

    private NotiListAdapter adapter;
    /**
     * 0 means browsing and 1 selection; it starts at 0, so an early setMode(0) does nothing.
     */
    private byte mode;

    public NotiListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.noti_list, this, true);
        listView = (ListView) findViewById(R.id.noti_list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) findViewById(R.id.noti_list_empty);
        bottomBar = (LinearLayout) findViewById(R.id.noti_list_bottom);
        deleteButton = (Button) findViewById(R.id.noti_list_delete);
        cancelButton = (Button) findViewById(R.id.noti_list_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * <p>
     * Loads from store and display the notifications
     * to users.
     * <p>
     * 从系统中加载通知信息转入list中。
     */
    public void load() {
        NotificationStore.getInstance().updateVisible();
        List<NotiItem> items = NotificationStore.getInstance().getVisibleItems();

        // A null or empty result leaves no adapter; the view then counts as empty, and setMode
        // ignores every call.
        if (items != null && !items.isEmpty()) {
            adapter = new NotiListAdapter(getContext(), items);
        } else {
            adapter = null;
        }
        listView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * @return
     *         return the count of notifications.
     */
    public int getNotiCount() {
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getCount();
        }
    }

    public void updateEmptyState() {
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // The list background follows the parity of the row count; for example, 3 rows give
            // the odd colour.
            if (adapter.getCount() % 2 == 0) {
                listView.setBackgroundResource(R.color.list_even);
            } else {
                listView.setBackgroundResource(R.color.list_odd);
            }
        }
    }

    /**
     * <p>
     * Set operation mode, either 0 for normal
     * browsing and 1 for select.
     * <p>
     * 设置操作的模式：0-浏览；1-选择。
     */
    public void setMode(byte modeIn) {
        // Without an adapter the mode stays as it was, so selection cannot start on an empty list.
        if (adapter == null) {
            return;
        }

        if (modeIn == mode) {
            return;
        }
        mode = modeIn;

        switch (mode) {
            case 0:
                // normal
                adapter.setSelectionMode(false, null);
                bottomBar.setVisibility(View.GONE);
                break;

            case 1:
                // select
                adapter.setSelectionMode(true, this);
                bottomBar.setVisibility(View.VISIBLE);
                // Delete starts disabled because entering selection clears all checks.
                deleteButton.setEnabled(false);
                break;

            default:
                // Other values are still stored in mode but change nothing on screen and skip the
                // layout request.
                return;
        }
        requestLayout();
    }

    /**
     * 
     * @return mode
     */
    public byte getMode() {
        return mode;
    }

    public void selectAll(boolean markState) {
        // A select-all request while browsing is ignored.
        if (mode != 1) {
            return;
        }
        if (adapter != null) {
            adapter.selectAll(markState);
        }
    }

    // 删除或取消后退出选择状态
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noti_list_delete) {
            adapter.delete();
            // The empty state is rechecked after deleting, so removing every row switches to the
            // empty message.
            updateEmptyState();
        }
        ((ImeNotiCenterActivity) getContext()).setSelect(false);
    }

    @Override
    public void onCheckedCountChanged(int checked) {
        // No rows checked disables delete; all rows checked turns the activity's check-all on. A
        // partial count turns the check-all off.
        if (checked == 0) {
            deleteButton.setEnabled(false);
            ((ImeNotiCenterActivity) getContext()).setCheckOn(false);
        } else {
            deleteButton.setEnabled(true);
            ((ImeNotiCenterActivity) getContext()).setCheckOn(checked == getNotiCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        final NotiListAdapter.ItemState state = adapter.getItemState(position);
        if (state == null) {
            return;
        }

        // In selection mode a click only toggles the row's check; in browsing mode the detail is
        // shown through a runnable posted on this view with a 20 ms delay.
        if (mode == 1) {
            // mode is in selection
            adapter.toggleItem(position);
        } else {
            // normal mode, show the item's detail
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ImeNotiCenterActivity) getContext()).showDetail(state.item);
                }
            }, 20);
        }
    }

}
