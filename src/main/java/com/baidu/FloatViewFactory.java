/*
 * Builds the views used by the floating window and the slide hint overlay. Each method passes the
 * given Context straight to that view's constructor, so every call returns a new instance and
 * nothing is cached or shared between calls.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.ime.front.floatwindow.FloatBannerView;
import com.baidu.input.ime.front.floatwindow.FloatContentView;
import com.baidu.input.ime.front.floatwindow.FloatHotspotView;
import com.baidu.input.ime.front.floatwindow.FloatIconView;

public class FloatViewFactory
{
    public FloatIconView createIconView(Context context)
    {
        return new FloatIconView(context);
    }

    public FloatHotspotView createHotspotView(Context context)
    {
        return new FloatHotspotView(context);
    }

    public FloatBannerView createBannerView(Context context)
    {
        return new FloatBannerView(context);
    }

    public FloatContentView createContentView(Context context)
    {
        return new FloatContentView(context);
    }

    public SlideHintView createSlideHintView(Context context)
    {
        return new SlideHintView(context);
    }
}
