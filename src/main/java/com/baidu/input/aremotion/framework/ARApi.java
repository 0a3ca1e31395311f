package com.baidu.input.aremotion.framework;

public final class ARApi {
}
