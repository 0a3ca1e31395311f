package com.baidu.input.theme;

public class ThemeInfo {
}
