package com.baidu;

public class LoadMoreListener {
}
