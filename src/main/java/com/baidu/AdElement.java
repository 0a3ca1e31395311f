package com.baidu;

import com.baidu.input.cocomodule.browser.BrowseParam;

/**
 * The "ad" element of an easter-egg scene: its resource is a web address, opened in the browse
 * screen when the scene plays it.
 */
public class AdElement extends Element {

    @Override
    public boolean load() {
        return resource != null && (resource.startsWith("http://") || resource.startsWith("https://"));
    }

    @Override
    public void play() {
        if (load() && InputCoreManager.imeService != null) {
            ActivityLauncher.openBrowseSearch(InputCoreManager.imeService,
                    new BrowseParam.Builder(1).setUrl(resource).build());
        }
    }

    @Override
    public void release() {
    }
}
