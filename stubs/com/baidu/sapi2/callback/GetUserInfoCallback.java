// Stand-in for the account sign-in SDK (not available): the user-info callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public abstract class GetUserInfoCallback {
    public abstract void onBdussExpired(GetUserInfoResult result);

    public abstract void onStart();

    public abstract void onSuccess(GetUserInfoResult result);

    public abstract void onFailure(GetUserInfoResult result);

    public abstract void onFinish();
}
