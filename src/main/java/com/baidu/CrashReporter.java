package com.baidu;

public final class CrashReporter {
}
