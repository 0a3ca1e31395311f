package com.baidu;

/**
 * An error that ended a recognition: the main code and sub code of the engine and a description.
 */
public class RecognitionError {
    private final int code;
    private final int subCode;
    private final String description;

    public RecognitionError(int code, int subCode, String description) {
        this.code = code;
        this.subCode = subCode;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getDescription() {
        return description;
    }
}
