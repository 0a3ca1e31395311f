/*
 * Shows the clipboard records read from RecordSaver in a ListView under a button bar, with a
 * centred empty-state text shown only when there are no records. Two fields shape the rows:
 * expanded, the index of the one row shown in full or -1, and editing, which adds a delete button
 * to each row. After every change the adapter is told to rebuild its rows from the shared records
 * list. reload is the only path that refills that list, and reset, go2Edit, handleIntent and the
 * delete buttons all go through it.
 */
package com.baidu.input.ime.front;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.RecordSaver;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip list window: the saved clipboard records, newest first. A tap expands a record, a
 * second tap copies it to the clipboard and closes the list; in edit mode each record has a
 * delete button. The left button opens the clip settings, the right one closes.
 */
public class ClipExpandableListView extends LinearLayout {
    private final Button leftButton;
    private final Button rightButton;
    private final TextView emptyView;
    private final ListView listView;
    private final RecordAdapter adapter = new RecordAdapter();
    private final List<String> records = new ArrayList<String>();
    /**
     * -1 means no row is expanded; reload puts any index at or past the end of the list back to
     * -1.
     */
    private int expanded = -1;
    /**
     * When true, getView adds a delete button to every row.
     */
    private boolean editing;

    public ClipExpandableListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 8 dp in pixels, used as the bar padding and, times four, as the empty text's vertical
        // padding.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        leftButton = new Button(context);
        leftButton.setText(R.string.clip_list_settings);
        bar.addView(leftButton);
        TextView title = new TextView(context);
        title.setText(R.string.clip_list_title);
        title.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title take all the space left between the two buttons.
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightButton = new Button(context);
        rightButton.setText(R.string.bt_close);
        bar.addView(rightButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(context);
        emptyView.setText(R.string.front_clip_clipboard_empty);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(pad, pad * 4, pad, pad * 4);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setAdapter(adapter);
        // List positions match record indexes because no header rows are added, so the position
        // can index records directly.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                onRecordClicked(position);
            }
        });
        // Zero height with weight 1 makes the list fill whatever height the bar and the empty text
        // leave.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Taps on the window itself must not reach the background behind it.
        setClickable(true);
    }

    public void setLeftOnClickListener(OnClickListener l) {
        leftButton.setOnClickListener(l);
    }

    public void setRightOnClickListener(OnClickListener l) {
        rightButton.setOnClickListener(l);
    }

    /**
     * The intent is not read; any call simply re-reads the records.
     */
    public void handleIntent(Intent intent) {
        reload();
    }

    /** Back to the plain list: nothing expanded, no edit mode, records read again. */
    public void reset() {
        expanded = -1;
        editing = false;
        reload();
    }

    /** Shows the delete buttons. */
    public void go2Edit() {
        editing = true;
        reload();
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE; the loaded records stay in memory
     * until onExit.
     */
    public void close() {
        expanded = -1;
        editing = false;
        setVisibility(INVISIBLE);
    }

    public void onConfigureChaned(Configuration configuration) {
        // Only asks for a new layout; records, expansion and edit mode are kept.
        requestLayout();
    }

    public void onExit() {
        // Empties the in-memory copy only; the saved records are untouched and return on the next
        // reload.
        records.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back first collapses an expanded record.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && expanded >= 0) {
            expanded = -1;
            adapter.notifyDataSetChanged();
            return true;
        }
        // Back with nothing expanded, and every other key, takes the normal route.
        return super.dispatchKeyEvent(event);
    }

    private void reload() {
        records.clear();
        // A null result from RecordSaver is treated as no records.
        List<String> saved = RecordSaver.getInstance(getContext()).getRecords();
        if (saved != null) {
            records.addAll(saved);
        }
        // Example: expanded is 3 and the reload returns three records (indexes 0 to 2), so 3 >= 3
        // and expanded goes back to -1.
        if (expanded >= records.size()) {
            expanded = -1;
        }
        emptyView.setVisibility(records.isEmpty() ? VISIBLE : GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Taps work in two steps: a tap on any other row only expands it and collapses the old one,
     * and a tap on the row already expanded copies its text and closes. Example: tap row 1,
     * expanded becomes 1; tap row 1 again, its text is copied.
     */
    private void onRecordClicked(int position) {
        if (position != expanded) {
            expanded = position;
            adapter.notifyDataSetChanged();
            return;
        }
        String text = records.get(position);
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service or an empty record the copy is skipped, but the list still
        // closes below.
        if (cm != null && !TextUtils.isEmpty(text)) {
            cm.setPrimaryClip(ClipData.newPlainText("clip", text));
        }
        close();
        // When the view sits in an Activity, that activity is finished right after the copy.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Reads the outer records, expanded and editing directly; item ids are just positions, so they
     * shift when a record is deleted.
     */
    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is built on each call and convertView is not reused, so each row
            // reflects the current expanded and editing values.
            Context context = parent.getContext();
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(context);
            text.setText(records.get(position));
            text.setTextColor(Color.DKGRAY);
            // Only the expanded row shows its full text; the others stop at two lines with a
            // trailing ellipsis.
            if (position != expanded) {
                text.setMaxLines(2);
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (editing) {
                Button delete = new Button(context);
                delete.setText(R.string.clip_list_delete);
                // Not focusable, so the row still gets the list's item clicks while the button
                // handles its own taps.
                delete.setFocusable(false);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the record's text through RecordSaver, using the position
                        // captured when the row was built, then collapses and re-reads the list.
                        RecordSaver.getInstance(getContext()).delete(records.get(position));
                        expanded = -1;
                        reload();
                    }
                });
                row.addView(delete);
            }
            return row;
        }
    }
}
