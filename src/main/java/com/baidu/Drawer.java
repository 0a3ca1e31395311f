package com.baidu;

public interface Drawer {
}
