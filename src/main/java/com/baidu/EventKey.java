package com.baidu;

public class EventKey {
}
