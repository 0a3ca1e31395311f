package com.baidu;

public class ColorSource {
}
