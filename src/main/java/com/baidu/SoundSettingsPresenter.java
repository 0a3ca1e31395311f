/*
 * Moves sound and vibrate settings between their stored keys and a settings view. init copies the
 * current volume and vibrate level into working preference keys, builds the sound scheme list,
 * works out the vibrate mode, and tells the view the data is loaded. save reads the working keys
 * back, writes them to the stored keys chosen by the current skin and trial state, and copies them
 * into ImeSettings. Calling save without init reads whatever the working keys already hold.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class SoundSettingsPresenter implements SoundSettingsContract.Presenter {

  private SoundSettingsContract.View2 view;
  private PreferenceStore preferences;

  public SoundSettingsPresenter(SoundSettingsContract.View2 view,
      PreferenceStore preferenceStore) {
    this.view = view;
    this.preferences = preferenceStore;
  }

  @Override
  public void init() {
    // Seeds the working keys from the values stored under the skin- or trial-dependent keys, so
    // the view and save start from those.
    preferences.putInt(PrefKeys.SoundSettings.soundProgressKey, getCurrentVolume());
    preferences.putInt(PrefKeys.SoundSettings.vibrateProgressKey, getVibrateValue());

    view.onInit(9);


    List<String> voiceSchemes = new ArrayList<>();
    List<String> voiceSchemesValues = new ArrayList<>();

    voiceSchemes
        .add(InputCoreManager.getApplication().getString(R.string.sound_scheme_default));
    voiceSchemes
        .add(InputCoreManager.getApplication().getString(R.string.sound_scheme_allegro));
    // The names and values lists run in parallel: index i of one matches index i of the other.
    voiceSchemesValues.add(String.valueOf(0));
    voiceSchemesValues.add(String.valueOf(1));
    if (isSkinInstalled()) {
      voiceSchemes.add(InputCoreManager.getApplication().getString(R.string.sound_scheme_skin));
      voiceSchemesValues.add(String.valueOf(3));
    }
    if (InputCoreManager.isTrialEnabled()) {
      voiceSchemes.add(InputCoreManager.getApplication().getString(R.string.sound_scheme_acg));
      voiceSchemesValues.add(String.valueOf(4));
    }
    // The scheme for the current level is appended when it is not already listed, with value 2.
    // For example, level 2 gives the tum name, which is never in the base list, so it is added.
    // Level 0 gives the default name, already at index 0, so nothing is added and index 0 is
    // selected.
    String customScheme = getSoundSchemeName(SoundHelper.getVibrateLevel());
    if (!voiceSchemes.contains(customScheme)) {
      voiceSchemes.add(customScheme);
      voiceSchemesValues.add(String.valueOf(2));//Tum level is 2.
    }
    //第一个param表明语音方案列表，第二个param表明对应的方案值列表
    //第三个param表明默认选中哪个语音方案（注意此处应传递语音方案列表列表的下标）
    view.setSoundSchemes(voiceSchemes, voiceSchemesValues, voiceSchemes.indexOf(customScheme));

    final int vibrationProgressValue;
    // When vibration follows the system, which is the default if the flag is unset, the vibrate
    // control is disabled and mode 0 is stored; otherwise mode 1 is stored.
    if (preferences.getBoolean("vibrate_case_follow_system", true)) {
      view.setVibrateEnabled(false);//是否禁用
      vibrationProgressValue = 0;
    } else {
      vibrationProgressValue = 1;
    }
    preferences.putString(PrefKeys.SoundSettings.vibrateSchemeKey, String.valueOf(vibrationProgressValue));
    preferences.apply();
    view.setVibrateMode(vibrationProgressValue);

    view.onSoundDataLoaded();
    view.onVibrateDataLoaded();
  }

  /**
   * Default volume when nothing is stored is 5 with a custom skin or in trial mode, and 0
   * otherwise. It reads the key getVolumeDataKey picks, so the two branch structures must stay in
   * step.
   */
  private int getCurrentVolume() {
    if (!isSkinInstalled()) {
      if (InputCoreManager.isTrialEnabled()) {
        return preferences.getInt(getVolumeDataKey(), 5);
      } else {
        return preferences.getInt(getVolumeDataKey(), 0);
      }
    } else {
      return preferences.getInt(getVolumeDataKey(), 5);
    }
  }

  /**
   * True only when a skin CSS loader exists and reports a custom skin.
   */
  private boolean isSkinInstalled() {
    return KeyMapSkin.cssLoader != null && KeyMapSkin.cssLoader.customSkin;
  }

  /**
   * Defaults to KeyMapSkin.maxLevel unless it is -1, in which case the default is 0.
   */
  private int getVibrateValue() {
    if (KeyMapSkin.maxLevel != -1) {
      return preferences.getInt(getVibrateDataKey(), KeyMapSkin.maxLevel);
    } else {
      return preferences.getInt(getVibrateDataKey(), 0);
    }
  }

  /**
   * Maps levels 0 to 4 to their display names; any other level gives null.
   */
  private String getSoundSchemeName(int level) {
    switch (level) {
      case 0:
        return InputCoreManager.getApplication().getString(R.string.sound_scheme_default);
      case 1:
        return InputCoreManager.getApplication().getString(R.string.sound_scheme_allegro);
      case 2:
        return InputCoreManager.getApplication().getString(R.string.sound_scheme_tum);
      case 3:
        return InputCoreManager.getApplication().getString(R.string.sound_scheme_skin);
      case 4:
        return InputCoreManager.getApplication().getString(R.string.sound_scheme_acg);
      default:
        return null;
    }
  }

  /**
   * Follows the same branches as getCurrentVolume: custom skin first, then trial, then the plain
   * key.
   */
  private String getVolumeDataKey() {
    if (!isSkinInstalled()) {
      if (InputCoreManager.isTrialEnabled()) {
        return PreferenceKeys.getInstance().getKey(194);
      } else {
        return PreferenceKeys.getInstance().getKey(71);
      }
    } else {
      return PreferenceKeys.getInstance().getKey(193);
    }
  }

  /**
   * Uses the same maxLevel test as getVibrateValue, so the key and its default always pair up.
   */
  private String getVibrateDataKey() {
    if (KeyMapSkin.maxLevel != -1) {
      return PreferenceKeys.getInstance().getKey(210);
    } else {
      return PreferenceKeys.getInstance().getKey(70);
    }
  }


  @Override
  public void save() {
    // Any exception, such as a non-numeric scheme string from parseInt, ends the save silently and
    // skips the final apply.
    try {
      String key;
      int vol;
      key = getVolumeDataKey();
      vol = preferences.getInt(PrefKeys.SoundSettings.soundProgressKey, 0);
      // The volume is copied to the stored key, then narrowed to a byte for ImeSettings, so only
      // values from -128 to 127 pass unchanged.
      preferences.putInt(key, vol);
      ImeSettings.soundEnabled =
          preferences.getBoolean(PrefKeys.SoundSettings.soundSwitchKey, true);
      ImeSettings.soundVolume = (byte) vol;
      // Defaults to scheme 1 when nothing is stored. SoundHelper is updated only when this differs
      // from its current level.
      int vibrateScheme =
          Integer.parseInt(preferences.getString(PrefKeys.SoundSettings.soundSchemeKey, String.valueOf(1)));
      ImeSettings.soundScheme = vibrateScheme;
      if (ImeSettings.soundScheme != SoundHelper.getVibrateLevel()) {
        SoundHelper.setVibrateLevelForMode(ImeSettings.soundScheme);
      }

      key = getVibrateDataKey();
      vol = preferences.getInt(PrefKeys.SoundSettings.vibrateProgressKey, 0);
      ImeSettings.vibrateEnabled =
          preferences.getBoolean(PrefKeys.SoundSettings.vibrateSwitchKey, true);
      preferences.putInt(key, vol);
      ImeSettings.vibrateLevel = (byte) vol;
      // Stores ImeSettings.vibrateFollowSystem under the flag that init reads next time to choose
      // the vibrate mode.
      preferences.putBoolean("vibrate_case_follow_system", ImeSettings.vibrateFollowSystem);

      preferences.apply();
    } catch (Exception ignored) {
    }
  }
}
