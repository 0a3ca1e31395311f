package com.baidu;

public class OverlayWindow {
}
