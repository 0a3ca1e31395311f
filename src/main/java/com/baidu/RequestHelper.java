/*
 * Holds static helpers that convert arguments, start a CloudApi request and subscribe the caller's
 * Callback, so each call sends one request. The two upload helpers wrap the response themselves
 * and report to a UiCallback through toUI with an action code and a string array. No state is kept
 * between calls.
 */
package com.baidu;

import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.bean.CheckCategoryCkBean;
import com.baidu.input.network.bean.CheckWifiBean;

import java.util.Map;
import okhttp3.ResponseBody;

public class RequestHelper {

    /**
     * The ints are passed on as decimal strings, so 12 becomes "12".
     */
    public static void queryCategoryCheck(int categoryType, int devf, Callback<CheckCategoryCkBean> callback) {
        CloudApi.checkCategory(
                String.valueOf(categoryType),
                String.valueOf(devf)
        ).subscribe(callback);
    }

    public static void queryBiWordCheck(int lid, int ipv, int fcv, Callback<CheckBiWordCkBean> callback) {
        CloudApi.checkBiWord(
                String.valueOf(lid),
                String.valueOf(ipv),
                String.valueOf(fcv)
        ).subscribe(callback);
    }

    /**
     * Every outcome reports action code 5. A failure sends null, success sends a one-element array
     * holding the body text, and a failed read sends a one-element array holding null.
     */
    public static void uploadAndReport(Map<String, String> params, byte[] imgBytes, final UiCallback uiCallback) {
        CloudApi.postFormMap(params, imgBytes).subscribe(new Callback() {
            @Override
            public void onSuccess(Object responseData) {
                handleResponse((ResponseBody) responseData);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                uiCallback.toUI(5, null);
            }

            public void handleResponse(ResponseBody resp) {
                try {
                    // bytes() reads the whole body into memory, and the String uses the platform
                    // default charset.
                    String body = new String(resp.bytes());
                    uiCallback.toUI(5, new String[]{body});
                } catch (Exception e) {
                    uiCallback.toUI(5, new String[1]);
                }
            }
        });
    }

    /**
     * The caller's action code is echoed back in each toUI call, and the first array element is
     * always "success" or "fail".
     */
    public static void uploadWithStatus(final int actionType, Map<String, String> params, byte[] imgBytes, final UiCallback uiCallback) {
        // A null or empty image fails at once without sending any request.
        if (imgBytes == null || imgBytes.length == 0) {
            uiCallback.toUI(actionType, new String[]{"fail"});
            return;
        }
        CloudApi.postFormMapPut(params, imgBytes).subscribe(new Callback() {
            @Override
            public void onSuccess(Object responseData) {
                handleResponse((ResponseBody) responseData);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                uiCallback.toUI(actionType, new String[]{"fail"});
            }

            public void handleResponse(ResponseBody resp) {
                try {
                    String body = new String(resp.bytes());
                    // Success adds the body text as a second element, so the caller must check the
                    // first element before reading it.
                    uiCallback.toUI(actionType, new String[]{"success", body});
                } catch (Exception e) {
                    uiCallback.toUI(actionType, new String[]{"fail"});
                }
            }
        });
    }

    /**
     * The arguments go straight to CloudApi.checkWifi, and the parsed bean reaches the callback.
     */
    public static void queryWifiCheck(Map<String, String> headers, byte[] data, String acLi, Callback<CheckWifiBean> callback) {
        CloudApi.checkWifi(headers, data, acLi).subscribe(callback);
    }

    public static void fetchData(Callback<ResponseBody> callback) {
        CloudApi.getSettings().subscribe(callback);
    }

    public static void fetchActiveInfo(Callback<ActiveBean> callback) {
        CloudApi.getActive().subscribe(callback);
    }

    /**
     * The bytes are handed to CloudApi.postRaw without checks, so an empty array is still sent.
     */
    public static void submitBytes(byte[] data, final Callback<ResponseBody> callback) {
        CloudApi.postRaw(data).subscribe(callback);
    }
}
