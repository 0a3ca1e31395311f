/*
 * Contract for opening a given package name from an activity.
 */
package com.baidu;

import android.app.Activity;

public interface AppLauncher {

    void launch(Activity activity, String pkg);

}
