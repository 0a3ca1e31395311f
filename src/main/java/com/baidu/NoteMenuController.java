/*
 * Turns the two note menu items into actions that need audio permission. A single-person note
 * opens note creation, and a multi-person meeting first asks for an attendee number in a dialog.
 * When permission is missing, handleMenuItem requests it with code 400 or 402. The caller must
 * pass that code to handlePermissionResult, which repeats the action if permission is now held and
 * otherwise offers the app settings.
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.meeting.ui.view.MeetingNumberChooser;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input_heisha.R;

public class NoteMenuController {

    private Activity activity;

    private AudioPermissionHelper permissionHelper;

    public NoteMenuController(Activity activity) {
        this.activity = activity;
        this.permissionHelper = new AudioPermissionHelper();
    }

    /**
     * Menu ids other than the two note items match no case and are ignored.
     */
    public void handleMenuItem(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case R.id.note_main_single:
                if (permissionHelper.hasAudioPermissions()) {
                    openNoteList();
                } else {
                    // 400: request code for a single-person note
                    permissionHelper.requestAudioPermissions(activity, 400);
                }
                break;
            case R.id.note_main_more:
                if (permissionHelper.hasAudioPermissions()) {
                    openMeetingNumberDialog();
                } else {
                    // 402: request code for a multi-person meeting
                    permissionHelper.requestAudioPermissions(activity, 402);
                }
                break;
        }
    }


    private void openNoteList() {
        MeetingUtils.startNoteCreate(activity);
    }

    private void openMeetingNumberDialog() {
        showNumberChooserDialog();
    }

    /**
     * requestCode should be one of the codes given to requestAudioPermissions above; with
     * permission granted, any other code does nothing.
     */
    public void handlePermissionResult(int requestCode) {
        if (permissionHelper.hasAudioPermissions()) {
            switch (requestCode) {
                case 400:
                    //录音权限允许
                    openNoteList();
                    break;
                case 402:
                    openMeetingNumberDialog();
                    break;
            }
        } else {
            //显示权限允许框
            new PermissionResultDialog(activity, null, new PermissionResultDialog.ResultListener() {
                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(AlertDialog dialog) {
                    // Confirming opens the app settings page and finishes the host activity, while
                    // cancelling only closes the permission dialog.
                    PermissionUtil.openAppSettings();
                    if (activity instanceof Activity) {
                        activity.finish();
                    }
                }
            }, 8).show();
        }
    }

    private void showNumberChooserDialog() {
        // A new dialog is built on every call, and the chooser starts with its confirm text in the
        // layout's own color.
        final Dialog dialog = new Dialog(activity, R.style.NoteBaseDialog);
        dialog.setContentView(R.layout.view_meeting_number_choose_dialog);
        final ImeTextView meetingNumberOk = (ImeTextView) dialog.findViewById(R.id.meeting_number_ok);
        final ImeTextView hintText = (ImeTextView) dialog.findViewById(R.id.meeting_hint_text);
        final MeetingNumberChooser numberChooser = (MeetingNumberChooser) dialog.findViewById(R.id.number_chooser);
        numberChooser.setOnChangeListener(new MeetingNumberChooser.OnChangeListener() {
            @Override
            public void onNumberChange(int i) {
                // Only a positive number switches the confirm text to the blue color; other values
                // leave the color as it is.
                if (i > 0) {
                    meetingNumberOk.setTextColor(InputCoreManager.getAppContext().getResources().getColor(R.color.common_ime_blue));
                }
            }
        });
        dialog.findViewById(R.id.meeting_number_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero means no attendee count was chosen, so the dialog stays open and a toast
                // asks for a choice.
                if (numberChooser.getAttendNumber() == 0) {
                    ToastUtil.showToast(InputCoreManager.getAppContext(), R.string.meeting_number_please_choose, 0);
                    return;
                }
                LogCollector.getInstance().addValue(50185, numberChooser.getAttendNumber());
                StatisticsManager.getInstance().addCount(730);
                // The dialog is dismissed before the meeting screen starts, and the chosen count
                // is passed on to it.
                dialog.dismiss();
                MeetingUtils.startMeetingCreate(activity, numberChooser.getAttendNumber());
            }
        });
        dialog.show();
    }
}
