package com.baidu;

public final class ColorMatrices {
}
