package com.baidu;

public class PackageDataRegistry {
}
