package com.baidu;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Requests of PositionApi, made through the shared client (its base URL): log files sent as one
 * multipart part, and the coordinate lookup for the location helper.
 */
public class LogEncoder {

    private static PositionApi getApi() {
        return ApiClient.getClient().create(PositionApi.class);
    }

    /** Sends the payload as the form part name, with the given file name. */
    public static TaskChain<ResponseBody> uploadLog(String name, String fileName, byte[] payload) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), payload);
        MultipartBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, body).build();
        return RxResultUtils.toTaskChain(getApi().submitFeedbackTn(multipart));
    }

    /** Asks for the position of the given access-point information in coordinate system coor. */
    public static TaskChain<ResponseBody> requestCoordinate(String apInfo, String coor) {
        return RxResultUtils.toTaskChain(getApi().getPositionInfo(apInfo, coor));
    }
}
