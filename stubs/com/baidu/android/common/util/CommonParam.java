// Stand-in for the device-common library's common parameters (not available): the client id
// (CUID) is the kept device id.
package com.baidu.android.common.util;

import android.content.Context;

public class CommonParam {
    public static String getCUID(Context context) {
        return DeviceId.getDeviceID(context);
    }
}
