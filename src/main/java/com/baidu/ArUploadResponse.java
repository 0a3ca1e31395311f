package com.baidu;

/**
 * Maps the upload reply. getToken() returns null when the reply has no data object.
 */
public class ArUploadResponse
{
    @JsonKey("ecode")
    public int errorCode;
    @JsonKey("emsg")
    public String errorMessage;
    @JsonKey("data")
    private ArUploadData data;

    public String getToken() {
        return (this.data == null) ? null : this.data.getToken();
    }

    @Override
    public String toString() {
        return "ARUploadResponseBean[ecode=" + this.errorCode + ", emsg=" + this.errorMessage + ", token=" + this.getToken() + "]";
    }

    public static class ArUploadData
    {
        @JsonKey("token")
        private String token;

        public String getToken() {
            return this.token;
        }
    }
}
