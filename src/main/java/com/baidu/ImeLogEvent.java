package com.baidu;

public class ImeLogEvent {
}
