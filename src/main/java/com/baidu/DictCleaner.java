package com.baidu;

public class DictCleaner {
}
