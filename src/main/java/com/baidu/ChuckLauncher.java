/*
 * Returns the Chuck library's launch intent for the given context, for starting its screen.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;

import com.readystatesoftware.chuck.Chuck;

public class ChuckLauncher {
    public static Intent getChuckLaunchIntent(Context ctx) {
        return Chuck.getLaunchIntent(ctx);
    }
}
