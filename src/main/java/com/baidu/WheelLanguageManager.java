/*
 * Maps translation language codes to positions on two selection wheels and to display names,
 * building each table lazily from string-array resources. The chosen language pair is stored as
 * JSON in user preferences. resolveSelected combines the stored pair with a translation response
 * to decide the pair to show and whether the text must be translated again. Callers such as
 * TranslateCardProvider then save the result with saveSelected. The source wheel has an extra
 * "auto" slot that the target wheel lacks, so the two wheels use different position tables.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.bean.WheelTransBean;
import com.baidu.input_heisha.R;
import com.google.gson.Gson;

/**
 * WheelLanguageManager manages language wheel state
 * and provides language selection logic for translation.
 */
public class WheelLanguageManager {
    private static final String TAG = "bso";
    private Context mContext;
    /**
     * Built by getPos on first use.
     */
    private String[] wheelKeys;
    /**
     * The resource codes with "auto" inserted at index 3, built by getPosWithAuto.
     */
    private String[] wheelKeysWithAuto;
    /**
     * Built lazily by getShorthandNameMap.
     */
    private ArrayMap<String, String> shorthandNameMap;
    private String autoLabel = "\u81ea";

    public WheelLanguageManager(Context context) {
        mContext = context;
    }

    /**
     * Get wheel position for language shorthand (with auto option at position 3).
     */
    public int getPosWithAuto(String shorthand) {
        int pos = 0;
        if (wheelKeysWithAuto == null) {
            String[] arrWheelKeys = mContext.getResources().getStringArray(R.array.WheelLngShorthand);
            // Inserts "auto" at index 3 and shifts later codes by one. Example: codes [a, b, c, d]
            // become [a, b, c, auto, d], so "d" sits at position 4 here but 3 in getPos. The
            // resource array needs at least three codes.
            wheelKeysWithAuto = new String[arrWheelKeys.length + 1];
            for (int i = 0; i < wheelKeysWithAuto.length; i++) {
                if (i == 3) {
                    wheelKeysWithAuto[i] = "auto";
                } else if (i < 3) {
                    wheelKeysWithAuto[i] = arrWheelKeys[i];
                } else {
                    wheelKeysWithAuto[i] = arrWheelKeys[i - 1];
                }
            }
        }
        for (pos = 0; pos < wheelKeysWithAuto.length; pos++) {
            if (shorthand.equals(wheelKeysWithAuto[pos])) {
                return pos;
            }
        }
        // An unknown code returns 0, the same as the first code; shorthand must be non-null.
        return 0;
    }

    /**
     * Get wheel position for language shorthand (without auto option).
     */
    public int getPos(String shorthand) {
        int pos = 0;
        if (wheelKeys == null) {
            wheelKeys = mContext.getResources().getStringArray(R.array.WheelLngShorthand);
        }
        for (pos = 0; pos < wheelKeys.length; pos++) {
            if (shorthand.equals(wheelKeys[pos])) {
                return pos;
            }
        }
        // Same fallback to 0 for an unknown code.
        return 0;
    }

    /**
     * Get shorthand to name mapping.
     */
    public ArrayMap<String, String> getShorthandNameMap() {
        // The map is rebuilt only while it is null or empty.
        if (ArrayUtils.isEmptyMap(shorthandNameMap)) {
            String[] shorthands = mContext.getResources().getStringArray(R.array.WheelLngShorthand);
            String[] names = mContext.getResources().getStringArray(R.array.ZhLangShorthand);
            shorthandNameMap = new ArrayMap<String, String>();
            // Codes and names are paired by index up to the shorter array, and extra entries in
            // either array are dropped; "auto" then gets autoLabel.
            int len = Math.min(shorthands.length, names.length);
            for (int i = 0; i < len; i++) {
                shorthandNameMap.put(shorthands[i], names[i]);
            }
            shorthandNameMap.put("auto", autoLabel);
        }
        return shorthandNameMap;
    }

    /**
     * Get language name by shorthand.
     */
    public String getLangName(String shorthand) {
        if (ArrayUtils.isEmptyMap(shorthandNameMap)) {
            getShorthandNameMap();
        }
        // Returns null for a code that has no name.
        return shorthandNameMap.get(shorthand);
    }

