package com.baidu;

/**
 * A home tab that shows an ad while its content loads (the boutique page). The home screen
 * records the ad's exposure when the tab is shown.
 */
public interface LoadingAdTab {
    /** True once the ad's data has arrived. */
    boolean isAdReady();

    /** The ad being shown, or null. */
    AdInfo getLoadingAdInfo();
}
