package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * Watches the screen while the input service runs: when the screen goes off, the text being
 * composed is finished, so nothing half-typed stays in the editor behind the lock screen.
 */
public class InputStatusMonitor {
    private final InputMethodService service;
    private boolean monitoring;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                InputConnection ic = service.getCurrentInputConnection();
                if (ic != null) {
                    ic.finishComposingText();
                }
            }
        }
    };

    public InputStatusMonitor(InputMethodService service) {
        this.service = service;
    }

    public void startMonitoring() {
        if (monitoring) {
            return;
        }
        service.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        monitoring = true;
    }

    public void stopMonitoring() {
        if (!monitoring) {
            return;
        }
        monitoring = false;
        try {
            service.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Already gone with the service.
        }
    }
}
