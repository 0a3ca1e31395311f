package com.baidu.input.emojis;

public class EmojiPkgManager {
}
