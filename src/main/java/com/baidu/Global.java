package com.baidu;

public class Global {
}
