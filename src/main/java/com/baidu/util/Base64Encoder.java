package com.baidu.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Base64 (standard alphabet, no line breaks) of texts and bytes. */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    /** Version of the Base64 coder; positive when it is available. */
    public static int B64GetVersion() {
        return 1;
    }

    public static byte[] B64Encode(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }

    /** Null for null or malformed input. */
    public static byte[] B64Decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The text's bytes in charset, Base64-encoded. */
    public static String B64Encode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return new String(B64Encode(text.getBytes(charset)), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Decodes the Base64 text and reads the bytes in charset; null when malformed. */
    public static String B64Decode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            byte[] data = B64Decode(text.getBytes("US-ASCII"));
            return data == null ? null : new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
