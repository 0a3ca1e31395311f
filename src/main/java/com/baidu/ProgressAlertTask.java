package com.baidu;

import android.content.Context;

public class ProgressAlertTask {
    protected Context context;
    public ProgressAlertTask(Context context) {
        this.context = context;
    }
}
