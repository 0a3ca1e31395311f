package com.baidu;

public class PaletteInfo {
}
