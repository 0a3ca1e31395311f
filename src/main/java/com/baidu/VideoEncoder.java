package com.baidu;

public interface VideoEncoder {
}
