/*
 * Rebuilds a scrollable row of name labels from the members map of a MeetingDetail on each
 * bindData call, colouring each label by its colour index through MeetingUtils. Taps report the
 * member id to the one registered listener. Only the label whose id equals the detail's cuid gets
 * a long-tap handler, which opens a single-line dialog and reports a trimmed, non-empty new name
 * with that id.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.MeetingDetail;
import com.baidu.MeetingUtils;
import com.baidu.SpeakerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a meeting as a row of names in their colours; a tap selects a member, a long
 * tap on this device's own name edits the nick name.
 */
public class MembersView extends HorizontalScrollView {

    public interface OnMemberSelectedListener {
        void onMemberSelected(String memberId);

        void onNickNameEdit(String selectedMemberId, String newNickName);
    }

    private final LinearLayout row;
    private OnMemberSelectedListener listener;

    public MembersView(Context context) {
        this(context, null);
    }

    public MembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView takes a single direct child, so every label goes into this inner
        // row.
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setOnMemberSelected(OnMemberSelectedListener listener) {
        this.listener = listener;
    }

    /** Shown only for meetings (more than one member). */
    public void bindData(MeetingDetail detail) {
        // Old labels are dropped first so repeated binds don't stack up.
        row.removeAllViews();
        // A null detail or a null map counts as no members. The labels follow the iteration order
        // of the map's values.
        List<SpeakerInfo> members = detail == null || detail.getMembers() == null
                ? new ArrayList<SpeakerInfo>() : new ArrayList<>(detail.getMembers().values());
        // Visibility is reset on every bind, so a view hidden earlier shows again once a second
        // member appears.
        setVisibility(members.size() > 1 ? VISIBLE : GONE);
        final String self = detail == null ? null : detail.getCuid();
        // 8 dp in pixels; at density 2 this is 16 px on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (final SpeakerInfo member : members) {
            TextView name = new TextView(getContext());
            name.setText(member.getName());
            name.setTextColor(MeetingUtils.getColorByIndex(member.getColorIndex()));
            name.setPadding(padding, padding, padding, padding);
            // The listener is read at tap time, so one set after binding still gets taps.
            name.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMemberSelected(member.getId());
                }
            });
            // Comparing from the member id means a null cuid matches no one, so then no label can
            // be edited.
            if (member.getId() != null && member.getId().equals(self)) {
                name.setOnLongClickListener(v -> {
                    editNickName(member);
                    // Returning true consumes the long tap, so no ordinary click follows it.
                    return true;
                });
            }
            row.addView(name);
        }
    }

    private void editNickName(final SpeakerInfo member) {
        final android.widget.EditText input = new android.widget.EditText(getContext());
        input.setSingleLine(true);
        input.setText(member.getName());
        new android.app.AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // Blank or whitespace-only names are dropped. The label is not changed here;
                    // it shows the new name only after the next bindData.
                    if (!name.isEmpty() && listener != null) {
                        listener.onNickNameEdit(member.getId(), name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
