/*
 * Shows the user's notes in a swipe-to-refresh list, with a long-press edit mode for selecting and
 * deleting several notes at once. NoteManager supplies the notes through a MeetingHandler created
 * in onCreate. The manager's handler is detached in onPause and reattached in onResume before a
 * reload. loadNotes copies the manager's list into the inner NoteAdapter, whose selectedPositions
 * list of note indices drives the checkboxes, the NoteEditView title and select-all button, and
 * the note ids handed to NoteManager.deleteNotes. Tapping a note opens it only once external
 * storage write permission is held, and otherwise requests it and retries from
 * onRequestPermissionsResult.
 */
package com.baidu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.meeting.ui.view.NoteEditView;
import com.baidu.input_heisha.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fragment that acts as the swipe listener, as the MeetingView that receives note loads and delete
 * confirmations, and as the listener for the edit bar's delete and select-all events.
 */
public class NoteListFragment extends MeetingBaseFragment implements SwipeRefreshLayout.OnRefreshListener, MeetingView, NoteEditView.OnDelClickListener, NoteEditView.OnAllSelectedListener {
    protected NoteManager noteManager;
    private Handler mHandler;
    private ImageView addButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoteAdapter noteAdapter;
    private NoteOperator noteOperator;
    /**
     * Note count from the previous loadNotes, compared against each new load to decide whether to
     * scroll back to the top.
     */
    private int lastNoteCount = 0;
    private boolean editMode = false;
    private NoteEditView editView;
    /**
     * The note last tapped outside edit mode, kept so it can be opened after the storage
     * permission dialog returns.
     */
    private NoteSummary pendingNote;
    private AlertDialog deleteDialog;
    /**
     * True while a select-all change made from code is being applied, so the row checkbox
     * callbacks leave the select-all button alone.
     */
    private boolean ignoreCheckChange;
    /**
     * Row click handler: in edit mode it flips the row's selection, otherwise it opens the note or
     * first asks for storage permission.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Row tags hold the index into the notes list, not the adapter position;
            // bindItemHolder stores position - 1 because adapter position 0 is the divider.
            int position = (Integer) view.getTag();
            if (editMode) {
                noteAdapter.toggleSelection(position);
                noteAdapter.notifyDataSetChanged();
            } else {
                pendingNote = noteAdapter.getNote(position);
                if (pendingNote == null) {
                    return;
                } else if (PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    handleNoteClick(pendingNote);
                } else {
                    // 121 is the request code that onRequestPermissionsResult matches to resume
                    // opening pendingNote; other codes go to NoteOperator.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                }
            }
        }
    };

    /**
     * Long press only enters edit mode, preselecting the pressed note, and returns false in edit
     * mode so the event is not consumed there.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int position = (Integer) view.getTag();
            if (!editMode) {
                //toggle edit mode
                toggleEditMode(position);
                return true;
            }
            return false;
        }
    };
    /**
     * Given to the divider row so it has a click listener that does nothing.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //doing nothing
        }
    };

    /**
     * Creates the handler and manager, and loads notes only when no load is running and the
     * manager holds nothing yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MeetingHandler(this);
        noteManager = new NoteManager(mHandler);
        if (!noteManager.isLoading()) {
            if (noteManager.isEmpty()) {
                try {
                    noteManager.loadNotes();
                } catch (Exception exp) {
                    // a failed initial load is ignored
                }
            }
        }
    }

    /**
     * Inflates the layout and wires the add button, refresh colour, edit bar and adapter.
     * refreshLayout and addButton must be assigned before updateEditMode runs, because it touches
     * both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.meeting_note_list, null);
        refreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.meeting_note_list_swipeRefreshLayout);
        addButton = (ImageView) content.findViewById(R.id.meeting_note_list_addBtn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteOperator.showCreateDialog(getContext());
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(75, 148, 255));
        noteOperator = new NoteOperator();
        editView = (NoteEditView) content.findViewById(R.id.meeting_note_edit_bottom);
        editView.setOnDelClickListener(this);
        editView.setOnAllSelectedListener(this);
        // Starts with the edit bar hidden; updateEditMode below then applies the non-edit state to
        // the refresh control and add button.
        hideEditView();
        noteAdapter = new NoteAdapter();
        updateEditMode();
        recyclerView = (RecyclerView) content.findViewById(R.id.meeting_note_list_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(noteAdapter);
        noteAdapter.notifyDataSetChanged();
        // Keeps pull-to-refresh available only while the list sits at its top and edit mode is
        // off.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int top) {
                // The incoming scroll delta is discarded; top is reused to hold the top edge of
                // the first laid-out child, or 0 for an empty list.
                top = 0;

                if (NoteListFragment.this.recyclerView != null && NoteListFragment.this.recyclerView.getChildCount() != 0) {
                    View topView = NoteListFragment.this.recyclerView.getChildAt(0);
                    top = topView.getTop();
                }

                if (refreshLayout.isRefreshing() && top < 0) {
                    refreshLayout.setRefreshing(false);
                }

                // Example: after scrolling so the first child's top is -30, refresh is disabled
                // and any running spinner was just stopped; at top 0 it is enabled again unless in
                // edit mode.
                refreshLayout.setEnabled(!editMode && top >= 0);
            }
        });
        return content;
    }

    /**
     * Reattaches the handler removed in onPause, then reloads unless a load is already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        noteManager.setHandler(mHandler);
        if (!noteManager.isLoading()) {
            noteManager.loadNotes();
        }
    }

    /**
     * Detaches the handler from the manager while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        noteManager.setHandler(null);
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void showEditView() {
        if (editView != null) {
            if (editView.getVisibility() != View.VISIBLE) {
                editView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateEditTitle() {
        editView.updateTitle(noteAdapter.getSelectedCount());
    }

    /**
     * Type 0 opens a single note and type 1 opens a meeting, both by note id; any other type does
     * nothing.
     */
    private void handleNoteClick(NoteSummary note) {
        switch (note.getNoteType()) {
            case 0:
                MeetingUtils.openNote(getActivity(), note.getNoteId());
                break;
            case 1:
                MeetingUtils.openMeeting(getActivity(), note.getNoteId());
                break;
        }
    }

