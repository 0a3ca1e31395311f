package com.baidu;

public interface BridgeCallback {
}
