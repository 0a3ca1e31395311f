package com.baidu.input.network.bean;

/** Server answer to the wifi check request. */
public class CheckWifiBean {
}
