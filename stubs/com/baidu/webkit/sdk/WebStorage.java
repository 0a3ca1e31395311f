// Stand-in for the web kernel SDK (not available), backed by android.webkit: web storage quotas.
package com.baidu.webkit.sdk;

public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}
