package com.baidu;

/** Told the result of loading a material's file: its path, or null on failure. */
public interface MaterialCallback {
    void onResult(String path);
}
