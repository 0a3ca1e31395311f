package com.baidu;

public interface ConfigListener {
}
