package com.baidu;

/**
 * Constants shared by the download helpers. A loader started with LOAD_MODE (also named
 * loaderParam) reports to no progress callback.
 */
public interface Constants {
    UiCallback LOAD_MODE = null;

    UiCallback loaderParam = LOAD_MODE;
}
