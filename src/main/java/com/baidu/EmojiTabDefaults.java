package com.baidu;

public final class EmojiTabDefaults {
}
