package com.baidu.input.layout.widget;

public class ViewPager extends android.support.v4.view.ViewPager {
}
