package com.baidu;

public class DeviceFlags {
}
