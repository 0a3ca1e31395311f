/*
 * Lets subclasses close when the Home key is pressed. A receiver registered in onCreate reacts
 * only while the activity is paused, and then finishes it if shouldFinishWhenHome returns true.
 * onDestroy unregisters the receiver and drops the reference.
 */
package com.baidu.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.AppInitHelper;

public abstract class ImeHomeFinishActivity extends ImeAbsActivity {

    protected abstract boolean shouldFinishWhenHome();

    private boolean paused = false;
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The paused flag keeps Home broadcasts that arrive while the screen is in front from
            // finishing it.
            if (paused) {
                if (AppInitHelper.isHomeKeyIntent(intent)) {
                    onHomePressed();
                }
            }
        }

    };

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitHelper.registerHomeReceiver(this, homeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastReceiver receiver = homeReceiver;
        if (receiver != null) {
            AppInitHelper.unregisterHomeReceiver(this, receiver);
            // Clearing the field stops a second unregister attempt for the same receiver.
            homeReceiver = null;
        }
    }

    public void onHomePressed() {
        if (!isFinishing() && shouldFinishWhenHome()) {
            finish();
        }
    }
}
