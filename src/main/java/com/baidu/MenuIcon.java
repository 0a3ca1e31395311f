package com.baidu;

public class MenuIcon {
}
