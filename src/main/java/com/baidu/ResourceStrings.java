package com.baidu;

public class ResourceStrings {
}
