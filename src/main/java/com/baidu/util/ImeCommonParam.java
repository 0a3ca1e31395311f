package com.baidu.util;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

/** The device's client user id (CUID), as the common SDK gives it. */
public final class ImeCommonParam {

    private ImeCommonParam() {
    }

    public static String getCUID(Context context) {
        return CommonParam.getCUID(context);
    }
}
