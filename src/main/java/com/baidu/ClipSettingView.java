/*
 * Clipboard settings page. The user picks a record limit from five radio-style rows and toggles a
 * notification checkbox, and Finish saves the choices and closes the hosting Activity. The
 * constructor inflates the layout and wires the listeners, but handleIntent must run before the
 * rows get labels and a selection, because it loads the values and names arrays and sets
 * currentIndex. Choices live only in currentIndex and the checkbox until save writes them to
 * ClipboardSettings, RecordSaver, SlideConfig and ClipStore. Setting the limit below the stored
 * record count, or deleting all records, first asks for confirmation in a dialog.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;

/**
 * 剪贴板设置view。
 *
 */
public class ClipSettingView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IntentPage {
    private final Context mContext;
    /**
     * Limit values parallel to numberViews by index; null until handleIntent loads them.
     */
    private int[] numberValues;
    private View[] numberViews;
    /**
     * -1 means no row is selected: none matched the stored limit or handleIntent has not run.
     * setSelection and save both treat it as no choice.
     */
    private int currentIndex = -1;

    private CompoundButton cbNotifycation;

    /**
     * Source of the notification flag, read through isDefaultEnabled and written in save.
     */
    private SlideConfig mClipData;

    public ClipSettingView(Context context) {
        super(context);
        this.mContext = context;

        init();
        setupViews();

    }

    /**
     * 初始化控件。
     */
    public final void setupViews() {
        // A click on this view itself, outside the inner controls that take their own clicks,
        // closes the page without saving.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // inflate attaches the layout to this view, so the findViewById calls below search it.
        inflate(mContext, R.layout.front_clip_setting, this);
        ImeTextView btnDeleteAll = (ImeTextView) findViewById(R.id.btn_clean_clipboard);
        View btnAllowNotification = findViewById(R.id.btn_allownotification);
        cbNotifycation = (CompoundButton) findViewById(R.id.checkbox_allownotification);
        Button btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setTypeface(FontManager.getInstance().getTypeface());
        View divider = findViewById(R.id.checkbox_line);

        btnDeleteAll.setOnClickListener(this);
        btnFinish.setOnClickListener(this);

        // Row order here defines indices 0 to 4, which onClick passes to setSelection and
        // handleIntent matches to entries of the values array.
        numberViews = new View[] { findViewById(R.id.checkbox1),
                findViewById(R.id.checkbox2), findViewById(R.id.checkbox3),
                findViewById(R.id.checkbox4), findViewById(R.id.checkbox5) };
        btnAllowNotification.setOnClickListener(this);
        cbNotifycation.setOnCheckedChangeListener(this);

        // With the black skin, text colours and drawables are replaced by theme resources, and
        // each of the five rows is recoloured the same way.
        if (ThemeColors.isBlackSkinAvailable()) {
            btnDeleteAll.setTextColor(ThemeColors.themeColor);

            for (View item : numberViews) {
                ImeTextView tv = (ImeTextView) item.findViewById(R.id.name);
                ImageView normalRadio = (ImageView) item.findViewById(R.id.normal_radio);
                ImageView radio = (ImageView) item.findViewById(R.id.radio);

                tv.setTextColor(ThemeColors.getLayoutResource(46));
                normalRadio.setImageResource(ThemeColors.getLayoutResource(47));
                radio.setImageResource(ThemeColors.getLayoutResource(48));
                radio.setBackgroundResource(ThemeColors.getLayoutResource(49));
            }

            divider.setBackgroundResource(ThemeColors.getLayoutResource(50));

            cbNotifycation.setButtonDrawable(ThemeColors.getLayoutResource(51));

            btnFinish.setBackgroundResource(ThemeColors.getLayoutResource(52));
        }

        for (View item : numberViews) {
            item.setOnClickListener(this);
        }
    }

    public final void init() {

        mClipData = SlideConfig.getInstance();
    }

    @Override
    public void handleIntent(Intent intent) {

        // setChecked triggers onCheckedChanged, which does nothing, so this only updates the
        // display.
        cbNotifycation.setChecked(mClipData.isDefaultEnabled());

        numberValues = mContext.getResources().getIntArray(
                R.array.clip_number_values);
        String[] names = mContext.getResources().getStringArray(
                R.array.clip_number_names);
        // If the values array does not have exactly one entry per row, the rows stay unlabelled
        // and currentIndex is left unchanged.
        if (null == numberValues || null == numberViews
                || numberValues.length != numberViews.length) {
            return;
        }

        for (int i = 0; i < numberViews.length; i++) {

            TextView textView = (TextView) numberViews[i]
                    .findViewById(R.id.name);
            textView.setText(names[i]);
            // Marks the row whose value equals the stored limit. If no value matches, every row is
            // unmarked and currentIndex stays -1.
            if (ClipboardSettings.getInstance().getCurrentNumber() == numberValues[i]) {
                numberViews[i].findViewById(R.id.radio).setVisibility(View.VISIBLE);
                numberViews[i].findViewById(R.id.name).setSelected(true);
                currentIndex = i;
            } else {
                numberViews[i].findViewById(R.id.radio).setVisibility(View.INVISIBLE);
                numberViews[i].findViewById(R.id.name).setSelected(false);
            }
        }
    }

