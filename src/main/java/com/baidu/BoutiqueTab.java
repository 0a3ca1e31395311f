/*
 * Builds a tab with a single page: an AdWebView opened on the recommendation address. The tab
 * passes select, pause, resume, key-down and release calls on to that page while it exists.
 * createTabConfig has to run first; before it, or after release, these calls do nothing, and
 * onKeyDown returns false.
 */
package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.input.layout.store.boutique.BoutiqueDownload;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input_heisha.R;

/**
 * App recommendation page of the app home: one page of the recommendation site
 * (R.string.boutique_url). An app handed in with setBoutiqueInfo goes to the page in its data
 * under "boutique_info". No loading ad is fetched (ads come from the server), so none is ready.
 */
public class BoutiqueTab implements TabAction, LoadingAdTab {
    private final Context mContext;
    private BoutiqueDownload boutiqueInfo;
    private AbsSkinView<?> page;
    private AdInfo loadingAd;

    public BoutiqueTab(Context context) {
        this.mContext = context;
    }

    public void setBoutiqueInfo(BoutiqueDownload info) {
        this.boutiqueInfo = info;
    }

    @Override
    public TabPagerArgs createTabConfig(int tabPosition, Bundle data) {
        // With null data a new bundle is made; otherwise the caller's own bundle gets the extra
        // key.
        Bundle pageData = data == null ? new Bundle() : data;
        if (boutiqueInfo != null) {
            // The key is added only when an app was handed in, so the page's data may lack it.
            pageData.putParcelable("boutique_info", boutiqueInfo);
        }
        // Each call builds a new page and keeps it as the one the later calls forward to.
        page = new AdWebView(mContext, 0, mContext.getString(R.string.boutique_url));
        page.onCreate(pageData);
        // One page, one label and this tab as its action, starting at position 0.
        return TabPagerArgs.create(new AbsSkinView[]{page}, new String[]{getLabel()}, this, 0, pageData);
    }

    @Override
    public boolean isAdReady() {
        return loadingAd != null;
    }

    @Override
    public AdInfo getLoadingAdInfo() {
        return loadingAd;
    }

    @Override
    public void onTabSelected(int position) {
        if (page != null) {
            page.onSelected();
        }
    }

    @Override
    public void release() {
        if (page != null) {
            page.release();
        }
        // Clearing the reference makes the forwarding calls no-ops until the next createTabConfig.
        page = null;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // False when no page exists, so the key goes on to other handlers.
        return page != null && page.onKeyDown(key, event);
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        return false;
    }

    @Override
    public void pause() {
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public void resume() {
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.app_tabaction_app_label);
    }

    @Override
    public String getDescription() {
        return mContext.getString(R.string.app_tabaction_app_description);
    }

    @Override
    public int getDefaultTab(int tab) {
        // The tab has only one page, so every default tab and position resolves to 0.
        return 0;
    }

    @Override
    public int getEnabledCount() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.app_tabaction_icon_3;
    }

    @Override
    public int getFocusIconRes() {
        return R.drawable.app_tabaction_focusicon_3;
    }

    @Override
    public int getBannerRes() {
        return R.drawable.app_tabaction_banner_logo_3;
    }

    @Override
    public int getTabPosition(int index) {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
