package com.baidu;

public class CardRendererFactory {
}
