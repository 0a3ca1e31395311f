package com.baidu.facemoji.input;

public class SuggestedWords {
}
