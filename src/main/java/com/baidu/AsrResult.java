/*
 * Holds an error code and a sub-error code; a result counts as an error only when the main code is
 * non-zero, whatever the sub-code. Equality and hashing use both codes.
 */
package com.baidu;

public class AsrResult {
    int mErrorCode;
    int subErrorCode;

    /**
     * Starts at 0/0; the speech recognizer sets the package-private fields afterwards when it
     * detects a failure.
     */
    AsrResult() {
    }

    public AsrResult(int mErrorCode, int subErrorCode) {
        this.mErrorCode = mErrorCode;
        this.subErrorCode = subErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public boolean isError() {
        return mErrorCode != 0;
    }

    public static final AsrResult EMPTY = new AsrResult(0, 0);


    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AsrResult)) {
            return false;
        }
        AsrResult other = (AsrResult) o;
        return !(other.mErrorCode != mErrorCode || other.subErrorCode != subErrorCode);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + mErrorCode;
        result = 31 * result + subErrorCode;
        return result;
    }
}
