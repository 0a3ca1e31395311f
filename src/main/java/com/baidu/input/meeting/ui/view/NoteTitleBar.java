/*
 * Builds a bar of a back button, a single-line title field filling the spare width, a share button
 * and a save button shown only for note type 1; every click goes out through one listener.
 * savedTitle holds the last title known to be stored. bindData and onTitleChanged set it from
 * outside, and saveNewTitle, run when the title loses focus, reports the trimmed text only if it
 * is non-empty and differs from it. Focusing the title clears the focus of the linked ResultView.
 * Of the NoteCallback methods, only the title change and the create, open and join results are
 * handled.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.MeetingDetail;
import com.baidu.NoteCallback;
import com.baidu.Sentence;
import com.baidu.SpeakerInfo;
import com.baidu.SpeakerSegment;

import java.util.List;

/**
 * The title bar of a note: back, the editable title, share and "save on this device" (meetings
 * with several devices). Clicks go out as types 0 back, 3 share, 4 save for several devices.
 */
public class NoteTitleBar extends LinearLayout implements NoteCallback {

    public interface OnNoteTitleBarEventListener {
        void onNoteTitleBarClick(int type);

        void onNoteTitleChanged(String title);
    }

    private final EditText titleView;
    private final Button saveButton;
    private OnNoteTitleBarEventListener listener;
    /**
     * While null, focusing the title takes focus from nothing else.
     */
    private ResultView focusTarget;
    /**
     * Starts empty, so a first non-empty edit before any bind counts as a change.
     */
    private String savedTitle = "";

    public NoteTitleBar(Context context) {
        this(context, null);
    }

    public NoteTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(v -> click(0));
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new EditText(context);
        titleView.setSingleLine(true);
        // Gaining focus clears the result view's focus, so only one editor is active. Losing focus
        // commits the edit, so tapping elsewhere is enough to save.
        titleView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (focusTarget != null) {
                    focusTarget.clearFocus();
                }
            } else {
                saveNewTitle();
            }
        });
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button share = new Button(context);
        share.setText("分享");
        share.setOnClickListener(v -> click(3));
        addView(share, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        saveButton = new Button(context);
        saveButton.setText("保存");
        saveButton.setOnClickListener(v -> click(4));
        // Hidden until bindData finds note type 1.
        saveButton.setVisibility(GONE);
        addView(saveButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void click(int type) {
        if (listener != null) {
            listener.onNoteTitleBarClick(type);
        }
    }

    public void setOnNoteTitleBarEvent(OnNoteTitleBarEventListener listener) {
        this.listener = listener;
    }

    /** The result view loses its editing focus while the title is edited. */
    public void setOnTitleFocusListener(ResultView resultView) {
        this.focusTarget = resultView;
    }

    public void bindData(MeetingDetail detail) {
        // A null detail leaves the title and the button as they are.
        if (detail == null) {
            return;
        }
        savedTitle = detail.getTitle() == null ? "" : detail.getTitle();
        titleView.setText(savedTitle);
        // Any type but 1 hides the button, which also undoes an earlier bind that showed it.
        saveButton.setVisibility(detail.getNoteType() == 1 ? VISIBLE : GONE);
    }

    public String getTitle() {
        return titleView.getText().toString().trim();
    }

    /** Hands an edited, non-empty title to the listener once. */
    public void saveNewTitle() {
        String title = getTitle();
        // E.g. with "Plan" saved, typing " Plan " trims to "Plan" and is not reported; an emptied
        // title is not reported either, and the old one stays saved.
        if (!TextUtils.isEmpty(title) && !title.equals(savedTitle)) {
            // Updated before the listener runs, so a repeat call such as the next focus loss
            // doesn't report the same title again.
            savedTitle = title;
            if (listener != null) {
                listener.onNoteTitleChanged(title);
            }
        }
    }

    @Override
    public void onTitleChanged(String title) {
        savedTitle = title == null ? "" : title;
        // While the user is typing, the field is left alone so their text is not overwritten; the
        // new savedTitle still decides what counts as a change when focus leaves.
        if (!titleView.hasFocus()) {
            titleView.setText(savedTitle);
        }
    }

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
    }

    @Override
    public void onFinishNoteSuc(MeetingDetail detail) {
    }

    @Override
    public void onPCSyncSucc() {
    }

    @Override
    public void onPollError(int error) {
    }

    @Override
    public void onMemberChanged(List<SpeakerInfo> members) {
    }

    @Override
    public void onRequestMemberSentences(String memberId, List<Sentence> sentences) {
    }

    @Override
    public void onVoicePrintUpdate(List<SpeakerSegment> speakerSegments) {
    }
}
