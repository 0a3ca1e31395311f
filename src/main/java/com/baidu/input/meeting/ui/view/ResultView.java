/*
 * Shows a MeetingDetail's transcript in a RecyclerView whose rows are Paragraphs built by
 * TranscriptBuilder and held by a ResultAdapter. A State object decides what a row tap does:
 * recordState ignores taps, playState focuses the paragraph's first sentence in the EditPresenter
 * and posts event 0, and editState only focuses. Note callbacks rebind the rows or switch the
 * state, and the recorder's ready and exit callbacks switch between the record and play states.
 * Player positions refill hlSentenceMap, which is published through getHlSentenceMap; onExitView
 * drops both listeners and the highlights.
 */
package com.baidu.input.meeting.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.AsrResult;
import com.baidu.MeetingDetail;
import com.baidu.NoteCallback;
import com.baidu.NoteStateCallback;
import com.baidu.Paragraph;
import com.baidu.RecognitionError;
import com.baidu.RecognitionListener;
import com.baidu.RecordLimitListener;
import com.baidu.ResultAdapter;
import com.baidu.Sentence;
import com.baidu.SentenceUpdateListener;
import com.baidu.SpeakerInfo;
import com.baidu.SpeakerSegment;
import com.baidu.TranscriptBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transcript of a meeting note, one row a paragraph of one speaker. While the note is being
 * recorded (status 1) the rows are read-only; afterwards tapping a row focuses its first sentence
 * and asks the screen to play it. Events to the screen: 0 play/pause the focused sentence,
 * 2 show the player controls, 3 pause playing. It follows the note (NoteCallback), the recorder
 * (recording starts and ends: RecognitionListener) and the player, whose position highlights the
 * sentence being played.
 */
