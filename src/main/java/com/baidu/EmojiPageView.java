/*
 * Shows emoji or material items in a four-column grid, with an edit mode for selecting and
 * deleting them. selectedFlags runs parallel to emojiList, and mDeleteCount counts its true
 * entries. allSelected records whether that count equals the flag count. The selection paths
 * update these together with the remove label. A long press enters edit mode and toggles the
 * pressed item; taps toggle only while editing. Confirming the delete dialog drops the flagged
 * items, reports the flags to the listener and leaves edit mode.
 */
package com.baidu;

import android.support.v7.widget.SimpleItemAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.emojis.view.AREmojiDelDialog;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageView extends RelativeLayout implements View.OnClickListener {

    private SelectableImageAdapter adapter;
    private EmojiPageListener listener;
    private RecyclerView recyclerView;
    private boolean allSelected = false;
    private boolean editable = false;
    /**
     * Index-aligned with emojiList. exitEditMode() sets it to null; setEmojiInfos() and
     * enterEditMode() reallocate it.
     */
    private boolean[] selectedFlags;
    private ImeTextView selectAllView, removeView;
    private RelativeLayout manageLayout;
    private LinearLayout removeLayout;
    private Context mContext;
    private int mDeleteCount = 0;
    private AREmojiDelDialog deleteDialog;
    private ImeTextView emptyHint;
    /**
     * True while the delete dialog is open. It blocks select-all toggling.
     */
    private boolean dialogShowing = false;
    private String removeFormat;
    private int mType;
    private List<String> emojiList;

    public EmojiPageView(Context context, final EmojiPageListener listener, final SelectableImageAdapter adapter) {
        super(context);
        mContext = context;
        this.listener = listener;
        this.adapter = adapter;
        init();
        initViews();
        // Any adapter that is not an EmojiAdapter gives type 2.
        if (this.adapter instanceof EmojiAdapter)
            mType = 1;
        else mType = 2;
    }

    private void init() {
        editable = false;
        emojiList = new ArrayList<>();
        removeFormat = getResources().getString(R.string.skin_local_manager_remove);
        mDeleteCount = 0;
    }

    private void initViews() {

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.ar_emoji_page, this, false);
        addView(layout);
        recyclerView = (RecyclerView) layout.findViewById(R.id.ar_emoji_view);
        manageLayout = (RelativeLayout) layout.findViewById(R.id.ar_manager_remove_layout);
        removeLayout = (LinearLayout) layout.findViewById(R.id.ar_manager_remove);
        selectAllView = (ImeTextView) manageLayout.findViewById(R.id.manager_select_all);
        removeView = (ImeTextView) manageLayout.findViewById(R.id.manager_remove);
        emptyHint = (ImeTextView) layout.findViewById(R.id.err_hint);

        if (adapter instanceof MaterialAdapter) {
            emptyHint.setText(R.string.ar_material_empty);
        } else if (adapter instanceof EmojiAdapter) {
            emptyHint.setText(R.string.ar_emoji_empty);
        }

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The cast above assumes the default item animator, which is a SimpleItemAnimator.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        selectAllView.setOnClickListener(this);
        removeView.setOnClickListener(this);

        adapter.setItemClickListener(new SelectableImageAdapter.ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

                // The first long press switches to edit mode and falls through, so the pressed
                // item is selected in the same gesture. For example, on a 3-item page it leaves 1
                // selected and the label shows 1.
                if (!editable) {
                    editable = true;
                    enterEditMode();
                }
                if (editable) {
                    if (selectedFlags[position]) {
                        selectedFlags[position] = false;
                        --mDeleteCount;
                    } else {
                        selectedFlags[position] = true;
                        ++mDeleteCount;
                    }
                    // Select-all is on only when every flag is true. For example, toggling the
                    // last unselected item of 3 raises the count to 3 and marks select-all.
                    if (mDeleteCount == selectedFlags.length) {
                        allSelected = true;
                        selectAllView.setSelected(true);
                    } else {
                        allSelected = false;
                        selectAllView.setSelected(false);
                    }
                    removeView.setText(String.format(removeFormat, mDeleteCount));
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                // Outside edit mode, taps change nothing on this page.
                if (editable) {
                    if (selectedFlags[position]) {
                        selectedFlags[position] = false;
                        --mDeleteCount;
                    } else {
                        selectedFlags[position] = true;
                        ++mDeleteCount;
                    }
                    if (mDeleteCount == selectedFlags.length) {
                        allSelected = true;
                        selectAllView.setSelected(true);
                    } else {
                        allSelected = false;
                        selectAllView.setSelected(false);
                    }
                    removeView.setText(String.format(removeFormat, mDeleteCount));
                }
            }
        });
    }

    public void setEmojiInfos(List<String> emojiInfos) {
        emojiList = emojiInfos;
        // Replacing the list resets the whole selection: a fresh flag array of the new size, a
        // count of zero and select-all off. This keeps the indices aligned with the adapter items.
        if (emojiList.size() == 0) {
            emptyHint.setVisibility(VISIBLE);
        } else {
            emptyHint.setVisibility(GONE);
        }
        selectedFlags = new boolean[emojiList.size()];
        mDeleteCount = 0;
        allSelected = false;
        selectAllView.setSelected(false);
        removeView.setText(String.format(removeFormat, mDeleteCount));
        adapter.setItems(emojiInfos);
    }

    public boolean getEditableState() {
        return editable;
    }

    public void setEditableState(boolean editMode) {
        // Does nothing when the mode is unchanged, so the enter or exit steps and the listener
        // call are not repeated.
        if (editable == editMode) {
            return;
        }
        editable = editMode;
        if (editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    private void enterEditMode() {
        // Flags are reallocated for the current list. The 171 px bottom padding applies only while
        // editing and goes back to 0 on exit.
        selectedFlags = new boolean[emojiList.size()];
        editable = true;

        if (emojiList.size() > 0) {
            removeLayout.setVisibility(VISIBLE);
            removeView.setText(String.format(removeFormat, mDeleteCount));
            emptyHint.setVisibility(GONE);
        } else {
            emptyHint.setVisibility(VISIBLE);
        }
        recyclerView.setPadding(0, 0, 0, 171);
        adapter.setEditable(true);
        listener.onEditableChanged(true);
    }

    private void exitEditMode() {
        // Drops the flags and the count so no selection carries into the next edit session.
        selectedFlags = null;
        editable = false;

        removeLayout.setVisibility(GONE);
        mDeleteCount = 0;
        if (emojiList.size() > 0) {
            emptyHint.setVisibility(GONE);
        } else {
            emptyHint.setVisibility(VISIBLE);
        }
        recyclerView.setPadding(0, 0, 0, 0);
        adapter.setEditable(false);
        selectAllView.setSelected(false);
        allSelected = false;
        listener.onEditableChanged(false);
    }

    public int getViewType() {
       return mType;
    }

    /**
     * The adapter's selection and this page's flags are set together. For example, 5 items give
     * mDeleteCount 5.
     */
    private void selectAll() {
        selectAllView.setSelected(true);
        adapter.selectAll();
        mDeleteCount = selectedFlags.length;
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = true;
        }
    }

    private void deselectAll() {
        selectAllView.setSelected(false);
        adapter.deselectAll();
        mDeleteCount = 0;
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager_select_all: {
                // Ignored while the delete dialog is open, so the selection cannot change under a
                // pending confirm, and outside edit mode, where there is no selection.
                if (!dialogShowing && editable) {
                    // Toggles between all and none, not from the current partial state. With 2 of
                    // 5 selected and allSelected false, a tap selects all 5.
                    allSelected = !allSelected;
                    if (allSelected) {
                        selectAll();
                    } else {
                        deselectAll();
                    }
                    removeView.setText(String.format(removeFormat, mDeleteCount));
                }
            }
            break;
            case R.id.manager_remove:
                if (editable) {
                    // With nothing selected, a toast matching the adapter type is shown instead of
                    // the dialog.
                    if (mDeleteCount > 0) {
                        dialogShowing = true;
                        deleteDialog = new AREmojiDelDialog(mContext, mDeleteCount, new DeleteCallback() {
                            @Override
                            public void onConfirm() {
                                // Keeps the unselected items in order: flags [true, false, true]
                                // over [a, b, c] leave [b]. The listener gets the flags before
                                // exitEditMode() clears them. That exit runs 200 ms later on this
                                // view's message queue.
                                List<String> tmpList = emojiList;
                                emojiList = new ArrayList<>();
                                for (int i = 0; i < selectedFlags.length; i++) {
                                    if (!selectedFlags[i]) {
                                        emojiList.add(tmpList.get(i));
                                    }
                                }
                                listener.onDelete(selectedFlags);
                                adapter.setItems(emojiList);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitEditMode();
                                    }
                                }, 200);
                                dialogShowing = false;
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling keeps edit mode and the current selection.
                                dialogShowing = false;
                            }
                        });
                        deleteDialog.show();
                    } else {
                        if (adapter instanceof MaterialAdapter) {
                            ToastUtil.show(mContext, R.string.ar_material_manager_selected_remove, Toast.LENGTH_SHORT);
                        } else if (adapter instanceof EmojiAdapter) {
                            ToastUtil.show(mContext, R.string.ar_emoji_manager_selected_remove, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface DeleteCallback{
        void onConfirm();

        void onCancel();
    }

    public interface EmojiPageListener {
        /**
         * Receives the flag array indexed like the list before deletion. A true entry marks a
         * removed item.
         */
        void onDelete(boolean[] selectedFlags);

        void onEditableChanged(boolean editable);
    }
}
