package com.baidu;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.ui.SugMoreItemView;
import com.baidu.input.ime.cloudinput.ui.SugMoreSettingBar;
import com.baidu.input_heisha.ImeService;

/**
 * The "more suggestions" panel of the cloud suggestion bar: a control bar and the whole list of
 * suggestions, in a window over the keyboard below the bar. A tap on a suggestion goes to the
 * bar's owner as a suggestion click; the control bar's back button closes the panel.
 */
public class SugMoreController extends RelativeLayout {

    /** The suggestion bar that opened this panel. */
    public final CloudSugPopup owner;

    private final ImeService imeService;
    private final int barHeight;
    private final LinearLayout list;
    private PopupWindow window;
    private CloudOutputService[] services;
    private int selected = -1;

    public SugMoreController(ImeService imeService, CloudSugPopup owner, int barHeight) {
        super(imeService);
        this.imeService = imeService;
        this.owner = owner;
        this.barHeight = barHeight;
        setBackgroundColor(Color.WHITE);

        SugMoreSettingBar settingBar = new SugMoreSettingBar(imeService);
        settingBar.setId(View.generateViewId());
        settingBar.setSugMoreView(this);
        addView(settingBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        ScrollView scroll = new ScrollView(imeService);
        list = new LinearLayout(imeService);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        LayoutParams scrollParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollParams.addRule(RelativeLayout.BELOW, settingBar.getId());
        addView(scroll, scrollParams);
    }

    /** Opens the panel at anchorY with the suggestions, the selected one highlighted. */
    public void show(int anchorY, int topHeight, CloudOutputService[] services, int selection) {
        this.services = services;
        this.selected = selection;
        refreshContent();
        View anchor = imeService.imeController == null ? null : imeService.imeController.getCurrentCandidateView();
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (window == null) {
            window = new PopupWindow(this, anchor.getWidth(), Math.max(barHeight, owner.getViewHeight()));
            window.setClippingEnabled(false);
        }
        if (!window.isShowing()) {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorY + topHeight);
        } else {
            updatePosition(anchorY + topHeight);
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void updatePosition(int anchorY) {
        if (isShowing()) {
            window.update(0, anchorY, window.getWidth(), Math.max(barHeight, owner.getViewHeight()));
        }
    }

    public void setSelectedItem(int index) {
        selected = index;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof SugMoreItemView) {
                ((SugMoreItemView) child).highlighted = i == index;
                child.invalidate();
            }
        }
    }

    /** Rebuilds the list from the suggestions given to show. */
    public void refreshContent() {
        list.removeAllViews();
        if (services == null) {
            return;
        }
        for (int i = 0; i < services.length; i++) {
            final CloudOutputService service = services[i];
            if (service == null) {
                continue;
            }
            final int position = i;
            SugMoreItemView item = new SugMoreItemView(getContext());
            item.setContent(service);
            item.highlighted = i == selected;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onSugClick(service, position, true);
                    dismiss();
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        }
    }

    /** The control bar's back button: the panel closes, the bar stays. */
    public void onRightAction() {
        dismiss();
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
