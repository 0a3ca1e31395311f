package com.baidu;

import android.content.Context;
import android.content.res.Resources;

/**
 * Where the skin code takes the app's own resources (default art, colours) from: the service's
 * resources, handed to SkinManager at start.
 */
public class SkinResourceProvider {
    private Resources resources;

    public void attach(Context context) {
        resources = context != null ? context.getResources() : null;
    }

    public Resources getResources() {
        if (resources == null && InputCoreManager.getContext() != null) {
            resources = InputCoreManager.getContext().getResources();
        }
        return resources;
    }

    public int getColor(int resId) {
        Resources res = getResources();
        return res != null ? res.getColor(resId) : 0;
    }
}
