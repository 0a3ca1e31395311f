package com.baidu.input_heisha;

public class ImeAccountActivity extends android.app.Activity {
}
