package com.baidu.simeji.common.network;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/** A response body already read into memory (to count it), handed on with its content type. */
public class TrafficResponseBody extends ResponseBody {
    private final MediaType mContentType;
    private final byte[] mBytes;
    private final Buffer mSource;

    public TrafficResponseBody(ResponseBody original, byte[] bytes) {
        mContentType = original.contentType();
        mBytes = bytes;
        mSource = new Buffer().write(bytes);
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mBytes.length;
    }

    @Override
    public BufferedSource source() {
        return mSource;
    }
}
