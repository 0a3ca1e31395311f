package com.baidu;

public final class AppUsageTracker {
}
