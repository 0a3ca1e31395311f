package com.baidu;

public class ClipStore {
}
