package com.baidu;

import android.widget.BaseAdapter;

/** The adapter of a BdListbox: a list adapter that is also its list model. */
public abstract class BdListAdapter extends BaseAdapter implements ListModel {
}
