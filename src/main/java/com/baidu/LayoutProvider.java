package com.baidu;

public interface LayoutProvider {
}
