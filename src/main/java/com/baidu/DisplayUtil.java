package com.baidu;

public final class DisplayUtil {
}
