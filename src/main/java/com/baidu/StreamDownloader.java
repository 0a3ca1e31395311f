/*
 * Writes a response body to a file path and reports whether the expected length was copied. On an
 * IOException it logs a JSON record instead. The chain-returning methods run the write at once on
 * the calling thread, then wrap the finished boolean in a Single.
 */
package com.baidu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import io.reactivex.Single;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamDownloader {
    public static TaskChain<Boolean> downloadAsync(ResponseBody responseBody, String path) {
        // checkDisk is false here and is passed on to BaseFileUtils.open.
        return downloadAsyncChecked(responseBody, path, false);
    }

    private static TaskChain<Boolean> downloadAsyncChecked(ResponseBody responseBody, String path, boolean checkDisk) {
        return RxTaskChain.of(Single.just(Boolean.valueOf(writeToFile(responseBody, path, checkDisk))));
    }

    public static boolean writeToFile(ResponseBody responseBody, String path, boolean checkDisk) {
        try {
            File file = new File(path);
            InputStream byteStream = responseBody.byteStream();
            // contentLength is -1 when the length is unknown. The larger of it and available()
            // becomes the expected count: -1 and 4096 give 4096.
            long contentLength = responseBody.contentLength();
            long max = Math.max(contentLength, (long) byteStream.available());
            // The write succeeds only when the count returned by the copy equals that expected
            // count.
            if (StreamUtils.copy(byteStream, BaseFileUtils.open(file, checkDisk), 0, (int) max, 16384) == max) {
                return true;
            }
            return false;
        } catch (IOException e) {
            // The failure is logged and reported as false. A JSONException while building the
            // record is only printed.
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("dms", 0);
                // 1005: no space left on the device, 1999: any other write error
                if (e.getCause() == null || !e.getCause().toString().contains("ENOSPC")) {
                    jSONObject.put("errno", 1999);
                } else {
                    jSONObject.put("errno", 1005);
                }
                jSONObject.put("status", 0);
                // The url field carries the destination file path.
                jSONObject.put("url", path);
                LogCollector.getInstance().log(0, jSONObject.toString());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            return false;
        }
    }
}
