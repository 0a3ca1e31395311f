package com.baidu;

public final class DailyTaskScheduler {
}
