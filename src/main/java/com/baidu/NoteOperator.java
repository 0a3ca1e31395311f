/*
 * Shows the two-item "new record" dialog and sends the choice to a NoteMenuController as a request
 * code. If audio permission is granted, the controller runs at once. If not, the permission is
 * requested, and the activity's result has to come back through handlePermissionResult. That call
 * reaches the controller made by the last showCreateDialog.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.input_heisha.R;

/**
 * The "new record" choice of the meeting-notes list: a note of one speaker or a meeting of
 * several. Both record audio, so without the permission it is asked for first (request 400 or
 * 402, as NoteMenuController resumes them).
 */
public class NoteOperator {
    private AlertDialog dialog;
    private NoteMenuController controller;

    public void showCreateDialog(final Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        // A new controller for each dialog, so later permission results go to the newest one.
        controller = new NoteMenuController(activity);
        // Closes any earlier dialog first, so only one is shown at a time.
        dismiss();
        String[] items = {context.getString(R.string.meeting_create_single),
                context.getString(R.string.meeting_create_more)};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.meeting_add_note)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Item 0 (one speaker) gives 400; the other item (several speakers) gives
                        // 402.
                        int code = which == 0 ? 400 : 402;
                        AudioPermissionHelper permissions = new AudioPermissionHelper();
                        if (permissions.hasAudioPermissions()) {
                            // With permission already granted, this is the same path a granted
                            // request takes later.
                            controller.handlePermissionResult(code);
                        } else {
                            permissions.requestAudioPermissions(activity, code);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void handlePermissionResult(int requestCode) {
        // Before the first showCreateDialog there is no controller, and the result is dropped.
        if (controller != null) {
            controller.handlePermissionResult(requestCode);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so calling dismiss again does nothing.
        dialog = null;
    }
}
