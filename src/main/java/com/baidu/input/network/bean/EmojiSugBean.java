package com.baidu.input.network.bean;

/** Emoji suggestion data, carried in a SearchBaseBean. */
public class EmojiSugBean {
}
