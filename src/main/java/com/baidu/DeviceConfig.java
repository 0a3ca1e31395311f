package com.baidu;

public final class DeviceConfig {
}
