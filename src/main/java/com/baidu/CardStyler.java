package com.baidu;

public final class CardStyler {
}
