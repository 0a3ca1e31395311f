package com.baidu.input.common.network;

/**
 * A failed request with the error code the app reports for it.
 */
public class NetworkException extends Exception {
    private final int errorCode;

    public NetworkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
