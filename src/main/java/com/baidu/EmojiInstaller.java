package com.baidu;

public final class EmojiInstaller {
}
