/*
 * Dispatches messages to the MeetingView returned by getTarget: what 0 calls loadNotes, 1
 * onDeleteConfirmed and 2 onEditClosed. Messages are dropped when the target is null, and other
 * values are ignored.
 */
package com.baidu;

import android.os.Message;

public class MeetingHandler extends WeakHandler<MeetingView> {

    public MeetingHandler(MeetingView meetingView) {
        super(meetingView);
    }

    @Override
    public void handleMessage(Message message) {
        MeetingView activity = getTarget();
        if (activity == null) {
            return;
        }

        switch (message.what) {
            case 0:
                activity.loadNotes();
                break;
            case 1:
                activity.onDeleteConfirmed();
                break;
            case 2:
                activity.onEditClosed();
                break;
        }
    }
}
