/*
 * Gets a device position by Base64-encoding a locator string from WifiCellLocator, sending it
 * through LogEncoder.requestCoordinate, and turning the reply into a platform Location. The reply
 * body is JSON whose data field holds Base64 text of a second JSON object, with x as longitude and
 * y as latitude. The caller's LocationListener receives the Location, or null when the request
 * fails or the reply cannot be parsed.
 */
package com.baidu;

import okhttp3.ResponseBody;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.baidu.util.Base64Encoder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取经纬度工具类
 * 本工具类为单例模式
 * 使用方式为{@link LocationHelper#getInstance()}
 *
 * 调用:{@link LocationHelper#requestLocation(Context, LocationListener)}
 * 进行经纬度获取
 */

public class LocationHelper {
    /**
     * 单例实例
     */
    private volatile static LocationHelper instance = null;

    /**
     * 单例模式的实现
     */
    private LocationHelper() {
    }

    /**
     * Double-checked locking on the volatile instance creates one shared helper even when several
     * threads call at once.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {

                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 定位服务的调用入口  调用本方法可以进行经纬度获取
     *
     * @param ctx
     * @param listener
     */
    public void requestLocation(Context ctx, final LocationListener listener) {

        LogEncoder.requestCoordinate(buildLocationParam(ctx), "bd09ll")
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object response) {
                        onLocationResponse((ResponseBody) response);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // A failed request reports null to the listener, just as an unparseable
                        // reply does.
                        listener.onLocationChanged(null);
                    }

                    /**
                     * 对获取的数据进行解析
                     * 可以提取出经纬度
                     * @param body
                     */
                    public void onLocationResponse(ResponseBody body) {
                        listener.onLocationChanged(parseLocation(body));
                    }


                });


    }

    /**
     * 解析已经请到的经纬度数据
     *
     * @param body
     * @return
     */
    private Location parseLocation(ResponseBody body) {

        try {
            // Reading the body can throw IOException; that and JSON or number errors all give
            // null, while other exceptions are not caught here.
            JSONObject reply = new JSONObject(body.string());

            String encodeString = reply.getString("data");

            // 需要解码

            String decodeJsonString = Base64Encoder.B64Decode(encodeString, "UTF-8");

            JSONObject location = new JSONObject(decodeJsonString);

            String lng = location.getString("x");// 经度
            String lat = location.getString("y");// 纬度
            // The x and y strings are parsed as doubles; for example, x "12.5" and y "45.25" set
            // longitude 12.5 and latitude 45.25.
            Location loc = new Location("bd");
            loc.setLongitude(Double.valueOf(lng));
            loc.setLatitude(Double.valueOf(lat));
            return loc;
        } catch (JSONException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }

    }

    /**
     * 构造请求参数
     *
     * @param ctx Context
     */
    public String buildLocationParam(Context ctx) {
        WifiCellLocator locator = new WifiCellLocator(ctx);
        String locatorString = locator.getLocString();
        // An empty locator string is sent as an empty parameter instead of being encoded; this
        // runs on the calling thread before the request starts.
        if (TextUtils.isEmpty(locatorString)) {
            return "";
        } else {
            return Base64Encoder.B64Encode(locatorString, "UTF-8");
        }
    }

    /**
     * 定义请求结果给调用方的回调接口
     */
    public interface LocationListener {
        /**
         * 返回经纬度，失败时为null
         */
        void onLocationChanged(Location loc);

    }

}
