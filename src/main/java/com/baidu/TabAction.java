package com.baidu;

public interface TabAction {
}
