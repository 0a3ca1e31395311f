package com.baidu;

public interface KeymapView {
}
