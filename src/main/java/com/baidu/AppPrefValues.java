package com.baidu;

public final class AppPrefValues {
}
