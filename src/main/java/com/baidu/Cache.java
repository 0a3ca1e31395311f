package com.baidu;

public class Cache {
}
