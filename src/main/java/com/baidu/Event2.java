package com.baidu;

public interface Event2 {
}
