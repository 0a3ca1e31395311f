package com.baidu;

public class ItemRef {
}
