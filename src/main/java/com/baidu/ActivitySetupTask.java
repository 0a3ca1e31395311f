/*
 * Starts a SearchAppDownloader for the given source, then finishes straight away when hosted by an
 * ImeUpdateActivity.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.ImeUpdateActivity;

public class ActivitySetupTask extends BaseDialog {

    public ActivitySetupTask(Context context, int from) {
        super(context);
        new SearchAppDownloader(context, from).start();
        if (context instanceof ImeUpdateActivity) {
            finish();
        }
    }
}
