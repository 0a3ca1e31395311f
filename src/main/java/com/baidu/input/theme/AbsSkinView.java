package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.baidu.AdInfo;
import com.baidu.AdManager;
import com.baidu.NetErrorView;
import com.baidu.SkinGuideView;
import com.baidu.ThemeDialogs;
import com.baidu.ThemeInstaller;
import com.baidu.ThemeManager;
import com.baidu.ThemeUtils;
import com.baidu.UiCallback;
import com.baidu.input.ImeSkinTryActivity;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the skin tab of the home screen (local skins, skin store, a web page, fonts): a
 * view built on first show (init), told when its tab is shown, hidden, paused and released, with
 * the shared ways of its pages to load state, parse store pages and apply a theme.
 */
public abstract class AbsSkinView<T extends BaseAdapter> extends RelativeLayout implements UiCallback {
    /** Ad zone of the loading ads the store pages log. */
    private static final byte LOADING_AD_ZONE = 18;

    /** A skin page is on screen (set while one is selected, cleared when the tab is released). */
    public static boolean active;

    protected final Context mContext;
    protected final int index;
    protected T adapter;
    protected NetErrorView stateView;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final ThemeManager themeManager = ThemeManager.getInstance();
    protected String currentThemePath;
    protected String currentAcgPath;
    /** A click of this page started work (apply, dialog) that onResume should not repeat. */
    protected boolean clickHandled;

    private boolean initialized;
    private boolean selected;

    public AbsSkinView(Context context, int index) {
        super(context);
        this.mContext = context;
        this.index = index;
    }

    /** Builds the page's views; runs once, on its first show. */
    public abstract void init();

    public abstract String getLabel();

    public int getIndex() {
        return index;
    }

    private void ensureInit() {
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    /** The page is the one the tab opens with; data holds the request the screen was opened with. */
    public void onCreate(Bundle data) {
        ensureInit();
    }

    public void onSelected() {
        active = true;
        selected = true;
        ensureInit();
        onShow();
    }

    public void onUnselected() {
        if (selected) {
            selected = false;
            onHide();
        }
    }

    public boolean isCurrentTab() {
        return selected;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause() {
    }

    public void onResume() {
        clickHandled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Whether the pager may swipe away from this page. */
    public boolean isSwipeEnabled() {
        return true;
    }

    /** Whether the page is offered at all. */
    public boolean shouldShow() {
        return true;
    }

    /** A dialog may be shown while the page's activity is alive. */
    public boolean canShowDialog() {
        return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    /** A theme of the page was removed; true when the page dealt with it itself. */
    public boolean onSkinRemoved(ThemeInfo themeInfo) {
        refreshAdapter();
        return false;
    }

    /** Two columns of skins in portrait, three in landscape. */
    public int getColumnNum() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
    }

    /** Adds the loading / network error view over the page (hidden until a state is set). */
    protected void initNetErrorView() {
        if (stateView == null) {
            stateView = new NetErrorView(mContext, (byte) 0);
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Pictures of the list load only while it is not flung. A list that listens to its own
     * scrolling (bottom loading) still gets the events.
     */
    protected void setScrollListener(AbsListView list) {
        final AbsListView.OnScrollListener own = list instanceof AbsListView.OnScrollListener
                ? (AbsListView.OnScrollListener) list : null;
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(mContext).pauseRequests();
                } else {
                    Glide.with(mContext).resumeRequests();
                }
                if (own != null) {
                    own.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (own != null) {
                    own.onScroll(view, first, visible, total);
                }
            }
        });
    }

    public AdInfo getLoadingAdInfo() {
        return AdManager.getInstance().getAd(LOADING_AD_ZONE);
    }

    /** The themes of a store page; order counts on from offset. */
    public ArrayList<ThemeInfo> parseThemes(JSONArray list, String domain, String imagePre, int offset) {
        ArrayList<ThemeInfo> themes = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ThemeInfo info = ThemeUtils.parseThemeInfo(item, domain, imagePre);
            if (info == null) {
                return null;
            }
            info.order = offset + i;
            themes.add(info);
        }
        return themes;
    }

    /** How many of the items are themes (ads do not count toward the store's paging). */
    public int countThemes(ArrayList<ThemeInfo> themes) {
        int count = 0;
        for (ThemeInfo info : themes) {
            if (info != null && info.itemType != 2) {
                count++;
            }
        }
        return count;
    }

    /** A store theme was tapped: applied when on the device, else downloaded and applied. */
    public void onThemeClick(ThemeInfo info) {
        if (info == null || !canShowDialog()) {
            return;
        }
        clickHandled = true;
        applyTheme(info);
    }

    /** Applies a theme, downloading its package first when it is not on the device. */
    public void applyTheme(final ThemeInfo info) {
        if (info == null) {
            return;
        }
        if (info.status == 1 || info.state == 3 || info.state == 4) {
            applySkin(info);
            return;
        }
        ThemeDialogs.showProgress(mContext, null, null);
        ThemeInstaller.apply(new ThemeInstaller.ApplyRequest(info, false, false), new ApplyListener());
    }

    /** Applies a theme that is on the device. */
    public void applySkin(ThemeInfo info) {
        if (info == null) {
            return;
        }
        ThemeDialogs.showProgress(mContext, null, null);
        ThemeInstaller.loadTheme(new ThemeInstaller.LoadRequest(info), new ApplyListener());
    }

    public void dismissProgress() {
        ThemeDialogs.dismissProgress();
    }

    /** Results of background work: the progress ends and the list shows the new states. */
    @Override
    public void toUI(int type, String[] extras) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                refreshAdapter();
            }
        });
    }

    public void release() {
        dismissProgress();
        handler.removeCallbacksAndMessages(null);
        selected = false;
    }

    /** Drops the page's views and data; the next show builds them again. */
    public void clean() {
        removeAllViews();
        adapter = null;
        stateView = null;
        initialized = false;
    }

    /**
     * A download is followed by applying the package; then the progress ends and an applied theme
     * refreshes the list and opens the skin try screen.
     */
    private final class ApplyListener implements ThemeInstaller.ResultListener {
        @Override
        public void onStart(ThemeInstaller.BaseResult result) {
        }

        @Override
        public void onProgress(ThemeInstaller.BaseResult result) {
        }

        @Override
        public void onComplete(ThemeInstaller.BaseResult result) {
            // A downloaded package is on the device now: apply it (its result comes back here).
            if (result instanceof ThemeInstaller.ApplyResult && result.mErrorCode == 0) {
                ThemeInstaller.loadTheme(new ThemeInstaller.LoadRequest(result.themeInfo), this);
                return;
            }
            dismissProgress();
            refreshAdapter();
            SkinGuideView.showErrorToast(mContext, result.mErrorCode);
            if (result.mErrorCode == 0 && mContext instanceof Activity
                    && !((Activity) mContext).isFinishing()) {
                Intent intent = new Intent(mContext, ImeSkinTryActivity.class);
                intent.putExtra("key_uid", 48424);
                mContext.startActivity(intent);
            }
        }
    }
}
