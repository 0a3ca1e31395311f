package com.baidu;

public class AdManager {
}
