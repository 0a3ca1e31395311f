// Stand-in for the account sign-in SDK (not available): a request callback.
package com.baidu.sapi2.shell.callback;

public interface SapiCallBack<T> {
    void onSuccess(T response);

    void onNetworkFailed();

    void onSystemError(int code);
}
