package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * Builds an intent from its URI form ("intent:..." or a plain URI); null when it can't be parsed.
 */
public final class IntentBuilder {
    private IntentBuilder() {
    }

    public static Intent buildIntent(Context context, String packageName, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
