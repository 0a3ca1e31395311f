package com.baidu;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the pagers' adapters: the support library's PagerAdapter.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
