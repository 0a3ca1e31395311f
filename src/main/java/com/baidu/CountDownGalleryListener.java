package com.baidu;

import android.view.View;

import com.baidu.input.ime.aremotion.ModifiedGalleryLayoutManager;

/** Shrinks and fades the count-down choices the further they are from the centre. */
public class CountDownGalleryListener implements ModifiedGalleryLayoutManager.ItemTransformer {
    @Override
    public void transformItem(ModifiedGalleryLayoutManager manager, View item, float fraction) {
        float scale = 1f - 0.25f * Math.abs(fraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(1f - 0.4f * Math.abs(fraction));
    }
}
