package com.baidu.input.network.bean;

/** Skin suggestion data for a keyword. */
public class SkinSugBean {
}
