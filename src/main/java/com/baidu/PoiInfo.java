/*
 * Value object for one place: address, name, coordinates and a mutable selected flag that
 * LbsDetailView's list uses for highlighting. Instances come either from the server list through
 * fromJson or from direct construction for the current location.
 */
package com.baidu;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiInfo {

    private String address;
    private double latitude;
    private double longitude;
    private String name;
    private boolean selected;

    public PoiInfo() {
        this(null, 0.0, 0.0, null, null, false);
    }

    public PoiInfo(String address, double latitude, double longitude, boolean selected) {
        this(address, latitude, longitude, null, null, selected);
    }

    public PoiInfo(String address, double lat, double lng, String name, String country, boolean selected) {
        this.address = address;
        this.latitude = lat;
        this.longitude = lng;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Maps point.y to latitude and point.x to longitude, and URL-decodes name and addr. A missing
     * key or a wrong type returns null, so the caller can drop that entry.
     */
    public static PoiInfo fromJson(JSONObject object) {
        try {
            PoiInfo info = new PoiInfo();
            info.latitude = object.getJSONObject("point").getDouble("y");
            info.longitude = object.getJSONObject("point").getDouble("x");
            info.name = URLDecoder.decode(object.getString("name"));
            info.address = URLDecoder.decode(object.getString("addr"));
            return info;
        } catch (JSONException e) {

        }
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
