/*
 * Feeds a RecyclerView with one row per Paragraph. Each row shows an optional speaker label with a
 * colour swatch, the paragraph text in an editable field, a divider, and a progress bar that can
 * appear on the last row. Binding, highlighting, touch handling and selection clamping all read
 * the shared ResultView at the moment they run: its current state (record, edit or other),
 * voice-print mode, highlight map and edit presenter. The items list is owned here and exposed
 * directly. addItem and removeItem refresh every row, while clear and addAll leave notification to
 * the caller.
 */
package com.baidu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.meeting.ui.view.NodeProgressBar;
import com.baidu.input.meeting.ui.view.NoteEditText;
import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are in display order, so a row's adapter position is its index here; the highlight map
     * is also looked up by these indices.
     */
    private final ArrayList<Paragraph> items = new ArrayList<>();

    private LayoutInflater mLayoutInflater;

    private ResultView resultView;

    /**
     * Overwritten on every bind, so it is the last holder bound and not necessarily the row on
     * screen or in focus.
     */
    private ItemViewHolder currentHolder;

    /**
     * Optional; when set, it receives the raw screen coordinates of touches on a row's text.
     */
    private TouchPointListener touchListener;

    public ResultAdapter(Context context, ResultView resultView) {
        this.resultView = resultView;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public void setTouchListener(TouchPointListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with a null parent, so the root's layout_ attributes from XML are not resolved
        // against the RecyclerView.
        View view = mLayoutInflater.inflate(R.layout.meeting_result_item_view, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        currentHolder = (ItemViewHolder) holder;
        bindItemView(currentHolder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ItemViewHolder) {
            // Highlights are refreshed only outside the record state; while recording, the text
            // keeps whatever the bind left.
            if (resultView.getCurrentState() != resultView.getRecordState()) {
                ItemViewHolder v = (ItemViewHolder) holder;
                SpannableStringBuilder editable = (SpannableStringBuilder) v.contentView.getText();
                // An empty highlight map means nothing is highlighted, so every span left on the
                // recycled text is removed.
                if (!resultView.getHlSentenceMap().isEmpty()) {
                    int position = holder.getAdapterPosition();
                    // A holder no longer tied to the adapter data reports NO_POSITION, and no
                    // highlight is applied instead of indexing with -1.
                    if (position != RecyclerView.NO_POSITION) {
                        applyHighlight(position, items.get(position), editable);
                    }
                } else {
                    editable.clearSpans();
                }
            }
        }


    }

    /**
     * Returns null at or past the end; a negative position is not checked and makes the list
     * throw.
     */
    public Paragraph getItem(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it skip any adapter
     * notification.
     */
    public ArrayList<Paragraph> getItems() {
        return items;
    }


    /**
     * Resets a recycled row from its Paragraph: speaker label, text, divider, progress bar and
     * cursor. A null entry leaves the views as they were.
     */
    private void bindItemView(ItemViewHolder itemView, int position) {
        Paragraph paragraph = items.get(position);
        if (paragraph == null) {
            return;
        }
        itemView.itemView.setTag(position);
        String category = paragraph.getSpeaker();
        // The label is hidden when there is no speaker, or when voice-print mode is off and there
        // is at most one paragraph. For example, a single paragraph with a speaker shows its label
        // only in voice-print mode.
        if (TextUtils.isEmpty(category) || (!resultView.isVoicePrintMode() && items.size() <= 1)) {
            itemView.categoryView.setVisibility(View.GONE);
            itemView.iconView.setVisibility(View.GONE);
        } else {
            itemView.categoryView.setVisibility(View.VISIBLE);
            itemView.iconView.setVisibility(View.VISIBLE);
            itemView.categoryView.setText(category + ":");
            itemView.iconView.setBackgroundColor(paragraph.getColor());
        }
        EditText contentView = itemView.contentView;
        // Reuses the field's own SpannableStringBuilder, emptied, and refills it; the cast relies
        // on the EditText holding that type.
        SpannableStringBuilder editable = takeEditableBuilder(contentView);
        if (paragraph.getContent() != null) {
            editable.append(paragraph.getContent());
        }
        contentView.setText(editable);

        // Only the last row hides its divider and can show progress, and only while recording in
        // voice-print mode. Other rows always hide progress, because a recycled holder may still
        // show it.
        if (position == items.size() - 1) {
            itemView.splitLine.setVisibility(View.INVISIBLE);
            if (resultView.getCurrentState() == resultView.getRecordState() && resultView.isVoicePrintMode()) {
                itemView.showProgress();
            } else {
                itemView.dismissProgress();
            }
        } else {
            itemView.splitLine.setVisibility(View.VISIBLE);
            itemView.dismissProgress();
        }
        if (resultView.getCurrentState() == resultView.getEditState()) {
            contentView.setCursorVisible(true);
        } else {
            contentView.setCursorVisible(false);
        }
    }

    /**
     * Marks the sentences listed for this position as one contiguous span. The start is the summed
     * length of the paragraph's sentences before the first listed one, matched by id. The length
     * is the summed length of all listed sentences, and the end is clamped to the text length.
     * Example: with sentences of lengths 5, 7 and 4, and the list holding the second and third,
     * the span runs from 5 to 16.
     */
    private void applyHighlight(int position, Paragraph paragraph, SpannableStringBuilder editable) {
        List<Sentence> curHl = (List<Sentence>) resultView.getHlSentenceMap().get(position);
        int forePosition = 0;
        if (curHl != null && !curHl.isEmpty()) {
            Sentence start = curHl.get(0);
            // If the first listed sentence is null, no offset is counted and the span starts at 0.
            if (start != null) {
                for (int i = 0; i < paragraph.getSentences().size(); i++) {
                    Sentence s = (Sentence) paragraph.getSentences().get(i);
                    if (s == null) {
                        continue;
                    }
                    // The loop stops at the first sentence sharing the first highlighted id; null
                    // sentences are skipped without adding length.
                    if (TextUtils.equals(s.getSentenceId(), start.getSentenceId())) {
                        break;
                    }
                    forePosition += s.getContent().length();
                }

            }
            int hlLength = 0;
            for (Sentence s : curHl) {
                if (s != null && s.getContent() != null) {
                    hlLength += s.getContent().length();
                }
            }
            int end = forePosition + hlLength;
            end = end > editable.length() ? editable.length() : end;
            // Setting the span object again on the same builder moves it instead of adding a
            // second copy.
            editable.setSpan(resultView.getForeSpan(), forePosition, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // When nothing is listed for this position, every span on the text is cleared, not
            // just the highlight.
            editable.clearSpans();
        }
    }

    private SpannableStringBuilder takeEditableBuilder(EditText editText) {
        SpannableStringBuilder ssb = (SpannableStringBuilder) editText.getText();
        ssb.clear();
        return ssb;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does not notify; the caller must refresh the RecyclerView.
     */
    public void clear() {
        this.items.clear();
    }

    /**
     * Each call rebinds every row, so appending paragraphs one at a time refreshes the whole list
     * each time.
     */
    public void addItem(Paragraph paragraph) {
        this.items.add(paragraph);
        this.notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored; a negative one reaches ArrayList.remove and
     * throws.
     */
    public void removeItem(int position) {
        if (position < items.size()) {
            this.items.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Like clear, this does not notify.
     */
    public void addAll(Collection<Paragraph> collection) {
        this.items.addAll(collection);
    }

    /**
     * Holds one row's views and installs its touch, label-click and selection listeners once, at
     * creation. The listeners read ResultView state when the event arrives, so they follow state
     * changes without a rebind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View progressLayout;

        public NodeProgressBar progressBar;

        public ImeTextView categoryView;

        public EditText contentView;

        View splitLine;

        View iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            progressLayout = itemView.findViewById(R.id.progress_layout);
            // The progress bar is looked up inside the progress layout, not the row root.
            progressBar = (NodeProgressBar) progressLayout.findViewById(R.id.node_progress);
            categoryView = (ImeTextView) itemView.findViewById(R.id.meeting_submit_category);
            contentView = (EditText) itemView.findViewById(R.id.meeting_submit_content);
            splitLine = itemView.findViewById(R.id.meeting_split_line);
            iconView = itemView.findViewById(R.id.v_icon);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While recording, every touch is consumed so the text cannot be focused or
                    // edited, and the tip appears once per gesture, on finger up.
                    if (resultView.getCurrentState() == resultView.getRecordState()) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ToastUtil.showToast(InputCoreManager.getAppContext(), R.string.record_no_click_tip, Toast.LENGTH_SHORT);
                        }
                        return true;
                    }

                    // Touches are also swallowed when ResultView reports no data or the row's text
                    // is empty.
                    if (resultView.isEmptyAdapterData()) {
                        return true;
                    }
                    String content = contentView.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        return true;
                    }
                    // Every event that gets this far reports its raw point, not only finger up.
                    if (touchListener != null) {
                        touchListener.onTouchPoint((int) event.getRawX(), (int) event.getRawY());
                    }
                    // On finger up, event 3 is posted, the current state handles a click on this
                    // row, and the play controls are shown.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        resultView.postEvent(3);
                        resultView.getCurrentState().onItemClick(ItemViewHolder.this.itemView);
                        resultView.showPlayControl();
                    }
                    // Returning false lets the EditText handle the touch itself, so focus and
                    // caret placement still happen.
                    return false;
                }
            });

            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Renaming a speaker is offered only outside recording, with data present, and
                    // in voice-print mode.
                    if (resultView.getCurrentState() == resultView.getRecordState()) {
                        return;
                    }
                    if (resultView.isEmptyAdapterData()) {
                        return;
                    }
                    if (!resultView.isVoicePrintMode()) {
                        return;
                    }
                    int index = getLayoutPosition();
                    // The layout position is -1 when the row is not laid out, so the check
                    // prevents indexing with it.
                    if (index >= 0) {
                        resultView.showEditNameDialog(items.get(index));
                    }
                }
            });

            ((NoteEditText) contentView).setOnSelectionChangedListener(new NoteEditText.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(int selStart, int selEnd) {
                    // Confines the caret to the focused sentence. Its range starts at the
                    // presenter's focus start and runs for the length of the focus sentence's
                    // content. A selection inside the range collapses to its end, one starting
                    // before snaps to the range start, and one ending after snaps to the range
                    // end, each clamped to the text length. Example: with start 10 and length 6, a
                    // selection from 12 to 14 becomes a caret at 14, and a tap at 3 moves to 10.
                    int startPosition = resultView.getEditPresenter().getFocusStartPosition();
                    int endPosition = 0;
                    if (resultView.getEditPresenter().getFocusSentence() != null
                            && !TextUtils.isEmpty(resultView.getEditPresenter().getFocusSentence().getContent())) {
                        endPosition = startPosition + resultView.getEditPresenter().getFocusSentence().getContent().length();
                    }
                    // With no focus sentence, endPosition stays 0; raising it to the start turns
                    // the range into a single caret position.
                    if (endPosition < startPosition) {
                        endPosition = startPosition;
                    }
                    int length = contentView.getText().length();
                    if (selStart >= startPosition && selEnd <= endPosition) {
                        contentView.setSelection(selEnd, selEnd);
                    } else if (selStart < startPosition) {
                        startPosition = startPosition > length ? length : startPosition;
                        contentView.setSelection(startPosition, startPosition);
                    } else if (selEnd > endPosition) {
                        endPosition = endPosition > length ? length : endPosition;
                        contentView.setSelection(endPosition, endPosition);
                    }
                }
            });
        }

        public void showProgress() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        public void dismissProgress() {
            progressLayout.setVisibility(View.GONE);
        }

        public void setProgress(int percentage) {
            // Passes the percentage to the progress bar's node-based setter.
            progressBar.setProgressByNode(percentage);
        }
    }


}
