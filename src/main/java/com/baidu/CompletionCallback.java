package com.baidu;

/**
 * Told once when an encoding job ends; code 0 is success, a negative code a failure.
 */
public interface CompletionCallback {
    void onCompletion(int code);
}
