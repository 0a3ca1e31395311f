package com.baidu;

public class BinaryLoader {
}
