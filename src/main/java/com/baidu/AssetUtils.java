package com.baidu;

public final class AssetUtils {
}
