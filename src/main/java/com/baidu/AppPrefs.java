package com.baidu;

public final class AppPrefs {
}
