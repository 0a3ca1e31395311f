package com.baidu;

public class NetErrorView {
}
