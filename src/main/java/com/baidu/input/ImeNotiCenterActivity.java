package com.baidu.input;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.AppContext;
import com.baidu.NotiDetailView;
import com.baidu.NotiItem;
import com.baidu.NotiListView;
import com.baidu.NotificationStore;

/**
 * The notification centre (code 33): the list of received notifications, a selection mode to
 * delete some, and the detail page of one. Extra "notiKey" opens that notification's detail.
 */
public class ImeNotiCenterActivity extends Activity {
    private NotiListView listView;
    private NotiDetailView detailView;
    private FrameLayout content;
    private TextView selectButton;
    private CheckBox checkAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened only by the app's own launch code.
        if (getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("通知中心");
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        checkAll = new CheckBox(this);
        checkAll.setVisibility(View.GONE);
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.selectAll(checkAll.isChecked());
            }
        });
        bar.addView(checkAll);
        selectButton = new TextView(this);
        selectButton.setText("编辑");
        selectButton.setPadding(24, 24, 24, 24);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect(listView.getMode() != 1);
            }
        });
        bar.addView(selectButton);
        root.addView(bar);

        content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // The store is read from its file on first use (the core must be up for that).
        AppContext.initAppContext(this);
        NotificationStore.getInstance().ensureLoaded();
        listView = new NotiListView(this);
        showList();

        int notiKey = getIntent().getIntExtra("notiKey", -1);
        if (notiKey >= 0) {
            int index = NotificationStore.getInstance().indexOfKey(notiKey);
            NotiItem item = index >= 0 ? NotificationStore.getInstance().getItem(index) : null;
            if (item != null) {
                showDetail(item);
            }
        }
    }

    /** Back to the list, which is reloaded (a notification may have been deleted). */
    public void showList() {
        if (detailView != null) {
            detailView.destroy();
            detailView = null;
        }
        content.removeAllViews();
        listView.load();
        content.addView(listView);
        selectButton.setVisibility(View.VISIBLE);
    }

    public void showDetail(NotiItem item) {
        setSelect(false);
        detailView = new NotiDetailView(this);
        content.removeAllViews();
        content.addView(detailView);
        detailView.setInfo(item);
        selectButton.setVisibility(View.GONE);
    }

    /** Enters (true) or leaves the selection mode of the list. */
    public void setSelect(boolean select) {
        listView.setMode((byte) (select ? 1 : 0));
        checkAll.setChecked(false);
        checkAll.setVisibility(select ? View.VISIBLE : View.GONE);
        selectButton.setText(select ? "取消" : "编辑");
    }

    /** The "check all" box follows whether every row is checked. */
    public void setCheckOn(boolean on) {
        checkAll.setChecked(on);
    }

    @Override
    public void onBackPressed() {
        if (detailView != null) {
            showList();
        } else if (listView != null && listView.getMode() == 1) {
            setSelect(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailView != null) {
            detailView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailView != null) {
            detailView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailView != null) {
            detailView.destroy();
        }
    }
}
