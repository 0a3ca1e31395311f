package com.baidu;

public class ExtraKeyMap {
}
