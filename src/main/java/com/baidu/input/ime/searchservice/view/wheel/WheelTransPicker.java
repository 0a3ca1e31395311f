/*
 * Shows two side-by-side wheel pickers for choosing a translation source and target language,
 * filled from string resources or from lists passed to setLngData. The source list holds one extra
 * "auto" entry inserted at index 3, which the target list lacks, so equal indices in the two lists
 * name the same language only below 3. Positions are tracked in fromPos and toPos through
 * onItemSelected and the exchange button. A WheelLanguageManager, when set, supplies the saved
 * selection and builds the result object, so setPickerManager has to be called before the data is
 * loaded for the saved selection to be used.
 */
package com.baidu.input.ime.searchservice.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.ArrayUtils;
import com.baidu.StatisticsManager;
import com.baidu.ThemeColors;
import com.baidu.WheelLanguageManager;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.bean.WheelTransBean;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelTransPicker extends LinearLayout
        implements WheelPicker.OnItemSelectedListener{

    private Context mContext;
    private WheelPicker sourcePicker;
    private WheelPicker targetPicker;
    /**
     * Indices into sourceBeans and targetBeans respectively; updated by wheel selection, by the
     * swap button and when data or a saved selection is loaded.
     */
    private int fromPos, toPos;
    /**
     * Toggled by each swap made while the source is on "auto"; it decides which target index that
     * swap lands on.
     */
    private boolean flipped;
    /**
     * Time of the last tap on the swap button, used to ignore taps that come within 500 ms.
     */
    private long lastExchangeTime;
    private List<WheelTransBean> sourceBeans, targetBeans;
    private List<String> sourceLngNames, targetLngNames;
    private WheelLanguageManager pickerManager;

    public WheelTransPicker(Context context) {
        this(context, null);
    }

    public WheelTransPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
        bindPickerListeners();
    }

    private void initData() {
        List<String> fullNames = Arrays.asList(mContext.getResources().getStringArray(R.array.WheelLngDefault));
        List<String> lngNames = Arrays.asList(mContext.getResources().getStringArray(R.array.WheelLngShorthand));
        setLngData(fullNames, lngNames);
    }

    private void setupViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        mContext = context;
        sourceBeans = new ArrayList<>();
        targetBeans = new ArrayList<>();
        sourceLngNames = new ArrayList<>();
        targetLngNames = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View rootView = inflater.inflate(R.layout.layout_wheel_picker, this);

        sourcePicker = (WheelPicker) rootView.findViewById(R.id.wp_left_picker);
        targetPicker = (WheelPicker) rootView.findViewById(R.id.wp_right_picker);
        View exchange = rootView.findViewById(R.id.iv_exchange);

        if (ThemeColors.isBlackSkinAvailable()) {
            sourcePicker.setSelectedItemTextColor(ThemeColors.themeColor);
            targetPicker.setSelectedItemTextColor(ThemeColors.themeColor);
        }

        exchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is refreshed on every tap, including ignored ones, so a burst of
                // taps each less than 500 ms apart swaps only once, while the statistics count is
                // added for every tap.
                if (System.currentTimeMillis() - lastExchangeTime > 500) {
                    exchangeLanguage();
                }
                StatisticsManager.getInstance().addCount(656);
                lastExchangeTime = System.currentTimeMillis();
            }
        });
    }

    // Swaps source and target; the source list has an extra "auto" entry at index 3,
    // so positions at or after it are shifted by one between the two lists.
    private void exchangeLanguage() {
        int sourcePos = sourcePicker.getCurrentItemPosition();
        int targetPos = targetPicker.getCurrentItemPosition();
        int newSourcePos = 0, newTargetPos = 0;

        // When the source is "auto" it stays on auto, and the target alternates between index 3
        // (newTargetPos takes sourcePos, which is 3 here) and index 4 on successive swaps.
        if (sourcePos == 3) {
            if (!flipped) {
                flipped = true;
                newSourcePos = 3;
                newTargetPos = sourcePos;
            } else {
                flipped = false;
                newSourcePos = 3;
                newTargetPos = 4;
            }
        } else if (sourcePos < 3) {
            // A target index of 3 or more maps to a source index one higher because of the
            // inserted "auto" entry; e.g. source 1 and target 4 give source 5 and target 1.
            if (targetPos >= 3) {
                newSourcePos = targetPos + 1;
                newTargetPos = sourcePos;
            } else {
                newSourcePos = targetPos;
                newTargetPos = sourcePos;
            }
        } else {
            // A source index above 3 maps down by one into the target list; e.g. source 5 and
            // target 1 give source 1 and target 4, undoing the previous example.
            if (targetPos < 3) {
                newSourcePos = targetPos;
                newTargetPos = sourcePos - 1;
            } else {
                newSourcePos = targetPos + 1;
                newTargetPos = sourcePos - 1;
            }
        }

        // Stored directly as well as set on the pickers, so fromPos and toPos hold the swapped
        // positions without relying on the selection callback.
        fromPos = newSourcePos;
        toPos = newTargetPos;
        sourcePicker.setSelectedItemPosition(newSourcePos);
        targetPicker.setSelectedItemPosition(newTargetPos);
    }

    public void setInitData() {
        initData();
    }

    /**
     * Builds one WheelTransBean per language and puts the same object in both lists, pairing
     * element i of shorthandNames with element i of lngNames, so shorthandNames must be at least
     * as long. Entries are appended, so a second call adds another copy rather than replacing the
     * lists. Null or empty input, as judged by ArrayUtils.isEmpty, leaves everything unchanged.
     */
    public void setLngData(List<String> lngNames, List<String> shorthandNames) {
        if (ArrayUtils.isEmpty(lngNames) || ArrayUtils.isEmpty(shorthandNames)) {
            return;
        }
        for(int i = 0; i < lngNames.size(); i ++) {
            WheelTransBean transBean = new WheelTransBean(shorthandNames.get(i), lngNames.get(i));
            sourceBeans.add(transBean);
            targetBeans.add(transBean);
        }
        // Inserting at index 3 needs at least three languages already in the list; the entry
        // shifts every later source index up by one.
        WheelTransBean autoTrans = new WheelTransBean(mContext.getString(R.string.wheel_auto_short), mContext.getString(R.string.wheel_auto));
        sourceBeans.add(3, autoTrans);

        // Positions are loaded before the pickers receive their data, so each wheel starts on the
        // saved or default item.
        loadSelectedPosition();

        sourcePicker.setCurrentItemPosition(fromPos);
        collectLngNames(sourceBeans, sourceLngNames);
        sourcePicker.setData(sourceLngNames);

        targetPicker.setCurrentItemPosition(toPos);
        collectLngNames(targetBeans, targetLngNames);
        targetPicker.setData(targetLngNames);
    }

    /**
     * Falls back to 3 and 3, the "auto" source entry and the fourth target language, when no
     * manager is set or it returns no saved selection.
     */
    private void loadSelectedPosition() {
        WheelLangSelectedBean selectedBean = null;
        if (pickerManager != null) {
            selectedBean = pickerManager.loadSelected();
        }
        if (selectedBean != null) {
            fromPos = selectedBean.getFromPos();
            toPos = selectedBean.getToPos();
        } else {
            fromPos = 3;
            toPos = 3;
        }
    }

    /**
     * Applies a saved selection to pickers that are already loaded; a null bean is ignored and the
     * current positions stay as they are.
     */
    public void initSelectedPosition(WheelLangSelectedBean selectedBean) {
        if (null != selectedBean) {
            fromPos = selectedBean.getFromPos();
            toPos = selectedBean.getToPos();
            sourcePicker.setCurrentItemPosition(fromPos);
            targetPicker.setCurrentItemPosition(toPos);
            sourcePicker.setSelectedItemPosition(fromPos,
                    false);
            targetPicker.setSelectedItemPosition(toPos,
                    false);
        }
    }

    private void collectLngNames(List<WheelTransBean> beans, List<String> names) {
        for(WheelTransBean bean : beans) {
            names.add(bean.getLngName());
        }
    }

    private void bindPickerListeners() {
        sourcePicker.setOnItemSelectedListener(this);
        targetPicker.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Both pickers share this listener, so the view id from the layout tells which position to
        // update.
        if (picker.getId() == R.id.wp_left_picker) {
            fromPos= position;
        } else if (picker.getId() == R.id.wp_right_picker) {
            toPos = position;
        }
    }

    public String getSourceLng() {
        if (ArrayUtils.isEmpty(sourceBeans)) {
            return null;
        }
        // Reads the picker's own current position rather than fromPos and returns that bean's
        // getLngName.
        return sourceBeans.get(sourcePicker.getCurrentItemPosition()).getLngName();
    }

    public String getTargetLng() {
        if (ArrayUtils.isEmpty(targetBeans)) {
            return null;
        }
        return targetBeans.get(targetPicker.getCurrentItemPosition()).getLngName();
    }

    /**
     * Indexes both lists before checking the manager, so setLngData must have run and fromPos and
     * toPos must be in range; returns null when no manager is set.
     */
    public WheelLangSelectedBean getCurrentSelected() {

        WheelTransBean from = sourceBeans.get(fromPos);
        WheelTransBean to = targetBeans.get(toPos);

        if (pickerManager == null) {
            return null;
        } else {
            return pickerManager.buildSelected(from, to, fromPos, toPos);
        }
    }

    public void setPickerManager(WheelLanguageManager manager) {
        pickerManager = manager;
    }
}
