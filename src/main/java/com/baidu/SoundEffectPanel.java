/*
 * A scrolling settings panel for key-press sound and vibration feedback. The constructor inflates
 * two layouts and puts the effect radio group into one of two containers, chosen by mode. It then
 * applies themed drawables, restores the switch and vibrate-case state from PrefsHolder.prefs,
 * registers listeners and calls init to load the seek bars and the selected effect. Toggling a
 * switch writes its preference at once and updates the global ImeSettings flags. Moving a bar or
 * picking an effect plays a preview sound or a short vibration. saveSettings stores the bar
 * levels, effect type and vibrate case; it runs on the dialog's positive button and again on
 * dismiss.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.util.ArrayList;

/**
 * 设置音效面板
 */
public final class SoundEffectPanel extends ScrollView
        implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the inflated sound_effect_list group. Its radio buttons map to effect indices 0–4
     * through selectEffectButton and getTouchEffectType.
     */
    private RadioGroup effectGroup;
    private SeekBar soundSeekBar;
    private SeekBar vibrateSeekBar;
    private int touchEffectType = 1; // 音效类型下标
    /**
     * Preview volume from 0.0 to 0.9, taken as sound bar progress times 0.1; for example, progress
     * 5 gives 0.5. A preview plays only while this is above zero.
     */
    private float soundVolume;
    /**
     * Labels and buttons gathered only by setShownInBoard(true), so their text can be rescaled and
     * recoloured.
     */
    private ArrayList<TextView> textLabels = new ArrayList<TextView>();
    private ArrayList<RadioButton> effectRadioButtons = new ArrayList<RadioButton>();
    private boolean shownInBoard = false;
    private RelativeLayout rootLayout;
    /**
     * Chooses between following the system vibration and a custom strength set on vibrateSeekBar.
     */
    private RadioGroup vibrateCaseGroup;

    public SoundEffectPanel(Context c) {
        super(c);
        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's XML layout_* attributes take no effect here.
        RadioGroup group =
                (RadioGroup) inflater.inflate(R.layout.sound_effect_list, null);
        FontManager.getInstance().setTypeface(group, "typefacename");
        rootLayout =
                (RelativeLayout) inflater.inflate(R.layout.keytouch_feedback,
                        null);
        vibrateCaseGroup = (RadioGroup) rootLayout.findViewById(R.id.vibrate_case_rg);
        FontManager.getInstance().setTypeface(vibrateCaseGroup, "typefacename");
        // In alternate mode, with trial enabled, or when miniMapMode is positive, the effect group
        // goes into radioGroup_container; otherwise it goes into
        // keytouch_feedback_sound_type_root.
        LinearLayout container = (isAlternateMode()
                || AppContext.isTrialEnabled() || AppContext.miniMapMode > 0) ?
                        (LinearLayout) rootLayout.findViewById(R.id.radioGroup_container)
                : (LinearLayout) rootLayout
                .findViewById(R.id.keytouch_feedback_sound_type_root);
        container.addView(group);
        if (c instanceof Activity) {
            rootLayout.setPadding(0, 0, 0, 0);
        } else if (AppContext.isLayoutFlagOn() || AppContext.miniMapMode > 0) {
            // scale the padding to the panel's share of the screen width
            int width = AppContext.panelRight - AppContext.panelLeft;
            // The multiply comes before the integer divide to keep precision; for example, a
            // padding of 30 on a 720-px panel and a 1080-px screen becomes 30*720/1080 = 20.
            rootLayout.setPadding((rootLayout.getPaddingLeft() * width)
                    / AppContext.screenWidth, (rootLayout.getPaddingTop() * width)
                    / AppContext.screenWidth, (rootLayout.getPaddingRight() * width)
                    / AppContext.screenWidth, (rootLayout.getPaddingBottom() * width)
                    / AppContext.screenWidth);
        }
        soundSeekBar = (SeekBar) rootLayout.findViewById(R.id.sound_seekbar);
        vibrateSeekBar = (SeekBar) rootLayout.findViewById(R.id.vibrate_seekbar);

        effectGroup = group;
        PreferenceStore prefs = PrefsHolder.prefs;

        CheckBox soundSwitchCb = (CheckBox) rootLayout.findViewById(R.id.checkbox_sound);
        CheckBox vibrateSwitchCb = (CheckBox) rootLayout.findViewById(R.id.checkbox_vibrate);

        // Both switches default to on when nothing is stored.
        soundSwitchCb.setChecked(prefs.getBoolean(PrefKeys.Keys.soundSwitchKey, true));
        updateSoundEnabled(soundSwitchCb.isChecked());
        vibrateSwitchCb.setChecked(prefs.getBoolean(PrefKeys.Keys.vibrateSwitchKey, true));
        // Persists the switch values that updateSoundEnabled has just put.
        prefs.apply();

        soundSwitchCb.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSoundSwitchChanged(buttonView, isChecked));
        vibrateSwitchCb.setOnCheckedChangeListener((buttonView, isChecked) ->
                onVibrateSwitchChanged(buttonView, isChecked));

        if (ThemeColors.isBlackSkinAvailable()) {
            int childCount = effectGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Each button gets its own mutated drawable, so a state or filter change on one
                // button does not spread through the shared drawable state.
                StateListDrawable rbButton =
                        (StateListDrawable) c.getResources().getDrawable(
                                ThemeColors.getLayoutResource(4)).mutate();
                RadioButton radioBtn = (RadioButton) effectGroup.getChildAt(i);
                radioBtn.setCompoundDrawablesWithIntrinsicBounds(rbButton, null, null, null);
            }
            // Thumb and progress are loaded again for each bar because setSeekBarEnabled tints
            // each bar on its own. Separate mutated copies keep the grey tint on one bar off the
            // other.
            Drawable thumb = c.getResources().getDrawable(ThemeColors.getLayoutResource(32)).mutate();
            Drawable progress = c.getResources().getDrawable(ThemeColors.getLayoutResource(33)).mutate();
            soundSeekBar.setThumb(thumb);
            soundSeekBar.setProgressDrawable(progress);

            thumb = c.getResources().getDrawable(ThemeColors.getLayoutResource(32)).mutate();
            progress = c.getResources().getDrawable(ThemeColors.getLayoutResource(33)).mutate();
            vibrateSeekBar.setThumb(thumb);
            vibrateSeekBar.setProgressDrawable(progress);
        } else if (DeviceUtil.useCustomWidgetStyle()) {
            int childCount = effectGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Same per-button mutated drawables as the skinned branch, but taken from
                // ImeLayoutHelper.getUnsetValue.
                StateListDrawable rbButton =
                        (StateListDrawable) c.getResources().getDrawable(
                                ImeLayoutHelper.getUnsetValue(1)).mutate();

                RadioButton radioBtn = (RadioButton) effectGroup.getChildAt(i);
                radioBtn.setCompoundDrawablesWithIntrinsicBounds(rbButton, null, null, null);
            }
            Drawable thumb = c.getResources().getDrawable(ImeLayoutHelper.getUnsetValue(2)).mutate();
            Drawable progress = c.getResources().getDrawable(ImeLayoutHelper.getUnsetValue(3)).mutate();
            soundSeekBar.setThumb(thumb);
            soundSeekBar.setProgressDrawable(progress);

            thumb = c.getResources().getDrawable(ImeLayoutHelper.getUnsetValue(2)).mutate();
            progress = c.getResources().getDrawable(ImeLayoutHelper.getUnsetValue(3)).mutate();
            vibrateSeekBar.setThumb(thumb);
            vibrateSeekBar.setProgressDrawable(progress);
        }

        View skinBtn = effectGroup.findViewById(R.id.bt_skin);
        // The skin effect button shows only in alternate mode, and the acg button below only with
        // trial enabled. selectEffectButton can still make either visible when it selects it.
        skinBtn.setVisibility(isAlternateMode() ? View.VISIBLE : View.GONE);

        if (AppContext.isTrialEnabled()) {
            effectGroup.findViewById(R.id.bt_acg).setVisibility(RelativeLayout.VISIBLE);
        } else {
            effectGroup.findViewById(R.id.bt_acg).setVisibility(RelativeLayout.GONE);
        }

        // Listeners are registered after the restored state is applied, so that restoring triggers
        // neither a preview sound nor a vibration.
        effectGroup.setOnCheckedChangeListener(this);
        soundSeekBar.setOnSeekBarChangeListener(this);
        vibrateSeekBar.setOnSeekBarChangeListener(this);

        // The vibrate case defaults to following the system when the preference is absent.
        if (PrefsHolder.prefs.getBoolean("vibrate_case_follow_system", true)) {
            ((RadioButton)vibrateCaseGroup.findViewById(R.id.vibrate_system_radiobutton)).setChecked(true);
        } else {
            ((RadioButton)vibrateCaseGroup.findViewById(R.id.vibrate_custom_radiobutton)).setChecked(true);
        }
        // Must run after the case is checked above. When vibration is off, it reads that checked
        // case into followSystemVibrate before clearing the group.
        updateVibrateEnabled(vibrateSwitchCb.isChecked());

        // Registered after updateVibrateEnabled, which sets the bar's enabled state directly;
        // later case clicks enable the bar only for the custom case.
        vibrateCaseGroup.setOnCheckedChangeListener((group1, checkedId) -> onVibrateCaseChanged(group1, checkedId));

        this.addView(rootLayout);
        // Needs soundSeekBar, vibrateSeekBar and effectGroup, which are all assigned above.
        init();
    }

    private void onSoundSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        updateSoundEnabled(isChecked);
    }

    private void onVibrateSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        updateVibrateEnabled(isChecked);
    }

    /**
     * clearCheck reports an id matching neither case, which leaves the vibrate bar as it was.
     */
    private void onVibrateCaseChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.vibrate_system_radiobutton:
                setSeekBarEnabled(vibrateSeekBar, false);
                break;
            case R.id.vibrate_custom_radiobutton:
                setSeekBarEnabled(vibrateSeekBar, true);
                break;
        }
    }

    /**
     * Persists the sound switch, then enables or greys the sound bar and every effect button.
     */
    private void updateSoundEnabled(boolean isEnabled) {
        PrefsHolder.prefs.putBoolean(PrefKeys.Keys.soundSwitchKey, isEnabled).apply();
        soundSeekBar.setEnabled(isEnabled);
        setSeekBarEnabled(soundSeekBar, isEnabled);
        for (int i = 0; i < effectGroup.getChildCount(); ++i) {
            effectGroup.getChildAt(i).setEnabled(isEnabled);
        }
        if (!isEnabled) {
            ImeSettings.soundEnabled = false;
            // The effect type is copied out before clearCheck. Clearing fires onCheckedChanged
            // with no checked button, which resets touchEffectType to 1 until it is restored below.
            ImeSettings.effectType = touchEffectType;
            // The effect type is pushed to SoundHelper only when it differs from the level
            // SoundHelper reports.
            if (ImeSettings.effectType != SoundHelper.getVibrateLevel()) {
                SoundHelper.setVibrateLevelForMode(ImeSettings.effectType);
            }
            effectGroup.clearCheck();
            touchEffectType = ImeSettings.effectType;
        } else {
            ImeSettings.soundEnabled = true;
            selectEffectButton(SoundHelper.getVibrateLevel());
        }
    }

    /**
     * enable stays false unless vibration is on with the custom case, so the vibrate bar is active
     * only in that combination.
     */
    private void updateVibrateEnabled(boolean isEnabled) {
        PrefsHolder.prefs.putBoolean(PrefKeys.Keys.vibrateSwitchKey, isEnabled).apply();
        boolean enable = false;
        for (int i = 0; i < vibrateCaseGroup.getChildCount(); i++) {
            vibrateCaseGroup.getChildAt(i).setEnabled(isEnabled);
        }
        if (isEnabled) {
            if (PrefsHolder.prefs.getBoolean("vibrate_case_follow_system", true)) {
                // Following the system sets ImeSettings.vibrateEnabled to false even while the
                // vibrate switch is on; only the custom case sets it to true.
                ImeSettings.vibrateEnabled = false;
                ((RadioButton) vibrateCaseGroup.findViewById(R.id.vibrate_system_radiobutton)).setChecked(true);
            } else {
                ImeSettings.vibrateEnabled = true;
                ((RadioButton) vibrateCaseGroup.findViewById(R.id.vibrate_custom_radiobutton)).setChecked(true);
                enable = true;
            }
        } else {
            ImeSettings.vibrateEnabled = false;
            // The checked case is recorded in followSystemVibrate and its preference before
            // clearCheck, since neither button is checked afterwards.
            if (((RadioButton)vibrateCaseGroup.findViewById(R.id.vibrate_system_radiobutton)).isChecked()) {
                ImeSettings.followSystemVibrate = true;
            } else {
                ImeSettings.followSystemVibrate = false;
            }
            PrefsHolder.prefs.putBoolean("vibrate_case_follow_system", ImeSettings.followSystemVibrate);
            vibrateCaseGroup.clearCheck();
        }
        vibrateSeekBar.setEnabled(enable);
        setSeekBarEnabled(vibrateSeekBar, enable);
    }


    /**
     * getThumb needs API 16. A colour filter with colour 0 (transparent) under SRC_ATOP leaves the
     * drawable unchanged, while LTGRAY greys it out. The null checks cover bars with no thumb or
     * no progress drawable.
     */
    @TargetApi(16)
    private void setSeekBarEnabled(SeekBar seekBar, boolean enabled) {
        seekBar.setEnabled(enabled);
        if (enabled) {
            if (seekBar.getThumb() != null)
                seekBar.getThumb().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            if (seekBar.getProgressDrawable() != null)
                seekBar.getProgressDrawable().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (seekBar.getThumb() != null)
                seekBar.getThumb().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            if (seekBar.getProgressDrawable() != null)
                seekBar.getProgressDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Scales text by board width over screen width, with a floor of 0.8. For example, a 540-px
     * board on a 1080-px screen gives 0.5, raised to 0.8, so 40-px text becomes 32 px.
     */
    public void setShownInBoard(boolean flag) {
        shownInBoard = flag;
        if (shownInBoard) {

            textLabels.add((ImeTextView)rootLayout
                    .findViewById(R.id.label_radio));
            textLabels.add((ImeTextView)rootLayout
                    .findViewById(R.id.label_seekbar_sound));
            textLabels.add((ImeTextView)rootLayout.findViewById(R.id.small));
            textLabels.add((ImeTextView)rootLayout.findViewById(R.id.big));
            textLabels.add((ImeTextView)rootLayout
                    .findViewById(R.id.label_seekbar_vibrate));
            textLabels.add((ImeTextView)rootLayout.findViewById(R.id.vibrate_small));
            textLabels.add((ImeTextView)rootLayout.findViewById(R.id.vibrate_big));
            textLabels.add((ImeTextView)rootLayout
                    .findViewById(R.id.vibrate_title_tv));

            float ratio =
                    (float)(AppContext.boardRight - AppContext.boardLeft)
                            / AppContext.screenWidth;
            ratio = Math.max(ratio, 0.8F);

            for (int i = 0; i < textLabels.size(); ++i) {
                // Unit 0 is pixels (TypedValue.COMPLEX_UNIT_PX), which matches what getTextSize
                // returns, so no unit conversion creeps in.
                textLabels.get(i).setTextSize(0,
                        textLabels.get(i).getTextSize() * ratio);
                // The unselected colour is applied only when the current skin defines no text
                // colour of its own.
                if (shouldUseUnselectedColor()) {
                    textLabels.get(i).setTextColor(ColorPicker.getUnSelectedColor());
                }
            }
            // The list includes bt_skin and bt_acg even when they are hidden, and the two
            // vibrate-case buttons as well.
            effectRadioButtons.add((RadioButton)rootLayout
                    .findViewById(R.id.bt_default));
            effectRadioButtons.add((RadioButton)rootLayout
                    .findViewById(R.id.bt_allegro));
            effectRadioButtons.add((RadioButton)rootLayout.findViewById(R.id.bt_tum));
            effectRadioButtons.add((RadioButton)rootLayout.findViewById(R.id.bt_skin));
            effectRadioButtons.add((RadioButton)rootLayout.findViewById(R.id.bt_acg));
            effectRadioButtons.add((RadioButton)rootLayout
                    .findViewById(R.id.vibrate_system_radiobutton));
            effectRadioButtons.add((RadioButton)rootLayout
                    .findViewById(R.id.vibrate_custom_radiobutton));

            for (int i = 0; i < effectRadioButtons.size(); ++i) {
                effectRadioButtons.get(i).setTextSize(0,
                        effectRadioButtons.get(i).getTextSize() * ratio);
                // Left, top and bottom padding are reset to zero, and only the right padding is
                // scaled; for example, 20 px at ratio 0.8 becomes 16.
                effectRadioButtons.get(i).setPadding(
                        0,
                        0,
                        (int)(effectRadioButtons.get(i)
                                .getPaddingRight() * ratio), 0);
                if (shouldUseUnselectedColor()) {
                    effectRadioButtons.get(i).setTextColor(
                            ColorPicker.getUnSelectedColor());
                }
            }
        }
    }

    private boolean shouldUseUnselectedColor() {
        return !SkinManager.getInstance().hasSkinTextColor();
    }

    /**
     * Picks the key by the same branches as getVolumeDataKey. The default is 5 in alternate or
     * trial mode and 0 otherwise. Both methods must stay in step, or a saved level would be read
     * from a different key.
     */
    private int getVolumeSetting(PreferenceStore prefs) {
        int volume = 0;
        if (!isAlternateMode()) {
            if (AppContext.isTrialEnabled()) {
                volume =
                        prefs.getInt(
                                PreferenceKeys.getInstance().getKey(194),
                                5);
            } else {
                volume =
                        prefs.getInt(
                                PreferenceKeys.getInstance().getKey(71),
                                0);
            }
        } else {
            volume =
                    prefs.getInt(
                            PreferenceKeys.getInstance().getKey(193),
                            5);
        }
        return volume;
    }

    /**
     * Key under which saveSettings stores the sound bar progress; it mirrors the branches in
     * getVolumeSetting.
     */
    private String getVolumeDataKey() {
        String key = "";
        if (!isAlternateMode()) {
            if (AppContext.isTrialEnabled()) {
                key =
                        PreferenceKeys.getInstance().getKey(194);
            } else {
                key =
                        PreferenceKeys.getInstance().getKey(71);
            }
        } else {
            key =
                    PreferenceKeys.getInstance().getKey(193);
        }
        return key;
    }

    /**
     * Key under which saveSettings stores the vibrate bar progress. It must match
     * getVibrateSetting, which reads key 210 with a default of KeyMapSkin.maxLevel whenever
     * maxLevel is not -1.
     */
    private String getVibrateDataKey() {
        String key = "";
        if (KeyMapSkin.maxLevel != -1) {
            key = PreferenceKeys.getInstance().getKey(210);
        } else {
            key =
                    PreferenceKeys.getInstance().getKey(70);
        }
        return key;
    }

    /**
     * Both bars range from 0 to 9. When prefs is null both bars start at 0, and touchEffectType
     * and soundVolume keep their current values.
     */
    public final void init() {
        PreferenceStore prefs = PrefsHolder.prefs;
        int soundVolume = 0;
        if (prefs != null) {
            soundVolume = getVolumeSetting(prefs);
            touchEffectType = SoundHelper.getVibrateLevel();
            this.soundVolume = soundVolume * 0.1F;
        }
        soundSeekBar.setMax(9);
        // setProgress from code reaches onProgressChanged with fromuser false, so loading a level
        // plays nothing.
        soundSeekBar.setProgress(soundVolume);
        selectEffectButton(touchEffectType);

        int vibrateVolume = 0;
        if (prefs != null) {
            vibrateVolume = getVibrateSetting(prefs);
        }
        vibrateSeekBar.setMax(9);
        vibrateSeekBar.setProgress(vibrateVolume);

        boolean soundEnabled = prefs.getBoolean(PrefKeys.Keys.soundSwitchKey, true);
        // Re-greys the sound bar if the switch is stored off, so its look matches the state set in
        // the constructor.
        if (!soundEnabled) {
            setSeekBarEnabled(soundSeekBar, false);
        }
    }

    private int getVibrateSetting(PreferenceStore prefs) {
        int volume = 0;
        if (KeyMapSkin.maxLevel != -1) {
            volume =
                    prefs.getInt(PreferenceKeys.getInstance().getKey(210),
                            KeyMapSkin.maxLevel);
        } else {
            volume =
                    prefs.getInt(PreferenceKeys.getInstance().getKey(70),
                            0);
        }
        return volume;
    }

    /**
     * With no button checked, as after clearCheck, getTouchEffectType yields 1. The preview plays
     * only when sound is enabled and the volume is positive.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        touchEffectType = getTouchEffectType();
        if (ImeSettings.soundEnabled) {
            if (Float.compare(soundVolume, 0.0f) > 0) {
                SoundPlayerFactory.getPlayer(touchEffectType).playWithVolume(
                        getContext(), soundVolume);
            }
        }
    }

    /**
     * Only user drags act. For sound, progress 7 gives volume 0.7 and plays the current effect;
     * for vibration, progress 9 gives a 90 ms pulse.
     */
    @Override
    public final void onProgressChanged(SeekBar bar, int progress,
            boolean fromuser) {
        switch (bar.getId()) {
        case R.id.sound_seekbar:
            if (progress >= 0 && fromuser) {
                float volume = progress * 0.1F;
                try {
                    soundVolume = volume;
                    if (Float.compare(soundVolume, 0.0f) > 0) {
                        SoundPlayerFactory.getPlayer(touchEffectType).playWithVolume(getContext(),
                                soundVolume);
                    }
                } catch (Exception e) {
                    // preview playback failures are ignored
                }
            }
            break;

        case R.id.vibrate_seekbar:
            if (progress >= 0 && fromuser) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(progress * 10);
            }
            break;
        }
    }

    /**
     * Empty, as the listener interface requires.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * Returns without checking a button while the sound switch is stored off. Indices outside 0–4
     * leave the selection unchanged. The chosen button is made visible even if the constructor hid
     * it.
     */
    private void selectEffectButton(int touchEffectType) {
        boolean soundEnabled = PrefsHolder.prefs.getBoolean(PrefKeys.Keys.soundSwitchKey, true);
        if (!soundEnabled) {
            return;
        }

        if (effectGroup != null) {
            int id = -1;
            switch (touchEffectType) {
            case 0:
                id = R.id.bt_default;
                break;
            case 1:
                id = R.id.bt_allegro;
                break;
            case 2:
                id = R.id.bt_tum;
                break;
            case 3:
                id = R.id.bt_skin;
                break;
            case 4:
                id = R.id.bt_acg;
                break;
            default:
                break;
            }
            if (-1 != id) {
                ((RadioButton)effectGroup.findViewById(id)).setChecked(true);
                effectGroup.findViewById(id).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reverse of selectEffectButton's mapping. It falls back to 1 when the group is null or has no
     * checked button.
     */
    private int getTouchEffectType() {
        int id = 1;
        if (effectGroup != null) {
            int type = effectGroup.getCheckedRadioButtonId();
            switch (type) {
            case R.id.bt_default:
                id = 0;
                break;
            case R.id.bt_allegro:
                id = 1;
                break;
            case R.id.bt_tum:
                id = 2;
                break;
            case R.id.bt_skin:
                id = 3;
                break;
            case R.id.bt_acg:
                id = 4;
                break;
            default:
                break;
            }
        }
        return id;
    }

    /**
     * True only when KeyMapSkin.cssLoader exists and its customSkin flag is set.
     */
    private boolean isAlternateMode() {
        if (KeyMapSkin.cssLoader != null && KeyMapSkin.cssLoader.customSkin) {
            return true;
        }
        return false;
    }

    /**
     * Writes the sound progress under the key getVolumeSetting reads, then mirrors levels,
     * switches and effect type into ImeSettings. Progress values of 0–9 fit the byte casts
     * unchanged.
     */
    public void saveSettings() {

        PreferenceStore prefs = PrefsHolder.prefs;
        if (prefs != null) {
            String volumeDataKey = getVolumeDataKey();
            int position = soundSeekBar.getProgress();
            prefs.putInt(volumeDataKey, position);
            ImeSettings.soundEnabled = prefs.getBoolean(PrefKeys.Keys.soundSwitchKey, true);
            ImeSettings.soundLevel = (byte) position;
            ImeSettings.effectType = touchEffectType;
            if (ImeSettings.effectType != SoundHelper.getVibrateLevel()) {
                SoundHelper.setVibrateLevelForMode(ImeSettings.effectType);
            }

            String vibrateDataKey = getVibrateDataKey();
            position = vibrateSeekBar.getProgress();
            prefs.putInt(vibrateDataKey, position);
            ImeSettings.vibrateLevel = (byte) position;
            ImeSettings.vibrateEnabled = prefs.getBoolean(PrefKeys.Keys.vibrateSwitchKey, true);
            // While vibration is off the case group has no checked button, so the value recorded
            // at switch-off is kept.
            if (vibrateCaseGroup.getCheckedRadioButtonId() == R.id.vibrate_system_radiobutton) {
                ImeSettings.followSystemVibrate = true;
            } else if (vibrateCaseGroup.getCheckedRadioButtonId() == R.id.vibrate_custom_radiobutton) {
                ImeSettings.followSystemVibrate = false;
            }
            // With neither case checked, followSystemVibrate still holds the value recorded when
            // vibration was switched off, and that value is stored.
            prefs.putBoolean("vibrate_case_follow_system", ImeSettings.followSystemVibrate);

            prefs.apply();
        }
        // Runs even when prefs is null, so the current player always gets updateReceivers.
        SoundPlayerFactory.getCurrentPlayer().updateReceivers(getContext(), false);
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Only the positive button saves here; any dismissal saves through onDismiss as well.
        if (DialogInterface.BUTTON_POSITIVE == whichButton) {
            saveSettings();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        saveSettings();
    }
}
