package com.baidu;

public final class AppSettings {
}
