package com.baidu.simeji;

import android.content.Context;

import com.baidu.HandwritingService;

/** The application context, taken from the holder the application start fills in. */
public final class CommomApplication {
    public static Context instance = HandwritingService.sContext;

    private CommomApplication() {
    }
}
