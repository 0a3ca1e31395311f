package com.baidu;

public class ConfigHolder {
}
