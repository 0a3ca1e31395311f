package com.baidu;

public abstract class BasePagerAdapter extends android.support.v4.view.PagerAdapter {
}
