/*
 * Gson-mapped submit entry read from the capitalized keys App, Value, Size and Type. mApp is also
 * set from a map key after loading.
 */
package com.baidu;

import com.google.gson.annotations.SerializedName;

public class TietuSubmitInfo {
    @SerializedName(value = "App")
    public String mApp;

    @SerializedName(value = "Value")
    public String mValue;

    @SerializedName(value = "Size")
    public String size;

    @SerializedName(value = "Type")
    public int mType;

    public TietuSubmitInfo(String value, String size, int type) {
        mValue = value;
        this.size = size;
        mType = type;
    }
}
