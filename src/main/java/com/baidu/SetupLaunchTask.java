package com.baidu;

import android.content.Context;

public class SetupLaunchTask extends BaseDialog {

    public SetupLaunchTask(Context context, int from) {
        super(context);
        // The activity closes immediately; the download continues.
        new BiWordDownloader(context, from).start();
        finish();
    }
}
