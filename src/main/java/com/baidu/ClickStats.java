package com.baidu;

public class ClickStats {
}
