package com.baidu;

public class SmartReplyItem {
}
