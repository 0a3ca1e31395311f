// Stand-in for the device-common library's device id (not available): a random id made once and
// kept in the app's preferences ("device_common", key "device_id").
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceId {
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_common", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
