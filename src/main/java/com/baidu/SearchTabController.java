/*
 * Controls the search tab bar. Five tab views map to search type codes, and the selected one is
 * kept in step with the shared SearchState type and with other instances through EventBus. A tab
 * click disables every tab, stores the new type and posts a TypeEvent. Receiving a TypeEvent
 * updates the highlight and enables the tabs again. Scroll offsets travel the same way as
 * ScrollEvents, posted on touch release or on a tab change and applied by smooth scrolling. The
 * constructor registers on the bus, so release must be called to unregister.
 */
package com.baidu;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.searchservice.view.NoFlingScrollView;
import com.baidu.input_heisha.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Tab type codes: 0 none, 1 web, 2 picture, 3 emoji, 4 video, 5 translate.
public class SearchTabController implements View.OnClickListener, EventSubscriber {
    private final NoFlingScrollView scrollView;
    private View webTab;
    private View picTab;
    private View emojiTab;
    private View translateTab;
    private View videoTab;
    private int mType;
    private final View rootView;

    public SearchTabController(View root) {
        rootView = root;
        // Starts from the shared search state and is replaced by every TypeEvent received.
        mType = SearchState.getSearchType();
        registerEvents();
        webTab = rootView.findViewById(R.id.list_web);
        picTab = rootView.findViewById(R.id.list_pic);
        emojiTab = rootView.findViewById(R.id.list_emoji);
        translateTab = rootView.findViewById(R.id.list_translate);
        videoTab = rootView.findViewById(R.id.list_video);

        scrollView = rootView.findViewById(R.id.left_scroll);
        // Deferred until after layout, when the scroll content has a height. It is skipped when
        // canScrollFast holds; otherwise it scrolls to suit the current type.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (canScrollFast()) {
                    return;
                }else {
                    scrollForType(mType);
                }
            }
        });
        // On finger lift the offset is posted so other instances follow. Returning false leaves
        // normal touch scrolling intact.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getInstance().post(new ScrollEvent(scrollView.getScrollY()));
                }
                return false;
            }
        });


        updateVideoTabVisibility();

        // Only the web, emoji, translate and picture labels are recoloured: themed colours for
        // black skin, or else a tint list when text tint is enabled.
        if (ThemeColors.isBlackSkinAvailable()) {
            ImeTextView webText = rootView.findViewById(R.id.webTxt);
            ImeTextView emojiText = rootView.findViewById(R.id.emojiTxt);
            ImeTextView translateText = rootView.findViewById(R.id.translateTxt);
            ImeTextView picText = rootView.findViewById(R.id.picTxt);
            ColorStateList colorStateList = rootView.getResources().getColorStateList(ThemeColors.getLayoutResource(31));
            webText.setTextColor(colorStateList);
            emojiText.setTextColor(colorStateList);
            translateText.setTextColor(colorStateList);
            picText.setTextColor(colorStateList);
        } else if (DeviceUtil.isTextTintEnabled()) {
            ColorStateList colorStateList = rootView.getResources().getColorStateList(ImeLayoutHelper.getUnsetValue(15));
            ImeTextView webText = rootView.findViewById(R.id.webTxt);
            ImeTextView emojiText = rootView.findViewById(R.id.emojiTxt);
            ImeTextView translateText = rootView.findViewById(R.id.translateTxt);
            ImeTextView picText = rootView.findViewById(R.id.picTxt);
            webText.setTextColor(colorStateList);
            emojiText.setTextColor(colorStateList);
            translateText.setTextColor(colorStateList);
            picText.setTextColor(colorStateList);
        }
        // Black skin swaps all five tab backgrounds and tints the scrollbar thumb.
        if (ThemeColors.isBlackSkin()) {
            webTab.setBackgroundResource(ThemeColors.getThemedResource(109));
            picTab.setBackgroundResource(ThemeColors.getThemedResource(109));
            emojiTab.setBackgroundResource(ThemeColors.getThemedResource(109));
            translateTab.setBackgroundResource(ThemeColors.getThemedResource(109));
            videoTab.setBackgroundResource(ThemeColors.getThemedResource(109));
            tintScrollBar(scrollView);
        }

        webTab.setOnClickListener(this);
        picTab.setOnClickListener(this);
        emojiTab.setOnClickListener(this);
        translateTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        // Applies the initial highlight from the shared type.
        refreshUI(mType);
    }

    private void updateVideoTabVisibility() {
        // The video tab shows only when preference flag 300 is set and the IME service is hardware
        // accelerated; otherwise it is GONE.
        if (PrefsHolder.secondaryFlags.getBoolean(300, false)
                && InputCoreManager.imeService.isHardwareAccelerated()) {
            videoTab.setVisibility(View.VISIBLE);
        } else {
            videoTab.setVisibility(View.GONE);
        }
    }

    private void refreshUI(int type) {
        View allViews[] = getAllViews();
        for (View v : allViews) {
            // Type 0 selects nothing; otherwise only the children of the matching tab are
            // selected. Each tab must be a ViewGroup for this cast.
            if (type != 0 && type == getTypeOfView(v)) {
                setChildrenSelected((ViewGroup) v, true);
            } else {
                setChildrenSelected((ViewGroup) v, false);
            }
        }
    }

    private void setChildrenSelected(ViewGroup vg, boolean selected) {
        if (vg.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < vg.getChildCount(); i++) {
            vg.getChildAt(i).setSelected(selected);
        }
    }

    private View[] getAllViews() {
        return new View[]{webTab, picTab, emojiTab, translateTab, videoTab};
    }

    /**
     * Maps a view to its code; translate is 5 and video is 4, unlike their order in getAllViews.
     * Views that are not tabs give 0.
     */
    private int getTypeOfView(View v) {
        int type = 0;
        if (v == webTab) {
            type = 1;
        } else if (v == picTab) {
            type = 2;
        } else if (v == emojiTab) {
            type = 3;
        } else if (v == translateTab) {
            type = 5;
        } else if (v == videoTab) {
            type = 4;
        }
        return type;
    }

    private void registerEvents() {
        EventBus.getInstance().register(this, TypeEvent.class, false, 0, ThreadMode.PostThread);
        EventBus.getInstance().register(this, ScrollEvent.class, false, 0, ThreadMode.PostThread);
    }

    private void unregisterEvents() {
        EventBus.getInstance().unregister(this, TypeEvent.class);
        EventBus.getInstance().unregister(this, ScrollEvent.class);
    }

    @Override
    public void onEvent(BusEvent e) {
        if (e instanceof TypeEvent) {
            onTypeEvent((TypeEvent) e);
        } else if (e instanceof ScrollEvent) {
            onScrollEvent((ScrollEvent) e);
        }
    }

    private void onTypeEvent(TypeEvent e) {
        mType = e.getType();
        refreshUI(mType);
        // Re-enables the tabs that a click disabled, so no tab can be pressed again until a type
        // change comes back through the bus.
        enableTabClicks();
    }

    private void onScrollEvent(ScrollEvent e) {
        // Skipped when the view is already at the target, so the instance that posted the event
        // does not scroll again. A root that is not visible is invalidated explicitly.
        if (scrollView.getScrollY() != e.getScrollY()) {
            scrollView.smoothScrollTo(0, e.getScrollY());
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.invalidate();
            }
        }
    }

    private void disableTabClicks() {
        View[] views = getAllViews();
        for (View v : views) {
            v.setClickable(false);
        }
    }

    private void enableTabClicks() {
        View[] views = getAllViews();
        for (View v : views) {
            v.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        int clickType = getTypeOfView(v);
        // Clicking the current tab posts no TypeEvent, so the tabs stay enabled; the scroll for
        // its type still happens.
        if (clickType != 0 && clickType != mType) {
            disableTabClicks();
            SearchState.setSearchType(clickType);
            EventBus.getInstance().post(new TypeEvent(clickType));
        }
        scrollForType(clickType);
    }

    /**
     * Works like a video tab click but without the current-type check, so it posts a TypeEvent
     * even when video is already selected.
     */
    public void switchToVideoTab() {
        disableTabClicks();
        SearchState.setSearchType(4);
        EventBus.getInstance().post(new TypeEvent(4));
        scrollForType(4);
    }

    private void scrollForType(int clickType) {
        // Web and emoji scroll to the top, while picture, video and translate post the full
        // content height as the target; other codes do nothing.
        if (clickType == 1 || clickType == 3) {
            EventBus.getInstance().post(new ScrollEvent(0));
        } else if (clickType == 4
                || clickType == 5
                || clickType == 2) {
            View v = scrollView.getChildAt(0);
            int h = v.getHeight();
            // Before layout the height is 0 and no event is posted.
            if (h > 0) {
                EventBus.getInstance().post(new ScrollEvent(h));
            }
        }
    }

    private void onRelease() {
        unregisterEvents();
    }

    public final void release() {
        this.onRelease();
    }

    // True when the video switch is on, flag 61 is off and the IME window is hardware accelerated.
    private boolean canScrollFast() {
        boolean isVideoSwitchOpen = PrefsHolder.secondaryFlags.getBoolean(300, false);
        boolean isAcceleratedRanking = PrefsHolder.primaryFlags.getBoolean(61, false);
        boolean hardwareAccelerated = InputCoreManager.imeService.isHardwareAccelerated();
        if (isVideoSwitchOpen && !isAcceleratedRanking && hardwareAccelerated) {
            return true;
        }
        return false;
    }

    public void scrollBy(int ofstx, int ofsty) {
        scrollView.scrollBy(ofstx, ofsty);
    }

    /**
     * 自定义scrollView的滚动条颜色
     */
    public static void tintScrollBar(View view) {
        // Reaches the view's scroll cache and vertical thumb through reflection on framework
        // internals. If any lookup fails, the exception is printed and the thumb keeps its colour.
        try {
            Method method = View.class.getDeclaredMethod("getScrollCache");
            method.setAccessible(true);
            Object scrollCache = method.invoke(view);
            Field scrollBarField = scrollCache.getClass().getField("scrollBar");
            Object scrollBar = scrollBarField.get(scrollCache);
            Field verticalThumb = scrollBar.getClass().getDeclaredField("mVerticalThumb");
            verticalThumb.setAccessible(true);
            Drawable oldDrawable = (Drawable) verticalThumb.get(scrollBar);
            // SRC_IN draws the filter color only within the thumb's pixels, and the drawable is
            // changed in place.
            oldDrawable.setColorFilter(ThemeColors.darkThemeBlackColor, PorterDuff.Mode.SRC_IN);

            // Writes back the same drawable object, whose filter was already applied in place.
            verticalThumb.set(scrollBar, oldDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