    private void hideEditView() {
        if (editView != null) {
            if (editView.getVisibility() == View.VISIBLE) {
                editView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pushes the editMode flag to the activity toolbar (when hosted by NoteListActivity), the
     * refresh control, the edit bar and the add button, which shows only outside edit mode.
     */
    private void updateEditMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NoteListActivity) {
            ((NoteListActivity) activity).initToolbar();
        }
        refreshLayout.setEnabled(!editMode);
        if (editMode) {
            showEditView();
            if (editView != null) {
                editView.updateTitle(noteAdapter.getSelectedCount());
            }
            addButton.setVisibility(View.GONE);
        } else {
            hideEditView();
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips edit mode and applies selectMode, which is a note index to preselect or
     * NoteAdapter.SELECTED_NONE. Leaving edit mode first clears the selection. Example: a long
     * press on note 2 of 3 enters edit mode with selection [2], so the select-all button is
     * unchecked; with a single note the count equals the size and it is set to all-selected.
     */
    public void toggleEditMode(int selectMode) {
        editMode = !editMode;
        updateEditMode();
        if (noteAdapter != null) {
            if (!editMode) {
                noteAdapter.clearSelection();
            }
            updateSelection(selectMode);
            if (editMode) {
                if (noteAdapter.getDataSize() == noteAdapter.getSelectedCount()) {
                    editView.setAllSelected();
                } else {
                    editView.setBtnChecked(false);
                }
            }
        }
    }

    @Override
    public void onEditClosed() {

    }


    /**
     * When syncNotes returns false the spinner is stopped at once; otherwise it stays on until
     * loadNotes turns it off.
     */
    @Override
    public void onRefresh() {
        if (!noteManager.syncNotes(MeetingUtils.getCuidPrefix())) {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Rebuilds the adapter from noteManager.getNotes(), showing the spinner while it works; a null
     * list leaves the current rows untouched.
     */
    @Override
    public void loadNotes() {
        if (refreshLayout == null) {
            return;
        }
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        List<NoteSummary> notes = noteManager.getNotes();
        if (notes != null) {
            noteAdapter.clear();
            noteAdapter.addAll(notes);
            // Scrolls to the top only when the list grew. Example: lastNoteCount 5 and 6 notes now
            // scrolls; 5 or fewer does not. The first non-empty load always scrolls, since the
            // count starts at 0.
            if (lastNoteCount < notes.size()) {
                recyclerView.scrollToPosition(0);
            }
            noteAdapter.notifyDataSetChanged();
            lastNoteCount = notes.size();
        }
        // Always ends the refreshing state, including the one started by a pull in onRefresh.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Asks for confirmation only when at least one note is selected.
     */
    @Override
    public void onDeleteRequest() {
        if (noteAdapter.getSelectedCount() > 0) {
            showDialog(0);
        }
    }

    /**
     * Only id 0, the delete confirmation, is built here; the dialog is created once and reused,
     * with its message refreshed on every call.
     */
    public void showDialog(int id) {
        if (id == 0) {
            if (deleteDialog == null) {
                // The positive button hands the selected note ids to NoteManager. The empty
                // message set at build time gives the dialog a message area that the later
                // setMessage fills.
                deleteDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.meeting_del_record_title).setPositiveButton(R.string.meeting_del_record_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedNotes();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.meeting_del_record_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage("").create();
            }
            // Every "$" in the summary string is replaced by the selection count. For example, 3
            // selected notes put "3" there.
            String summary = getString(R.string.meeting_del_record_summary).replace("$", String.valueOf(noteAdapter.getSelectedCount()));
            deleteDialog.setMessage(summary);
        }

        if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Drops the dialog when stopped, so the next showDialog builds a fresh one against the current
     * activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = null;
    }

    /**
     * Clears any messages still queued on the handler and closes NoteOperator's dialogs before
     * destruction.
     */
    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (noteOperator != null) {
            noteOperator.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Selecting all fills selectedPositions with every note index and deselecting empties it; both
     * rebind all rows.
     */
    @Override
    public void onSelectAllChanged(boolean isSelected, boolean fromCode) {
        ignoreCheckChange = fromCode;
        if (isSelected) {
            updateSelection(NoteAdapter.SELETED_ALL);
        } else {
            updateSelection(NoteAdapter.SELECTED_NONE);
        }
        // The flag is reset by a runnable posted to the list rather than at once, so it remains
        // set past this call while the rebinding requested above proceeds.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ignoreCheckChange = false;
            }
        });
    }

    /**
     * Removes the selected rows locally, leaves edit mode, and hands control to the activity's
     * switchFragment once no notes remain.
     */
    @Override
    public void onDeleteConfirmed() {
        noteAdapter.removeSelectedNotes();
        toggleEditMode(NoteAdapter.SELECTED_NONE);
        updateEditTitle();
        if (noteAdapter.isEmpty()) {
            FragmentActivity activity = getActivity();
            ((NoteListActivity) activity).switchFragment();
        }
    }

    /**
     * Applies the mode to the selection list and rebinds every row so the checkboxes match it.
     */
    private void updateSelection(int selectMode) {
        noteAdapter.setSelectMode(selectMode);
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * Deletion goes through NoteManager with the selected note ids; the rows themselves are
     * removed later in onDeleteConfirmed.
     */
    private void deleteSelectedNotes() {
        noteManager.deleteNotes(noteAdapter.getSelectedPaths());
    }

    /**
     * Returns true when the back press was used to leave edit mode, which also clears the
     * selection.
     */
    public boolean handleBackPress() {
        if (editMode) {
            toggleEditMode(NoteAdapter.SELECTED_NONE);
            return true;
        }
        return false;
    }

    /**
     * The storage result is judged by checking the permission again rather than reading
     * grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 121) {
            if (PermissionUtil.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (pendingNote != null) {
                    handleNoteClick(pendingNote);
                }
            } else {
                ToastUtil.show(getActivity(), R.string.error_storage_permission, Toast.LENGTH_LONG);
            }
        } else {
            noteOperator.handlePermissionResult(requestCode);
        }
    }

    /**
     * Adapter whose rows are a divider at position 0, one row per note, and a footer at the end.
     * Selection is tracked separately from the views as note indices.
     */
    class NoteAdapter extends RecyclerView.Adapter {
        /**
         * Select-mode values: SELECTED_NONE (-1) clears the selection, SELETED_ALL (-2) selects
         * every note, and any non-negative value adds that one note index.
         */
        private static final int SELECTED_NONE = -1;
        private static final int SELETED_ALL = -2;
        private final int iconSize = DensityUtils.dipToPx(16);
        private final ArrayList<NoteSummary> notes = new ArrayList<NoteSummary>();
        /**
         * A single Date reused on every bind to format the creation time.
         */
        private Date tempDate = new Date();
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private int selectMode = SELECTED_NONE;
        /**
         * Selected note indices, boxed as Integer so that remove(Integer) removes by value rather
         * than by list position.
         */
        private List<Integer> selectedPositions = new ArrayList<>();
        private LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        private Drawable singleIcon = getResources().getDrawable(R.drawable.meeting_note_single);
        private Drawable moreIcon = getResources().getDrawable(R.drawable.meeting_note_more);
        private Drawable inMeetingIcon = getResources().getDrawable(R.drawable.meeting_note_list_inmeeting);

        /**
         * Scales each icon to iconSize pixels high while keeping its aspect ratio; multiplying
         * before dividing keeps the integer width precise. Example: a 20x40 drawable with iconSize
         * 32 gets bounds 16x32.
         */
        public NoteAdapter() {
            singleIcon.setBounds(0, 0, singleIcon.getIntrinsicWidth() * iconSize / singleIcon.getIntrinsicHeight(), iconSize);
            moreIcon.setBounds(0, 0, moreIcon.getIntrinsicWidth() * iconSize / moreIcon.getIntrinsicHeight(), iconSize);
            inMeetingIcon.setBounds(0, 0, inMeetingIcon.getIntrinsicWidth() * iconSize / inMeetingIcon.getIntrinsicHeight(), iconSize);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((BaseHolder) holder, position);
        }

        public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new NoteItemHolder(mLayoutInflater, parent, itemClickListener, itemLongClickListener);
                case 1:
                    ImeTextView adAnchor = new ImeTextView(parent.getContext());
                    adAnchor.setGravity(Gravity.CENTER);
                    adAnchor.setTextSize(18);
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(2));
                    adAnchor.setLayoutParams(layoutParams);
                    return new DividerHolder(adAnchor, emptyClickListener);
                case 2:
                    View view = new View(getContext());
                    view.setBackgroundColor(0x00000000);
                    AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            DensityUtils.dipToPx(84));
                    view.setLayoutParams(footerParams);
                    return new FooterHolder(view);
                default:
                    return null;
            }
        }

        /**
         * Note rows are bound to notes[position - 1] and tagged with that index. The divider is
         * hidden in edit mode, and the footer needs no binding.
         */
        public void bindItemHolder(BaseHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    NoteItemHolder holder = (NoteItemHolder) viewHolder;
                    bindNoteItem(holder, position - 1);
                    viewHolder.itemView.setTag(position - 1);
                    break;
                case 1:
                    if (editMode) {
                        viewHolder.itemView.setVisibility(View.GONE);
                    } else {
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns null for an index past the end, which the click handler treats as nothing to
         * open.
         */
        public NoteSummary getNote(int index) {
            if (index >= notes.size()) {
                return null;
            }
            return notes.get(index);
        }

        public boolean isEmpty() {
            return notes.isEmpty();
        }

        /**
         * Type 1 gets the "more" icon; type 0 and every other type get the single icon.
         */
        private Drawable getTypeIcon(int noteType) {
            switch (noteType) {
                case 0:
                    return singleIcon;
                case 1:
                    return moreIcon;
            }
            return singleIcon;
        }

        /**
         * Fills a note row: the title with an autosave suffix when flagged, the type icon, the
         * summary (hidden when content is empty), the creation time as yyyy-MM-dd HH:mm, and the
         * checkbox state in edit mode.
         */
        private void bindNoteItem(NoteItemHolder holder, final int position) {
            String name = notes.get(position).getTitle();
            if (notes.get(position).isAutoSave()) {
                name = name + getResources().getString(R.string.meeting_note_list_autosave);
            }
            holder.titleView.setText(name);
            // Type-1 notes with status 1 also get the in-meeting icon on the right of the title.
            if (notes.get(position).getNoteType() == 1 && notes.get(position).getStatus() == 1) {
                holder.titleView.setCompoundDrawables(getTypeIcon(notes.get(position).getNoteType()), null, inMeetingIcon, null);
            } else {
                holder.titleView.setCompoundDrawables(getTypeIcon(notes.get(position).getNoteType()), null, null, null);
            }
            holder.titleView.setCompoundDrawablePadding(DensityUtils.dipToPx(8.6f));
            if (TextUtils.isEmpty(notes.get(position).getContent())) {
                holder.summaryView.setVisibility(View.GONE);
            } else {
                holder.summaryView.setVisibility(View.VISIBLE);
                holder.summaryView.setText(notes.get(position).getContent());
            }
            // getCreateTime is read as milliseconds since the epoch, which is what Date.setTime
            // takes.
            tempDate.setTime(notes.get(position).getCreateTime());
            holder.timeView.setText(dateFormat.format(tempDate));
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked below, so a recycled row's checkbox
                // reports changes for this note index and not for the one it showed before.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Boxing the index as Integer makes remove() match by value; an int
                        // argument would remove by list position.
                        Integer index = Integer.parseInt("" + position);
                        if (isChecked && !selectedPositions.contains(index)) {
                            selectedPositions.add(position);
                        } else if (!isChecked && selectedPositions.contains(index)) {
                            selectedPositions.remove(index);
                        }
                        // Example: with 4 notes, checking the fourth makes the count 4, which
                        // checks the select-all button; unchecking any note unchecks it again.
                        if (!ignoreCheckChange) {
                            if (getSelectedCount() == notes.size()) {
                                editView.setBtnChecked(true);
                            } else {
                                if (editView.isBtnChecked()) {
                                    editView.setBtnChecked(false);
                                }
                            }
                        }

                        updateEditTitle();
                    }
                });
                // Restores the checkbox from selectedPositions; this fires the listener above,
                // which leaves the list unchanged because the state already matches.
                Integer toSelected = Integer.parseInt("" + position);
                if (selectedPositions.contains(toSelected)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        /**
         * Adds or removes one note index and refreshes the edit bar title; the caller rebinds the
         * rows.
         */
        public void toggleSelection(int position) {
            // Boxed so that the remove below deletes the value rather than the element at that
            // position.
            Integer index = Integer.parseInt("" + position);
            if (selectedPositions.contains(index)) {
                selectedPositions.remove(index);
            } else {
                selectedPositions.add(index);
            }
            updateEditTitle();
        }

        // notes plus a leading divider and a trailing footer
        @Override
        public int getItemCount() {
            return notes.size() + 1 + 1;
        }

        /**
         * Number of notes, excluding the divider and footer rows that getItemCount adds.
         */
        public int getDataSize() {
            return notes.size();
        }

        public void clear() {
            notes.clear();
        }

        /**
         * Example: SELETED_ALL with 3 notes makes the selection [0, 1, 2]; mode 1 adds index 1
         * only if absent, so repeated calls never duplicate it.
         */
        public void setSelectMode(int mode) {
            selectMode = mode;
            if (selectMode == SELETED_ALL) {
                selectedPositions.clear();
                for (int i = 0; i < notes.size(); i++) {
                    selectedPositions.add(Integer.parseInt("" + i));
                }
            } else {
                if (selectMode == SELECTED_NONE) {
                    selectedPositions.clear();
                } else {
                    Integer toSelected = Integer.parseInt("" + mode);
                    if (!selectedPositions.contains(toSelected)) {
                        selectedPositions.add(toSelected);
                    }
                }
            }
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * Returns note ids in selection order, skipping indices outside the current list.
         */
        public List<String> getSelectedPaths() {
            List<String> ret = new ArrayList<String>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                int index = selectedPositions.get(i);
                if (index >= 0 && index < noteAdapter.getDataSize()) {
                    ret.add(noteAdapter.getNote(index).getNoteId());
                }
            }
            return ret;
        }

        public void clearSelection() {
            selectedPositions.clear();
        }

        /**
         * Sorts the indices and removes from the highest down, so earlier removals do not shift
         * later ones. Example: selection [3, 1] becomes [1, 3], and note 3 is removed before note
         * 1.
         */
        public void removeSelectedNotes() {
            Collections.sort(selectedPositions);
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int index = selectedPositions.get(i);
                if (index < notes.size()) {
                    notes.remove(notes.get(index));
                }
            }
            selectedPositions.clear();
        }

        /**
         * Type 1 is the divider at position 0, type 2 is the footer at the last position, and type
         * 0 is a note. With 3 notes, positions 1 to 3 are notes and 4 is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            if (position == getItemCount() - 1) {
                return 2;
            }
            return 0;
        }

        public void addAll(Collection<NoteSummary> collection) {
            notes.addAll(collection);
        }

    }

    /**
     * Base row holder that attaches the given click listener to the whole row view.
     */
    class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView, View.OnClickListener click) {
            super(itemView);
            itemView.setOnClickListener(click);
        }
    }

