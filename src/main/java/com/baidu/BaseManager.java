package com.baidu;

public abstract class BaseManager {
}
