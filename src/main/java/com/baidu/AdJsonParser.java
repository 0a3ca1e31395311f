package com.baidu;

public class AdJsonParser {
}
