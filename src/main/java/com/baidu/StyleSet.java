package com.baidu;

public class StyleSet {
}
