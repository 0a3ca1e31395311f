// Stand-in for the device-common library's common parameters (not available): the client id
// (CUID) is the kept device id, in the library's form "<device id>|<second part>" (callers take the
// part before '|'); no phone identifier is read, so the second part is "0".
package com.baidu.android.common.util;

import android.content.Context;

public class CommonParam {
    public static String getCUID(Context context) {
        return DeviceId.getDeviceID(context) + "|0";
    }
}
