package com.baidu.input;

public class ImeSubConfigActivity extends android.preference.PreferenceActivity {
}
