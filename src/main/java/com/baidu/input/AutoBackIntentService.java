/*
 * Waits in the background for the input method to reach state 1, then brings ImeGuiderActivity to
 * the front. startDefaultIMECheck starts the service unless one is already running. onHandleIntent
 * runs on the IntentService worker thread and re-reads AppContext.getImeState until it returns 1
 * or 30 seconds pass; it launches the guide only in the first case.
 */
package com.baidu.input;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.baidu.AppContext;
import com.baidu.util.CommonUtils;

public class AutoBackIntentService extends IntentService {
    public AutoBackIntentService() {
        super(AutoBackIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long time = System.currentTimeMillis();
        boolean foregroundSucess = false;
        // poll for up to 30 seconds until the IME state reports 1
        while (!foregroundSucess) {
            if ((System.currentTimeMillis() - time) >= 30000) {
                break;
            }
            if (AppContext.getImeState(this) == 1) {
                foregroundSucess = true;
                continue;
            }
            foregroundSucess = false;
        }
        // The time ran out without state 1, so no guide is shown.
        if (!foregroundSucess) {
            return;
        }
        Intent guideIntent = new Intent(this, ImeGuiderActivity.class);
        // NEW_TASK is required because a Service has no activity task to start into; SINGLE_TOP
        // with CLEAR_TOP reuses an existing guide instead of stacking another.
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        guideIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(guideIntent);
        stopSelf();
    }

    public static void startDefaultIMECheck(Context context) {
        if (CommonUtils.isServiceRunning(AutoBackIntentService.class.getName())) {
            return;
        }
        Intent guideIntent = new Intent();
        guideIntent.setClass(context, AutoBackIntentService.class);
        context.startService(guideIntent);
    }
}
