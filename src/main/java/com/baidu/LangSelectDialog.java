/*
 * Builds a single dialog holding a translation language wheel; show, dismiss and isShowing all act
 * on that same dialog. Confirming posts the wheel's current pair on the event bus, while
 * cancelling posts nothing.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.input.ime.ocr.bean.OcrTranslateLanguagesSelectedEvent;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.view.wheel.WheelTransPicker;

/**
 * Picks the source and target language of a translation on two wheels; the pair picked is posted
 * as an OcrTranslateLanguagesSelectedEvent.
 */
public class LangSelectDialog {

    private final AlertDialog dialog;

    public LangSelectDialog(Context context) {
        final WheelLanguageManager manager = new WheelLanguageManager(context);
        final WheelTransPicker picker = new WheelTransPicker(context);
        // 200 density-independent pixels turned into pixels: at density 2.0 the wheel gets a
        // minimum height of 400.
        picker.setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        picker.setPickerManager(manager);
        picker.setInitData();
        // The wheel is filled with its data first and then turned to the pair the manager has
        // stored.
        picker.initSelectedPosition(manager.loadSelected());
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        WheelLangSelectedBean selected = picker.getCurrentSelected();
                        // With no current selection the OK button just closes the dialog without
                        // posting.
                        if (selected != null) {
                            EventBus.getInstance().post(new OcrTranslateLanguagesSelectedEvent(selected));
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
