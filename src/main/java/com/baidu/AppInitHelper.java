package com.baidu;

public final class AppInitHelper {
}
