package com.baidu;

public class ColorEntry {
}
