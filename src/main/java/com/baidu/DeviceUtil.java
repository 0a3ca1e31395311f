package com.baidu;

public final class DeviceUtil {
}
