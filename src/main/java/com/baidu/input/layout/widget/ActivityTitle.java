package com.baidu.input.layout.widget;

public class ActivityTitle extends android.widget.RelativeLayout {
}
