/*
 * Listens, once registered, for screen-off and configuration-change broadcasts: screen-off
 * dismisses the FloatKeyboardWindow for the given context, and a configuration change calls its
 * static reset. register and unRegister check a flag, so repeated calls neither register twice nor
 * unregister a receiver that is not registered.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.FloatKeyboardWindow;

/**
 * Closes the floating keyboard window when the screen goes off and lets it be rebuilt after a
 * configuration (size, orientation) change.
 */
public class FloatWindowReceiver extends BroadcastReceiver {
    /**
     * True between register and unRegister; the flag belongs to this instance, so both calls must
     * use the same object.
     */
    private boolean registered;

    public void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unRegister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches neither branch and so does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            FloatKeyboardWindow.get(context).dismiss();
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            FloatKeyboardWindow.reset();
        }
    }
}