    /**
     * Build selected language state from from/to data.
     */
    public WheelLangSelectedBean buildSelected(WheelTransBean fromBean, WheelTransBean toBean, int fromPos, int toPos) {
        if (fromBean == null || toBean == null) {
            return null;
        }
        WheelLangSelectedBean selectedBean = new WheelLangSelectedBean();
        selectedBean.setFrom(fromBean.getShorthand());
        // Only the first character of each language name is kept; a null or empty name leaves the
        // name unset.
        if (fromBean.getLngName() != null && fromBean.getLngName().length() > 0) {
            selectedBean.setFromName(fromBean.getLngName().substring(0, 1));
        }
        selectedBean.setFromPos(fromPos);
        selectedBean.setTo(toBean.getShorthand());
        if (toBean.getLngName() != null && toBean.getLngName().length() > 0) {
            selectedBean.setToName(toBean.getLngName().substring(0, 1));
        }
        selectedBean.setToPos(toPos);
        return selectedBean;
    }

    /**
     * Build default selected language pair.
     */
    public WheelLangSelectedBean defaultSelected(String from, String to) {
        WheelLangSelectedBean selectedBean = new WheelLangSelectedBean();
        selectedBean.setFrom(from);
        selectedBean.setFromName(getLangName(from));
        // Position 3 is the "auto" slot of the source wheel. The target position is also set to 3,
        // whatever the target code is.
        selectedBean.setFromPos(3);
        selectedBean.setTo(to);
        selectedBean.setToName(getLangName(to));
        selectedBean.setToPos(3);
        return selectedBean;
    }

    /**
     * Persist selected language state.
     */
    public void saveSelected(WheelLangSelectedBean bean) {
        PreferenceStore prefs = PrefsHolder.userPrefs;
        // Stored as Gson JSON under user preference key 24, the key loadSelected reads back; a
        // serialization error stores null.
        prefs.putStringAt(24, serializeSelected(bean));
        prefs.apply();
    }

    /**
     * Restore selected language state.
     */
    public WheelLangSelectedBean loadSelected() {
        // Returns null when nothing was saved or the JSON cannot be parsed.
        String data = PrefsHolder.userPrefs.getString(24, null);
        return deserializeSelected(data);
    }

    /**
     * Resolve selected language based on translation response.
     */
    public WheelLangSelectedBean resolveSelected(TransResultBean response) {
        WheelLangSelectedBean selectedBean = loadSelected();
        if (response != null && !TextUtils.isEmpty(response.getTo()) && selectedBean != null) {
            String from, to;
            // Only a stored source of "auto" lets the response steer the pair. Otherwise the
            // stored pair is kept, and no second request is needed.
            if ("auto".equals(selectedBean.getFrom())) {
                from = "auto";
                // When the detected source equals the target, the target flips: "zh" becomes "en"
                // and any other code becomes "zh". needSecond then asks the caller to translate
                // again. Example: stored auto to zh with a response from zh to zh gives auto to
                // en, with needSecond true.
                if (response.getFrom().equals(response.getTo())) {
                    if (response.getTo().equals("zh")) {
                        to = "en";
                    } else {
                        to = "zh";
                    }
                    selectedBean.setNeedSecond(true);
                } else {
                    to = response.getTo();
                    selectedBean.setNeedSecond(false);
                }
            } else {
                from = selectedBean.getFrom();
                to = selectedBean.getTo();
                selectedBean.setNeedSecond(false);
            }
            selectedBean.setFrom(from);
            // Positions and names are recomputed from the codes. The source uses the table with
            // "auto" and the target the one without. Names here are full names, unlike the first
            // character kept by buildSelected.
            selectedBean.setFromPos(getPosWithAuto(from));
            selectedBean.setTo(to);
            selectedBean.setToPos(getPos(to));
            selectedBean.setFromName(getLangName(from));
            selectedBean.setToName(getLangName(to));
        } else {
            // With no response, no target in it, or no stored pair, the log entry is written and
            // the default pair auto to zh is returned, so the result is never null.
            EventTraceLog.log(1537, "Translate: response is null or SelectedBean is null");
            selectedBean = defaultSelected("auto", "zh");
        }
        return selectedBean;
    }

    private String serializeSelected(WheelLangSelectedBean bean) {
        try {
            return new Gson().toJson(bean);
        } catch (Exception e) {
            return null;
        }
    }

    private WheelLangSelectedBean deserializeSelected(String json) {
        try {
            return new Gson().fromJson(json, WheelLangSelectedBean.class);
        } catch (Exception e) {
            return null;
        }
    }
}
