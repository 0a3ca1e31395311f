package com.baidu;

public class CpuInfo {
}
