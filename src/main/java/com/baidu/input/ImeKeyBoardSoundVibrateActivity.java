package com.baidu.input;

import android.os.Bundle;

/**
 * Key sound and vibration settings: the settings sub-screen of type 39 (R.xml.pref_sound_vibrate).
 */
public class ImeKeyBoardSoundVibrateActivity extends ImeSubConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("settype", (byte) 39);
        super.onCreate(savedInstanceState);
    }
}
