package com.baidu.input.network.bean;

/** Server answer to the device performance report. */
public class PerformanceBean {
}
