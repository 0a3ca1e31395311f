package com.baidu;

public abstract class Element {
}
