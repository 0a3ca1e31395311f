package com.baidu.input;

public class ImeUpdateActivity extends android.app.Activity {
}
