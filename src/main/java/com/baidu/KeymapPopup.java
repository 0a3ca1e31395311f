package com.baidu;

public class KeymapPopup {
}
