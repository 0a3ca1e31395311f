package com.baidu.input.ime.front;

public class ShadowView extends android.view.View {
}
