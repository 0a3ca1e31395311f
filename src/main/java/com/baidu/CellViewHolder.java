/*
 * Plain holder for a cell row's container layout and its title, subtitle and tag text views.
 */
package com.baidu;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class CellViewHolder {
    public RelativeLayout containerView;

    public TextView titleView;
    public TextView subtitleView;
    public TextView tagView;
}
