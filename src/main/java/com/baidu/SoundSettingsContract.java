/*
 * Groups the two sides of the sound settings screen: a presenter that initializes and saves, and a
 * view that receives a page count, scheme lists, vibrate state and load-finished notices.
 */
package com.baidu;

import java.util.List;

public class SoundSettingsContract {

  public interface Presenter {

    void init();

    void save();
  }

  public interface View2 {

    void onInit(int soundPages);

    void onSoundDataLoaded();

    void onVibrateDataLoaded();

    void setVibrateEnabled(boolean isEnabled);

    void setVibrateMode(int vibrateMode);

    void setSoundSchemes(List<String> schemes, List<String> values, int selectedIndex);
  }
}
