package com.baidu;

public final class DeviceUtils {
}
