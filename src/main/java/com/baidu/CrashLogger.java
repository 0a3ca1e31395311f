package com.baidu;

public final class CrashLogger {
}