    /**
     * Note row inflated without attaching to the parent. It has the shared click and long-click
     * handlers and holds the title, summary, time and checkbox views.
     */
    class NoteItemHolder extends BaseHolder {
        TextView titleView;
        TextView summaryView;
        TextView timeView;
        CheckBox checkBox;
        public NoteItemHolder(LayoutInflater layoutInflater, ViewGroup parent, View.OnClickListener click, View.OnLongClickListener longClick) {
            super(layoutInflater.inflate(R.layout.meeting_note_item_view, parent, false), click);
            itemView.setOnLongClickListener(longClick);
            titleView = (TextView) itemView.findViewById(R.id.meeting_note_item_view_title);
            summaryView = (TextView) itemView.findViewById(R.id.meeting_note_item_view_summary);
            timeView = (TextView) itemView.findViewById(R.id.meeting_note_item_view_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.meeting_note_item_view_checkbox);
        }
    }

    /**
     * Holder for the 2dp divider row at the top of the list.
     */
    class DividerHolder extends BaseHolder {
        public DividerHolder(View itemView, View.OnClickListener click) {
            super(itemView, click);
        }
    }

    /**
     * Holder for the transparent 84dp footer row; it passes a null click listener.
     */
    class FooterHolder extends BaseHolder {
        public FooterHolder(View itemView) {
            super(itemView, null);
        }
    }
}
