/*
 * Presents a wheel picker for a from/to language selection, with cancel and commit buttons.
 * onCreateViews inflates the layout, wires both buttons to onClick and sets the background by
 * night mode. onPrepare then attaches a new WheelLanguageManager and loads the picker's data, so
 * onCreateViews must have run first. Commit saves the selection, posts a LangSelectedEvent,
 * records a statistic and dismisses; onRelease drops all three references.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.view.wheel.WheelTransPicker;
import com.baidu.input_heisha.R;

public class TransLangSelectorPopup extends ArrowPopupBase implements View.OnClickListener {

    private WheelTransPicker wheelPicker;
    private WheelLanguageManager pickerManager;
    private View contentView;

    public TransLangSelectorPopup(ImePopupContainer popup) {
        super(popup);
    }

    @Override
    protected void onCreateViews() {
        // Clears the container first so that only this content is shown.
        popup.removeAllViews();
        contentView = LayoutInflater.from(popup.getContext()).inflate(R.layout.search_trans_selector_pop, null);
        wheelPicker = (WheelTransPicker) contentView.findViewById(R.id.trans_wheel_picker);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_commit).setOnClickListener(this);
        View vague = contentView.findViewById(R.id.v_vague_layer);
        // Night mode shows the overlay layer over a transparent background; day mode hides the
        // layer and uses the wheel background colour.
        if(ImeSettings.nightMode){
            vague.setVisibility(View.VISIBLE);
            contentView.setBackgroundColor(popup.getContext().getResources().getColor(R.color.transparent));
        }else {
            vague.setVisibility(View.GONE);
            contentView.setBackgroundColor(popup.getContext().getResources().getColor(R.color.wheel_bg));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        popup.addView(contentView, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                popup.dismiss();
                break;
            case R.id.tv_commit:
                // The statistic value joins the picker's from and to values with an underscore,
                // e.g. from "x" and to "y" give "x_y".
                WheelLangSelectedBean newSelection = wheelPicker.getCurrentSelected();
                pickerManager.saveSelected(newSelection);
                EventDispatcher.getInstance().post(new LangSelectedEvent(newSelection));
                StatManager.getInstance().record(50150,
                        newSelection.getFrom() + "_" + newSelection.getTo());
                popup.dismiss();
                break;
        }
    }

    @Override
    protected void onRelease() {
        // After release, both picker fields are null, so onCreateViews must run again before
        // onPrepare or onClick.
        pickerManager = null;
        wheelPicker = null;
        contentView = null;
    }

    @Override
    protected void onPrepare() {
        pickerManager = new WheelLanguageManager(popup.getContext());
        wheelPicker.setPickerManager(pickerManager);
        wheelPicker.setInitData();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Always false, with no side effects.
        return false;
    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected int measureBodyHeight(int maxHeight) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }
}
