package com.baidu;

public interface ActionItem {
}
