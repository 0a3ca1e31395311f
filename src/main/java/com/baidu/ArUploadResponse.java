/*
 * Gson model for the upload reply, where ecode and emsg map to errorCode and errorMessage and the
 * token sits in a nested data object.
 */
package com.baidu;

import com.google.gson.annotations.SerializedName;

public class ArUploadResponse
{
    @SerializedName("ecode")
    public int errorCode;
    @SerializedName("emsg")
    public String errorMessage;
    @SerializedName("data")
    private ArUploadData data;

    /**
     * Null when the reply had no data object.
     */
    public String getToken() {
        return (this.data == null) ? null : this.data.getToken();
    }

    @Override
    public String toString() {
        return "ARUploadResponseBean[ecode=" + this.errorCode + ", emsg=" + this.errorMessage + ", token=" + this.getToken() + "]";
    }

    public static class ArUploadData
    {
        @SerializedName("token")
        private String token;

        public String getToken() {
            return this.token;
        }
    }
}
