package com.baidu.input.layout.widget.animtabhost;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Host of a home tab with several sub tabs: a strip of sub-tab titles over the content, which
 * fades in when the sub tab changes.
 */
public class AnimTabHost extends LinearLayout {
    public interface TabChangedListener {
        void onAnimTabChanged(int newTabId);
    }

    private static final int COLOR_SELECTED = 0xFF2A7DE1;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout tabStrip;
    private final FrameLayout content;
    private View[] pages = new View[0];
    private int currentTab = -1;
    private TabChangedListener listener;

    public AnimTabHost(Context context) {
        this(context, null);
    }

    public AnimTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabStrip.setBackgroundColor(Color.WHITE);
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        super.addView(tabStrip, -1, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        content = new FrameLayout(context);
        super.addView(content, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setAnimTabChangedListener(TabChangedListener l) {
        listener = l;
    }

    /**
     * Fills the host with the sub tabs of a page and shows the given one.
     */
    public void setup(String[] titles, View[] views, int current) {
        tabStrip.removeAllViews();
        content.removeAllViews();
        pages = views == null ? new View[0] : views;
        for (int i = 0; i < pages.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles != null && i < titles.length ? titles[i] : "");
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            tabStrip.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            View page = pages[i];
            if (page != null) {
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                page.setVisibility(GONE);
                content.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        currentTab = -1;
        setCurrentTab(current < 0 || current >= pages.length ? 0 : current);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= pages.length || index == currentTab) {
            return;
        }
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setVisibility(i == index ? VISIBLE : GONE);
            }
            View tab = tabStrip.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
                tab.setSelected(i == index);
            }
        }
        if (pages[index] != null && currentTab != -1) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            pages[index].startAnimation(fade);
        }
        currentTab = index;
        if (listener != null) {
            listener.onAnimTabChanged(index);
        }
    }
}
