/*
 * Contract for a page that is filled from an Intent and has an exit hook.
 */
package com.baidu;

import android.content.Intent;

public interface IntentPage {
    void handleIntent(Intent intent);

    void onExit();
}
