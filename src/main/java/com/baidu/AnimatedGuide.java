package com.baidu;

public class AnimatedGuide {
}
