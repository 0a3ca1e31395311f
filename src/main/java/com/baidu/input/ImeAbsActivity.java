/*
 * Base activity that tracks whether it is in the resumed state. The flag is set in onResume and
 * onActivityResult, cleared in onPause, onStop and onDestroy, and exposed through isShowing. The
 * other overrides only delegate to Activity.
 */
package com.baidu.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ImeAbsActivity extends Activity {
    /**
     * True only between resume and the next pause, stop or destroy.
     */
    private boolean resumed;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        resumed = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * @return true if activity resume
     */
    public final boolean isShowing() {
        return resumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult is delivered just before onResume, so the flag turns true slightly
        // earlier when returning from another activity.
        resumed = true;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
