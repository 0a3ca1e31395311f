/*
 * List preference that keeps its summary showing the selected entry. Every change goes through
 * onPreferenceChange, which notifies an optional listener and then stores the value itself. For
 * the list keyed by PreferenceKeys index 43, choosing 1, 2 or 3 on first run is held back until
 * the consent listener reports agreement. Subclasses hook in through doSelf when selfActionEnabled
 * is set.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeUserExperienceActivity;

public class CustListPref extends ListPreference implements Preference.OnPreferenceChangeListener {
    private PreferenceChangeListener listener;
    private Context mContext;
    protected boolean selfActionEnabled;
    protected String defaultValue;
    protected boolean summaryEnabled;

    public interface PreferenceChangeListener {
        void onPreferenceChanged(String str);
    }

    public CustListPref(Context context, AttributeSet t) {
        super(context, t);
        this.mContext = context;
        this.summaryEnabled = true;
        this.selfActionEnabled = false;
        setOnPreferenceChangeListener(this);
    }

    public void setListener(PreferenceChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onDialogClosed(boolean result) {
        // Runs after the framework has offered the new value to onPreferenceChange, so the summary
        // shows whatever setValue stored. A change held for first-run consent leaves the old entry
        // shown.
        super.onDialogClosed(result);
        if (result && this.summaryEnabled) {
            custSummary();
            if (this.selfActionEnabled) {
                doSelf();
            }
        }
    }

    @Override
    protected final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        if (this.summaryEnabled) {
            custSummary();
        }
    }

    public final void custSummary() {
        CharSequence entry = getEntry();
        // When the value matches no entry, falls back to the persisted string, or to defaultValue
        // when nothing is persisted.
        setSummary((entry == null || entry.length() == 0) ? getPersistedString(this.defaultValue) : entry);
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        final ListPreference listPref = (ListPreference) p;
        final String key = p.getKey();
        final String value = (String) newValue;
        // The listener hears the proposed value even when it is held back for consent and never
        // applied.
        if (this.listener != null) {
            this.listener.onPreferenceChanged(value);
        }
        if ((newValue.equals(String.valueOf(1)) || newValue.equals(String.valueOf(2)) || newValue.equals(String.valueOf(3))) && getKey().equals(PreferenceKeys.getInstance().getKey(43))) {
            if (AppContext.isFirstRun()) {
                ActivityLauncher.launchByCode(getContext(), (byte) 37, "7");
                ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                    @Override
                    public void onAgree(byte type) {
                        listPref.setValue(value);
                        // The dialog has already closed by this point, so the summary is refreshed
                        // here by hand.
                        CustListPref.this.custSummary();
                    }

                    @Override
                    public void onCancel(byte type) {
                    }
                };
            } else {
                listPref.setValue(value);
            }
        } else {
            listPref.setValue(value);
        }
        // Returning false stops the framework from storing the value, because setValue above has
        // already done the storing.
        return false;
    }

    protected void doSelf() {
    }
}
