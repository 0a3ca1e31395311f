/*
 * Receives the result of a nearby-places lookup: places loaded, or an error.
 */
package com.baidu;

import java.util.List;

public interface LbsCallback {

    /**
     * 附近的位置信息加载成功
     */
    void onPoisLoaded(String mapUrl, String address, List<PoiInfo> pois);

    /**
     * 附近的位置信息加载失败
     */
    void onError(String msg);
}
