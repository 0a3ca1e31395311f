package com.baidu;

public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
