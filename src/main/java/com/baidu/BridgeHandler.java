package com.baidu;

public interface BridgeHandler {
}
