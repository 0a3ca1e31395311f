package com.baidu;

public class NavigationBar {
}
