package com.baidu;

public class SkinManager {
}
