package com.baidu;

import android.content.Context;

/**
 * One share target (an app or the system chooser). ShareManager picks one by platform and hands it
 * the content; each call returns whether the share was started.
 */
public interface ShareHandler {
    boolean shareText(Context context, ShareContent content, ShareListener listener);

    boolean shareImage(Context context, ShareContent content, ShareListener listener);

    boolean shareVideo(Context context, ShareContent content, ShareListener listener);

    boolean shareWebPage(Context context, ShareContent content, ShareListener listener);

    boolean shareLocalVideo(Context context, ShareContent content, ShareListener listener);

    boolean shareFile(Context context, ShareContent content, ShareListener listener);
}
