package com.baidu;

public final class DensityUtils {
}
