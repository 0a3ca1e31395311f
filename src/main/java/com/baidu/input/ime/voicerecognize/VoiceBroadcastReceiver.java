/*
 * On a broadcast, switches the input method into input mode 6 and dispatches controller action 72
 * through showStatusHint. It first checks that this app is the default input method, that the
 * service exists and that the layout is not busy. It then dismisses any popup and stops for state
 * types 40 and 53.
 */
package com.baidu.input.ime.voicerecognize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.GuideSwitchUtil;
import com.baidu.InputCoreManager;
import com.baidu.InputModeState;

public class VoiceBroadcastReceiver extends BroadcastReceiver {


    private void showStatusHint() {
        // The mode is set before the action is dispatched, so the action sees the new mode.
        InputModeState.setMode(6);
        InputCoreManager.imeService.imeController.dispatchAction(72);
    }


    @Override
    public void onReceive(final Context context, Intent intent) {


        if (!GuideSwitchUtil.isDefaultIme(context)) {
            return;
        }
        if (InputCoreManager.imeService == null) {
            return;
        }
        if (InputCoreManager.isLayoutBusy()) {
            return;
        }

        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }

        if (InputCoreManager.imeService.imeState.type == 40
                || InputCoreManager.imeService.imeState.type == 53) {
            return;
        }

        // When active, the receiver dispatches action 4 and updates the controller first. The hint
        // is posted to the main looper so it runs after the current message finishes, following
        // those changes.
        if (InputCoreManager.imeService.imeState.isActive()) {
            InputCoreManager.imeService.imeController.dispatchAction(4);
            InputCoreManager.imeService.imeController.update();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showStatusHint();
                }
            });
        } else {
            // The tiny voice panel is dismissed before the hint is shown. Both branches end in
            // showStatusHint.
            if (InputCoreManager.imeService.imeController.tinyVoicePanel != null) {
                InputCoreManager.imeService.imeController.tinyVoicePanel.dismiss();
                showStatusHint();

            } else {
                showStatusHint();
            }
        }
    }


}
