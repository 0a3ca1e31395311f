/*
 * Preference that opens a recommendation page. After a network check it builds a URL carrying
 * client and device parameters and launches it through ActivityLauncher code 30. On first run the
 * launch waits behind the consent flow.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.CloudStrings;
import com.baidu.FileHelper;
import com.baidu.NetworkHelper;
import com.baidu.ToastUtil;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;
import com.baidu.util.Base64Encoder;

public final class AppRecommendPref extends Preference {
    public AppRecommendPref(Context context, AttributeSet t) {
        super(context, t);
    }

    @Override
    public final void onClick() {
        NetworkHelper.refreshState(getContext());
        // A networkType of 0 or below counts as offline, and in that case the URL is never built.
        if (AppContext.networkType <= 0) {
            ToastUtil.show(getContext(), R.string.network_err, 0);
            return;
        }
        // Built before the consent check so the anonymous listener can capture it as an
        // effectively final local.
        String url = buildRecommendUrl();
        if (AppContext.isFirstRun()) {
            ActivityLauncher.launchByCode(getContext(), (byte) 37, "7");
            ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
                @Override
                public void onAgree(byte type) {
                    ActivityLauncher.launchByCode(AppRecommendPref.this.getContext(), (byte) 30, url);
                }

                @Override
                public void onCancel(byte type) {
                }
            };
            return;
        }
        ActivityLauncher.launchByCode(getContext(), (byte) 30, url);
    }

    private final String buildRecommendUrl() {
        // The parameter names come from a decoded string table. The model, the manufacturer and
        // the constant 0 are Base64-encoded in UTF-8. The enfield parameter lists those three
        // parameter names joined by a vertical bar, and the shared AppContext.commonParams is
        // appended last.
        String[] commonParts = FileHelper.decodeStringTable(getContext(), "notiparse");
        return CloudStrings.uris[5] + commonParts[37] + "=" + AppContext.clientKey + "&" + commonParts[38] + "=" + Base64Encoder.B64Encode(Build.MODEL, "UTF-8") + "&" + commonParts[53] + "=" + Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8") + "&" + commonParts[54] + "=" + Base64Encoder.B64Encode(String.valueOf(0), "UTF-8") + "&" + commonParts[58] + "=apk&" + commonParts[59] + "=3&sp=" + AppContext.serviceProvider + "&enfield=" + commonParts[38] + "|" + commonParts[53] + "|" + commonParts[54] + "&" + AppContext.commonParams;
    }
}
