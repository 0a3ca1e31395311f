package com.baidu;

public final class ActivityRouter {
}
