package com.baidu;

public class NavigationBarHelper {
}
