package com.baidu;

public interface Constants {
}
