package com.baidu;

public abstract class BaseCardView {
}
