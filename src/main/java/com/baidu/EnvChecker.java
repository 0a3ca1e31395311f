package com.baidu;

public final class EnvChecker {
}
