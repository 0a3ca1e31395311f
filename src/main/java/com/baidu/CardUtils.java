package com.baidu;

public final class CardUtils {
}
