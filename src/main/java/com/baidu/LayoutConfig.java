package com.baidu;

public class LayoutConfig {
}
