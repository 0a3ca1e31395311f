/*
 * Fetches nearby points of interest for the stored coordinates and map size and reports them to an
 * LbsCallback. Callers set the location and size before calling requestPois. requestPois encrypts
 * them into a parameter string and sends it through CloudApi. On the main executor it parses the
 * reply into a label, a map URL and a PoiInfo list. Each request ends in either onPoisLoaded or
 * onError.
 */
package com.baidu;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsRequester {

    /**
     * Written by setLocation and zero until then.
     */
    public double latitude;
    public double longitude;

    /**
     * Pixel size from setSize, used both for the request parameters and for static map URLs.
     */
    private int width;
    private int height;

    private LbsCallback callback;

    public LbsRequester(LbsCallback callback) {
        this.callback = callback;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 构建静态图地址
     */
    public String buildStaticMapUrl(PoiInfo poiInfo) {
        // Longitude comes before latitude in center, and zoom is fixed at 17. Example: lng 116.4,
        // lat 39.9 at 495x225 appends center=116.4,39.9&width=495&height=225&zoom=17.
        String url = UrlConfig.staticMapUrl + "center=%s,%s&width=%s&height=%s&zoom=%s";
        return String.format(url, poiInfo.getLongitude(), poiInfo.getLatitude(), width, height, 17);
    }

    /**
     * 请求附近的位置信息
     */
    public void requestPois() {
        String params = buildParams(latitude, longitude, width, height, 17);
        CloudApi.fetchPack(params)
                .observeOn(ThreadPools.getMainExecutor())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        handleResponse(body);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        callback.onError(errorMsg);
                    }

                    public void handleResponse(ResponseBody body) {
                        JSONObject object = parseResponse(body);
                        if (null != object) {
                            try {
                                // A missing "label", "url", "paras" or "pois" key throws
                                // JSONException, which falls through to the onError call below.
                                String label = URLDecoder.decode(object.getString("label"));

                                // The map URL is the "url" value with the "paras" value appended
                                // directly.
                                String mapUrl = object.getString("url") + object.getString("paras");
                                List<PoiInfo> pois = new ArrayList<>();
                                JSONArray poisArray = object.getJSONArray("pois");

                                for (int i = 0, length = poisArray.length(); i < length; i++) {
                                    // Entries for which fromJson returns null are skipped, so the
                                    // list may be shorter than the array or empty.
                                    PoiInfo poiInfo = PoiInfo.fromJson(poisArray.getJSONObject(i));
                                    if (null != poiInfo) {
                                        pois.add(poiInfo);
                                    }
                                }
                                callback.onPoisLoaded(mapUrl, label, pois);
                                return;
                            } catch (JSONException e) {

                            }
                        }

                        // Reached when the body is not valid JSON or the JSON lacks a required
                        // key.
                        callback.onError("wrong lbs data from server");

                    }
                });
    }

    private String buildParams(double latitude, double longitude, int width, int height, int zoom) {
        // Plain text such as "&location=116.4,39.9&width=495&height=225&zoom=17", with longitude
        // first, is passed to AppContext.cipher.AESB64Encrypt with UTF-8. A zoom of 0 falls back
        // to 17.
        String params = "&location=" + longitude + "," + latitude
                + "&width=" + width
                + "&height=" + height
                + "&zoom=" + (zoom == 0 ? 17 : zoom);
        return AppContext.cipher.AESB64Encrypt(params, "UTF-8");
    }

    private JSONObject parseResponse(ResponseBody responseBody) {
        try {
            // string() reads the whole body and closes it, so it can be called only once per
            // response.
            return new JSONObject(responseBody.string());
        } catch (JSONException | IOException e) {

        }
        return null;
    }

}
