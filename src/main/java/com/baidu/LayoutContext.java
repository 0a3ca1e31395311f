package com.baidu;

public class LayoutContext {
}
