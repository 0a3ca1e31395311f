package com.baidu;

public final class ErrorLogger {
}