public class ResultView extends FrameLayout implements NoteCallback, RecognitionListener,
        RecordLimitListener, NoteStateCallback {

    public interface OnResultViewEventListener {
        void onResultViewEvent(int type);
    }

    /** What a tap on a row does in the view's current state. */
    public interface State {
        void onItemClick(View itemView);
    }

    /** The sentence being played or edited, and where its text starts in its row. */
    public static class EditPresenter {
        private Sentence focusSentence;
        private int focusStartPosition;

        /**
         * Adds up the lengths of the non-null contents before index, so the offset is where the
         * chosen sentence starts in the row's joined text. E.g. sentences "Hi. " (4 chars) and
         * "Yes." with index 1 give offset 4. An index past the end leaves focusSentence null with
         * the offset at the full summed length; null sentences leave it null with 0.
         */
        void focus(Paragraph paragraph, int index) {
            // Reset first so a failed lookup never keeps the previous focus.
            focusSentence = null;
            focusStartPosition = 0;
            List<Sentence> sentences = paragraph.getSentences();
            for (int i = 0; sentences != null && i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                if (i == index) {
                    focusSentence = sentence;
                    return;
                }
                if (sentence != null && sentence.getContent() != null) {
                    focusStartPosition += sentence.getContent().length();
                }
            }
        }

        public Sentence getFocusSentence() {
            return focusSentence;
        }

        public int getFocusStartPosition() {
            return focusStartPosition;
        }
    }

    private final ResultAdapter adapter;
    private final EditPresenter editPresenter = new EditPresenter();
    /**
     * Row index to the sentences lit in it. Rebuilt on each player position; cleared on bind, on
     * recorder ready, on exit and on player error or completion.
     */
    private final Map<Integer, List<Sentence>> hlSentenceMap = new HashMap<>();
    /**
     * One shared span instance, handed out by getForeSpan.
     */
    private final ForegroundColorSpan foreSpan = new ForegroundColorSpan(0xFF4B94FF);
    private OnResultViewEventListener eventListener;
    private SentenceUpdateListener updateListener;
    private MeetingDetail detail;

    private final State recordState = new State() {
        @Override
        public void onItemClick(View itemView) {
        }
    };

    private final State playState = new State() {
        @Override
        public void onItemClick(View itemView) {
            Paragraph paragraph = paragraphAt(itemView);
            if (paragraph != null) {
                editPresenter.focus(paragraph, 0);
                if (editPresenter.getFocusSentence() != null) {
                    // Posted only when a sentence was found, so a paragraph without sentences
                    // starts nothing.
                    postEvent(0);
                }
            }
        }
    };

    private final State editState = new State() {
        @Override
        public void onItemClick(View itemView) {
            Paragraph paragraph = paragraphAt(itemView);
            if (paragraph != null) {
                // Focuses without posting an event, so editing a row does not start playback.
                editPresenter.focus(paragraph, 0);
            }
        }
    };

    /**
     * bindData and the note and recorder callbacks move this between recordState and playState;
     * editState is only handed out through getEditState.
     */
    private State currentState = playState;

    public ResultView(Context context) {
        this(context, null);
    }

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ResultAdapter(context, this);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private Paragraph paragraphAt(View itemView) {
        Object tag = itemView.getTag();
        // Only an Integer tag is read as an adapter position; any other or missing tag gives null,
        // and both tap states then do nothing.
        return tag instanceof Integer ? adapter.getItem((Integer) tag) : null;
    }

    public void setOnResultViewEvent(OnResultViewEventListener listener) {
        this.eventListener = listener;
    }

    public void setUpdateSentenceListener(SentenceUpdateListener listener) {
        this.updateListener = listener;
    }

    public void bindData(MeetingDetail detail) {
        this.detail = detail;
        // The current rows are copied before the adapter is cleared, so the builder still receives
        // the old paragraphs.
        List<Paragraph> paragraphs = new TranscriptBuilder()
                .buildParagraphsFromDetail(detail, new ArrayList<>(adapter.getItems()));
        adapter.clear();
        adapter.addAll(paragraphs);
        hlSentenceMap.clear();
        // The detail must be non-null because its status is read here; status 1 makes taps inert,
        // and any other status allows tap-to-play.
        currentState = detail.getStatus() == 1 ? recordState : playState;
        adapter.notifyDataSetChanged();
    }

    public State getCurrentState() {
        return currentState;
    }

    public State getRecordState() {
        return recordState;
    }

    public State getEditState() {
        return editState;
    }

    public EditPresenter getEditPresenter() {
        return editPresenter;
    }

    public Sentence getFocusSentence() {
        return editPresenter.getFocusSentence();
    }

    public List<Paragraph> getFocusTabContent() {
        return adapter.getItems();
    }

    public boolean isVoicePrintMode() {
        return detail != null && detail.isVoicePrintMode();
    }

    /** True when no row holds any text. */
    public boolean isEmptyAdapterData() {
        // Also true for an empty adapter; null rows and rows whose content is null or empty don't
        // count.
        for (Paragraph paragraph : adapter.getItems()) {
            if (paragraph != null && !TextUtils.isEmpty(paragraph.getContent())) {
                return false;
            }
        }
        return true;
    }

    /** Highlighted sentences per row (those being played). */
    public Map<Integer, List<Sentence>> getHlSentenceMap() {
        return hlSentenceMap;
    }

    public ForegroundColorSpan getForeSpan() {
        return foreSpan;
    }

    public void postEvent(int type) {
        if (eventListener != null) {
            eventListener.onResultViewEvent(type);
        }
    }

    public void showPlayControl() {
        postEvent(2);
    }

    /** Lets the user rename the speaker of a row; every row of that speaker takes the name. */
    public void showEditNameDialog(final Paragraph paragraph) {
        final EditText input = new EditText(getContext());
        input.setText(paragraph.getSpeakerName());
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // Blank input closes the dialog with nothing changed.
                        if (name.isEmpty()) {
                            return;
                        }
                        for (Paragraph p : adapter.getItems()) {
                            // Matches by speaker id, so every row of that speaker is renamed,
                            // including rows with a null id when the tapped row's id is null.
                            if (TextUtils.equals(p.getSpeakerId(), paragraph.getSpeakerId())) {
                                p.setSpeakerName(name);
                            }
                        }
                        // The new name changes only the rows held here; no listener is told.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onExitView() {
        // Callbacks still update the rows afterwards, but they post no events.
        eventListener = null;
        updateListener = null;
        hlSentenceMap.clear();
    }

    // ---- The note ----

    @Override
    public void onCreateNoteSuc(MeetingDetail detail) {
        bindData(detail);
    }

    @Override
    public void onOpenNoteSuc(MeetingDetail detail) {
        bindData(detail);
    }

    @Override
    public void onJoinMeetingSuc(MeetingDetail detail) {
        bindData(detail);
    }

    @Override
    public void onNotePaused(MeetingDetail detail) {
        // A pause keeps the rows but lets taps play sentences again.
        currentState = playState;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinishNoteSuc(MeetingDetail detail) {
        // bindData would pick recordState if the finished detail still had status 1, so playState
        // is forced after it.
        bindData(detail);
        currentState = playState;
    }

    @Override
    public void onPCSyncSucc() {
    }

    @Override
    public void onPollError(int error) {
    }

    @Override
    public void onTitleChanged(String title) {
    }

    /** New speaker names go to their rows. */
    @Override
    public void onMemberChanged(List<SpeakerInfo> members) {
        if (members == null) {
            return;
        }
        for (SpeakerInfo member : members) {
            for (Paragraph paragraph : adapter.getItems()) {
                // Each member is checked against every row by id; rows of speakers not in the list
                // keep their names and colours.
                if (TextUtils.equals(paragraph.getSpeakerId(), member.getId())) {
                    paragraph.setSpeakerName(member.getName());
                    paragraph.setColorIndex(member.getColorIndex());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestMemberSentences(String memberId, List<Sentence> sentences) {
    }

    /** The speakers were told apart anew: the rows are rebuilt. */
    @Override
    public void onVoicePrintUpdate(List<SpeakerSegment> speakerSegments) {
        if (detail != null) {
            // Rebuilds from the stored detail; the segments passed in are not read here.
            bindData(detail);
        }
    }

    // ---- The recorder ----

    @Override
    public void onReady() {
        // Recording starts: taps become inert and old highlights are dropped.
        currentState = recordState;
        hlSentenceMap.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBegin(String jsonString) {
    }

    @Override
    public void onEnd(String jsonString) {
    }

    @Override
    public void onVolume(int volume, int size) {
    }

    @Override
    public void onExit() {
        // The recorder has stopped, so taps play sentences again.
        currentState = playState;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPcmData(byte[] pcmData, int size1, int size2) {
    }

    @Override
    public void onResult(String partialResult, String position, int result) {
    }

    /** A recognised stretch was saved with the note: the rows are read again. */
    @Override
    public void onFinish(String finishCode, RecognitionError error, String result, String extra,
                         AsrResult asrResult, int cancelled) {
        if (detail != null) {
            // Same rebuild as bindData, but the state and the highlights stay as they are.
            List<Paragraph> paragraphs = new TranscriptBuilder()
                    .buildParagraphsFromDetail(detail, new ArrayList<>(adapter.getItems()));
            adapter.clear();
            adapter.addAll(paragraphs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void maxRecordTimeNear() {
    }

    @Override
    public void maxRecordTimeReached() {
    }

    // ---- The player ----

    @Override
    public void onPlayerPrepared(int status) {
    }

    @Override
    public void onPlayerError(int reason) {
        clearHighlight();
    }

    @Override
    public void onPlayerStart() {
    }

    /** Highlights the sentence the playing position (ms) falls in. */
    @Override
    public void onPlayerPostion(long duration, float progress) {
        // Duration times progress gives the playing time in ms, e.g. 60000 ms at 0.25 is 15000.
        long position = (long) (duration * progress);
        // Cleared first so only sentences under the current time stay lit.
        hlSentenceMap.clear();
        List<Paragraph> paragraphs = adapter.getItems();
        for (int row = 0; row < paragraphs.size(); row++) {
            List<Sentence> sentences = paragraphs.get(row).getSentences();
            for (int i = 0; sentences != null && i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                // Start is inclusive and end exclusive, so at 15000 a sentence from 12000 to 15000
                // is not lit but one starting at 15000 is.
                if (sentence != null && sentence.getStartTime() <= position && position < sentence.getEndTime()) {
                    List<Sentence> hl = new ArrayList<>();
                    hl.add(sentence);
                    // Each hit gets a fresh one-item list, so if two sentences of one row cover
                    // the time, the later one replaces the earlier.
                    hlSentenceMap.put(row, hl);
                }
            }
        }
        // Refreshes on every position callback, even when the lit sentences did not change.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSeekComplete(long millisecond, float progress) {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPlayerComplete() {
        clearHighlight();
    }

    private void clearHighlight() {
        // Refreshes only when something was lit, so repeated errors or completions cost no redraw.
        if (!hlSentenceMap.isEmpty()) {
            hlSentenceMap.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
