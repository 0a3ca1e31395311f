// Stand-in for the browser SDK (not available): the ad-block feature, which checks a request of a
// page against its block rules. It holds the rules it is given (URL substrings); with none, nothing
// is blocked.
package com.baidu.browser.sailor.feature.adblock;

import android.content.Context;

import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;

import java.util.ArrayList;
import java.util.List;

public class AdBlockFeature extends SailorFeature {
    public enum CheckResult {
        NOT_BLOCK, BLOCK, FORCE_BLOCK
    }

    private final List<String> rules = new ArrayList<>();
    private final List<String> forceRules = new ArrayList<>();

    public AdBlockFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ADBLOCK2";
    }

    public void addRule(String urlPart, boolean force) {
        (force ? forceRules : rules).add(urlPart);
    }

    public CheckResult check(String url, String pageUrl) {
        if (url == null) {
            return CheckResult.NOT_BLOCK;
        }
        for (String r : forceRules) {
            if (url.contains(r)) {
                return CheckResult.FORCE_BLOCK;
            }
        }
        for (String r : rules) {
            if (url.contains(r)) {
                return CheckResult.BLOCK;
            }
        }
        return CheckResult.NOT_BLOCK;
    }
}
