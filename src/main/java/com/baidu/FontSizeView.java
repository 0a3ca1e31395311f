/*
 * A vertical layout with a number label over a seek bar, used as a dialog's body and as its button
 * listener. setMode must run before the dialog is shown: it picks the preference index, the slider
 * maximum and the default, then loads the stored level. Moving the slider only updates the label,
 * and only the confirm button writes the level and reloads the input settings.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.pub.PreferenceKeys;

/**
 * Dialog body with one slider: the candidate text size (mode CLICK_INDEX_FONTSIZE, preference
 * 64, levels 0-4) or the key sound volume (mode CLICK_INDEX_SOUND, preference 125, levels 0-9).
 * As the dialog's confirm listener it stores the chosen level and reloads the settings.
 */
public class FontSizeView extends LinearLayout implements DialogInterface.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private final TextView valueView;
    private final SeekBar seekBar;
    /**
     * This is the index passed to PreferenceKeys; it stays at the font size entry until setMode
     * picks one.
     */
    private int keyIndex = 64;

    public FontSizeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp of padding converted to pixels; for example density 2.0 gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(valueView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMode(MenuFunction mode) {
        String defaultValue;
        // Any mode other than CLICK_INDEX_SOUND gets the font size settings.
        if (mode == MenuFunction.CLICK_INDEX_SOUND) {
            keyIndex = 125;
            seekBar.setMax(9);
            defaultValue = "3";
        } else {
            keyIndex = 64;
            seekBar.setMax(4);
            defaultValue = "1";
        }
        String stored = PrefsHolder.prefs.getString(PreferenceKeys.getInstance().getKey(keyIndex), defaultValue);
        // A stored value that cannot be parsed falls back to the default; for example "abc" in
        // sound mode gives 3. A value above the maximum is clamped by the seek bar.
        seekBar.setProgress(SafeParser.parseInt(stored, SafeParser.parseInt(defaultValue)));
        // The label is set here because setProgress does not call onProgressChanged when the value
        // is unchanged.
        valueView.setText(String.valueOf(seekBar.getProgress()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative and neutral buttons leave the preference untouched.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        PrefsHolder.prefs.putString(PreferenceKeys.getInstance().getKey(keyIndex),
                String.valueOf(seekBar.getProgress())).apply();
        // The reload runs after the write, so it sees the new level.
        ImeSettings.loadSettings(getContext().getApplicationContext(), false);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        valueView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
