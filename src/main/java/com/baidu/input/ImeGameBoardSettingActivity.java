package com.baidu.input;

import android.os.Bundle;

/**
 * The game keyboard settings: the settings sub-screen of type 20 (R.xml.pref_game_board).
 */
public class ImeGameBoardSettingActivity extends ImeSubConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("settype", (byte) 20);
        super.onCreate(savedInstanceState);
    }
}