    /**
     * Changes only the row markers and currentIndex; nothing is stored until save runs.
     */
    private void setSelection(int index) {
        // Clicking the already selected row does nothing.
        if (currentIndex == index) {
            return;
        }
        if (null == numberValues || null == numberViews
                || numberValues.length != numberViews.length) {
            return;
        }

        // Indices outside the row range are ignored.
        if (index < 0 || index >= numberViews.length) {
            return;
        }

        for (View item : numberViews) {
            item.findViewById(R.id.radio).setVisibility(View.INVISIBLE);
            item.findViewById(R.id.name).setSelected(false);
        }
        numberViews[index].findViewById(R.id.radio).setVisibility(View.VISIBLE);
        numberViews[index].findViewById(R.id.name).setSelected(true);
        currentIndex = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_allownotification:

            // Clicking the whole row toggles the checkbox, so the row acts as a larger target for
            // it.
            cbNotifycation.setChecked(!cbNotifycation.isChecked());

            break;
        case R.id.checkbox1:
            setSelection(0);
            break;
        case R.id.checkbox2:
            setSelection(1);
            break;
        case R.id.checkbox3:
            setSelection(2);
            break;
        case R.id.checkbox4:
            setSelection(3);
            break;
        case R.id.checkbox5:
            setSelection(4);
            break;
        case R.id.btn_clean_clipboard:
            // The event is recorded before the empty check, so it counts even when there is
            // nothing to delete.
            StatisticsManager.getInstance()
                    .recordEvent(152);
            // An empty store shows a toast instead of the confirmation dialog.
            if (RecordSaver.getInstance(mContext).count() == 0) {
                ToastUtil.show(mContext,
                        R.string.front_clip_clipboard_empty, Toast.LENGTH_SHORT);
            } else {
                UiUtils.createAlertDialogByResId(
                        mContext,
                        null,
                        R.drawable.icon,
                        -1,
                        R.string.front_quickinput_delete_all_warning,
                        null,
                        R.string.bt_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Confirming clears all records, stores any pending settings and
                                // closes the page; cancelling only closes the dialog.
                                RecordSaver.getInstance(mContext).clear();
                                save();
                                finish();
                            }
                        },
                        R.string.bt_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            break;
        case R.id.btn_finish:
            // With no row selected the limit check is skipped and the page saves and closes
            // directly; currentIndex -1 fails the first test before numberValues is read.
            if (currentIndex >= 0 && currentIndex < numberValues.length) {
                // Example: a chosen limit of 20 with 35 stored records opens the warning dialog,
                // and a limit at or above the count saves at once. The return keeps the page open
                // until the user answers.
                if (numberValues[currentIndex] < RecordSaver.getInstance(
                        mContext).count()) {
                    UiUtils.createAlertDialogByResId(
                            mContext,
                            null,
                            R.drawable.icon,
                            -1,
                            R.string.front_clip_setting_delete_old,
                            null,
                            R.string.bt_confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    save();
                                    finish();
                                }
                            },
                            R.string.bt_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }
            }
            save();
            finish();
            break;
        }
    }

    private void finish() {
        // Only an Activity context is finished; with any other context the page stays open.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            activity.finish();
        }
    }

    /**
     * Writes only values that changed. The limit goes to both ClipboardSettings and RecordSaver.
     * Turning notification off cancels the shown notification before ClipStore is saved.
     */
    private void save() {
        // The stored limit is read back from ClipboardSettings before it is passed to RecordSaver,
        // so both hold the same value.
        if (currentIndex >= 0 && currentIndex < numberValues.length) {
            int number = numberValues[currentIndex];
            if (number != ClipboardSettings.getInstance().getCurrentNumber()) {
                ClipboardSettings.getInstance().setCurrentNumber(number);
                RecordSaver.getInstance(mContext).saveCurrentNumber(
                        ClipboardSettings.getInstance().getCurrentNumber());
            }
        }
        // ClipStore is saved only when the checkbox differs from the stored flag; leaving it
        // unchanged writes nothing.
        if (cbNotifycation.isChecked() != mClipData.isDefaultEnabled()) {
            mClipData.setDefaultEnabled(cbNotifycation.isChecked());
            if (!mClipData.isDefaultEnabled()) {
                // 关闭通知栏
                ClipboardNotifier.getInstance(mContext).cancelNotification();
            }
            ClipStore.getInstance(mContext).save();
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

}
