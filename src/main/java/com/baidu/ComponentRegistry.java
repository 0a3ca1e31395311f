package com.baidu;

public class ComponentRegistry {
}
