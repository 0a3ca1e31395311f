package com.baidu;

public final class DialogHelper {
}
