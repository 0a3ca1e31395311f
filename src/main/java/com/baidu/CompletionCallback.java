package com.baidu;

public interface CompletionCallback {
}
