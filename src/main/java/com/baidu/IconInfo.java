package com.baidu;

public class IconInfo {
}
