package com.baidu;

public class StyleData {
}
