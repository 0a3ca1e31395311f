// Stand-in for the web kernel SDK (not available), backed by android.webkit: its network helper's context holder.
package com.baidu.webkit.sdk.internal.wormholeSDK;

import android.content.Context;

public class Http2Wormhole {
    public static Context mContext;
}
