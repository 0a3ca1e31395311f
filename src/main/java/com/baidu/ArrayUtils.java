package com.baidu;

public final class ArrayUtils {
}
