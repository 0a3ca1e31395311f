package com.baidu;

public final class ArSupportChecker {
}
